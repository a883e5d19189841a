/*
 * Shows a list of keyword entries, each row with a name and an image, and hands the tapped entry's
 * name and image to the listener passed in. The list is read directly at bind time, so a change to
 * it only shows on screen once the adapter is notified.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.R
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.ui.activity.SuspisiousActivityList
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AdapterSuspsiousActivity(
    var activity: SuspisiousActivityList,
    var keywords: ArrayList<Keyword>,
    var mListner: ForeignConslateClickListner
) :
    RecyclerView.Adapter<AdapterSuspsiousActivity.UserViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.suspicious_list_row, parent, false)
        )

    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.txt_suspicious.text = keywords.get(position).name
        // Both the disk and memory caches are turned off, so each bind fetches the image again
        // from its source.
        Glide.with(activity).load(keywords.get(position).image).diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).into(holder.img_suspisous)

        // The click uses the position captured when the row was bound, so it still points at that
        // index if the list shifts without a rebind.
        holder.itemView.setOnClickListener {
            mListner.onclick(keywords.get(position).name, keywords.get(position).image)
        }
    }


    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txt_suspicious: TextView = view.findViewById(R.id.txt_suspicious)
        val img_suspisous: ImageView = view.findViewById(R.id.img_suspisous)

    }
}
