/*
 * Runs a group chat screen on Firebase. Messages under GroupMessage/<groupId> stream into a
 * RecyclerView through a child listener, and each send pushes one flat string map there and then
 * runs a notification task. Attachments take two steps. A picker, cropper, recorder or location
 * screen reports back through onActivityResult, savePath or the recording dialog. upload() then
 * stores the file in Firebase Storage and puts its download URL into audioUrl, assetImageUrl or
 * videoUrl, which sendMessage() reads and clears. The fields mtype and uploadType carry the
 * message kind and storage folder between these callbacks, so they must be set before upload() or
 * sendMessage() runs.
 */
package com.app.activatelocate.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.os.StrictMode.VmPolicy
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.activatelocate.R
import com.app.activatelocate.adapter.GroupChatAdpter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.mapsGroups.ChatMemberData
import com.app.activatelocate.model.mapsGroups.GroupNotificationRequest
import com.app.activatelocate.ui.fragment.ActivityShareLocation
import com.app.activatelocate.ui.fragment.ChatsUersListFragment
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.DialogUtil
import com.app.activatelocate.util.GetProfilePath
import com.app.activatelocate.util.ImageFragmentClass
import com.devlomi.record_view.OnRecordClickListener
import com.devlomi.record_view.OnRecordListener
import com.firebase.client.FirebaseError
import com.google.firebase.FirebaseApp
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.theartofdev.edmodo.cropper.CropImage

import kotlinx.android.synthetic.main.chat_fragment.*

import java.io.File
import java.io.IOException
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

/**
 * Implements GetProfilePath so that an image path handed back by ImageFragmentClass arrives in
 * savePath and is uploaded as an image message.
 */
class GroupChatActivity : AppBaseActivity(), GetProfilePath {

    /**
     * Assigned only inside upload() from uploadType ("1", "2" or "3"); any other uploadType leaves
     * whichever folder was assigned last.
     */
    lateinit var mStorage: StorageReference//for firebase file upload
    /**
     * Points at GroupMessage/<groupId>; the same node is both listened to for incoming messages
     * and pushed to by putValueInFirebase.
     */
    lateinit var reference: DatabaseReference
    /**
     * Points at Chat/<own _ID>; it is only read and written in onDestroy, where the group's row is
     * rewritten.
     */
    lateinit var referenceGroup: DatabaseReference
    private var otherUserRefGroup: DatabaseReference? = null
    private var messageListener: ChildEventListener? = null
    /**
     * Filled from the JSON list stored under "nodeDataList"; sendMessage tests its string form for
     * groupId.
     */
    private var nodeList = ArrayList<String>()

    private var filter: IntentFilter? = null
    private var mMessageReceiver: BroadcastReceiver? = null

    var groupId: String? = ""
    var groupName: String? = ""

    /**
     * Download URLs filled by upload(); a non-empty value makes putValueInFirebase attach it to
     * the next message, and all three are reset to "" right after the push.
     */
    var audioUrl = ""
    var assetImageUrl = ""
    var videoUrl = ""
    /**
     * Passed as-is to every GroupChatAdpter built in onChildAdded.
     */
    var chatMap: Map<String, String>? = null
    /**
     * Request codes told apart in onActivityResult; the cropper's results come back under
     * CropImage's own code instead.
     */
    private val RESULT_LOAD_IMAGE = 101
    private val ACTION_CAPTURE_CAMERA = 102
    private val RESULT_AUDIO = 103
    private val REQUEST_CODE_VIDEO = 104
    private val REQUEST_CODE_LOCATION = 105

    var photoURI: Uri? = null
    val imageBitmap: Bitmap? = null

    var fileUri: Uri? = null
    private var videoThumb: Bitmap? = null

    /**
     * An empty currentLat means the next message carries no location; it is set from the location
     * screen's "lat"/"lng" extras and cleared after each push.
     */
    private var currentLat: String? = ""
    private var currentLng: String? = ""
    var stime = ""
    var mdate = ""

