/*
 * Shows keywords as rows holding a name and an image, with each image loaded by Glide into the
 * row's image view. A tapped row passes its keyword's name and image to the optional
 * ForeignConslateClickListner. Every bind and every click indexes the keywords list by position,
 * so that list must match what the adapter was last notified of.
 */
package com.app.activatelocate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.ForeignConslateClickListner
import com.app.activatelocate.model.favLocation.Keyword
import com.app.activatelocate.ui.activity.IRavanIncidentList
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.ArrayList

/**
 * Glide ties each image load to the lifecycle of activity.
 */
class RavanIncidentAdapter(
    var activity: IRavanIncidentList, var keywords: ArrayList<Keyword>,
    var mListner: ForeignConslateClickListner?)
    : RecyclerView.Adapter<RavanIncidentAdapter.UserViewHolder>() {

    /**
     * Looks up the label and image views once per inflated suspicious_list_row, so binds reuse
     * them.
     */
    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txt_suspicious: AppCompatTextView = view.findViewById(R.id.txt_suspicious)
        val img_suspisous: AppCompatImageView = view.findViewById(R.id.img_suspisous)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.suspicious_list_row, parent, false))
    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // The label is set directly from the keyword's name, independent of whether the image load
        // succeeds.
        holder.txt_suspicious.text = keywords[position].name
        // Both the disk and memory caches are skipped, so every bind, including scrolling back,
        // loads the image again from keywords[position].image.
        Glide.with(activity).load(keywords[position].image).
        diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.img_suspisous)

        holder.itemView.setOnClickListener {
            // When no listener is given, the safe call makes the tap do nothing. Otherwise the
            // listener gets the name and image of the keyword at the bound position.
            mListner?.onclick(keywords[position].name,keywords[position].image)
        }
    }
}
