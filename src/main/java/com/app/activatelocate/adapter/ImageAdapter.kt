/*
 * Loads each string in memberImageList into a round image with Glide, one row per string, and
 * shows the profile drawable until the image arrives.
 */
package com.app.activatelocate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * memberImageList may be passed as null, but item count and binding both read it with !!, so it
 * must hold a list before the view lays out.
 */
class ImageAdapter(context:Context,memberImageList:ArrayList<String>?): RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
    var context = context
    var memberImageList = memberImageList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.images_row,parent,false))
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        Glide.with(context).load(memberImageList!![position]).placeholder(R.drawable.profile).into(holder.imageView!!)
    }

    override fun getItemCount(): Int {
        return memberImageList!!.size
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each cast throws if images_row lacks the id, so these nullable fields hold views once
         * the holder is built.
         */
        internal var relativeLayout : RelativeLayout? = itemView.findViewById(R.id.relative) as RelativeLayout
        internal var tvCount : TextView? = itemView.findViewById(R.id.tvCount) as TextView
        internal var imageView : CircleImageView? = itemView.findViewById(R.id.profile_image) as CircleImageView
    }
}
