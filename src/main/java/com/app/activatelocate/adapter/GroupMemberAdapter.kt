package com.app.activatelocate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.MemberSelectListner
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import unnamed.memberData

/**
 * Each row is a group member. The check box reports changes to the listener and is shown unless
 * admin is false.
 */
class GroupMemberAdapter(memberlist: ArrayList<memberData>, context: Context,listener : MemberSelectListner,admin: Boolean?) : RecyclerView.Adapter<GroupMemberAdapter.ViewHolder>() {

    var admin:Boolean?
    private var memberlist = memberlist
    private var context = context
    private var listener:MemberSelectListner=listener

    init {
        this.admin=admin
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.member_list_row, parent, false))
    }

    override fun getItemCount(): Int {
        return memberlist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // name must be non-null. A blank name leaves the row's previous text in place.
        if(memberlist[position].name!!.isNotBlank())
        {
            holder.userName.setText(memberlist[position].name)
        }


        // The listener from the holder's previous bind is dropped first, so setting the state does
        // not fire it. A false or null isMember unchecks the box.
        holder.checkbox_member_select.setOnCheckedChangeListener(null)
        holder.checkbox_member_select.isChecked = memberlist[position].isMember==true



        // A null admin counts as admin and shows the check box.
        if (admin==false)
        {
            holder.checkbox_member_select.visibility= View.GONE
        }else
            holder.checkbox_member_select.visibility= View.VISIBLE



        Glide.with(context).load(memberlist[position].images).placeholder(R.drawable.profile).into(holder.memberImage)


        // The listener is attached after the checked state is set, so setting it above fires no
        // listener. Checking needs non-null name, id and images. Unchecking passes only
        // the position.
        holder.checkbox_member_select.setOnCheckedChangeListener { buttonView, isChecked ->

            if(isChecked){

                listener.onclick(memberlist[position].name!!, memberlist[position].id!!,memberlist[position].images!!,position,true)

            }else{

                listener.removeMember(position)

            }

        }


    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val userName: AppCompatTextView = view.findViewById(R.id.member_name)
        val memberImage: CircleImageView = view.findViewById(R.id.img_member)
        val checkbox_member_select: AppCompatCheckBox =view.findViewById(R.id.checkbox_member_select)

    }
}
