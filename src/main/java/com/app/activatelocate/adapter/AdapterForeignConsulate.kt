/*
 * Lists Keyword names in list_item rows and passes a tapped row's name and image to
 * ForeignConslateClickListner.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.model.favLocation.Keyword

import java.util.ArrayList

class AdapterForeignConsulate(
    var keywords: ArrayList<Keyword>,
    var mListner: ForeignConslateClickListner
) :
    RecyclerView.Adapter<AdapterForeignConsulate.UserViewHolder>() {

    /**
     * The view type is ignored because every row uses the same list_item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item, parent, false)
        return UserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val keyword = keywords[position]
        // Only the name is shown. The image reaches the listener only through the click.
        holder.bind(keyword.name);
        holder.itemView.setOnClickListener {
            // Reads the entry again at the position captured during bind, not through the local
            // keyword.
            mListner.onclick(keywords[position].name,keywords[position].image)
        }
    }


    /**
     * Caches the name TextView so bind does not look it up again for each row.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val userName: TextView = view.findViewById<View>(R.id.txt_name) as TextView
        fun bind(name: String) {
            userName.text = name;
        }
    }

}
