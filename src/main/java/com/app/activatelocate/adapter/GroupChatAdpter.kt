/*
 * Binds a list of chat messages, each a string map, into rows that show either the current user's
 * message on the right views or another sender's message on the left views, with text, image,
 * video, audio or map-location content. onBindViewHolder picks the side by comparing from_id with
 * the stored login id, then switches layout visibility according to which content fields are
 * non-blank. Audio playback uses one MediaPlayer held in the companion object, and playingPosition
 * and playingHolder record which row owns it. A Handler tick loop copies the player position into
 * that row's seek bars. Taps on images, videos and maps open a dialog, a video activity or a
 * directions intent.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.VideoViewClass
import com.app.activatelocate.util.CommonMethods
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.text.SimpleDateFormat

/**
 * activity supplies the Context for inflating dialogs, Glide loads and starting activities;
 * dataList is read by index on every bind and every tap.
 */
class GroupChatAdpter(var activity: Context, var dataList: ArrayList<Map<String, String>>, chatMap: Map<*, *>?) : RecyclerView.Adapter<GroupChatAdpter.ViewHolder>() {
    var sdf: SimpleDateFormat
    private val REQUEST_CODE_LOCATION = 106
    /**
     * The what code of the seek-bar tick message; handleMessage reacts only to this code, and
     * removeMessages with it ends the tick chain.
     */
    private val MSG_UPDATE_SEEK_BAR = 1845
    /**
     * Holder currently showing the playing row, or null while that row is off screen;
     * updatePlayingView and the tick loop write into it.
     */
    private var playingHolder: ViewHolder? = null
    /**
     * Adapter position of the row that owns mediaPlayer, or -1 when nothing is loaded;
     * releaseMediaPlayer and a failed start both reset it to -1, so any other value means a player
     * exists.
     */
    private var playingPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.group_chat, parent, false)
        return ViewHolder(v)
    }

    /**
     * Rebinding the playing row reattaches its holder and restarts the tick loop, so scrolling
     * away and back resumes the moving seek bar; any other row gets play icons and zeroed,
     * disabled seek bars.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == playingPosition) {
            playingHolder = holder
            updatePlayingView()
        } else {
            updateNonPlayingView(holder)
        }
        // The stored login id decides the side: equal to from_id means an own message on the right
        // views, otherwise the left views with the sender name; rows lacking either value skip all
        // visibility and text setup.
        val loginId = Preferences.getData("_ID","")
        if (loginId != null && dataList[position]["from_id"] != null) {
            if (loginId == dataList[position]["from_id"]) {
                // Base state for an own message shows only the text bubble group; the checks below
                // then switch in the view group for whichever content field is set.
                holder.rightlayout.visibility = View.VISIBLE
                holder.leftlayout.visibility = View.GONE
                holder.right_audio.visibility=View.GONE
                holder.video_frame_right.visibility=View.GONE
                holder.video_chat_right.visibility=View.GONE
                holder.webview_right.visibility=View.GONE
                holder.ll_location_left.visibility=View.GONE

                holder.txtMessage.text = "" + dataList[position]["message"]
                // Timestamp formatting is delegated to CommonMethods.convertTimestamp; each
                // content branch repeats it for its own time view.
                val dateright = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                holder.txtDate.text = "" + dateright
                // The content checks run in sequence and each hides the text layout; if several
                // fields are set, views touched by more than one check end in the state the last
                // matching check gives them, for example location after audio shows the map and
                // hides right_audio.
                if(dataList[position]["image"]!=null && dataList[position]["image"]!!.isNotEmpty()){
                    holder.img_chat_right.visibility = View.VISIBLE
                    holder.ll_image_right.visibility=View.VISIBLE
                    holder.txt_layout_right.visibility=View.GONE
                    holder.webview_right.visibility=View.GONE
                    holder.ll_location_left.visibility=View.GONE
                    holder.right_audio.visibility=View.GONE
                    // Caching is switched off in both memory and disk, so each bind fetches the
                    // image again from its URL.
                    Glide.with(activity).load(dataList[position]["image"]).diskCacheStrategy(
                            DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.img_chat_right)
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_image_time_right.text = "" + date
                }
                if(dataList[position]["audio"]!!.isNotBlank()){
                    holder.right_audio.visibility=View.VISIBLE
                    holder.webview_right.visibility=View.GONE
                    holder.ll_location_left.visibility=View.GONE
                    holder.txt_layout_right.visibility=View.GONE
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_audio_time_right .text = "" + date
                }
                if(dataList[position]["video"]!!.isNotBlank()){
                    holder.right_audio.visibility=View.GONE
                    holder.leftlayout.visibility = View.GONE
                    holder.txt_layout_right.visibility=View.GONE
                    holder.webview_right.visibility=View.GONE
                    holder.ll_location_left.visibility=View.GONE
                    holder.video_frame_right.visibility=View.VISIBLE
                    holder.video_chat_right.visibility=View.VISIBLE
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_video_time_right.text = "" + date
                }
                if(dataList[position]["location"]!!.isNotBlank()){
                    holder.leftlayout.visibility = View.GONE
                    holder.txt_layout_right.visibility=View.GONE
                    holder.webview_right.visibility=View.VISIBLE
                    holder.ll_location_left.visibility=View.VISIBLE
                    holder.right_audio.visibility=View.GONE
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_location_time_right.text = "" + date


                    // The location field is inserted unchanged as the map center at zoom level 14,
                    // and the resulting static map image goes into the ImageView that serves as
                    // the tap target for directions.
                    val mapImageUrl = "https://image.maps.api.here.com/mia/1.6/mapview?c=" + dataList[position]["location"] + "&z=14&app_id=YOUR_APP_ID&app_code=YOUR_APP_CODE"
                    Glide.with(activity).load(mapImageUrl).into(holder.webview_right)
                }
            } else {
                // Base state for another sender's message fills the name and timestamp of the text
                // bubble; each content branch below fills its own name and time views.
                holder.leftlayout.visibility = View.VISIBLE
                holder.rightlayout.visibility = View.GONE
                holder.left_audio.visibility=View.GONE
                holder.video_frame_left.visibility=View.GONE
                holder.webview_left.visibility=View.GONE

                holder.txtMessageleft.text = "" + dataList[position]["message"]
                holder.txt_left_username.text = "" + dataList[position]["from_name"]
                val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                holder.txtDateleft.text="" + date

                if(dataList[position]["image"]!=null && dataList[position]["image"]!!.isNotEmpty()){
                    holder.img_chat_left.visibility = View.VISIBLE
                    holder.ll_layout_image_left.visibility=View.VISIBLE
                    holder.txt_layout_left.visibility=View.GONE
                    holder.video_frame_left.visibility=View.GONE
                    holder.video_chat_left.visibility=View.GONE
                    holder.webview_left.visibility=View.GONE
                    holder.layout_loaction_left.visibility=View.GONE
                    holder.left_audio.visibility=View.GONE

                    holder.image_user_name.text = "" + dataList[position]["from_name"]
                    val dateImage = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.image_left_time.text="" + dateImage

                    Glide.with(activity).load(dataList[position]["image"]).diskCacheStrategy(
                            DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.img_chat_left)
                }
                // Video is checked before audio here, the reverse of the right side, so a left row
                // with both ends with the audio group visible and video_frame_left hidden, while a
                // right row with both shows the video.
                if(dataList[position]["video"]!!.isNotBlank()){

                    holder.txt_layout_left.visibility=View.GONE
                    holder.left_audio.visibility=View.GONE
                    holder.video_chat_left.visibility=View.VISIBLE
                    holder.video_frame_left.visibility=View.VISIBLE
                    holder.rightlayout.visibility = View.GONE
                    holder.webview_left.visibility=View.GONE
                    holder.layout_loaction_left.visibility=View.GONE
                    holder.ll_layout_image_left.visibility=View.GONE

                    holder.tv_video_username.text = "" + dataList[position]["from_name"]
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_video_time_left.text = "" + date

                }
                if(dataList[position]["audio"]!!.isNotBlank()) {
                    holder.left_audio.visibility=View.VISIBLE
                    holder.video_frame_left.visibility=View.GONE
                    holder.rightlayout.visibility = View.GONE
                    holder.webview_left.visibility=View.GONE
                    holder.layout_loaction_left.visibility=View.GONE
                    holder.ll_layout_image_left.visibility=View.GONE
                    holder.txt_layout_left.visibility=View.GONE
                    holder.tv_audio_username.text = "" + dataList[position]["from_name"]
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_time_audio_left.text = "" + date

                }
                if(dataList[position]["location"]!!.isNotBlank()){

                    holder.rightlayout.visibility = View.GONE
                    holder.txt_layout_left.visibility=View.GONE
                    holder.webview_left.visibility=View.VISIBLE
                    holder.layout_loaction_left.visibility=View.VISIBLE
                    holder.left_audio.visibility=View.GONE
                    holder.ll_layout_image_left.visibility=View.GONE


                    holder.tv_location_name_user.text = "" + dataList[position]["from_name"]
                    val date = CommonMethods.convertTimestamp(dataList[position]["timestamp"])
                    holder.tv_locationleft_time.text = "" + date

                    val mapImageUrl = "https://image.maps.api.here.com/mia/1.6/mapview?c=" + dataList[position]["location"] + "&z=14&app_id=YOUR_APP_ID&app_code=YOUR_APP_CODE"
                    Glide.with(activity).load(mapImageUrl).into(holder.webview_left)
                }
            }
        }
        // Listeners are set on every bind and capture this bind's position; the handlers read
        // dataList at that index only when tapped, and hidden views receive no taps.
        holder.img_chat_left.setOnClickListener { dialogImage(dataList[position]["image"]!!) }
        holder.img_chat_right.setOnClickListener { dialogImage(dataList[position]["image"]!!) }
        holder.video_chat_right.setOnClickListener{callVideoViewClass(dataList[position]["video"])}
        holder.video_chat_left.setOnClickListener{callVideoViewClass(dataList[position]["video"])}
        // Both map images open driving directions with the traffic layer, using the row's location
        // field as the destination.
        holder.webview_left.setOnClickListener{openDirections("https://www.google.com/maps/dir/?api=1&travelmode=driving&layer=traffic&destination="+dataList[position]["location"])}
        holder.webview_right.setOnClickListener{openDirections("https://www.google.com/maps/dir/?api=1&travelmode=driving&layer=traffic&destination="+dataList[position]["location"])}
    }

    /**
     * Starts VideoViewClass with the row's video field, which may be null, under the extra key
     * VideoUrl.
     */
    private fun callVideoViewClass(video: String?) {
        val intent=Intent(activity,VideoViewClass::class.java)
        intent.putExtra("VideoUrl",video)
        activity.startActivity(intent)
    }
    /**
     * The intent is addressed to the maps app's activity by package and class name, so the system
     * does not offer a chooser or another handler.
     */
    private fun openDirections(url: String) {
        val gmmIntentUri = Uri.parse(url)

        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setClassName(
                "com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity"
        )
        activity.startActivity(mapIntent)

    }
    /**
     * Shows the tapped image full size in a cancelable, untitled dialog styled with MyDialogTheme.
     */
    fun dialogImage(chatImage: String) {
        val mAlertDialog = AlertDialog.Builder(activity, R.style.MyDialogTheme).create()
        val mInflater = LayoutInflater.from(activity)
        val mView = mInflater.inflate(R.layout.image_diaolg, null)
        mAlertDialog.setView(mView)
        mAlertDialog.setCancelable(true)
        // Window features have to be requested before the dialog content is installed, which
        // happens on show.
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mAlertDialog.show()
        // The lookup follows show because the dialog's view hierarchy exists only once it has been
        // shown; before that, findViewById finds nothing.
        val imageView = mAlertDialog.findViewById<ImageView>(R.id.full_image)
        Glide.with(activity).load(chatImage).into(imageView)
    }

    /**
     * When the holder of the playing row leaves the screen, its views are reset, which also
     * cancels pending ticks, and the reference is dropped. The player keeps running, and
     * onBindViewHolder reattaches a holder when that position returns.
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

    /** Displays the view as a non-selected list item  */
    private fun updateNonPlayingView(viewHolder: ViewHolder) {
        // Ticks are cancelled only when resetting the playing holder, so binding an unrelated row
        // does not stop the active row's seek-bar updates.
        if (viewHolder === playingHolder) {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR)
        }
        viewHolder.sbProgress.isEnabled = false
        viewHolder.sbProgress1.isEnabled = false
        viewHolder.sbProgress.progress = 0
        viewHolder.sbProgress1.progress = 0
        viewHolder.ivPlayPause.setImageResource(R.drawable.ic_play_arrow)
        viewHolder.ivPlayPause1.setImageResource(R.drawable.ic_play_arrow)
    }

    /** Displays the view as a selected list item  */
    private fun updatePlayingView() {
        // The seek bar range is the track length in milliseconds: for a 30000 ms track at 12000
        // ms, max is 30000 and progress 12000, so the thumb sits at 40 percent. Requires
        // playingHolder and mediaPlayer to be set.
        playingHolder!!.sbProgress.max = mediaPlayer!!.duration
        playingHolder!!.sbProgress.progress = mediaPlayer!!.currentPosition
        playingHolder!!.sbProgress.isEnabled = true
        playingHolder!!.sbProgress1.max = mediaPlayer!!.duration
        playingHolder!!.sbProgress1.progress = mediaPlayer!!.currentPosition
        playingHolder!!.sbProgress1.isEnabled = true
        // While playing, a tick is queued and the pause icon shown; when paused, the queued tick
        // is removed so the bars freeze at the current position.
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
     * Public entry for releasing the shared player; the null check is needed because
     * releaseMediaPlayer dereferences it unconditionally.
     */
    fun stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer()
        }
    }

    /**
     * One holder serves both sides of a row; the seek bars and play buttons of each side share
     * these listener methods, so both sets show the same playback state.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        var txtMessage: TextView
        var txtDate: TextView
        var txtMessageleft: TextView
        var content: LinearLayout? = null
        var rightlayout: RelativeLayout
        var leftlayout: RelativeLayout
        var imageView6: ImageView
        var img_chat_left: ImageView
        var img_chat_right: ImageView
        var txt_layout_right: LinearLayout
        var txt_layout_left: LinearLayout
        var txt_date_msg: TextView
        var l_main: LinearLayout
        var sbProgress: SeekBar
        var sbProgress1: SeekBar
        var ivPlayPause: ImageView
        var ivPlayPause1: ImageView
        var right_audio: LinearLayout
        var left_audio: LinearLayout
        var txt_left_username: TextView
        var txtDateleft: TextView
        var video_chat_left: ImageView
        var video_chat_right: ImageView
        var video_frame_right: LinearLayout
        var tv_video_time_right: TextView
        var video_frame_left: LinearLayout
        var ll_image_right: LinearLayout
        var webview_left: ImageView
        var webview_right: ImageView
        var tv_audio_username: TextView
        var tv_time_audio_left: TextView
        var tv_video_time_left: TextView
        var tv_video_username: TextView
        var layout_loaction_left: LinearLayout
        var tv_location_name_user: TextView
        var tv_locationleft_time: TextView
        var ll_layout_image_left: LinearLayout
        var image_user_name: TextView
        var image_left_time: TextView
        var tv_image_time_right: TextView
        var ll_location_left: LinearLayout
        var tv_location_time_right: TextView
        var tv_audio_time_right: TextView
        /**
         * Only user drags seek the player; progress written by updatePlayingView and the tick loop
         * arrives with fromUser false and is ignored, so ticks do not trigger seeks.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                mediaPlayer!!.seekTo(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        override fun onClick(view: View?) {
            // Tapping the row that already owns the player toggles pause and resume; the
            // updatePlayingView call at the end then switches the icon and the tick loop to match.
            if (adapterPosition == playingPosition) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                } else {
                    mediaPlayer!!.start()
                }
            } else {
                // different item, so reset the previous one if any
                playingPosition = adapterPosition
                // Example: row 3 playing and row 5 tapped. Row 3's holder goes back to the play
                // icon and zero progress, the old player is released, then row 5's holder is
                // recorded and a new player starts on its audio field.
                if (mediaPlayer != null) {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder!!)
                    }
                    mediaPlayer!!.release()
                }
                playingHolder = this
                // startMediaPlayer replaces mediaPlayer, or sets it null and playingPosition to -1
                // when the audio cannot be prepared.
                startMediaPlayer(dataList[playingPosition]["audio"]!!)
            }
            // Skipped when the start failed, leaving this row in its non-playing look.
            if (mediaPlayer != null) updatePlayingView()
        }

        /**
         * Looks up every child view once per holder and registers the holder as listener for both
         * seek bars and both play buttons; imageView6 is always hidden.
         */
        init {
            txtMessage = itemView.findViewById(R.id.txtMessage)
            txtMessageleft = itemView.findViewById(R.id.txtMessageleft)
            txtDate = itemView.findViewById(R.id.txtDate)
            txtDateleft = itemView.findViewById(R.id.txtDateleft)
            txt_left_username = itemView.findViewById(R.id.txt_left_username)
            txt_date_msg = itemView.findViewById(R.id.txt_date_msg)
            rightlayout = itemView.findViewById(R.id.rightlayout)
            leftlayout = itemView.findViewById(R.id.leftlayout)
            l_main = itemView.findViewById(R.id.l_main)
            img_chat_left = itemView.findViewById(R.id.img_chat_left)
            img_chat_right = itemView.findViewById(R.id.img_chat_right)
            txt_layout_right = itemView.findViewById(R.id.txt_layout_right)
            txt_layout_left = itemView.findViewById(R.id.txt_layout_left)
            imageView6 = itemView.findViewById(R.id.imageView6)
            imageView6.visibility = View.GONE
            left_audio = itemView.findViewById(R.id.left_audio)
            right_audio = itemView.findViewById(R.id.right_audio)
            ivPlayPause1 = itemView.findViewById(R.id.ivPlayPause1)
            ivPlayPause = itemView.findViewById(R.id.ivPlayPause)
            sbProgress1 = itemView.findViewById(R.id.sbProgress1)
            sbProgress = itemView.findViewById(R.id.sbProgress)
            video_chat_left = itemView.findViewById(R.id.video_chat_left)
            video_chat_right = itemView.findViewById(R.id.video_chat_right)
            video_frame_right = itemView.findViewById(R.id.video_frame_right)
            tv_video_time_right = itemView.findViewById(R.id.tv_video_time_right)
            video_frame_left = itemView.findViewById(R.id.video_frame_left)
            ll_image_right = itemView.findViewById(R.id.ll_image_right)
            webview_left = itemView.findViewById(R.id.webview_left)
            webview_right = itemView.findViewById(R.id.webview_right)
            tv_audio_username = itemView.findViewById(R.id.tv_audio_username)
            tv_time_audio_left = itemView.findViewById(R.id.tv_time_audio)
            tv_video_time_left = itemView.findViewById(R.id.tv_video_time)
            tv_video_username = itemView.findViewById(R.id.tv_video_username)
            layout_loaction_left = itemView.findViewById(R.id.layout_loaction_left)
            tv_location_name_user = itemView.findViewById(R.id.tv_location_name_user)
            tv_locationleft_time = itemView.findViewById(R.id.tv_locationleft_time)
            ll_layout_image_left = itemView.findViewById(R.id.ll_layout_image_left)
            image_user_name = itemView.findViewById(R.id.image_user_name)
            image_left_time = itemView.findViewById(R.id.image_left_time)
            tv_image_time_right = itemView.findViewById(R.id.tv_image_time_right)
            ll_location_left = itemView.findViewById(R.id.ll_location_left)
            tv_location_time_right = itemView.findViewById(R.id.tv_location_time_right)
            tv_audio_time_right = itemView.findViewById(R.id.tv_audio_time_right)
            sbProgress.setOnSeekBarChangeListener(this)
            sbProgress1.setOnSeekBarChangeListener(this)
            ivPlayPause1.setOnClickListener(this)
            ivPlayPause.setOnClickListener(this)
        }
    }

    /**
     * The Handler is created on the thread that builds the adapter and delivers its messages on
     * that thread's Looper to handleMessage.
     */
    private val uiUpdateHandler = Handler { handleMessage(it) }

    /**
     * Each tick copies the player position into both seek bars and schedules the next tick 100 ms
     * later. The chain ends when removeMessages clears the pending tick.
     */
    fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_UPDATE_SEEK_BAR) {
            // Reads playingHolder and mediaPlayer without checks; every path that nulls either one
            // first removes pending ticks through updateNonPlayingView, so no tick runs against a
            // missing holder or player.
            playingHolder!!.sbProgress.progress = mediaPlayer!!.currentPosition
            playingHolder!!.sbProgress1.progress = mediaPlayer!!.currentPosition
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100)
            return true
        }
        // Returning true marks the tick as handled; messages with other what codes return false.
        return false
    }

    /**
     * Row count follows dataList directly, with no cached size.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Being in the companion object, the player is shared by every instance of this adapter and
     * outlives any one of them; stopPlayer releases it.
     */
    companion object {
        // single player shared by all list items
        var mediaPlayer: MediaPlayer? = null
    }

    /**
     * Order matters: the holder is reset first, which cancels pending ticks while playingHolder
     * still points at it, before the player is released and nulled. This also runs as the
     * completion listener, so a finished track returns its row to the play icon with zero
     * progress.
     */
    private fun releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder!!)
        }
        mediaPlayer!!.release()
        mediaPlayer = null
        playingPosition = -1
    }

    private fun startMediaPlayer(url: String) {
        // MediaPlayer.create prepares the source synchronously on the calling thread before
        // returning.
        val audioUri = Uri.parse(url)
        // MediaPlayer.create returns null when the URI cannot be prepared; then no row plays.
        mediaPlayer = MediaPlayer.create(activity, audioUri)
        if (mediaPlayer == null) { playingPosition = -1; return }

        // The completion listener is set before start, so a track that ends releases the player
        // and frees playingPosition for the next tap.
        mediaPlayer!!.setOnCompletionListener { releaseMediaPlayer() }
        mediaPlayer!!.start()
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position and a row never inherits another row's visibility settings.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The id equals the position, so it identifies a slot in the list rather than a message.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    init {
        sdf = SimpleDateFormat("yyyy-MM-dd")
    }
}
