/*
 * Supplies rows for a spinner of nearby users, showing each entry's username in the spinner_item
 * layout. getView reuses recycled rows through an ItemHolder kept in the view's tag.
 * getDropDownView falls back to BaseAdapter's default, which delegates to getView, so the closed
 * spinner and its drop-down list show the same label.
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
import com.app.activatelocate.model.nearByMe.nearbyme
import com.app.activatelocate.ui.activity.LandingActivity

import java.util.ArrayList

class NearMeAdapter(
    var landingActivity: LandingActivity,
    var nearMeUserList: ArrayList<nearbyme>, var listner: SpinnerItemClickListner?): BaseAdapter() {

    private val inflater: LayoutInflater = landingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row: View?
        val holder: ItemHolder
        // A null convertView means there is no row to recycle. A new row is inflated and its
        // holder cached in the tag, so later calls skip findViewById.
        if (convertView == null) {
            row = inflater.inflate(R.layout.spinner_item, parent, false)
            holder = ItemHolder(row)
            row!!.tag = holder
        } else {
            row = convertView
            // Recycled rows were built by the branch above, so their tag holds the ItemHolder.
            holder = row.tag as ItemHolder
        }

        holder.label.text = nearMeUserList[position].username

        return row!!
    }

    override fun getItem(position: Int): Any? {
        return nearMeUserList[position]
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        return super.getDropDownView(position, convertView, parent)
    }

    override fun getCount(): Int {
        return nearMeUserList.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves, so an item's id shifts whenever entries are inserted
        // or removed before it.
        return position.toLong()
    }

    private class ItemHolder(row: View?) {
        val label: TextView

        init {
            // If the row lacks standard_spinner_format, the lookup yields null and the cast to
            // TextView throws.
            label = row?.findViewById<TextView>(R.id.standard_spinner_format) as TextView
        }
    }
}
