/*
 * Lists places in a RecyclerView, showing each place's title and vicinity. A tapped row's title
 * and coordinates are reported through PlaceItemClick. The list is read at bind time and again at
 * click time, so any change to it needs an adapter notification before the rows reflect it.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.interface_.PlaceItemClick
import com.app.activatelocate.model.favLocation.PlaceListmodel

import java.util.ArrayList

class PlaceAdapter (var list: ArrayList<PlaceListmodel>,var mListner: ForeignConslateClickListner,var mPlaceListner:PlaceItemClick):
    RecyclerView.Adapter<PlaceAdapter.UserViewHolder>() {

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var userName: TextView = itemView.findViewById(R.id.txt_name)
        internal var txt_vicnity: TextView = itemView.findViewById(R.id.txt_vicnity)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.userName.text = list[position].title
        // Set on every bind so that a reused holder always shows the vicinity line, whatever its
        // previous state.
        holder.txt_vicnity.visibility = View.VISIBLE
        holder.txt_vicnity.text = list[position].vicnity

        holder.itemView.setOnClickListener(View.OnClickListener {
            // Title, latitude and longitude must all be non-null. A null in any of them throws
            // NullPointerException when the row is tapped, not when it is bound.
            mPlaceListner.onItemClick(list[position].title!!,
                list[position].latitude!!,list[position].longitude!!)
        })


    }
}
