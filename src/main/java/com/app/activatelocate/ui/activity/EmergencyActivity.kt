/*
 * Reuses the rating layout as an intro to choosing emergency contacts. The button opens
 * SuggestedContactActivity if contact-read permission is held, and asks for the permission first
 * otherwise.
 */
package com.app.activatelocate.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseActivity

class EmergencyActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.select_contact_1)
        findViewById<AppCompatTextView>(R.id.tv_description).text = getString(R.string.emergency_desc)
        findViewById<AppCompatButton>(R.id.next).text = getString(R.string.choose_contacts)
        findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                openContacts()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 1)
            }
        }
    }

    /**
     * The request code is not checked. A granted first result opens the contacts, and anything
     * else shows the permission toast, including an empty result from a cancelled request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openContacts()
        else showToast(getString(R.string.contacts_permission))
    }

    /**
     * Started without finishing, so this screen stays on the back stack.
     */
    private fun openContacts() =
        startActivity(Intent(this, SuggestedContactActivity::class.java).putExtra("", "Emergency_contact"))
}
