/*
 * Shows a read-only list of contacts, one add_contact_row per entry, with each contact's name,
 * number, a round letter avatar and three numbered flags. The adapter keeps the activity and list
 * given at construction; ViewHolder finds a row's views once, and onBindViewHolder copies one
 * Contacts entry into them. Binding also writes back to the list: any contact with a set flag gets
 * isSelected set to true.
 */
package com.app.activatelocate.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.app.activatelocate.R
import com.app.activatelocate.model.contact.Contacts

import java.util.ArrayList

class SelectedContactAdapter (activity: Activity, contactsList: ArrayList<Contacts>?) : RecyclerView.Adapter<SelectedContactAdapter.ViewHolder>() {
    private var context: Activity = activity
    /**
     * A null contactsList throws here, while the adapter is still being built.
     */
    private var dataList: ArrayList<Contacts>? = contactsList!!

    // create a view holder class and
    // initialize all the variables that
    // are defined in recycler view layout file
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var sent:CheckBox?=itemView.findViewById<View>(R.id.sent) as CheckBox
        internal var itemName: TextView?=itemView.findViewById<View>(R.id.item_name) as TextView
        internal var number: TextView?=itemView.findViewById<View>(R.id.number) as TextView
        internal var imageView: ImageView?=itemView.findViewById<View>(R.id.imageView) as ImageView
        internal var checkbox2: CheckBox? =itemView.findViewById<View>(R.id.check2) as CheckBox
        internal var checkbox1: CheckBox? =itemView.findViewById<View>(R.id.check1) as CheckBox
        internal var checkbox3: CheckBox? =itemView.findViewById<View>(R.id.check3) as CheckBox
        internal var parentLayout: LinearLayout? =itemView.findViewById<View>(R.id.parent_layout) as LinearLayout
    }

    // creating the view for
    // recyclerview and return it
    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.add_contact_row,
            parent, false
        )
        return ViewHolder(view)
    }

    // returning the number
    // of elements inside
    // the list provided
    override fun getItemCount (): Int {
        Log.e("data", "" + dataList!!.size)
        return dataList!!.size
    }

    // binding the data inside
    // the UI using onBindViewHolder
    override fun onBindViewHolder (holder: ViewHolder, position: Int) {
        holder.itemName!!.text= dataList!![position].userName
        holder.number!!.text= dataList!![position].userPHone
        // On every bind the sent box is hidden and the three flag boxes are disabled, so the row
        // only displays the flags and never lets the user change them.
        holder.sent!!.visibility=View.GONE
        holder.checkbox1!!.isEnabled=false
        holder.checkbox2!!.isEnabled=false
        holder.checkbox3!!.isEnabled=false
        Log.d("@@@",holder.checkbox1!!.isChecked.toString())
        // round avatar with the contact's first letter
        val drawable =
            TextDrawable.builder().buildRound(
                dataList!![position].userName!!.substring(0,1).toString(),
                ColorGenerator.MATERIAL.getColor( dataList!![position] ))

        holder.imageView!!.setImageDrawable(drawable)
        // Each flag is non-null-asserted, so a contact whose checkBox1, checkBox2 or checkBox3 is
        // null throws during binding.
        if(dataList!![position].checkBox1!!){
            dataList!![position].checkBox1 =true
            // one_sel, two_sel and three_sel mark flags 1, 2 and 3; a false flag shows that
            // checkbox's plain one, two or three.
            holder.checkbox1!!.setBackgroundResource(R.drawable.one_sel)
            // A set flag marks the contact selected, while a false flag leaves isSelected as it
            // was rather than clearing it.
            dataList!![position].isSelected=true
        }else{
            holder.checkbox1!!.setBackgroundResource(R.drawable.one)
        }

        // For example, flags false, true, false give the drawables one, two_sel and three, and
        // leave the contact with isSelected true.
        if(dataList!![position].checkBox2!!){
            dataList!![position].isSelected=true
            dataList!![position].checkBox2 =true
            holder.checkbox2!!.setBackgroundResource(R.drawable.two_sel)
        }else{
            holder.checkbox2!!.setBackgroundResource(R.drawable.two)
        }

        if(dataList!![position].checkBox3!!){

                dataList!![position].isSelected=true
            dataList!![position].checkBox3 =true
            holder.checkbox3!!.setBackgroundResource(R.drawable.three_sel)
        }else{
            holder.checkbox3!!.setBackgroundResource(R.drawable.three)
        }
    }
}
