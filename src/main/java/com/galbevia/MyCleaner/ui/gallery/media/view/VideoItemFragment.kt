/*
 * Plays one video whose path is stored in the "main" shared preferences under key "a". ExoPlayer
 * is built when the view is created and released on pause and stop. Before each release,
 * releasePlayer saves whether playback was running, the window index and the position. A new
 * player built in onResume resumes from that saved state, so playback continues where it stopped.
 */
package com.galbevia.MyCleaner.ui.gallery.media.view

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galbevia.MyCleaner.R
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class VideoItemFragment : Fragment() {

    private lateinit var playerView: PlayerView

    /**
     * Null means no live player; onResume and releasePlayer test this to avoid building twice or
     * releasing twice.
     */
    private var player: SimpleExoPlayer?= null
    /**
     * These defaults start the first playback at the beginning and playing; later they hold what
     * releasePlayer saved.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    override fun onResume() {
        super.onResume()
        // The player released in onPause is built again with the saved playback state.
        if (player == null) initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        // onStop follows onPause, so the player is usually already null here and the null check in
        // releasePlayer makes this call do nothing.
        releasePlayer()
    }

    private fun initView(){
        playerView = requireView().findViewById(R.id.playerView)
        // Runs before the first onResume, so that resume finds a player and does not build
        // another.
        initializePlayer()
    }

    private fun initializePlayer(){
        player = SimpleExoPlayer.Builder(requireContext())
            .build()
        playerView.player = player

        Log.e("Test", "ITEM PATH VIDEO: ${requireContext().getSharedPreferences("main", Context.MODE_PRIVATE).getString("a", null)}")

        // The !! throws if no path is stored under "a", so the preference has to be written before
        // this screen opens.
        player!!.setMediaSource(this.buildMediaSource(requireContext().getSharedPreferences("main", Context.MODE_PRIVATE).getString("a", null)!!))
        player!!.playWhenReady = this.playWhenReady
        // Restores the saved spot, for example window 0 at 15000 ms after a pause at 15 seconds.
        player!!.seekTo(this.currentWindow, this.playbackPosition)
        player!!.prepare()
    }

    private fun releasePlayer(){
        if (player != null){
            // The state is read before release() because the player is dropped right after and
            // cannot be asked again.
            playWhenReady = player!!.playWhenReady
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            player!!.release()
            player = null
        }
    }

    private fun buildMediaSource(sampleUrl: String): MediaSource {
        // The second argument is the user agent string sent for network URIs.
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), "sample")
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(sampleUrl))
    }

    companion object {
        @JvmStatic
        fun newInstance() = VideoItemFragment()
    }
}
