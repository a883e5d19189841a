/*
 * Runs a one-to-one chat screen between the signed-in user and one other user, backed by Firebase
 * Realtime Database. On create it reads both user ids, picks a message node under "FriendChat" and
 * streams every added child into messageList, which a ChatAdapter displays. Text, a shared
 * location and a suspicious-activity entry go straight to putValueFriendChatNode; picked or
 * recorded media is first uploaded to Firebase Storage and its download URL handed to
 * UploadDownloadUrlHandler. putValueFriendChatNode pushes one message map and starts notification
 * task 117, and onSuccess for that task writes a summary under "Chat" and a record under "Users".
 * The draft message (mtype, messageText, media URLs and coordinates) lives in shared fields that
 * each flow sets before the push and that the push clears.
 */
package com.app.activatelocate.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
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
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.adapter.ChatAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.chat.UserModel
import com.app.activatelocate.ui.fragment.ActivityShareLocation
import com.app.activatelocate.util.AppBaseActivity
import com.app.activatelocate.util.CommonMethods
import com.app.activatelocate.util.DialogUtil
import com.app.activatelocate.util.GetProfilePath
import com.app.activatelocate.util.ImageFragmentClass
import com.bumptech.glide.Glide
import com.devlomi.record_view.OnRecordListener
import com.devlomi.record_view.RecordButton
import com.devlomi.record_view.RecordView
import com.firebase.client.FirebaseError
import com.google.android.gms.tasks.OnSuccessListener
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
import com.google.firebase.storage.UploadTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.theartofdev.edmodo.cropper.CropImage

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class ChatKotlin : AppBaseActivity(), GetProfilePath {
    /**
     * URI of the file the next upload() sends. It is set by the crop result, the audio or video
     * pick, the finished recording or savePath.
     */
    var fileUri: Uri? = null
    var uploadUrl: Uri? = null
    lateinit var myRecorder: MediaRecorder
    /**
     * JPEG bytes written by compressImageFile at quality 25.
     */
    private var imagedata: ByteArray? = null
    /**
     * Storage folder chosen by upload() from uploadType.
     */
    lateinit var mStorage: StorageReference
    /**
     * Path Chat/otherUserId/myUserID. It is read for message_count and read_status, watched for
     * changes, and overwritten by putValueInChatNode(1).
     */
    lateinit var chatNodeReference: DatabaseReference
    /**
     * Mirror path Chat/myUserID/otherUserId. It is written only by the non-1 branch of
     * putValueInChatNode.
     */
    lateinit var chatNodeReference2: DatabaseReference
    lateinit var usersNodeReference: DatabaseReference
    /**
     * Request codes are all distinct so onActivityResult can tell the results apart. The cropper
     * returns under its own CropImage code.
     */
    private val RESULT_LOAD_IMAGE = 101
    private val RESULT_AUDIO = 103
    private val REQUEST_CODE_VIDEO = 104
    private val REQUEST_CODE_LOCATION = 105
    private val REQUEST_CODE_SUSPISIOUS_LIST = 106
    var audioFile: File? = null
    /**
     * Starts at the FriendChat root. getDataFromNode then reassigns it to the chosen pair node, so
     * every later push lands in that node.
     */
    lateinit var friendChatNodeReference: DatabaseReference
    lateinit var mDialog: ProgressDialog
    private var videoThumb: Bitmap? = null
    /**
     * Node names read as a JSON string list from the "nodeDataList" preference.
     */
    private var nodeList = ArrayList<String>()
    /**
     * Image and video download URLs for the next message. A non-empty value adds the field and
     * sets lastMessagevalue.
     */
    var assetImageUrl = ""
    var videoUrl = ""
    /**
     * Coordinates kept as strings. An empty currentLat means the message carries no location.
     */
    private var currentLat = ""
    private var currentLng = ""
    /**
     * Every message map in arrival order. The ChatAdapter holds the same list object, so
     * notifyDataSetChanged is enough to show new entries.
     */
    private val messageList = ArrayList<Map<String, String>>()
    /**
     * Summary of the last sent message. It is sent as file_upload in the notification and stored
     * as last_message in the Chat node.
     */
    var lastMessagevalue = ""
    /**
     * Value written as message_count by putValueInChatNode. onSuccess sets it.
     */
    var messageCount: Int = 0
    var nodeUser1 = ""
    private var otherUserId = ""
    private var myUserID = ""
    /**
     * Name of the FriendChat child holding this pair's messages, either "other_me" or "me_other".
     */
    private var finalNode: String = ""
    var audioUrl = ""
    /**
     * "1", "2" or "3" selects the Images, Audios or Videos storage folder in upload().
     */
    var uploadType = ""
    /**
     * Recording path used only by the pre-Oreo branch of onStart.
     */
    private var outputFile: String = ""
    /**
     * Type code stored with each message. Each compose flow sets its own code before the push.
     */
    var mtype: String = ""
    var messageText = ""
    /**
     * Empty map handed to ChatAdapter along with messageList.
     */
    private var chatMap: Map<*, *>? = null
    lateinit var mMessageReceiver: BroadcastReceiver
    lateinit var filter: IntentFilter
    /**
     * Counts sends from this screen. checkReadStatus can seed or reset it, and onSuccess copies it
     * into messageCount.
     */
    var myMessageCount = 0
    var isSeenByAdmin = false
    var fromPage = ""
    /**
     * A single map reused for every notification request; each call overwrites the same keys.
     */
    private val requestMap = HashMap<String, RequestBody?>()
    /**
     * Child listeners kept so onDestroy can detach them from their references.
     */
    private var chatListener: ChildEventListener? = null
    private var friendChatListener: ChildEventListener? = null

    /**
     * Overridden methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_fragment)
        // initObj must run first. It sets otherUserId and myUserID, which getFireBaseNode uses to
        // build every path.
        initObj()
        getFireBaseNode()
        // The adapter is attached here, synchronously, so it already exists when the asynchronous
        // Firebase callbacks scroll and notify it.
        onUIEvent()
        // In a chat with the stored ADMIN_ID the compose row, recorder, camera and attachment
        // icons are hidden. The profile image is shown only when a stored image URL is non-empty.
        if (isAdmin()) {
            findViewById<LinearLayout>(R.id.layout1).visibility = View.GONE
            findViewById<RecordButton>(R.id.record_button).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.img_camera).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.img_paperclip).visibility = View.GONE
            val userProfileImage = Preferences.getData("other_user_image", "")
            if (!userProfileImage.isNullOrEmpty()) {
                findViewById<CircleImageView>(R.id.img_profile).visibility = View.VISIBLE
                Glide.with(this).load(userProfileImage).into(findViewById<CircleImageView>(R.id.img_profile))
            } else {
                findViewById<CircleImageView>(R.id.img_profile).visibility = View.GONE
            }
        }
    }

    /**
     * Instantiate objects
     */
    private fun initObj() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // The dialog cannot be cancelled and stays up until getDataFromNode dismisses it, once the
        // FriendChat read has chosen a node.
        mDialog = ProgressDialog(this@ChatKotlin)
        mDialog.setCancelable(false)
        mDialog.show()
        FirebaseApp.initializeApp(applicationContext)
        filter = IntentFilter()
        filter.addAction("chatpage")
        chatMap = HashMap<Any?, Any?>()
        findViewById<AppCompatTextView>(R.id.tv_title).text = Preferences.getData("other_user_name", "")

        // The receiver listens for the "chatpage" action and is registered as not exported, so
        // only broadcasts from this app reach it.
        mMessageReceiver = ChatMessageReceiver()
        registerReceiver(mMessageReceiver, filter, RECEIVER_NOT_EXPORTED)
        FirebaseMessaging.getInstance().subscribeToTopic("pushNotifications")
        // "from" decides back navigation in checkBackPage. "message_reply_id" is the other user's
        // id. Missing extras leave both empty.
        if (intent != null && intent.extras != null) {
            fromPage = intent.getStringExtra("from") ?: ""
            otherUserId = intent.getStringExtra("message_reply_id") ?: ""
        }
        myUserID = Preferences.getData("_ID", "") ?: ""
        // The saved nodeName is chosen as follows: "FriendChat" if the stored list has it, else
        // "other_me" if listed, else "FriendChat". For example, other "42" and me "7" check for
        // "42_7". An empty or absent list also gives "FriendChat". A parse failure is only logged
        // and saves nothing.
        try {
            val nodeData = Preferences.getListData(this, "nodeDataList")
            if (nodeData != null) {
                val gson = Gson()
                val typeToken = object : TypeToken<ArrayList<String>>() {}.type
                nodeList = gson.fromJson(nodeData, typeToken)
            }
            val nodeName1 = "${otherUserId}_$myUserID"
            nodeUser1 = "$myUserID"
            if (nodeList.isNotEmpty()) {
                if (nodeList.contains("FriendChat")) {
                    Preferences.saveData("nodeName", "FriendChat")
                } else {
                    if (nodeList.contains(nodeName1)) {
                        Preferences.saveData("nodeName", nodeName1)
                    } else {
                        Preferences.saveData("nodeName", "FriendChat")
                    }

                }
            } else {
                Preferences.saveData("nodeName", "FriendChat")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The "chat" flag is true while this screen is set up; onPause sets it back to false.
        Preferences.saveData("users", nodeUser1)
        Preferences.saveData("chat", true)
    }

    /**
     * Firebase Related Methods
     */
    private fun getFireBaseNode() {
        // The pair's Chat node gets a one-time read for the initial counts, then a lasting child
        // listener for read-status changes.
        chatNodeReference =
            FirebaseDatabase.getInstance().getReference("Chat").child(otherUserId).ref.child(myUserID)
        chatNodeReference.addListenerForSingleValueEvent(chatSingleValueEventListener())
        chatListener = chatNodeReference.addChildEventListener(chatRefListener())
        chatNodeReference2 =
            FirebaseDatabase.getInstance().getReference("Chat").child(myUserID).ref.child(otherUserId)
        // One read of the whole FriendChat root decides finalNode before any messages are loaded.
        friendChatNodeReference = FirebaseDatabase.getInstance().reference.child("FriendChat")
        friendChatNodeReference.addListenerForSingleValueEvent(friendChatRefListener())
    }

    private fun chatSingleValueEventListener(): ValueEventListener {
        return object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                val mCountValue = p0.child("message_count").value
                // A missing or empty message_count counts as 0. Otherwise the text is parsed with
                // toInt.
                val mCount =
                    if (mCountValue != null && mCountValue.toString().isNotEmpty()) mCountValue.toString().toInt() else 0
                val snapShot = p0.child("read_status")
                // isInitial is true here, which lets checkReadStatus seed myMessageCount from the
                // stored count.
                checkReadStatus(snapShot, true, mCount)
            }

            override fun onCancelled(p0: DatabaseError) {
            }
        }
    }

    private fun friendChatRefListener(): ValueEventListener {
        return object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Both orderings of the pair id are checked. For example, other "42" and me "7"
                // give "42_7" and "7_42". The first child matching either one wins. If neither
                // exists, "42_7" is kept so the first push creates it.
                val nodeName1 = "${otherUserId}_$myUserID"
                val nodeName2 = "${myUserID}_$otherUserId"
                finalNode = nodeName1
                for (data in dataSnapshot.children) {
                    if (Objects.requireNonNull(data.key) == nodeName1) {
                        finalNode = nodeName1
                        break
                    } else if (data.key == nodeName2) {
                        finalNode = nodeName2
                        break
                    }
                }
                Log.e("TAG", "finalNode---$finalNode")
                // Messages are loaded only after finalNode is settled, so the listener attaches to
                // the right child.
                getDataFromNode()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("TAG", "DatabaseError--$databaseError")
            }
        }
    }

    private fun getDataFromNode() {
        if (mDialog.isShowing()) {
            mDialog.dismiss()
        }

        // The reassignment makes later pushes in putValueFriendChatNode go to the pair node. It
        // runs once, because it is reached from a single-value read.
        friendChatNodeReference = friendChatNodeReference.child(finalNode)
        // Firebase calls onChildAdded once for each existing message and then once for each new
        // one, so this listener both loads the history and receives live messages.
        friendChatListener = friendChatNodeReference.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                val map = dataSnapshot.value as Map<String, String>?
                if (map != null) {
                    messageList.add(map)
                    if (messageList.size > 0) {
                        val rvMessages = findViewById<RecyclerView>(R.id.messge_recycler_view)
                        if (rvMessages.layoutManager != null) rvMessages.layoutManager!!.scrollToPosition(
                            rvMessages.adapter!!.itemCount - 1
                        )   //most recent message is shown
                        rvMessages.adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                // Removing any single message clears the whole local list and resets all three
                // counters.
                clearChatValues()
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    private fun onUIEvent() {
        findViewById<AppCompatImageView>(R.id.send).setOnClickListener {
            // Only an exactly empty box is ignored. Text made only of spaces passes this check and
            // is later stored with an empty trimmed msg.
            if (findViewById<AppCompatEditText>(R.id.messageArea).text.toString() != "") {
                // Counted before the push. onSuccess may copy this count into message_count.
                myMessageCount++
                mtype = "1"
                messageText = findViewById<AppCompatEditText>(R.id.messageArea).text.toString()
                putValueFriendChatNode()
            }
        }
        findViewById<CircleImageView>(R.id.img_delete).setOnClickListener {
            val title = getString(R.string.delete_chat)
            val msg = getString(R.string.delete_chat_msg)
            DialogUtil.showOkCancelDialog(
                this, title, msg,
                DeleteChatConfirmListener(this)
            )
        }

        val rvMessages = findViewById<RecyclerView>(R.id.messge_recycler_view)
        rvMessages.layoutManager = LinearLayoutManager(this@ChatKotlin)
        rvMessages.adapter = ChatAdapter(this@ChatKotlin, messageList, chatMap)
        rvMessages.setHasFixedSize(true)

        findViewById<AppCompatImageView>(R.id.img_camera).setOnClickListener {
            // This activity is passed as the GetProfilePath callback, so the chosen image path
            // comes back through savePath.
            val imageFragmentClass = ImageFragmentClass(this@ChatKotlin, this)
            imageFragmentClass.show(supportFragmentManager, imageFragmentClass.tag)
        }
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.img_paperclip).setOnClickListener {
            // Bottom-anchored sheet with a transparent window. Each option starts an activity for
            // a result, and most set mtype and messageText before that result arrives.
            val mMainDialogLayout: View =
                LayoutInflater.from(this@ChatKotlin).inflate(R.layout.chat_attachment_option_layout, null)
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@ChatKotlin).setView(mMainDialogLayout)
            val alertDialog: AlertDialog = builder.show()
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.window?.setGravity(Gravity.BOTTOM)
            alertDialog.setCancelable(true)
            val img_gallery: ImageView = alertDialog.findViewById<View>(R.id.img_Gallery) as ImageView
            val img_audio: ImageView = alertDialog.findViewById<View>(R.id.img_audio) as ImageView
            val img_video: ImageView = alertDialog.findViewById<View>(R.id.img_video) as ImageView
            val img_location: ImageView = alertDialog.findViewById<View>(R.id.img_location) as ImageView
            val img_suspisous: ImageView = alertDialog.findViewById<View>(R.id.img_Suspisous) as ImageView
            // The gallery option leaves mtype alone. The picked image goes through the cropper,
            // and the crop result sets type "2".
            img_gallery.setOnClickListener {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    RESULT_LOAD_IMAGE
                )
                alertDialog.dismiss()
            }

            // The picked audio is uploaded with uploadType "2" in onActivityResult, using the
            // mtype "5" set here.
            img_audio.setOnClickListener {
                val intent = Intent()
                intent.type = "audio/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(intent, "Select Audio"),
                    RESULT_AUDIO
                )
                mtype = "5"
                messageText = "Audio"
                alertDialog.dismiss()
            }
            img_video.setOnClickListener {
                openGalleryForVideo()
                alertDialog.dismiss()
                mtype = "3"
                messageText = "Video"
            }
            // onActivityResult reads the returned "lat" and "lng" and sends the location message
            // straight away.
            img_location.setOnClickListener {
                alertDialog.dismiss()
                startActivityForResult(
                    Intent(
                        this@ChatKotlin,
                        ActivityShareLocation::class.java
                    ), REQUEST_CODE_LOCATION
                )
                mtype = "4"
                messageText = "Location"
            }
            // The result supplies a name and an image URL, which are sent together with the stored
            // current coordinates.
            img_suspisous.setOnClickListener {
                startActivityForResult(
                    Intent(
                        this@ChatKotlin, SuspisiousActivityList::class.java
                    ), REQUEST_CODE_SUSPISIOUS_LIST
                )
                mtype = "6"
                messageText = "Suspesious Activity"
                alertDialog.dismiss()
            }
        }
        // The button is bound to the record view so a press and hold drives the OnRecordListener
        // below.
        findViewById<RecordButton>(R.id.record_button).setRecordView(findViewById<RecordView>(R.id.record_view))
        findViewById<RecordButton>(R.id.record_button).setOnRecordClickListener {
            findViewById<RecordView>(R.id.record_view).visibility = View.VISIBLE
            Toast.makeText(this@ChatKotlin, "RECORD BUTTON CLICKED", Toast.LENGTH_SHORT).show()
            Log.d("RecordButton", "RECORD BUTTON CLICKED")
        }

        findViewById<RecordView>(R.id.record_view).setCancelBounds(8f)
        findViewById<RecordView>(R.id.record_view).setSmallMicColor(Color.parseColor("#c2185b"))
        // Holds shorter than one second call onLessThanSecond instead of onFinish.
        findViewById<RecordView>(R.id.record_view).setLessThanSecondAllowed(false)
        findViewById<RecordView>(R.id.record_view).setSlideToCancelText("Slide To Cancel")
        findViewById<RecordView>(R.id.record_view).setCustomSounds(R.raw.record_start, R.raw.record_finished, 0)
        findViewById<RecordView>(R.id.record_view).setOnRecordListener(object : OnRecordListener {
            // Android O and later record to a UUID-named file in the external cache dir. Older
            // versions reuse one fixed audio.mp3 at the external storage root, overwriting it on
            // each recording. Both branches use a 3GPP container with AMR-NB audio.
            override fun onStart() {
                Log.d("RecordView", "onStart")

                //Start Recording..
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val uuid = UUID.randomUUID().toString()
                    val outputFile : String = getExternalCacheDir()!!.absolutePath + "/"+uuid+"audio.mp3"
                    myRecorder = MediaRecorder()
                    myRecorder.apply {
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                        setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                        setOutputFile(outputFile)
                    }
                    // audioFile is set before prepare so onFinish can build fileUri from it.
                    audioFile = File(outputFile)
                    try {
                        myRecorder.prepare()
                        myRecorder.start()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else {
                    outputFile = Environment.getExternalStorageDirectory().absolutePath
                    outputFile += "/audio.mp3"
                    audioFile = File(outputFile)
                    myRecorder = MediaRecorder()
                    myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
                    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                    myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                    myRecorder.setOutputFile(outputFile)
                    try {
                        myRecorder.prepare()
                        myRecorder.start()
                    } catch (ie: IllegalStateException) {
                        ie.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                Toast.makeText(
                    this@ChatKotlin, "Hold  to record," +
                            "release to send", Toast.LENGTH_LONG
                ).show()

            }

            override fun onCancel() {
                //On Swipe To Cancel
                myRecorder.release()
                Toast.makeText(this@ChatKotlin, "Recording cancel", Toast.LENGTH_SHORT).show()

            }

            override fun onFinish(recordTime: Long) {
                //Stop Recording..
                val time = getHumanTimeText(recordTime)

                Toast.makeText(this@ChatKotlin, " - Recorded Time is: " + time, Toast.LENGTH_SHORT).show()
                Log.d("RecordView", "onFinish")
                Log.d("RecordTime", time)

                try {
                    // stop, reset and release end this recorder. onStart builds a new one for the
                    // next recording.
                    myRecorder.stop()
                    myRecorder.reset()
                    myRecorder.release()
                    fileUri = Uri.fromFile(audioFile!!)
                    // ask the user to confirm before uploading the recording
                    uploadType = "2"
                    showTwoButtonDialog(time)


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onLessThanSecond() {
                //When the record time is less than One Second
                myRecorder.release()
                Toast.makeText(this@ChatKotlin, "OnLessThanSecond", Toast.LENGTH_SHORT).show()
                Log.d("RecordView", "onLessThanSecond")

            }
        })

        findViewById<RecordView>(R.id.record_view).setOnBasketAnimationEndListener { Log.d("RecordView", "Basket Animation Finished") }

    }

    /**
     * Besides clearing the list, resets the counters, so the next successful send writes
     * message_count from a fresh start.
     */
    fun clearChatValues() {
        messageList.clear()
        findViewById<RecyclerView>(R.id.messge_recycler_view).adapter?.notifyDataSetChanged()
        myMessageCount = 0
        isSeenByAdmin = false
        messageCount = 0
    }

    private fun isAdmin(): Boolean {
        return otherUserId == Preferences.getData("ADMIN_ID", "")
    }

    /*function to open gallery for picking video*/
    private fun openGalleryForVideo() {
        val intent = Intent()
        intent.type = "video/*"
        intent.action = Intent.ACTION_PICK
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_CODE_VIDEO)
    }


    /**
     * The LinkedHashMap keeps its keys in insertion order. The last_message summary goes to
     * whichever check runs last, so the precedence is: typed text, then image, audio, video and
     * location. For example, a suspicious entry with an image URL and coordinates first sets
     * "Location", then "Image".
     */
    fun putValueFriendChatNode() {
        val dataMap = LinkedHashMap<String, String>()
        dataMap["from_id"] = "$myUserID"
        dataMap["from_name"] = "" + Preferences.getData("USER_NAME", "")
        dataMap["message"] = messageText

        if (findViewById<AppCompatEditText>(R.id.messageArea).text.toString() != "") {
            // The check uses the raw text, but what gets stored is trimmed of leading and trailing
            // characters up to and including space.
            val trim: String =
                findViewById<AppCompatEditText>(R.id.messageArea).text.toString().trim { it <= ' ' }
            dataMap["msg"] = trim
            lastMessagevalue =
                findViewById<AppCompatEditText>(R.id.messageArea).text.toString()
        } else {
            dataMap["msg"] = ""
            lastMessagevalue = ""
        }
        dataMap["status"] = "66"
        dataMap["timestamp"] = System.currentTimeMillis().toString()
        dataMap["to_id"] = "$otherUserId"
        dataMap["type"] = mtype
        dataMap["user_id"] = "$myUserID"
        // An empty currentLat means no location, and the empty string is stored so every message
        // has the same keys.
        if (currentLat != "") {
            lastMessagevalue = "Location"
            dataMap["location"] = "$currentLat,$currentLng"
        } else {
            currentLng = ""
            currentLat = ""
            dataMap["location"] = ""
        }
        if (videoUrl != "") {
            lastMessagevalue = "Video"
            dataMap["video"] = videoUrl
        } else {
            videoUrl = ""
            dataMap["video"] = ""
        }
        if (audioUrl != "") {
            lastMessagevalue = "Audio"
            dataMap["audio"] = audioUrl
        } else {
            audioUrl = ""
            dataMap["audio"] = ""
        }
        if(assetImageUrl != ""){
            lastMessagevalue = "Image"
            dataMap["image"] = assetImageUrl
        }else {
            assetImageUrl = ""
            dataMap["image"] = ""
        }

        if (findViewById<AppCompatEditText>(R.id.messageArea).text.toString() != "") {
            lastMessagevalue = findViewById<AppCompatEditText>(R.id.messageArea).text.toString()
        }

        // push() makes a new chronologically ordered child key, so messages arrive in send order.
        // The write has no completion listener attached.
        friendChatNodeReference.push().setValue(dataMap)

        // Task id 117 is matched in onSuccess, which then writes the Chat and Users nodes.
        // sendNotification runs here, before the reset below, so it reads this message's text and
        // summary.
        executeTask(
            117,
            sendNotification(),
            this
        )
        hideProgressDialog()
        // The draft fields are cleared so the next message carries no leftover media or location.
        findViewById<AppCompatEditText>(R.id.messageArea).setText("")
        audioUrl = ""
        videoUrl = ""
        assetImageUrl = ""
        currentLng = ""
        currentLat = ""
        messageText = ""
    }

    //To get Uri of the selected image from gallery..
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. Any mtype and messageText set by an attachment
        // button then remain until the next send overwrites them.
        if (resultCode == RESULT_OK) {
            /* Single Image Upload With Crop */
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)
                if (resultCode == RESULT_OK) {
                    fileUri = result.uri
                    // The cropped bitmap is compressed into imagedata, then the cropped file
                    // itself is uploaded under Images.
                    compressImageFile(result.uri)
                    uploadType = "1"
                    mtype = "2"
                    messageText = "Image"
                    upload()
                    showProgressDialog(false)
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                }
                /* End Of Image Upload */
            } else if (requestCode == RESULT_LOAD_IMAGE) {
                var uri: Uri? = null
                if (data != null) {
                    uri = data.data
                }
                // Starting the cropper sends its result back through the
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE branch above.
                CropImage.activity(uri)
                    .start(this@ChatKotlin)
            } else if (requestCode == RESULT_AUDIO) {
                var uri: Uri? = null
                if (data != null) {
                    uri = data.data
                }
                fileUri = uri
                uploadType = "2"
                upload()
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                var uri: Uri? = null
                if (data != null) {
                    uri = data.data
                }
                showProgressDialog(false)
                if (uri != null) {
                    // The thumbnail is built from the file path that getPath resolves, falling
                    // back to an empty string.
                    videoThumb =
                        ThumbnailUtils.createVideoThumbnail(getPath(uri) ?: "", MediaStore.Video.Thumbnails.MINI_KIND)
                }
                fileUri = uri
                uploadType = "3"
                upload()
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                // A missing extra becomes the text "null" through toString. That is non-empty, so
                // it still counts as a location in putValueFriendChatNode.
                currentLat = data?.getStringExtra("lat").toString()
                currentLng = data?.getStringExtra("lng").toString()
                putValueFriendChatNode()
            } else if (requestCode == REQUEST_CODE_SUSPISIOUS_LIST) {
                messageText = data?.getStringExtra("suspisous_name").toString()
                assetImageUrl = data?.getStringExtra("suspisous_image").toString()
                // Suspicious entries take their coordinates from the stored current position, not
                // from the picker's result.
                currentLat = Preferences.getData("current_lat", "").toString()
                currentLng = Preferences.getData("current_long", "").toString()
                putValueFriendChatNode()
            }
        }
    }

    private fun compressImageFile(fileUri: Uri?) {

        val bm: Bitmap = MediaStore.Images.Media.getBitmap(
            contentResolver, fileUri
        )
        val baos = ByteArrayOutputStream()
        // JPEG quality 25 on the 0–100 scale.
        bm.compress(Bitmap.CompressFormat.JPEG, 25, baos)
        imagedata = baos.toByteArray()
    }

    private fun sendNotification(): HashMap<String, RequestBody?> {
        // Every field is sent as a text/plain part.
        requestMap["replier_id"] = otherUserId.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["sender_id"] = myUserID.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["sender_name"] = Preferences.getData("USER_NAME", "")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["reciever_name"] =
            Preferences.getData("other_user_name", "")!!.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["message"] = messageText.toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["date"] = CommonMethods.getCurrentDateOnly().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["time"] = CommonMethods.getCurrentTime().toRequestBody("text/plain".toMediaTypeOrNull())
        requestMap["deviceType"] = "1".toRequestBody("text/plain".toMediaTypeOrNull())
        // Carries the same summary that putValueInChatNode stores as last_message.
        requestMap["file_upload"] =
            lastMessagevalue.toRequestBody("text/plain".toMediaTypeOrNull())
        Log.d("request", requestMap.toString())
        return requestMap
    }

    override fun onPause() {
        super.onPause()
        Preferences.saveData("chat", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches only the two lasting child listeners. Single-value listeners remove themselves
        // after firing once.
        chatListener?.let { chatNodeReference.removeEventListener(it) }
        friendChatListener?.let { friendChatNodeReference.removeEventListener(it) }
    }

    override fun onSuccess(taskId: Int, response: ResponseBody) {
        super.onSuccess(taskId, response)
        // The progress dialog is hidden for any finished task before the branch on the task id.
        hideProgressDialog()
        when (taskId) {
            // If read_status says seen, the sends counted on this screen become message_count.
            // Otherwise the count is the whole loaded list. For example, 10 messages with no seen
            // flag give message_count "10" and reset myMessageCount to 0.
            117 -> {
                if (isSeenByAdmin) {
                    messageCount = myMessageCount
                } else {
                    myMessageCount = 0
                    messageCount = messageList.size
                }
                putValueInChatNode(1)
                putValueInUsersNode()

            }


        }
    }

    private fun putValueInUsersNode() {
        // Reads Users/otherUserId once, then overwrites the whole node with a fresh UserModel.
        usersNodeReference = FirebaseDatabase.getInstance()
            .getReference("Users")
            .child(otherUserId)

        // The class implements both the current and the legacy Firebase listener interfaces.
        // addListenerForSingleValueEvent on this DatabaseReference calls only the
        // com.google.firebase.database callbacks.
        class UsersNodeListener : ValueEventListener, com.firebase.client.ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val userModel = UserModel()
                userModel.user_name = Preferences.getData("other_user_name", "")
                userModel.image = Preferences.getData("other_user_image", "")
                // total_count is the number of messages loaded on this screen.
                userModel.total_count = messageList.size
                userModel.user_id = otherUserId
                userModel.created_date = System.currentTimeMillis()
                usersNodeReference.setValue(userModel)
            }

            override fun onCancelled(p0: FirebaseError) {
            }

            override fun onDataChange(p0: com.firebase.client.DataSnapshot) {
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.e("onCancelled", "DatabaseError--$p0")
            }
        }

        usersNodeReference.addListenerForSingleValueEvent(UsersNodeListener())
    }

    override fun onBackPressed() {
        // The default back handling runs first, then checkBackPage picks the next screen.
        super.onBackPressed()
        checkBackPage()
    }

    private fun putValueInChatNode(refType: Int) {
        // setValue replaces the whole chat node with these fields.
        val chatValue = LinkedHashMap<String?, String?>()
        chatValue["created_date"] = System.currentTimeMillis().toString()
        chatValue["isActive"] = "0"
        chatValue["last_message"] = lastMessagevalue
        chatValue["chat_type"] = "Single"
        chatValue["read_status"] = "1"
        chatValue["message_count"] = messageCount.toString()
        // refType 1 names this user as reciver under Chat/other/me. Any other value names the
        // other user under Chat/me/other.
        if (refType == 1) {
            chatValue["reciver_id"] = "$myUserID"
            chatValue["reciever_image"] =
                Preferences.getData("USER_PROFILE_IMAGE", "").toString()
            chatValue["reciever_name"] = Preferences.getData("USER_NAME", "").toString()
            chatNodeReference.setValue(chatValue)
        } else {
            chatValue["reciver_id"] = "$otherUserId"
            chatValue["reciever_image"] =
                Preferences.getData("other_user_image", "").toString()
            chatValue["reciever_name"] =
                Preferences.getData("other_user_name", "").toString()
            chatNodeReference2.setValue(chatValue)
        }
    }

    private fun chatRefListener(): ChildEventListener {
        return object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {

            }

            /**
             * Only changed children are checked, and checkReadStatus ignores every key except
             * read_status.
             */
            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                checkReadStatus(dataSnapshot)
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
    }

    private fun checkReadStatus(snapShot: DataSnapshot, isInitial: Boolean = false, mCount: Int = 0) {
        if (snapShot.key == "read_status") {
            // The value is compared with the string "0". On "0" the send counter resets and the
            // seen flag is set. For other values, only the initial read sets the flag and seeds
            // the counter. For example, an initial read_status "1" with message_count "3" gives
            // myMessageCount 3. The next send makes it 4, and onSuccess writes "4".
            if (snapShot.value == "0") {
                myMessageCount = 0
                isSeenByAdmin = true
            } else {
                if (isInitial) {
                    isSeenByAdmin = true
                    myMessageCount = mCount
                }
            }
        }
    }

    private fun checkBackPage() {
        // Coming from "LandingPage" always opens LandingActivity. An admin chat just finishes.
        // Otherwise a playing ChatAdapter player is stopped before LandingActivity opens, and a
        // null player just finishes.
        if (fromPage == "LandingPage") {
            startNextActivity(LandingActivity::class.java)
        } else {
            if (isAdmin()) {
                finish()
            } else {
                if (ChatAdapter.mediaPlayer != null) {
                    if (ChatAdapter.mediaPlayer!!.isPlaying) {
                        ChatAdapter.mediaPlayer!!.stop()
                        startNextActivity(LandingActivity::class.java)
                    }
                } else {
                    finish()
                }
            }
        }
    }

    /*method to upload media*/
    private fun upload() {
        // Each upload empties nodeList.
        if (nodeList.size > 0) nodeList.clear()
        // uploadType must be "1", "2" or "3" before the first upload. Any other value keeps the
        // previous mStorage, or hits an uninitialized lateinit on first use.
        when (uploadType) {
            "1" -> mStorage = FirebaseStorage.getInstance().getReference("Images")
            "2" -> mStorage = FirebaseStorage.getInstance().getReference("Audios")
            "3" -> mStorage = FirebaseStorage.getInstance().getReference("Videos")
        }
        // The object name is a random UUID before the URI's last path segment, so two files with the
        // same segment get their own storage objects.
        val fileRef = mStorage.child(UUID.randomUUID().toString() + fileUri!!.lastPathSegment!!)
        try {
            // The download URL is requested only after the upload succeeds, and its Uri goes to
            // UploadDownloadUrlHandler. Upload failures reach the failure listener. The catch only
            // covers exceptions thrown while the upload is being started.
            fileRef.putFile(fileUri!!)
                .addOnSuccessListener(
                    OnSuccessListener<UploadTask.TaskSnapshot> { taskSnapshot ->
                        showProgressDialog(false)
                        fileRef.downloadUrl
                            .addOnSuccessListener(UploadDownloadUrlHandler(this@ChatKotlin))
                    })
                .addOnFailureListener { hideProgressDialog(); Toast.makeText(this, it.toString(), Toast.LENGTH_LONG).show() }
        } catch (ex: Exception) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * MediaStore.Images.Media.DATA is the shared "_data" column, so this also works for video
     * URIs. It reads the first row only, and gives null when there is no cursor, column or row.
     */
    private fun getPath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(uri, projection, null, null, null) ?: return null
        val column_index = cursor
            .getColumnIndex(MediaStore.Images.Media.DATA)
        if (column_index < 0 || !cursor.moveToFirst()) return null
        return cursor.getString(column_index)
    }

    private fun getHumanTimeText(milliseconds: Long): String {
        // Whole minutes, then the leftover seconds. For example, 75000 ms gives 1 minute and 75−60
        // = 15 seconds, so "01:15". Minutes are not capped, so 3600000 ms gives "60:00".
        return java.lang.String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(milliseconds),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        )
    }

    /**
     * OK uploads with uploadType "2", set in onFinish. Both buttons dismiss the dialog kept in
     * DialogUtil.mDialog.
     */
    private fun showTwoButtonDialog(time: String) {
        val builder = AlertDialog.Builder(this@ChatKotlin, R.style.AlertDialogCustom)
        builder.setMessage("Recording Finish:Recording Time: $time")
            .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialogInterface, i ->
                showProgressDialog(false)
                DialogUtil.mDialog?.dismiss()
                // mtype and messageText are set only on OK, just before the upload starts.
                mtype = "5"
                messageText = "Recording"
                upload()
            })
            .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialogInterface, i ->
                DialogUtil.mDialog?.dismiss()
                // Cancel only drops the audioFile reference. fileUri still points at the recording
                // until the next flow replaces it.
                audioFile = null
            })

        // Create the AlertDialog object and show it
        DialogUtil.mDialog = builder.create()
        DialogUtil.mDialog?.show()
    }

    /**
     * Callback from ImageFragmentClass. It follows the crop result's steps, setting upload type
     * "1" and message type "2", but skips compressImageFile.
     */
    override fun savePath(path: String) {
        showProgressDialog(false)
        fileUri = Uri.parse(path)
        uploadType = "1"
        mtype = "2"
        messageText = "Image"
        upload()
    }


}
