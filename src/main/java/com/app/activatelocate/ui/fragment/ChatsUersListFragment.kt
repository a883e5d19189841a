/*
 * Keeps a live Firebase listener on Chat/<saved "_ID"> only while the screen is resumed. The
 * listener is added in onResume and removed in onPause. Each data change refills the shared rows
 * list in place and refreshes the adapter that reads it. Opening the screen also resets the saved
 * "chat_count" to 0.
 */
package com.app.activatelocate.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.activatelocate.R
import com.app.activatelocate.adapter.ChatListAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.util.AppBaseActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.place_list.*

// The chat list (an Activity despite its name): the rows under Chat/<me>, newest first; a row opens its chat.
class ChatsUersListFragment : AppBaseActivity() {
    // The adapter is given this same list, so it is cleared and refilled rather than replaced.
    private val rows = ArrayList<Map<*, *>>()
    private var listener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_list)
        tv_title.text = getString(R.string.chats)
        img_back.setOnClickListener { finish() }
        place_recycler.layoutManager = LinearLayoutManager(this)
        place_recycler.adapter = ChatListAdapter(this, rows)
        Preferences.saveData("chat_count", 0)
    }

    override fun onResume() {
        super.onResume()
        listener = FirebaseDatabase.getInstance().getReference("Chat").child(Preferences.getData("_ID", "")!!)
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    rows.clear()
                    // Children whose value is not a map are dropped.
                    snapshot.children.mapNotNullTo(rows) { it.value as? Map<*, *> }
                    // A missing or non-numeric created_date sorts as null, and nulls go last in
                    // descending order. For example, dates 5, null and 9 end up ordered 9, 5,
                    // null.
                    rows.sortByDescending { it["created_date"].toString().toLongOrNull() }
                    place_recycler.adapter?.notifyDataSetChanged()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }

    override fun onPause() {
        super.onPause()
        // Rebuilds the same Chat/<id> reference to detach the listener that onResume attached.
        listener?.let { FirebaseDatabase.getInstance().getReference("Chat").child(Preferences.getData("_ID", "")!!).removeEventListener(it) }
    }
}
