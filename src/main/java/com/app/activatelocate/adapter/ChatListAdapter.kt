/*
 * Shows one row per chat from a list of maps that hold string-like values, such as receiver id and
 * name, last message, count and date. Tapping a row splits on chat_type. For "Single", it writes a
 * fresh entry for that receiver under the current user's node in the database's Chat tree, saves
 * the receiver's name and image to Preferences and opens ChatKotlin. For any other type, it opens
 * GroupChatActivity with the receiver id as the group id. removeAt keeps the list and the
 * adapter's positions in step.
 */
package com.app.activatelocate.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.ChatKotlin
import com.app.activatelocate.ui.activity.GroupChatActivity
import com.app.activatelocate.util.CommonMethods
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.firebase.client.FirebaseError
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class ChatListAdapter(var activity: Context,  var dataList:ArrayList<Map<*,*>>) : RecyclerView.Adapter<ChatListAdapter.ViewHolder>(){
    /**
     * Shared by every row: it holds only the last shortened message and is overwritten on each
     * bind that trims a message.
     */
    var short_msg:String?=null
    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView)
    {
        var tv_msg: TextView = itemView.findViewById<TextView>(R.id.msg)
        var tv_name: TextView = itemView.findViewById<TextView>(R.id.name)
        var tv_date: TextView = itemView.findViewById<TextView>(R.id.date)
        var msg_count: TextView = itemView.findViewById<TextView>(R.id.msg_count)
        var user_image: ImageView = itemView.findViewById<ImageView>(R.id.user_image)
        var msg_row: LinearLayout = itemView.findViewById<LinearLayout>(R.id.msg_row)
        init {
            itemView.setOnClickListener{
                var position= adapterPosition
                var other_user_id = dataList[position]["id"].toString()
                var other_user_name = dataList[position]["name"].toString()
                var other_user_image = dataList[position]["image"].toString()
                var user_id = Preferences.getData("other_user_id", "")
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chatlist_row_item,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The current user's id. Rows whose reciver_id equals it never show an unread count.
        var user_id = Preferences.getData("_ID", "")!!
        var msg=""+dataList[position].get("last_message")

        // Messages longer than 20 characters are cut to their first 20. A 25-character message
        // shows characters 0 to 19, while one of exactly 20 shows whole. There is no ellipsis.
        // Because of the "" + prefix, a missing last_message shows as the text "null".
        if(msg.length>20){
            short_msg= msg.substring(0, 20)
            holder.tv_msg.text = short_msg
        }else{
            holder.tv_msg.text =msg
        }

        holder.tv_name.text = "${dataList[position].get("reciever_name")}" // reciever_name
        // The unread badge appears only when the receiver is someone other than the current user
        // and message_count is not the string "0". In every other case it is hidden, so a recycled
        // row never keeps an old badge.
        if(dataList[position].get("reciver_id")!= user_id)
        {
            if(!dataList[position].get("message_count")!!.equals("0")){
                holder.msg_count.visibility=View.VISIBLE
                holder.msg_count.text = "${dataList[position].get("message_count")}"
            }
            else{
                holder.msg_count.visibility=View.GONE
            }
        }
        else{
            holder.msg_count.visibility=View.GONE
        }

        // Without a cache each bind reloads the image, and the profile drawable shows until it
        // arrives.
        Glide.with(activity).load(dataList[position].get("reciever_image"))
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            .placeholder(R.drawable.profile).into(holder.user_image)
        var date=dataList[position].get("created_date").toString()
        var my_date=CommonMethods.convertTimestampToDate(date)
        holder.tv_date.text ="${my_date}"

        holder.msg_row.setOnClickListener{
            // The row's position now, not at bind: rows after a removeAt move up without a rebind.
            val position = holder.adapterPosition
            if(dataList[position]["chat_type"]!!.equals("Single"))
            {
                // The Chat node keyed by the current user's _ID holds one child per chat partner,
                // keyed by that partner's reciver_id.
                val chatListReference = FirebaseDatabase.getInstance().getReference("Chat").child(Preferences.getData("_ID","")!!)
            // Refresh this chat's entry under the current user's node
            chatListReference.addListenerForSingleValueEvent(object : com.firebase.client.ValueEventListener, ValueEventListener {
                // Only this overload is ever filled in. The com.firebase.client methods below are
                // empty and exist only because the object also implements that interface.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Both branches write the same fields under reciver_id, replacing the
                        // whole child. Either way message_count goes back to "0", reciever_image
                        // is cleared to an empty string and created_date becomes the time of the
                        // tap.
                        if(dataSnapshot.child(dataList[position]["reciver_id"]!!.toString()).exists()) {
                            val map: MutableMap<String, String> = LinkedHashMap()
                            map["reciver_id"] = dataList[position]["reciver_id"].toString()
                            map["created_date"] = System.currentTimeMillis().toString()
                            map["isActive"] = "1"
                            map["last_message"] = dataList[position]["last_message"]!!.toString()
                            map["reciever_image"] = ""
                            map["reciever_name"] = dataList[position]["reciever_name"]!!.toString()
                            map["message_count"] = "0"
                            map["chat_type"] = "Single"

                            // setValue replaces any fields stored there that are not in the map.
                            chatListReference.ref.child(dataList[position]["reciver_id"].toString())
                                .setValue(map)
                        }
                        else{
                            val map: MutableMap<String, String?> = LinkedHashMap()
                            map["reciver_id"] = dataList[position]["reciver_id"].toString()
                            map["created_date"] = System.currentTimeMillis().toString()
                            map["isActive"] = "1"
                            map["message_count"] = "0"
                            map["last_message"] = dataList[position]["last_message"]!!.toString()
                            map["reciever_image"] = ""
                            map["reciever_name"] = dataList[position]["reciever_name"]!!.toString()
                            map["chat_type"] = "Single"

                            chatListReference.ref.child(dataList[position]["reciver_id"].toString())
                                .setValue(map)

                        }



                }
                // A cancelled read changes nothing, and the chat screen is still opened below.
                override fun onCancelled(databaseError: DatabaseError) {
                }
                override fun onCancelled(p0: FirebaseError) {
                }
                override fun onDataChange(p0: com.firebase.client.DataSnapshot) {
                }
            })
            // The activity starts right after the read is requested, without waiting for
            // onDataChange, so the database write may finish after the chat screen is shown.
            var intent=Intent(activity,ChatKotlin::class.java)
                intent.putExtra("message_reply_id",dataList[position]["reciver_id"].toString())
                intent.putExtra("from","ChatUserList")
                // These Preferences keys pass the partner's name and image to the next screen
                // alongside the intent extras.
                Preferences.saveData("other_user_name",dataList[position]["reciever_name"]!!.toString())
                Preferences.saveData("other_user_image",dataList[position]["reciever_image"]!!.toString())
                activity.startActivity(intent)

            }
            else{
                // for group cchat
                var name=""
                // The group name shown is the reciever_name value as text. GroupId carries
                // reciver_id, the same field that holds the partner id for single chats.
                name=if( dataList[position]["reciever_name"] == "null"){
                    if(dataList[position]["reciever_name"] != ""){
                        dataList[position]["reciever_name"].toString()
                    }
                    else{
                        ""
                    }
                }else{
                    dataList[position]["reciever_name"].toString()
                }

                var intent=Intent(activity,GroupChatActivity::class.java)
                intent.putExtra("GroupId",dataList[position]["reciver_id"].toString())
                intent.putExtra("GroupName",name)
                intent.putExtra("from","ChatUserList")
                activity.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
    /**
     * Remove from the list first, then notify, so that getItemCount already matches when
     * RecyclerView handles the removal. Rows after it move up one place without rebinding, which
     * is why the click handler reads holder.adapterPosition.
     */
    fun removeAt(adapterPosition: Int) {
        dataList.removeAt(adapterPosition)
        notifyItemRemoved(adapterPosition)
    }
    fun userId(adapterPosition: Int) {
        dataList[adapterPosition]["reciever_id"]
    }


}
