/*
 * Supplies spinner rows from a list of Keyword objects, showing only each keyword's name in the
 * spinner_item layout. Item ids are plain positions, so an id changes whenever the list order
 * changes.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.app.activatelocate.R
import com.app.activatelocate.interface_.SpinnerItemClickListner
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.ui.activity.LandingActivity

class SpinnerCustomeAdapter(
    var landingActivity: LandingActivity,
    var keywordList: ArrayList<Keyword>, var listner: SpinnerItemClickListner?) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only a null convertView leads to inflation; false keeps the
        // new row out of parent until the spinner adds it.
        val row = convertView ?: LayoutInflater.from(landingActivity).inflate(R.layout.spinner_item, parent, false)
        row.findViewById<TextView>(R.id.standard_spinner_format).text = keywordList[position].name
        return row
    }

    override fun getItem(position: Int): Any = keywordList[position]

    override fun getCount() = keywordList.size

    override fun getItemId(position: Int) = position.toLong()
}
