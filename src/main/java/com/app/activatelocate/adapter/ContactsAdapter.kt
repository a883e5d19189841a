/*
 * Lists contacts in a RecyclerView; each row shows a name, a number, a round avatar with the
 * name's first letter, three numbered boxes and a "sent" box. Binding reads each Contacts item's
 * checkBox1 to checkBox3 flags to choose the box images and the "sent" state. The "sent" listener
 * writes those flags and isSelected back into the same objects, then rebinds the row. The list is
 * held by reference, so those writes also show in the caller's list.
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

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.app.activatelocate.R
import com.app.activatelocate.model.contact.Contacts

import java.util.ArrayList
import java.util.HashMap

class ContactsAdapter(
    activity: Activity,
    dataList: ArrayList<Contacts>?,
    mHashMap:HashMap<String, Contacts>?) : RecyclerView.Adapter<ContactsAdapter.ViewHolder>()
{
    private var context: Activity = activity
    /**
     * A null list throws here at construction, so the field starts non-null, and the later !!
     * reads depend on that.
     */
    private var dataList: ArrayList<Contacts>? = dataList!!

    // Replaces the backing list without notifying the adapter.
    fun ContactsAdapter(context: Fragment, dataList: ArrayList<Contacts>)
    {
        this.dataList = dataList
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        holder.itemName!!.text = dataList!![position].userName
        holder.number!!.text = dataList!![position].userPHone
        Log.d("@@@", holder.checkbox1!!.isChecked.toString())

        // userName must be non-null and at least one character long, or this throws; for "ab" the
        // avatar text is "a".
        val firstCharacterOfUser = dataList!![position].userName!!.substring(0, 1).toString()

        // The circle color is picked from the Contacts object given as the key, not from the
        // letter, so two contacts with the same initial can differ in color.
        val drawable: TextDrawable = TextDrawable.builder().buildRound(firstCharacterOfUser, ColorGenerator.MATERIAL.getColor(dataList!![position]))

        holder.imageView!!.setImageDrawable(drawable)

        // Any flag that is true marks the contact selected and checks "sent". A false flag shows
        // its box unselected, and "sent" stays clear when no flag is set. Each flag must be non-null.
        holder.sent!!.isChecked=false
        if (dataList!![position].checkBox1!!){
            dataList!![position].checkBox1=true
            holder.checkbox1!!.setBackgroundResource(R.drawable.one_sel)
            // Binding only sets isSelected to true; in this class it goes false only when "sent"
            // is unchecked.
            dataList!![position].isSelected=true
            holder.sent!!.isChecked=true
        }else{
            holder.checkbox1!!.setBackgroundResource(R.drawable.one)
        }

        if (dataList!![position].checkBox2!!){
            dataList!![position].isSelected=true
            dataList!![position].checkBox2=true
            holder.checkbox2!!.setBackgroundResource(R.drawable.two_sel)
            holder.sent!!.isChecked=true
        }else{
            holder.checkbox2!!.setBackgroundResource(R.drawable.two)
        }

        if (dataList!![position].checkBox3!!){
            dataList!![position].isSelected=true
            dataList!![position].checkBox3=true
            holder.checkbox3!!.setBackgroundResource(R.drawable.three_sel)
            holder.sent!!.isChecked=true
        }else{
            holder.checkbox3!!.setBackgroundResource(R.drawable.three)
        }

        // Toggling "sent" selects or clears the contact together with all its check boxes, and
        // binds the row again to show them.
        holder.sent!!.setOnClickListener {
            // The click has already toggled the box, so isChecked is the new state that the flags
            // follow.
            if (holder.sent!!.isChecked){
                dataList!![position].isSelected=true
                holder.sent!!.isChecked=true
                dataList!![position].checkBox3=true
                dataList!![position].checkBox1=true
                dataList!![position].checkBox2=true
            }else{
                holder.sent!!.isChecked=false
                dataList!![position].checkBox3=false
                dataList!![position].checkBox1=false
                dataList!![position].checkBox2=false
                dataList!![position].isSelected=false
            }
            // position is the value captured at this bind, and rebinding reruns the flag checks
            // above so the three boxes show the values just written.
            notifyItemChanged(position)
        }

    }

    /**
     * Unlike the ContactsAdapter function, this notifies the adapter, so every row is rebound
     * against the new list.
     */
    fun updateList(mList: ArrayList<Contacts>)
    {
        dataList = mList
        notifyDataSetChanged()

    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position, which
     * updateList may give to another contact; binding sets the whole row again.
     */
    override fun getItemViewType(position: Int): Int
    {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        // attachToRoot is false because RecyclerView adds the row itself, and every view type gets
        // the same layout.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_contact_row, parent, false))
    }


    override fun getItemCount(): Int
    {
        Log.e("data", dataList!!.size.toString()+"")

        return dataList!!.size
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        /**
         * Each lookup is cast to a non-null type, so a layout missing one of these ids throws
         * while the holder is built, and the nullable fields hold views from then on.
         */
        internal var sent: CheckBox? = itemView.findViewById(R.id.sent) as CheckBox
        internal var itemName: TextView? = itemView.findViewById(R.id.item_name) as TextView
        internal var number: TextView? = itemView.findViewById(R.id.number) as TextView
        internal var imageView: ImageView? = itemView.findViewById(R.id.imageView) as ImageView
        internal var checkbox2: CheckBox? = itemView.findViewById(R.id.checkbox2) as CheckBox
        internal var checkbox1: CheckBox? = itemView.findViewById(R.id.checkbox1) as CheckBox
        internal var checkbox3: CheckBox? = itemView.findViewById(R.id.checkbox3) as CheckBox
        internal var parentLayout: LinearLayout? = itemView.findViewById(R.id.parent_layout) as LinearLayout
    }

}
