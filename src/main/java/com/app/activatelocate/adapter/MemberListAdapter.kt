/*
 * Shows each added member's name in a RecyclerView row and passes close-icon taps to the Member
 * callback along with that row's entry. The list passed in is used directly and is never changed
 * here. Whoever changes it, such as the onRemoveContact handler, must also notify the adapter so
 * the rows stay in step.
 */
package com.app.activatelocate.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.Member

import java.util.ArrayList

import unnamed.addedMembersData

class MemberListAdapter(activity: FragmentActivity,private var addedMembersData: ArrayList<addedMembersData>, private var member: Member) :
    RecyclerView.Adapter<MemberListAdapter.UserViewHolder>() {

    private var context: Activity = activity

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val userName: AppCompatTextView = view.findViewById(R.id.tv_member_name)
        /**
         * Public so onBindViewHolder can attach the per-row remove listener.
         */
        val imageView_close: ImageView = view.findViewById(R.id.imageView_close)

        fun bind(memberName: String) {
            userName.text = memberName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_member_list, parent, false))
    }

    override fun getItemCount(): Int {
        return addedMembersData.size
    }


    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val name = addedMembersData[position].name
        // The name must be non-null, because a null name throws NullPointerException while the row
        // is bound.
        holder.bind(name!!)
        holder.imageView_close.setOnClickListener {
            // Looks up the entry by the position captured when the row was bound and hands it to
            // onRemoveContact. The adapter itself never removes the row.
            member.onRemoveContact(addedMembersData[position])
        }
    }
}
