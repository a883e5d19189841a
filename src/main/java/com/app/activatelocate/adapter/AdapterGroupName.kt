/*
 * Lists group names in list_item rows. Tapping a row triggers no action.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.SpinnerItemClickListner

import java.util.ArrayList

import unnamed.groupList

class AdapterGroupName(
    var groupNameGroupList: ArrayList<groupList>, var listner: SpinnerItemClickListner
) : RecyclerView.Adapter<AdapterGroupName.UserViewHolder>() {

    /**
     * Every row inflates list_item whatever the view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item, parent, false)
        return UserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groupNameGroupList.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val group  = groupNameGroupList[position]
        // groupName must be non-null for each entry, or binding that row throws.
        holder.bind(group.groupName!!);
        // Item clicks are consumed without any action
        holder.itemView.setOnClickListener {
        }
    }


    /**
     * Holds the row's name TextView, which bind fills with the group name.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val userName: TextView = view.findViewById<View>(R.id.txt_name) as TextView
        fun bind(name: String) {
            userName.text = name;
        }
    }

}
