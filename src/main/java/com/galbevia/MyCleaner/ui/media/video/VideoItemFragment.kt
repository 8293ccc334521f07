/*
 * Plays one video, taking its path from the "main" shared preferences under key "a", where the
 * video list stores it. The player is built in onViewCreated and released on pause. releasePlayer
 * saves the play flag, window index and position, and onResume builds a new player from those
 * values, so playback continues where it stopped.
 */
package com.galbevia.MyCleaner.ui.media.video

import android.content.Context.MODE_PRIVATE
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
    private var player: SimpleExoPlayer? = null
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_video_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The player is released when paused; rebuild it with the saved playback state.
        if (player == null) initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        // Usually does nothing, because onPause has already released the player and set it to
        // null.
        releasePlayer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun initView() {
        playerView = requireView().findViewById(R.id.playerView)
        // onResume will then find a player already in place and will not build a second one.
        initializePlayer()
    }

    private fun initializePlayer() {
        player = SimpleExoPlayer.Builder(requireContext()).build()
        playerView.player = player
        Log.e("Test", "ITEM PATH VIDEO: " + requireContext().getSharedPreferences("main", MODE_PRIVATE)
            .getString("a", null))
        val mediaSource = buildMediaSource(requireContext().getSharedPreferences("main", MODE_PRIVATE)
            .getString("a", null)!!)
        player?.let {
            it.setMediaSource(mediaSource)
            it.playWhenReady = playWhenReady
            // Restores the values saved by releasePlayer. On the first start they are window 0,
            // position 0 and playWhenReady true.
            it.seekTo(currentWindow, playbackPosition)
            it.prepare()
        }

    }

    private fun releasePlayer() {
        player?.let {
            playWhenReady = it.playWhenReady
            playbackPosition = it.currentPosition
            currentWindow = it.currentWindowIndex
            it.release()
            // Set to null so onResume knows to build a new player and a second release call does
            // nothing.
            player = null
        }
    }

    private fun buildMediaSource(sampleUrl: String): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), "sample")
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(sampleUrl))
    }


    companion object {
        fun newInstance() = VideoItemFragment()
    }
}