    /**
     * Selects the storage folder and the URL field in upload(): "1" Images/assetImageUrl, "2"
     * Audios/audioUrl, "3" Videos/videoUrl.
     */
    var uploadType = ""
    /**
     * Written to the message's "type" field; the paths here set "1" for typed text, "2" for
     * images, "3" for video, "4" for location and "5" for audio.
     */
    var mtype = ""
    private var nodeName: String? = null
    var fromPage: String? = ""
    var memberlist: ArrayList<ChatMemberData>? = ArrayList()
    var nodeUser1: String? = null
    /**
     * Holds one map per child snapshot in arrival order; its size also decides whether onDestroy
     * rewrites the chat-list row.
     */
    val messageList = ArrayList<Map<String, String>>()
    /**
     * Trimmed text of the last message sent in this session, which becomes the placeholder
     * ("Image", "Location", …) for attachments; it feeds last_message in onDestroy.
     */
    private var lastMessage = ""

    private var mDialog: ProgressDialog? = null

    /**
     * Non-null only between onStart of a recording and its finish, cancel or too-short end, each
     * of which releases it.
     */
    private var myRecorder: MediaRecorder? = null
    private var outputFile: String? = null
    var audioFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_fragment)


        // Extras are required in practice: groupId is later dereferenced with !!, so opening
        // without "GroupId" throws when the database reference is built.
        if (intent.extras != null) {
            groupId = intent.getStringExtra("GroupId")
            groupName =
                if (intent.getStringExtra("GroupName") == null) "" else intent.getStringExtra(
                    "GroupName"
                )
            memberlist = intent.getParcelableArrayListExtra<ChatMemberData>("MemberData")

            fromPage = intent.getStringExtra("from")
        }

        if (intent.extras != null) {

            groupId = intent.getStringExtra("GroupId")
            groupName =
                if (intent.getStringExtra("GroupName") == null) "" else intent.getStringExtra(
                    "GroupName"
                )
            tv_title.text = groupName

        }

        FirebaseApp.initializeApp(applicationContext)

        img_search.visibility = View.GONE
        img_profile.visibility = View.GONE
        layout1.visibility = View.GONE

        filter = IntentFilter()
        // Listens for the "chatpage" action through ChatMessageReceiver; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        filter!!.addAction("chatpage")
        mMessageReceiver = ChatMessageReceiver()


        FirebaseMessaging.getInstance().subscribeToTopic("pushNotifications")
        if (mMessageReceiver != null) {

            registerReceiver(
                mMessageReceiver!!,
                filter!!,
                RECEIVER_NOT_EXPORTED
            )


        }
        try {
            // Any path that does not throw stores "GroupMessage" as nodeName; if parsing throws,
            // the exception is only logged and nodeName keeps whatever was saved before.
            nodeList = Gson().fromJson(
                Preferences.getListData(this, "nodeDataList"),
                object : TypeToken<ArrayList<String>>() {}.type
            )
            if (nodeList.isNotEmpty()) {
                if (nodeList.contains("GroupMessage")) {
                    Preferences.saveData("nodeName", "GroupMessage")
                } else {
                    Preferences.saveData("nodeName", "GroupMessage")
                }
            } else {
                Preferences.saveData("nodeName", "GroupMessage")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        nodeName = Preferences.getData("nodeName", "")
        reference = FirebaseDatabase.getInstance().getReference("GroupMessage").child(groupId!!)
        referenceGroup =
            FirebaseDatabase.getInstance().getReference("Chat").child(Preferences.getData("_ID", "")!!)
        // Firebase calls onChildAdded once for each existing child when the listener attaches, and
        // again for every later push, including this user's own messages.
        messageListener = reference.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                // Every child is taken to be a flat string map, as putValueInFirebase writes; a
                // null value throws at the !! below.
                val map = dataSnapshot.value as MutableMap<String, String>?
                messageList.add(map!!)
                if (messageList.size > 0) {
                    // Each arrival rebuilds the layout manager and adapter over the whole list and
                    // scrolls to the last item; with 3 messages it scrolls to position 2.
                    messge_recycler_view.layoutManager = LinearLayoutManager(this@GroupChatActivity)
                    messge_recycler_view.adapter = GroupChatAdpter(
                        this@GroupChatActivity,
                        messageList,
                        chatMap
                    )



                    messge_recycler_view.layoutManager!!
                        .scrollToPosition(messge_recycler_view.adapter!!.itemCount - 1)
                    messge_recycler_view.adapter!!.notifyItemRangeInserted(
                        0,
                        messageList.size - 1
                    )
                    messge_recycler_view.setHasFixedSize(true)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // Edits and moves only cancel mDialog if one exists; messageList is not updated
                // for them, and removals are ignored.
                mDialog?.cancel()
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                mDialog?.cancel()
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })

        // Blank input sends nothing; typed text is sent with type "1".
        send.setOnClickListener {
            if (messageArea.text.toString() != "") {
                mtype = "1"
                sendMessage()
            }
        }

        val builder = VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        img_camera.setOnClickListener {

            // The activity is both the context and the GetProfilePath callback, so the chosen
            // image comes back through savePath.
            val imageFragmentClass = ImageFragmentClass(this@GroupChatActivity, this@GroupChatActivity)
            imageFragmentClass.show(supportFragmentManager, imageFragmentClass.tag)
        }

        img_delete.setOnClickListener {

            // The chat is only deleted through DeleteChatListener after the user confirms the
            // dialog.
            DialogUtil.showOkCancelDialog(this@GroupChatActivity,getString(R.string.delete_chat),getString(R.string.delete_chat_msg),DeleteChatListener(this))
        }

        img_from_gallery.setOnClickListener {

            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            // The picked image goes to the cropper in onActivityResult before it is uploaded.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMAGE)
        }

        img_back.setOnClickListener {

            onBack()
        }

        img_paperclip.setOnClickListener {

            // Builds the attachment sheet as an AlertDialog; each option starts its picker and
            // dismisses the sheet.
            val dialogBuilder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView: View = inflater
                .inflate(R.layout.chat_attachment_option_layout, null)

            dialogBuilder.setView(dialogView)
            val dialog = dialogBuilder.show()

            // A transparent window anchored to the bottom makes the dialog look like a bottom
            // sheet.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setGravity(Gravity.BOTTOM)

            dialog.setCancelable(true)


            val img_Gallery = dialog.findViewById(R.id.img_Gallery) as ImageView
            val img_audio = dialog.findViewById(R.id.img_audio) as ImageView
            val img_video = dialog.findViewById(R.id.img_video) as ImageView
            val img_location = dialog.findViewById(R.id.img_location) as ImageView
            val img_Suspisous = dialog.findViewById(R.id.img_Suspisous) as ImageView
            val textsuspisous = dialog.findViewById(R.id.txt_suspisous) as TextView

            img_Gallery.setOnClickListener {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMAGE)
                dialog.dismiss()
            }

            img_audio.setOnClickListener {
                val intent = Intent()
                intent.type = "audio/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select Audio"), RESULT_AUDIO)
                dialog.dismiss()
            }

            img_video.setOnClickListener {
                openGalleryForVideo()
                dialog.dismiss()
            }

            // The location screen's result returns under REQUEST_CODE_LOCATION and is sent as a
            // message without any upload.
            img_location.setOnClickListener {
                dialog.dismiss()
                startActivityForResult(
                    Intent(this@GroupChatActivity, ActivityShareLocation::class.java),
                    REQUEST_CODE_LOCATION
                )

            }
            // The suspicious-report option from the shared layout is hidden on this screen.
            img_Suspisous.visibility = View.GONE
            textsuspisous.visibility = View.GONE

        }
        record_button.setRecordView(record_view)
        record_button.setOnRecordClickListener(object : OnRecordClickListener {
            override fun onClick(v: View) {
                record_view.visibility = View.VISIBLE
                Log.d(
                    "RecordButton", "RECORD BUTTON CLICKED"
                )
            }
        })
        // With setLessThanSecondAllowed(false), recordings under one second end in
        // onLessThanSecond instead of onFinish.
        record_view.setCancelBounds(8f)
        record_view.setSmallMicColor(Color.parseColor("#c2185b"))
        record_view.setLessThanSecondAllowed(false)
        record_view.setSlideToCancelText("Slide To Cancel")
        record_view.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0)
        record_view.setOnRecordListener(object : OnRecordListener {
            override fun onStart() {
                //Start Recording..
                Log.d("RecordView", "onStart")


                // From Android O on, each recording gets its own UUID-named file in the external
                // cache dir; older versions reuse one fixed file in the external storage root,
                // overwriting it each time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val uuid = UUID.randomUUID().toString()
                    val path =
                        externalCacheDir!!.absolutePath + "/" + uuid + "audio.mp3"
                    myRecorder = MediaRecorder()
                    myRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                    myRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                    myRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    myRecorder!!.setOutputFile(path)
                    audioFile = File(path)


                    // MediaRecorder requires prepare() before start(); a failure is only logged,
                    // and myRecorder stays set.
                    try {
                        myRecorder!!.prepare()
                        myRecorder!!.start()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else {
                    outputFile = Environment.getExternalStorageDirectory().absolutePath
                    outputFile += "/audio.mp3"
                    audioFile = File(outputFile!!)

                    myRecorder = MediaRecorder()
                    myRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                    myRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                    myRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    myRecorder!!.setOutputFile(outputFile)
                    try {
                        myRecorder!!.prepare()
                        myRecorder!!.start()
                    } catch (ise: IllegalStateException) {
                        ise.printStackTrace()
                    } catch (ioe: IOException) {
                        ioe.printStackTrace()
                    }
                }


                Toast.makeText(
                    this@GroupChatActivity,
                    "Hold  to record,release to send",
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onCancel() {
                //On Swipe To Cancel
                myRecorder?.release()
                myRecorder = null

                Toast.makeText(this@GroupChatActivity, "Recording cancel", Toast.LENGTH_SHORT)
                    .show()
            }

            // Stops, resets and releases in that order, then keeps the file as fileUri with
            // uploadType "2" so the dialog's OK uploads it to Audios; any exception here is
            // swallowed, and no dialog appears.
            override fun onFinish(recordTime: Long) {
                //Stop Recording..
                val time = getHumanTimeText(recordTime)

                Toast.makeText(
                    this@GroupChatActivity,
                    " - Recorded Time is: $time",
                    Toast.LENGTH_SHORT
                ).show()
                Log.d("RecordView", "onFinish")
                Log.d("RecordTime", time)
                try {
                    myRecorder!!.stop()
                    myRecorder!!.reset() // You can reuse the object by going back to setAudioSource() step
                    myRecorder!!.release() // Now the object cannot be reused
                    myRecorder = null
                    fileUri = Uri.fromFile(audioFile)
                    uploadType = "2"

                    showTwoButtonDialog(time)
                } catch (e: Exception) {
                }
            }

            override fun onLessThanSecond() {
                //When the record time is less than One Second
                myRecorder?.release()
                myRecorder = null
                Toast.makeText(this@GroupChatActivity, "OnLessThanSecond", Toast.LENGTH_SHORT)
                    .show()
                Log.d("RecordView", "onLessThanSecond")
            }
        })

        record_view.setOnBasketAnimationEndListener(BasketAnimationEndListener())
    }

    /**
     * Stops the adapter's shared player if it is playing. fromPage "LandingPage" opens
     * LandingActivity. Otherwise it opens ChatsUersListFragment when a player exists, or just
     * finishes when none does. A null fromPage compares as not equal.
     */
    private fun onBack() {

        if (GroupChatAdpter.mediaPlayer != null) {
            if (GroupChatAdpter.mediaPlayer!!.isPlaying) {
                GroupChatAdpter.mediaPlayer!!.stop()
            }
            if (fromPage.equals("LandingPage", ignoreCase = false)) {
                startNextActivity(LandingActivity::class.java)
            } else {
                startNextActivity(ChatsUersListFragment::class.java)
            }
        } else {
            if (fromPage.equals("LandingPage", ignoreCase = false)) {
                startNextActivity(LandingActivity::class.java)
            } else {
                finish()
            }
        }
    }

    /**
     * super.onBackPressed() runs first, so onBack's navigation follows the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onBack()
    }

    var uploadUrl: Uri? = null
    /**
     * Both branches push to reference, so the result does not depend on nodeList; groupId!! throws
     * if groupId is null.
     */
    fun sendMessage() {


        if (nodeList.toString().contains(groupId!!)) {

            putValueInFirebase(reference)

        } else {


            putValueInFirebase(reference)

        }

    }

    /**
     * Builds one flat string map per message. "message" keeps the typed text read before the
     * placeholders are applied. Each attachment check may overwrite the input with a placeholder,
     * in the order image, audio, video, location, so when both an image and a location are set the
     * input ends as "Location".
     */
    private fun putValueInFirebase(reference: DatabaseReference?) {

        val map = LinkedHashMap<String, String>()

        // stime and mdate are only kept in fields; the stored message uses epoch millis in
        // "timestamp", for example "1700000000000".
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val timeFormat = SimpleDateFormat("HH:mm aa")
        val timestamp = Timestamp(System.currentTimeMillis())
        val time = Date(timestamp.time)
        stime = timeFormat.format(time)
        mdate = dateFormat.format(time)
        map["chat_type"] = "group"
        map["content_type"] = "text"
        map["from_id"] = Preferences.getData("_ID", "")!!
        map["from_name"] = Preferences.getData("USER_NAME", "")!!
        map["group_name"] = groupName!!
        map["isRead"] = ""
        map["message"] = messageArea.text.toString()
        map["read_members"] = ""
        map["timestamp"] = "" + System.currentTimeMillis()
        map["to_id"] = ""
        map["type"] = mtype

        if (assetImageUrl != "") {
            map["image"] = assetImageUrl
            messageArea.setText("Image")
        } else {
            map["image"] = ""
        }
        if (audioUrl != "") {
            map["audio"] = audioUrl
            messageArea.setText("Audio")
        } else {
            // An absent audio is stored as a single space, while absent image, video and location
            // are stored as "".
            map["audio"] = " "
        }
        if (videoUrl != "") {
            map["video"] = videoUrl
            messageArea.setText("Video")
        } else {
            map["video"] = ""
        }
        if (currentLat != "") {
            map["location"] = "$currentLat,$currentLng"
            messageArea.setText("Location")
        } else {
            map["location"] = ""
        }

        // push() creates a new, time-ordered child key; setValue is not awaited, and the listener
        // above adds the message to the list when Firebase reports it.
        reference!!.push().setValue(map)

        // params() reads the input now, so the notification carries the placeholder (for example
        // "Image") for attachments, or the typed text otherwise.
        executeTask(248, params(), this)


        // Clearing every attachment field here keeps the next message from repeating this one's
        // URL or location.
        videoUrl = ""
        audioUrl = ""
        assetImageUrl = ""

        currentLat = ""
        currentLng = ""
        uploadUrl = null



        // Captured before the input is cleared; "  hi " becomes "hi".
        lastMessage = messageArea.text.toString().trim()
        messageArea.setText("")


    }

    /**
     * Request body for the notification task: the saved session token, the group id and the
     * current input text.
     */
    private fun params(): GroupNotificationRequest {
        return GroupNotificationRequest(
            Preferences.getData(
                "SESSION_TOKEN",
                ""
            )!!, groupId, messageArea.text.toString()
        )
    }

    override fun onPause() {
        super.onPause()
        // Stores false under "chat" whenever the screen leaves the foreground.
        Preferences.saveData("chat", false)
    }

    override fun onSuccess(taskCode: Int, response: ResponseBody) {
        super.onSuccess(taskCode, response)
        // The response for task 248 is only logged.
        if (taskCode == 248) {
            Log.d("Tag", "Group Chat Notification response")

        }
    }

    /**
     * Writes this group's row under Chat/<own _ID>/<groupId> only when at least one message was
     * loaded; lastMessage is empty if nothing was sent in this session, and the row then keeps its
     * stored last_message.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Detaches the message listener first so no later onChildAdded touches this destroyed
        // activity's views.
        messageListener?.let { reference.removeEventListener(it) }
        if (messageList.size > 0) {
            // The listener object implements both the legacy client interface and the current one;
            // the single-value read goes through the current onDataChange, and the legacy
            // callbacks do nothing.
            referenceGroup!!.addListenerForSingleValueEvent(object :
                com.firebase.client.ValueEventListener,
                ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // Both branches write the same fields, resetting message_count and isActive to
                    // "0" and replacing the whole row; an existing row keeps its last_message when
                    // nothing was sent.
                    if (dataSnapshot.child(groupId!!).exists()) {
                        val mapReceiver = LinkedHashMap<String, String>()
                        mapReceiver["reciver_id"] = groupId!!
                        mapReceiver["created_date"] = System.currentTimeMillis().toString()
                        mapReceiver["isActive"] = "0"
                        mapReceiver["last_message"] = if (lastMessage != "") lastMessage else (dataSnapshot.child(groupId!!).child("last_message").value ?: "").toString()
                        mapReceiver["reciever_image"] = ""
                        mapReceiver["reciever_name"] = groupName!!
                        mapReceiver["message_count"] = "0"
                        mapReceiver["chat_type"] = "Group"


                        referenceGroup!!.ref.child(groupId!!).setValue(mapReceiver)
                    } else {
                        val mapReceiver = LinkedHashMap<String, String>()
                        mapReceiver["reciver_id"] = groupId!!
                        mapReceiver["created_date"] = System.currentTimeMillis().toString()
                        mapReceiver["isActive"] = "0"
                        mapReceiver["message_count"] = "0"
                        mapReceiver["last_message"] = lastMessage
                        mapReceiver["reciever_image"] = ""
                        mapReceiver["reciever_name"] = groupName!!
                        mapReceiver["chat_type"] = "Group"

                        referenceGroup!!.ref.child(groupId!!).setValue(mapReceiver)
                    }
                    // Resets the session summary after the write so it is not reused.
                    lastMessage = ""
                    messageArea.setText("")
                }

                override fun onCancelled(error: FirebaseError) {
                }

                override fun onCancelled(error: DatabaseError) {
                }

                override fun onDataChange(snapshot: com.firebase.client.DataSnapshot) {

                }
            })
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers leave the state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)
                when (resultCode) {
                    // A cropped image is uploaded to Images and sent as type "2".
                    RESULT_OK -> {
                        mtype = "2"
                        fileUri = result.uri
                        uploadType = "1"
                        upload()
                    }
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        val error = result.error
                    }
                }
            } else if (requestCode == RESULT_LOAD_IMAGE) {


                // Gallery and camera images both pass through the cropper, which returns under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(data!!.data).start(this)
            } else if (requestCode == ACTION_CAPTURE_CAMERA) {


                CropImage.activity(data!!.data).start(this)
            } else if (requestCode == RESULT_AUDIO) {


                // Picked audio is uploaded as-is to Audios with type "5", without a preview
                // dialog.
                fileUri = data!!.data
                uploadType = "2"
                mtype = "5"
                upload()
            } else if (requestCode == REQUEST_CODE_VIDEO) {

                val selectedVideoUri = data!!.data
                // The thumbnail comes from the file path in the MediaStore DATA column; an
                // unresolved path is passed as "", and videoThumb is only stored.
                showProgressDialog(false)
                if (selectedVideoUri != null) {
                    mtype = "3"
                    val pathString = getPath(selectedVideoUri)
                    videoThumb = ThumbnailUtils.createVideoThumbnail(
                        pathString ?: "",
                        MediaStore.Images.Thumbnails.MINI_KIND
                    )

                }

                fileUri = selectedVideoUri
                uploadType = "3"
                upload()
            } else if (requestCode == REQUEST_CODE_LOCATION) {


                // Location needs no upload: lat/lng are stored and sent at once, and the input
                // shows "Location".
                mtype = "4"
                currentLat = data!!.getStringExtra("lat")
                currentLng = data.getStringExtra("lng")
                sendMessage()


            }

        }
    }

    private fun openGalleryForVideo() {
        val intent = Intent()
        intent.type = "video/*"
        intent.action = Intent.ACTION_PICK
        startActivityForResult(
            Intent.createChooser(intent, "Select Video"),
            REQUEST_CODE_VIDEO
        )
    }

    /**
     * Formats elapsed time as mm:ss: 75 500 ms gives 1 minute and 75 − 60 = 15 seconds, so
     * "01:15".
     */
    private fun getHumanTimeText(milliseconds: Long): String {

        return String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(milliseconds),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    milliseconds
                )
            )
        )
    }

    /**
     * The dialog is kept in the shared DialogUtil.mDialog, and both buttons dismiss it through
     * that field. OK relies on the fileUri and uploadType "2" set in onFinish, while Cancel drops
     * only audioFile.
     */
    private fun showTwoButtonDialog(time: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
        builder.setMessage("Recording Finish:Recording Time: $time")
            .setPositiveButton(
                R.string.ok
            ) { dialog, which ->
                DialogUtil.mDialog!!.dismiss()

                mtype = "5"
                upload()
            }
            .setNegativeButton(
                R.string.cancel
            ) { dialog, which ->
                DialogUtil.mDialog!!.dismiss()
                audioFile = null
            }
        DialogUtil.mDialog = builder.create()
        DialogUtil.mDialog!!.show()

    }

    private fun upload() {
        // The progress dialog opens before the upload; the failure listener hides it again.
        showProgressDialog(false)

        //==================set firebase file storage path =========================
        if (uploadType == "1") {
            mStorage =
                FirebaseStorage.getInstance().getReference("Images")
        } else if (uploadType == "2") {
            mStorage =
                FirebaseStorage.getInstance().getReference("Audios")
        } else if (uploadType == "3") {
            mStorage =
                FirebaseStorage.getInstance().getReference("Videos")
        }


        // The object name is a random UUID before the last segment of the file URI, so two files
        // with the same name in one folder get their own storage paths.
        val storageReference = mStorage.child(UUID.randomUUID().toString() + fileUri!!.lastPathSegment!!)
        try {


            // The download URL is only requested after putFile succeeds; that URL is stored in the
            // field matching uploadType and then sent as a message.
            storageReference.putFile(fileUri!!).addOnSuccessListener { taskSnapshot ->


                storageReference.downloadUrl.addOnSuccessListener {
                    // The URL goes into the field that matches uploadType, so putValueInFirebase
                    // attaches it under image, audio or video.
                    if (uploadType == "1") {
                        assetImageUrl = it.toString()
                    } else if (uploadType == "2") {
                        audioUrl = it.toString()
                    } else if (uploadType == "3") {
                        videoUrl = it.toString()
                    }



                    // Kept until putValueInFirebase resets it to null after the push.
                    uploadUrl = it
                    sendMessage()
                }

            }.addOnFailureListener { hideProgressDialog(); Toast.makeText(this, it.toString(), Toast.LENGTH_LONG).show() }


        } catch (e: Exception) {

            // Only exceptions thrown while starting the upload are caught here; asynchronous
            // failures go to the failure listener.
            Toast.makeText(this@GroupChatActivity, e.toString(), Toast.LENGTH_LONG).show()

        }


    }

    /**
     * Reads the MediaStore DATA column of the first row; the cursor is managed by the activity
     * through managedQuery. Null when there is no cursor, column or row.
     */
    fun getPath(uri: Uri): String? {
        val projection =
            arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = managedQuery(uri, projection, null, null, null) ?: return null
        val column_index =
            cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        if (column_index < 0 || !cursor.moveToFirst()) return null
        return cursor.getString(column_index)
    }

    /**
     * The image path is parsed straight into a Uri and uploaded as an image (type "2", folder
     * Images), skipping the cropper.
     */
    override fun savePath(path: String) {
        fileUri = Uri.parse(path)
        mtype = "2"
        uploadType = "1"
        upload()

    }

}
