/*
 * Feeds group names to a spinner. getView fills one TextView per row from each groupList entry's
 * groupName and reuses recycled rows through the ItemHolder kept in the row's tag. getItem returns
 * the raw entry and getItemId returns its position.
 */
package com.app.activatelocate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.ui.activity.LandingActivity

import java.util.ArrayList

import unnamed.groupList

class GroupNameAdapter(landingActivity: LandingActivity, groupNameGroupList: ArrayList<groupList>, listner: SpinnerItemClickListner?) : BaseAdapter() {
    var landingActivity = landingActivity
    var groupNameGroupList = groupNameGroupList
    var listner = listner
    private val inflater: LayoutInflater = landingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemHolder
        // A new row stores its holder in the tag, so a recycled row skips findViewById; this means
        // every row passed back must carry an ItemHolder tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.spinner_item, parent, false)
            holder = ItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemHolder
        }

        holder.label.text = groupNameGroupList[position].groupName
        return view;
    }

    override fun getItem(position: Int): Any {
        return groupNameGroupList[position]
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // BaseAdapter's default calls getView, so the open dropdown uses the same spinner_item
        // layout and label.
        return super.getDropDownView(position, convertView, parent)
    }

    override fun getCount(): Int {
        return groupNameGroupList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ItemHolder(row: View?) {

        val label: TextView

        init {
            // The cast throws if row is null or spinner_item has no standard_spinner_format view.
            label = row?.findViewById(R.id.standard_spinner_format) as TextView
        }
    }

}
