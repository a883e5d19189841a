/*
 * Fills a RecyclerView with Schedule rows from the caller's list, one checkin_schedule_list_row
 * per item. UserViewHolder finds the row's text views once, and onBindViewHolder picks one of two
 * layouts for each row by whether its departure time is blank. The activity passed in is kept as a
 * property, but no method here reads it.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.ui.fragment.ActivateLocateCalendarActivity

import java.util.ArrayList

import unnamed.Schedule

class ScheduleAdapter(var activateLocateCalendarActivity: ActivateLocateCalendarActivity, var schedulelist: ArrayList<Schedule>?):RecyclerView.Adapter<ScheduleAdapter.UserViewHolder>() {

    /**
     * Views are looked up once when the holder is built, so binding does not search the view tree
     * again; each cast assumes the layout has a TextView under that id.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tv_location_name: TextView? = itemView.findViewById<View>(R.id.tv_location_name) as TextView
        internal var tv_arrival_time:TextView? = itemView.findViewById<View>(R.id.tv_arrival_time) as TextView
        internal var tv_depart_time:TextView? = itemView.findViewById<View>(R.id.tv_depart_time) as TextView
        internal var type:TextView? = itemView.findViewById<View>(R.id.tv_forgeign_consulte) as TextView
        internal var txt_departure_time:TextView? = itemView.findViewById<View>(R.id.txt_departure_time) as TextView
        internal var txt_arrival_time:TextView? = itemView.findViewById<View>(R.id.txt_arrival_time) as TextView
        internal var tv_checkin_status:TextView? = itemView.findViewById<View>(R.id.tv_checkin_status) as TextView
        internal var tv_location_status:TextView? = itemView.findViewById<View>(R.id.tv_location_status) as TextView

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.checkin_schedule_list_row,
                parent,
                false
            )
        )
    }

    /**
     * The list is read on every call, so changes to schedulelist show once the caller notifies the
     * adapter; a null list throws here.
     */
    override fun getItemCount(): Int {
        return schedulelist!!.size
    }

    /**
     * Both branches set the visibility of every view they toggle, because a recycled holder may
     * still show the other layout's state.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // Rows without a departure time are plain check-ins
        if(schedulelist!![position].departure_time.isBlank()) {
            // A departure_time of "" or "   " lands here: the consult label, the departure views
            // and the check-in dot are hidden, and the location dot is shown instead.
            holder.type!!.visibility = View.GONE
            holder.tv_depart_time!!.visibility = View.GONE
            holder.txt_departure_time!!.visibility = View.GONE
            holder.tv_checkin_status!!.visibility = View.GONE
            holder.txt_arrival_time!!.text = "Checkin time"
            holder.tv_location_status!!.visibility = View.VISIBLE
            if(!schedulelist!![position].isActive) {
                // An inactive row gets circle_shape and an active one gets circle_shape_green; the
                // other branch applies the same pair to the check-in dot.
                holder.tv_location_status!!.setBackgroundResource(R.drawable.circle_shape)
            }else{
                holder.tv_location_status!!.setBackgroundResource(R.drawable.circle_shape_green)
            }
        }else{
            // A non-blank departure time such as "18:00" takes this branch, which shows the
            // departure views and labels the other time as an arrival rather than a check-in.
            holder.type!!.visibility = View.VISIBLE
            holder.tv_depart_time!!.visibility = View.VISIBLE
            holder.txt_departure_time!!.visibility = View.VISIBLE
            holder.tv_checkin_status!!.visibility = View.VISIBLE
            holder.tv_depart_time!!.text = schedulelist!![position].departure_time
            holder.txt_arrival_time!!.text = "Arrival time"
            holder.tv_location_status!!.visibility = View.GONE
            if(!schedulelist!![position].isActive) {
                holder.tv_checkin_status!!.setBackgroundResource(R.drawable.circle_shape)
            }else{
                holder.tv_checkin_status!!.setBackgroundResource(R.drawable.circle_shape_green)
            }
        }

        // Name and arrival time are set for every row, whichever branch ran.
        holder.tv_location_name!!.text = schedulelist!![position].location_name
        holder.tv_arrival_time!!.text = schedulelist!![position].arrival_time
    }
}
