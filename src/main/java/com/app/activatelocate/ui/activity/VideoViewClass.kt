/*
 * Plays one video, whose address is taken from the "VideoUrl" intent extra, with an ExoPlayer
 * instance. The player is tied to the visible lifecycle: onStart builds and prepares a new player,
 * and onStop saves its position and releases it. A restart therefore resumes from where playback
 * stopped. preparePlayer turns the URL into a media source. DASH is used only for the type "dash",
 * and every other type is played as a progressive stream. As this activity's listener, the player
 * shows the progress bar while buffering and hides it when playback is ready or has ended.
 */
package com.app.activatelocate.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.app.activatelocate.R
import com.app.activatelocate.util.AppBaseActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class VideoViewClass : AppBaseActivity(), Player.Listener {

    /**
     * Holds the position in milliseconds between onStop and the next onStart. It is 0 on first
     * start and is kept only in this field.
     */
    private var playbackPosition: Long = 0
    /**
     * A new player is assigned in every onStart, and the old one is released in every onStop.
     */
    private lateinit var simpleExoplayer: SimpleExoPlayer
    var url: String = ""

    /**
     * Created on first use by buildMediaSource and shared by both source types. The string is the
     * user agent sent with HTTP requests.
     */
    private val dataSourceFactory: DataSource.Factory by lazy {
        DefaultDataSourceFactory(this, "exoplayer-sample")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_view_class)

        if (intent.extras != null) {
            // If the extra is missing, url stays empty.
            url = intent.getStringExtra("VideoUrl") ?: ""
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }


    }

    override fun onStart() {
        super.onStart()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    private fun initializePlayer() {
        simpleExoplayer = SimpleExoPlayer.Builder(this)
            .build()
        // The type is always empty here, so buildMediaSource takes the progressive branch.
        preparePlayer(
            url,
            ""
        )
        findViewById<PlayerView>(R.id.exoplayerView).player = simpleExoplayer
        // Restores the position saved by releasePlayer; it is 0 on the first start.
        simpleExoplayer.seekTo(playbackPosition)
        simpleExoplayer.playWhenReady = true
        simpleExoplayer.addListener(this)
    }

    private fun buildMediaSource(uri: Uri, type: String): MediaSource {


        // Only the exact string "dash" selects DashMediaSource.
        return if (type == "dash") {
            DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }

    }

    private fun preparePlayer(videoUrl: String, type: String) {
        val uri = Uri.parse(videoUrl)
        val mediaSource = buildMediaSource(uri, type)
        simpleExoplayer.prepare(mediaSource)
    }

    private fun releasePlayer() {
        // The position must be read before release(), because the player cannot be used after it
        // is released.
        playbackPosition = simpleExoplayer.currentPosition
        simpleExoplayer.release()
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // STATE_IDLE has no branch, so the progress bar keeps whatever visibility it last had.
        when (playbackState) {
            Player.STATE_BUFFERING ->

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            Player.STATE_READY -> {

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
            Player.STATE_ENDED -> {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
        }
    }
}
