package com.app.activatelocate.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.app.activatelocate.util.DialogUtil
import com.devlomi.record_view.OnBasketAnimationEnd
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.android.synthetic.main.chat_fragment.messge_recycler_view

// A chat push that came while a chat is open: shown as a toast instead of a notification.
class ChatMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show()
    }
}

// Deletes the one-to-one conversation (FriendChat/<node>); the chat's child listener then clears the list.
class DeleteChatConfirmListener(private val activity: ChatKotlin) : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
    override fun onPositiveButtonClick() {
        activity.friendChatNodeReference.removeValue()
    }
}

// Deletes the group's messages (GroupMessage/<groupId>) and clears the list.
class DeleteChatListener(private val activity: GroupChatActivity) : DialogUtil.AlertDialogInterface.TwoButtonDialogClickListener {
    override fun onPositiveButtonClick() {
        activity.reference.removeValue()
        activity.messageList.clear()
        activity.messge_recycler_view.adapter?.notifyDataSetChanged()
    }
}

// Puts an uploaded file's download URL into the field of its kind and sends the message.
class UploadDownloadUrlHandler(private val activity: ChatKotlin) : OnSuccessListener<Uri> {
    override fun onSuccess(uri: Uri) {
        when (activity.uploadType) {
            "1" -> activity.assetImageUrl = uri.toString()
            "2" -> activity.audioUrl = uri.toString()
            "3" -> activity.videoUrl = uri.toString()
        }
        activity.uploadUrl = uri
        activity.putValueFriendChatNode()
    }
}

class BasketAnimationEndListener : OnBasketAnimationEnd {
    override fun onAnimationEnd() {
        Log.d("RecordView", "Basket Animation Finished")
    }
}
