/*
 * Shows a chat conversation in a RecyclerView with one row per map in dataList. The signed-in
 * user's messages go on the right and everyone else's on the left, and the "type" entry picks
 * text, image, video, audio, location or suspicious-activity views. Tapping a row opens a
 * full-size image dialog, a video screen, or driving directions in the Google Maps app. All audio
 * rows share one MediaPlayer in the companion object; a play tap releases any earlier player and
 * starts one for that row, with playingPosition and playingHolder recording which row owns it.
 * While it plays, a Handler message reposts itself every 100 ms to move that row's seek bars, and
 * stopPlayer releases the player and resets the row.
 */
package com.app.activatelocate.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.VideoViewClass
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Each map in dataList is read by the keys from_id, type, message, image, video, audio and
 * location. Type "1" is text, "2" image, "3" video, "4" location, "5" audio and "6" suspicious
 * activity.
 */
class ChatAdapter(
    var context: Context,
    var dataList: ArrayList<Map<String, String>>,
    chatMap: Map<*, *>?
) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {
    private val REQUEST_CODE_LOCATION = 106

    /**
     * Holder currently showing the row that owns mediaPlayer. It is null before any playback and
     * after that holder is recycled, and updatePlayingView and handleMessage write to it.
     */
    private var playingHolder: ChatAdapter.ViewHolder? = null
    /**
     * Code of the repeating seek-bar message. It is the same code that is sent, recognised and
     * removed, so removeMessages with it stops the tick.
     */
    private val MSG_UPDATE_SEEK_BAR = 1845

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the adapter, and hands each
     * message to handleMessage.
     */
    private val uiUpdateHandler: Handler = Handler { handleMessage(it) }
    /**
     * Adapter position of the row that owns mediaPlayer, or -1 when none does. Tapping row 3 sets
     * 3, and completion or stopPlayer sets it back to -1.
     */
    private var playingPosition = -1
    /**
     * Each holder carries the views for both sides, and onBindViewHolder makes only one side
     * visible. The holder listens on both play buttons and both seek bars, so left and right audio
     * rows run the same code.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
        var content: LinearLayout? = null
        lateinit var txtMessage: TextView
        lateinit var txtMessageleft: TextView
        lateinit var txtDate: TextView
        lateinit var txtDateleft: TextView
        lateinit var txt_date_msg: TextView
        lateinit var rightlayout: RelativeLayout
        lateinit var leftlayout: RelativeLayout
        lateinit var l_main: LinearLayout
        lateinit var img_chat_left: ImageView
        lateinit var img_chat_right: ImageView
        lateinit var txt_layout_right: LinearLayout
        lateinit var txt_layout_left: LinearLayout
        lateinit var left_audio: LinearLayout
        lateinit var right_audio: LinearLayout
        lateinit var ivPlayPause1: ImageView
        lateinit var ivPlayPause: ImageView
        lateinit var sbProgress1: SeekBar
        lateinit var sbProgress: SeekBar
        lateinit var video_chat_left: ImageView
        lateinit var video_chat_right: ImageView
        lateinit var video_frame_right: FrameLayout
        lateinit var video_frame_left: FrameLayout
        lateinit var webview_left: ImageView
        lateinit var webview_right: ImageView
        lateinit var layout_suspicious_right: LinearLayout
        lateinit var img_suspicious_right: ImageView
        lateinit var suspicious_Name_right: TextView
        lateinit var ll_suspicious_left: LinearLayout
        lateinit var img_suspicious_left: ImageView
        lateinit var txt_suspicious_left: TextView

        /**
         * Tapping the row that already owns the player toggles pause and resume. Tapping another
         * row resets the old row's controls, releases the old player and starts this row's "audio"
         * URL. For example, with row 2 playing, a tap on row 5 sets row 2's bars to 0 with the
         * play icon and creates a new player for row 5.
         */
        override fun onClick(v: View?) {
            if (adapterPosition == playingPosition) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                } else {
                    mediaPlayer!!.start()
                }
            } else {
                playingPosition = adapterPosition
                if (mediaPlayer != null) {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder!!)
                    }
                    // There is only one player field, so the old player has to be released before
                    // startMediaPlayer overwrites it. Otherwise it would keep its resources and
                    // could keep playing with nothing holding a reference to it.
                    mediaPlayer!!.release()
                }
                playingHolder = this
                startMediaPlayer(dataList[playingPosition]["audio"]!!.toString())
            }
            // startMediaPlayer leaves mediaPlayer null when the audio cannot be loaded, and this
            // check skips refreshing the controls in that case.
            if (mediaPlayer != null) updatePlayingView()
        }

        /**
         * The tick in handleMessage also sets progress, but it arrives with fromUser false, so
         * only the user's drags seek the player.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                mediaPlayer!!.seekTo(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }

        /**
         * View lookups run once per holder; rebinding only changes visibility and content.
         */
        init {
            txtMessage = itemView.findViewById<View>(R.id.txtMessage) as TextView
            txtMessageleft = itemView.findViewById<View>(R.id.txtMessageleft) as TextView
            txtDate = itemView.findViewById<View>(R.id.txtDate) as TextView
            txtDateleft = itemView.findViewById<View>(R.id.txtDateleft) as TextView
            txt_date_msg = itemView.findViewById<View>(R.id.txt_date_msg) as TextView
            rightlayout = itemView.findViewById<View>(R.id.rightlayout) as RelativeLayout
            leftlayout = itemView.findViewById<View>(R.id.leftlayout) as RelativeLayout
            l_main = itemView.findViewById(R.id.l_main)
            img_chat_left = itemView.findViewById(R.id.img_chat_left)
            img_chat_right = itemView.findViewById(R.id.img_chat_right)
            txt_layout_right = itemView.findViewById(R.id.txt_layout_right)
            txt_layout_left = itemView.findViewById(R.id.txt_layout_left)
            left_audio = itemView.findViewById(R.id.left_audio)
            right_audio = itemView.findViewById(R.id.right_audio)
            ivPlayPause1 = itemView.findViewById(R.id.ivPlayPause1)
            ivPlayPause = itemView.findViewById(R.id.ivPlayPause)
            sbProgress1 = itemView.findViewById(R.id.sbProgress1)
            sbProgress = itemView.findViewById(R.id.sbProgress)
            video_chat_left = itemView.findViewById(R.id.video_chat_left)
            video_chat_right = itemView.findViewById(R.id.video_chat_right)
            video_frame_right = itemView.findViewById(R.id.video_frame_right)
            video_frame_left = itemView.findViewById(R.id.video_frame_left)
            webview_left = itemView.findViewById(R.id.webview_left)
            webview_right = itemView.findViewById(R.id.webview_right)
            layout_suspicious_right = itemView.findViewById(R.id.layout_suspicious_right)
            img_suspicious_right = itemView.findViewById(R.id.img_suspicious_right)
            suspicious_Name_right = itemView.findViewById(R.id.suspicious_Name_right)
            ll_suspicious_left = itemView.findViewById(R.id.ll_suspicious_left)
            img_suspicious_left = itemView.findViewById(R.id.img_suspicious_left)
            txt_suspicious_left = itemView.findViewById(R.id.txt_suspicious_left)
            // Both seek bars and both play buttons report to this holder, so onClick can use
            // adapterPosition to find its row.
            sbProgress.setOnSeekBarChangeListener(this)
            sbProgress1.setOnSeekBarChangeListener(this)
            ivPlayPause1.setOnClickListener(this)
            ivPlayPause.setOnClickListener(this)
        }
    }

    /**
     * Every view type inflates the same chat_item layout, which holds the views for both sides.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Restores this row's audio controls first, then picks the side and the type-specific views,
     * and last sets the tap listeners. A row with no from_id, or when the saved id is null, gets
     * only the audio reset and the listeners.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // When the playing row is rebound, playingHolder is moved to this holder so the seek-bar
        // ticks update a visible row.
        if (position == playingPosition) {
            playingHolder = holder
            updatePlayingView()
        } else {
            updateNonPlayingView(holder)
        }
        // Both ids are compared as strings. For example, a saved "_ID" of "42" and a from_id of
        // "42" put the row on the right.
        val myId = Preferences.getData("_ID", "")
        if (myId != null) {
            if (dataList[position]["from_id"] != null) {
                if (myId.equals("" + dataList[position]["from_id"])) {

                    //own messages are shown on the right side
                    holder.leftlayout.visibility = View.GONE
                    // These are separate ifs, and equals on a nullable String returns false for
                    // null. So a missing or unknown type only hides leftlayout.
                    if (dataList[position]["type"].equals("1")) {
                        holder.rightlayout.visibility = View.VISIBLE
                        holder.txt_layout_right.visibility = View.VISIBLE
                        holder.right_audio.visibility = View.GONE
                        holder.video_frame_right.visibility = View.GONE
                        holder.video_chat_right.visibility = View.GONE
                        holder.webview_right.visibility = View.GONE
                        holder.txtMessage.text = "" + dataList[position]["message"]
                        // lastMessage holds the summary of the most recently bound row, which
                        // depends on scroll order, not on list order.
                        lastMessage = "" + dataList[position]["message"]
                    }
                    // Disabling both the disk and memory caches makes Glide fetch the image again
                    // on every bind instead of reusing a copy.
                    if (dataList[position]["type"].equals("2")) {
                        holder.img_chat_right.visibility = View.VISIBLE
                        holder.txt_layout_right.visibility = View.GONE
                        holder.webview_right.visibility = View.GONE
                        holder.right_audio.visibility = View.GONE
                        lastMessage = "Image"
                        Glide.with(context).load(dataList[position]["image"])
                            .diskCacheStrategy(
                                DiskCacheStrategy.NONE
                            ).skipMemoryCache(true)
                            .into(holder.img_chat_right)
                    }
                    // The audio URL is not read here; onClick takes it from the row's "audio"
                    // entry when the play button is tapped.
                    if (dataList[position]["type"].equals("5")) {
                        holder.right_audio.visibility = View.VISIBLE
                        holder.webview_right.visibility = View.GONE
                        holder.leftlayout.visibility = View.GONE
                        lastMessage = "Audio"
                    }
                    // The video is not loaded here; tapping video_chat_right passes the row's
                    // "video" URL to VideoViewClass.
                    if (dataList[position]["type"].equals("3")) {
                        holder.right_audio.visibility = View.GONE
                        holder.leftlayout.visibility = View.GONE
                        holder.rightlayout.visibility = View.VISIBLE
                        holder.webview_right.visibility = View.GONE
                        holder.video_frame_right.visibility = View.VISIBLE
                        holder.video_chat_right.visibility = View.VISIBLE
                        holder.txt_layout_right.visibility = View.GONE
                        lastMessage = "Video"
                    }
                    if (dataList[position]["type"].equals("4")) {
                        holder.leftlayout.visibility = View.GONE
                        holder.txt_layout_right.visibility = View.GONE
                        holder.webview_right.visibility = View.VISIBLE
                        holder.right_audio.visibility = View.GONE
                        lastMessage = "Location"
                        // The row's location text is appended unencoded as the c query value with
                        // zoom 14, and Glide downloads the rendered map image into the location
                        // view.
                        var locationMap = "https://image.maps.api.here.com/mia/1.6/mapview?c=" +
                                dataList[position]["location"] +
                                "&z=14&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE"

                        Glide.with(context).load(
                            locationMap
                        ).into(holder.webview_right)
                    }
                    // Shows the row's image and uses its message as the caption; tapping the block
                    // opens driving directions to the row's location.
                    if (dataList[position]["type"].equals("6")) {
                        holder.leftlayout.visibility = View.GONE
                        holder.txt_layout_right.visibility = View.GONE
                        holder.webview_right.visibility = View.GONE
                        holder.right_audio.visibility = View.GONE
                        holder.layout_suspicious_right.visibility = View.VISIBLE
                        lastMessage = "Suspicious Activity"
                        Glide.with(context).load(dataList[position]["image"])
                            .into(holder.img_suspicious_right)
                        holder.suspicious_Name_right.text = "" + dataList[position]["message"]
                    }
                }
                //messages from others are shown on the left side
                else {
                    if (dataList[position]["type"].equals("1")) {
                        holder.leftlayout.visibility = View.VISIBLE
                        holder.rightlayout.visibility = View.GONE
                        holder.left_audio.visibility = View.GONE
                        holder.video_frame_left.visibility = View.GONE
                        holder.webview_left.visibility = View.GONE
                        holder.txt_layout_left.visibility = View.VISIBLE
                        holder.txtMessageleft.text = "" + dataList[position]["message"]
                        lastMessage = "" + dataList[position]["message"]
                    }
                    // Besides showing the image, this case also hides the left video views.
                    if (dataList[position]["type"].equals("2")) {
                        holder.video_frame_left.visibility = View.GONE
                        holder.video_chat_left.visibility = View.GONE
                        holder.rightlayout.visibility = View.GONE
                        holder.img_chat_left.visibility = View.VISIBLE
                        holder.txt_layout_left.visibility = View.GONE
                        holder.webview_left.visibility = View.GONE
                        lastMessage = "Image"
                        Glide.with(context).load(dataList[position]["image"])
                            .diskCacheStrategy(
                                DiskCacheStrategy.NONE
                            ).skipMemoryCache(true)
                            .into(holder.img_chat_left)
                        holder.left_audio.visibility = View.GONE
                    }
                    if (dataList[position]["type"].equals("3")) {
                        holder.txt_layout_left.visibility = View.GONE
                        holder.left_audio.visibility = View.GONE
                        holder.video_chat_left.visibility = View.VISIBLE
                        holder.rightlayout.visibility = View.GONE
                        holder.video_frame_left.visibility = View.VISIBLE
                        holder.webview_left.visibility = View.GONE
                        lastMessage = "Video"
                    }
                    if (dataList[position]["type"].equals("5")) {
                        holder.left_audio.visibility = View.VISIBLE
                        holder.video_frame_left.visibility = View.GONE
                        holder.txt_layout_left.visibility = View.GONE
                        holder.rightlayout.visibility = View.GONE
                        holder.webview_left.visibility = View.GONE
                        lastMessage = "Audio"
                    }
                    if (dataList[position]["type"].equals("4")) {
                        holder.rightlayout.visibility = View.GONE
                        holder.txt_layout_left.visibility = View.GONE
                        holder.webview_left.visibility = View.VISIBLE
                        holder.left_audio.visibility = View.GONE
                        lastMessage = "Location"
                        // Builds the same static map URL as the right side, this time for the left
                        // location view.
                        var locationMap = "https://image.maps.api.here.com/mia/1.6/mapview?c=" +
                                dataList[position]["location"] +
                                "&z=14&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE"

                        Glide.with(context).load(
                            locationMap
                        ).into(holder.webview_left)
                    }
                    if (dataList[position]["type"].equals("6")) {
                        holder.rightlayout.visibility = View.GONE
                        holder.txt_layout_left.visibility = View.GONE
                        holder.webview_left.visibility = View.GONE
                        holder.left_audio.visibility = View.GONE
                        holder.ll_suspicious_left.visibility = View.VISIBLE
                        lastMessage = "Suspicious Activity"
                        Glide.with(context).load(dataList[position]["image"])
                            .into(holder.img_suspicious_left)
                        holder.txt_suspicious_left.text = "" + dataList[position]["message"]
                    }
                }
            }
        }

        // Listeners are set again on every bind. Each lambda captures this bind's position and
        // reads dataList at that index when the view is tapped.
        holder.img_chat_left.setOnClickListener(View.OnClickListener {
            dialogImage(dataList[position]["image"]!!)
        })
        holder.img_chat_right.setOnClickListener(View.OnClickListener {
            dialogImage(dataList[position]["image"]!!)
        })
        // The suspicious-activity blocks and the location images on both sides all open driving
        // directions to the same "location" value.
        holder.ll_suspicious_left.setOnClickListener(View.OnClickListener {
            openDirections("https://www.google.com/maps/dir/?api=1&travelmode=driving&layer=traffic&destination=" + dataList[position]["location"])
        })
        holder.layout_suspicious_right.setOnClickListener(View.OnClickListener {
            openDirections("https://www.google.com/maps/dir/?api=1&travelmode=driving&layer=traffic&destination=" + dataList[position]["location"])
        })
        holder.video_chat_right.setOnClickListener(View.OnClickListener {
            callVideoViewClass(dataList[position]["video"])
        })
        holder.video_chat_left.setOnClickListener(View.OnClickListener {
            callVideoViewClass(dataList[position]["video"])
        })
        holder.webview_left.setOnClickListener(View.OnClickListener{
            openDirections("https://www.google.com/maps/dir/?api=1&travelmode=driving&layer=traffic&destination=" + dataList[position]["location"])
        })
        holder.webview_right.setOnClickListener(View.OnClickListener {
            openDirections("https://www.google.com/maps/dir/?api=1&travelmode=driving&layer=traffic&destination=" + dataList[position]["location"])
        })
    }

    /**
     * Passes the URL, which may be null, under the extra key "VideoUrl".
     */
    private fun callVideoViewClass(videoUrl: String?) {
        var intent = Intent(context, VideoViewClass::class.java)
        intent.putExtra("VideoUrl", videoUrl)
        context.startActivity(intent)
    }


    /**
     * setClassName targets the Maps activity directly, so the intent goes only to that app and no
     * chooser appears. The callers' URLs ask for driving directions with the traffic layer to the
     * given destination.
     */
    private fun openDirections(urlLink: String) {
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlLink))
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        context.startActivity(mapIntent)
    }


    /**
     * open Image in dialog
     */
    fun dialogImage(chatImage: String) {
        // Inflates image_diaolg with no parent, since the dialog supplies its own window.
        val dialog = android.app.AlertDialog.Builder(context, R.style.MyDialogTheme).create()
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.image_diaolg, null)
        dialog.setView(dialogView)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
        // The dialog installs its content view only when it is shown, so full_image can be found
        // only after show().
        val fullImage = dialog.findViewById<ImageView>(R.id.full_image)
        Glide.with(context).load(chatImage).into(fullImage!!)
    }

    /**
     * Companion fields belong to the class, not to an instance, so every ChatAdapter and any code
     * reading ChatAdapter.mediaPlayer or lastMessage sees the same value.
     */
    companion object {
        var mediaPlayer: MediaPlayer? = null
        var lastMessage: String? = ""
        var selectedList:ArrayList<String>? = null
    }

    /**
     * When the playing row's holder leaves the screen, its controls are reset and the ticks stop,
     * but the audio keeps playing. onBindViewHolder reattaches the controls when that position is
     * bound again. The reset must run before playingHolder is set to null, because
     * updateNonPlayingView removes ticks only when the holder is playingHolder.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        if (playingPosition == holder.adapterPosition) {
            if (playingHolder != null) {
                updateNonPlayingView(playingHolder!!)
            }
            playingHolder = null
        }
    }

    /**
     * Ticks are removed only when the holder is the playing one, so resetting another row leaves
     * the playing row's updates running. It clears both seek bars and both icons because a holder
     * has both sides.
     */
    private fun updateNonPlayingView(holder: ViewHolder) {
        if (holder === playingHolder) {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR)
        }
        holder.sbProgress.setEnabled(false)
        holder.sbProgress1.setEnabled(false)
        holder.sbProgress.setProgress(0)
        holder.sbProgress1.setProgress(0)
        holder.ivPlayPause.setImageResource(R.drawable.ic_play_arrow)
        holder.ivPlayPause1.setImageResource(R.drawable.ic_play_arrow)
    }

    /**
     * Max is set to the duration and progress to the current position, both in milliseconds, so
     * onProgressChanged can pass a progress value straight to seekTo. For example, a duration of
     * 30000 and a position of 12000 put the bar at 40%.
     */
    private fun updatePlayingView() {
        playingHolder!!.sbProgress.max = mediaPlayer!!.duration
        playingHolder!!.sbProgress.progress = mediaPlayer!!.currentPosition
        playingHolder!!.sbProgress.isEnabled = true
        playingHolder!!.sbProgress1.max = mediaPlayer!!.duration
        playingHolder!!.sbProgress1.progress = mediaPlayer!!.currentPosition
        playingHolder!!.sbProgress1.isEnabled = true

        // A playing player starts the tick loop and shows the pause icon, while a paused one stops
        // the loop and shows the play icon.
        if (mediaPlayer!!.isPlaying) {
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100)
            playingHolder!!.ivPlayPause.setImageResource(R.drawable.ic_pause)
            playingHolder!!.ivPlayPause1.setImageResource(R.drawable.ic_pause)
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR)
            playingHolder!!.ivPlayPause.setImageResource(R.drawable.ic_play_arrow)
            playingHolder!!.ivPlayPause1.setImageResource(R.drawable.ic_play_arrow)
        }
    }

    /**
     * Every position gets its own view type, and RecyclerView pools holders by type, so a holder
     * is only ever rebound to the position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Does nothing when no player exists.
     */
    fun stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer()
        }
    }

    /**
     * Each tick moves both seek bars to the current position and schedules the next one 100 ms later,
     * so updates continue until the message is removed. Returns false for any other message.
     */
    fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_UPDATE_SEEK_BAR) {
            playingHolder!!.sbProgress.progress = mediaPlayer!!.currentPosition
            playingHolder!!.sbProgress1.progress = mediaPlayer!!.currentPosition
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100)
            return true
        }
        return false
    }

    /**
     * One row per entry in dataList; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Resets the controls while playingHolder is still set, then releases and nulls the player.
     * Setting playingPosition to -1 means the next tap on the same row takes the new-player path
     * in onClick.
     */
    private fun releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder!!)
        }
        mediaPlayer!!.release()
        mediaPlayer = null
        playingPosition = -1
    }

    /**
     * On completion the player is released and the row reset, so tapping the same row again plays
     * from the start. Audio that cannot be loaded leaves no player and no playing row.
     */
    private fun startMediaPlayer(audioUrl: String) {
        // MediaPlayer.create prepares the player before returning, and returns null if it cannot.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(audioUrl))
        if (mediaPlayer == null) { playingPosition = -1; return }
        // The completion listener is set before start() so that the end of playback always reaches
        // releaseMediaPlayer.
        mediaPlayer!!.setOnCompletionListener { releaseMediaPlayer() }
        mediaPlayer!!.start()
    }

    /**
     * Item ids are the positions, so an id follows the row's index, not the message.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
