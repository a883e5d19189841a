/*
 * Shows the user's saved rating as one of five star images, plus a description. Its button starts
 * LandingActivity on a cleared task.
 */
package com.app.activatelocate.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.util.AppBaseActivity

class RavanRatingActivity : AppBaseActivity() {

    /**
     * Index i holds the image for rating i + 1, so a rating of 3 uses stars[2].
     */
    private val stars = intArrayOf(R.drawable.star_one, R.drawable.star_two, R.drawable.star_three, R.drawable.star_four, R.drawable.star_five)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        val rating = Preferences.getData("rating", "")?.toIntOrNull()
        // A missing, non-numeric or out-of-range rating leaves the star view as the layout defines
        // it.
        if (rating != null && rating in 1..5) {
            findViewById<ImageView>(R.id.rating_button).setBackgroundResource(stars[rating - 1])
            findViewById<ImageView>(R.id.rating_button).visibility = View.VISIBLE
        }
        findViewById<AppCompatTextView>(R.id.tv_description).text = getString(R.string.rating_desc)
        findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            clearBackStackAndStartNextActivity(LandingActivity::class.java)
        }
    }
}
