/*
 * Shows notification entries as rows with a title, a message and a play/pause button, and plays an
 * entry's audio URL through one MediaPlayer kept in the companion object. playingPosition records
 * which row owns that player, and playingHolder points at the bound holder for that row so its
 * icon can be switched. A button click either toggles pause on the owning row, or releases the
 * current player, resets the old row's icon and starts a new one. Completion or stopPlayer
 * releases the player and sets playingPosition back to -1. A details tap hands the entry to
 * NotificationClick.
 */
package com.app.activatelocate.adapter

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.activatelocate.R
import com.app.activatelocate.interface_.NotificationClick

import java.util.ArrayList

import unnamed.NotificationList

class AdapterAudioNew(
    private val audioItems: ArrayList<NotificationList>,
    var context: Context,
    var mListner: NotificationClick
) : RecyclerView.Adapter<AdapterAudioNew.AudioItemsViewHolder>() {
    var checkFlag = false

    /**
     * -1 means no row owns the player. Unlike the player itself, this index belongs to each
     * adapter instance.
     */
    private var playingPosition = -1

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Every new adapter replaces the shared lists with empty ones, so entries gathered through
        // an earlier adapter are no longer reachable here.
        selectedList = ArrayList()
        selectResource = ArrayList()
    }

    inner class AudioItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

        var img_paly_pause: ImageView? = itemView.findViewById<View>(R.id.img_paly_pause) as ImageView
        var tv_notification_title: TextView? = itemView.findViewById<View>(R.id.tv_notification_title) as TextView
        var tv_description: TextView? = itemView.findViewById<View>(R.id.tv_description) as TextView
        var layout1: LinearLayout? = itemView.findViewById<View>(R.id.layout1) as LinearLayout
        var layout_delete: LinearLayout? = itemView.findViewById<View>(R.id.layout_delete) as LinearLayout
        var layout_main: LinearLayout? = itemView.findViewById<View>(R.id.layout_main) as LinearLayout
        var tv_deatils: TextView? = itemView.findViewById<View>(R.id.tv_deatils) as TextView

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                mediaPlayer!!.seekTo(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}

        init {
            img_paly_pause!!.setOnClickListener(this)
        }

        /**
         * Example: row 2 is playing and row 5 is tapped. playingPosition becomes 5, row 2 gets the
         * play icon, the old player is released, and row 5 becomes playingHolder and starts.
         * Tapping row 5 again only pauses or resumes it.
         */
        override fun onClick(v: View) {
            if (adapterPosition == playingPosition) {
                if (mediaPlayer!!.isPlaying) mediaPlayer!!.pause() else mediaPlayer!!.start()
            } else {
                playingPosition = adapterPosition
                // The old player is released before a new one is created, so at most one player
                // exists at a time.
                if (mediaPlayer != null) {
                    if (playingHolder != null) updateNonPlayingView(playingHolder)
                    mediaPlayer!!.release()
                }
                playingHolder = this
                // The entry's audioUrl must be non-null here.
                startMediaPlayer(audioItems[playingPosition].audioUrl!!)
            }
            // This runs after both branches so the icon follows isPlaying. If the player could not
            // be created, the icon shows play.
            updatePlayingView()
        }
    }

    // Player state shared by all adapter instances
    companion object {
        var mediaPlayer: MediaPlayer? = null
        var playingHolder: AudioItemsViewHolder? = null
        var selectedList: ArrayList<String>? = null
        /**
         * This needs an adapter to have been constructed first, because selectedList starts as
         * null.
         */
        fun selectedListForDelete():ArrayList<String>{
            return selectedList!!
        }

        var selectResource: ArrayList<String>? = null

    }
    

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioItemsViewHolder {
        val inflatedView: View = LayoutInflater.from(parent.context).inflate(R.layout.notification_layout,parent,false)
        return AudioItemsViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: AudioItemsViewHolder, position: Int) {
        // A blank URL hides the play button. audioUrl must still be non-null for this check.
        if (!audioItems[position].audioUrl!!.isBlank()) {
            holder.img_paly_pause!!.visibility = View.VISIBLE
        } else {
            holder.img_paly_pause!!.visibility = View.GONE
        }
        // A readStatus of "0" gives a light gray background, and any other value gives white.
        if (audioItems[position].readStatus.equals("0")){
            holder.layout_main!!.setBackgroundResource(R.color.lightgray)
        }else{
            holder.layout_main!!.setBackgroundResource(R.color.white)

        }
        holder.tv_notification_title!!.setText(audioItems[position].data!!.title)
        holder.tv_description!!.setText(audioItems[position].data!!.message)
        holder.tv_description!!.visibility = View.VISIBLE




        // When the playing row is bound again after scrolling, playingHolder is pointed at the new
        // holder so the icon follows the row.
        if (position == playingPosition) {
            playingHolder = holder
            updatePlayingView()
        } else {
            updateNonPlayingView(holder)
        }

        holder.tv_deatils!!.visibility = View.VISIBLE
        // The position is read at click time, so removals made after the bind are taken into
        // account.
        holder.tv_deatils!!.setOnClickListener {

            mListner.onNotificationClick(audioItems[holder.adapterPosition])

        }
    }

    override fun getItemCount(): Int {
        return audioItems.size
    }

    override fun onViewRecycled(holder: AudioItemsViewHolder) {
        super.onViewRecycled(holder)
        // Dropping the reference stops later icon updates from reaching a holder that may show
        // another row. onBindViewHolder sets it again.
        if (playingPosition == holder.adapterPosition) playingHolder = null
    }

    private fun updateNonPlayingView(holder: AudioItemsViewHolder?) {
        holder!!.img_paly_pause!!.setImageResource(R.drawable.play)
    }

    /**
     * Needs playingHolder to be non-null.
     */
    private fun updatePlayingView() {

        if (mediaPlayer?.isPlaying == true) playingHolder!!.img_paly_pause!!.setImageResource(R.drawable.pause) else {
            playingHolder!!.img_paly_pause!!.setImageResource(R.drawable.play)
        }
    }

    /**
     * Does nothing when no player exists.
     */
    fun stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer()
        }
    }

    private fun startMediaPlayer(audioUrl: String) {
        mediaPlayer = MediaPlayer.create(context, Uri.parse(audioUrl))
        // create gives null when the audio can't be loaded; the row then owns no player
        if (mediaPlayer == null) { playingPosition = -1; return }
        // On completion the player is released, so the row returns to the play icon and no row
        // owns audio.
        mediaPlayer!!.setOnCompletionListener { releaseMediaPlayer() }
        mediaPlayer!!.start()
    }

    /**
     * Needs mediaPlayer to be non-null. Callers check this first.
     */
    private fun releaseMediaPlayer() {
        if (playingHolder != null) updateNonPlayingView(playingHolder)
        mediaPlayer!!.release()
        mediaPlayer = null
        playingPosition = -1
    }

    fun restoreItem(item: String, position: Int) {
        // notify item added by position
        notifyItemInserted(position)
    }

    /**
     * Positions after the removed one shift down by one.
     */
    fun removeAt(adapterPosition: Int) {
        audioItems.removeAt(adapterPosition)
        notifyItemRemoved(adapterPosition)
    }

}
