/*
 * Plays a live channel from a shared list, either as an HLS stream in ExoPlayer or as a video in
 * the embedded YouTube player, beside a three-column grid of channels whose clicks switch the
 * stream. onCreate parses Config.itemArray into Config.audioList, picks the entry at Config.index,
 * starts HLS playback from its chUrl, and starts YouTube initialization when a video id is found
 * in that URL. YouTube work is asynchronous: onInitializationSuccess stores main_player and cues
 * the video, and onLoaded decides between play and pause from whether yt_view is visible.
 * clicked() and getAndPlayYoutubeVideo swap which player view is shown and stop the other player,
 * sharing activeAudio, main_player, youtubeInitialized and playingHls. Orientation changes toggle
 * a fullscreen layout, and onStop and onDestroy pause and then release both players and the ads.
 */
package com.jalretor.india

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalretor.india.adapters.LiveAdapter
import com.jalretor.india.models.CatListModel
import com.jalretor.india.service.LiveItemClickInterface
import com.jalretor.india.service.PageFetcher
import com.jalretor.india.utils.Config

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class LiveActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, LiveItemClickInterface {

    private var adView: AdView? = null
    /**
     * Request code handed to the YouTube error dialog and matched in onActivityResult to retry
     * initialization.
     */
    private val RECOVERY_REQUEST = 1
    private var exoPlayer: SimpleExoPlayer? = null
    private var activeAudio: CatListModel? = null
    private var mVideoView: PlayerView? = null
    /**
     * Set after a recovery retry; the next user-recoverable failure then skips the dialog once and
     * resets it, so the dialog does not reappear straight after a retry.
     */
    var shownYoutubeError = false

    private var main_player: YouTubePlayer? = null
    private val handler: Handler = Handler()
    private var youtubeInitialized: Boolean = false
    /**
     * Records which player clicked() or getAndPlayYoutubeVideo last started: true for HLS, false
     * for YouTube.
     */
    private var playingHls: Boolean = false
    private val compositeDisposable = CompositeDisposable()
    private var interstitialAd: InterstitialAd? = null
    /**
     * The players container's layout params from onCreate, captured before fullScreenMode can
     * replace them, and restored on return to portrait.
     */
    private var actualContainerParams: ViewGroup.LayoutParams? = null
    // Kept so yt_view can be attached again after clicked() detaches it; findViewById can't find it then.
    private val ytView by lazy { findViewById<LinearLayout>(R.id.yt_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // audioList re-parses Config.itemArray; Config.index then selects the current channel, and
        // the !! throws if parsing gave null.
        Config.audioList = this.audioList
        activeAudio = Config.audioList!![Config.index]
        val context = this
        LayoutInflater.from(context)
        mVideoView = findViewById(R.id.video)
        val players = findViewById<LinearLayout>(R.id.players)
        // Read here, before the fullscreen check below, so it holds the layout's own params.
        actualContainerParams = players.layoutParams
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        // The player is built and attached to mVideoView before any source is prepared.
        exoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        val mediaDataSourceFactory = DefaultDataSourceFactory(context, "ua")
        mVideoView!!.player = exoPlayer

        if (TextUtils.isEmpty(activeAudio!!.chUrl)) {
            println("")

        }
        // HLS playback starts from chUrl at once; if the entry is a YouTube video,
        // onInitializationSuccess later stops this player and shows the YouTube view instead.
        val mediaSource: MediaSource = HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(activeAudio!!.chUrl))
        exoPlayer!!.prepare(mediaSource)
        exoPlayer!!.playWhenReady = true

        // Only requests the other orientation; hiding or restoring bars, ad and container sizes is
        // done in onConfigurationChanged.
        findViewById<ImageView>(R.id.exo_fullscreen_icon).setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        recyclerView.setHasFixedSize(true)
        // The activity is passed as the click interface, so grid clicks arrive in clicked(), which
        // reads the channel from Config.index.
        val mAdapter = LiveAdapter(context, Config.itemArray, this)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter


        // Banner ad shown under the players; fullScreenMode hides it and portrait shows it again.
        adView = AdView(context, getString(R.string.fb_id), AdSize.BANNER_HEIGHT_50)
        findViewById<LinearLayout>(R.id.banner_container).addView(adView)
        adView!!.loadAd()

        // Loaded up front so onBackPressed can show it only if loading has finished.
        this.interstitialAd = InterstitialAd(context, getString(R.string.fb_id_int))
        this.interstitialAd!!.loadAd()

        // Televisions and screens of 14 inches or more start fullscreen whatever the orientation.
        if (checkIsTelevision() || checkIsLargeScreen()) {
            fullScreenMode()
        }
        // A non-empty id sends the entry to YouTube, with the result arriving in
        // onInitializationSuccess or onInitializationFailure; an empty chUrl instead looks up the
        // channel's video by chId.
        val videoId = Config.getVideoId(activeAudio!!.chUrl)
        if (videoId != null && videoId != "") {
            val videoPlayer = findViewById<YouTubePlayerView>(R.id.yt_main)
            if (videoPlayer != null) {
                videoPlayer.initialize(Config.YT_KEY, this)
            }
        } else if (TextUtils.isEmpty(activeAudio?.chUrl)) {
            println("Empty")
            getAndPlayYoutubeVideo()
        }
    }

    /**
     * super.onBackPressed finishes the activity first, then the interstitial is shown if it is
     * loaded, and the transition sets the closing animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (this.interstitialAd!!.isAdLoaded) {
            this.interstitialAd!!.show()
        }
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }

    /**
     * Each player is released in its own try block so a failure in one still lets the other be
     * released; clearing compositeDisposable disposes a pending video lookup so it cannot touch
     * views afterwards.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            if (exoPlayer != null) {
                exoPlayer!!.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (main_player != null) {
                main_player!!.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Masks uiMode down to its type bits and compares them with the television type.
     */
    fun checkIsTelevision(): Boolean {
        return resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Physical diagonal from pixels divided by dots per inch: 1920×1080 at 160 dpi gives 12 by
     * 6.75 inches, about 13.77, so false; 2560×1440 at 160 dpi gives 16 by 9, about 18.36, so
     * true.
     */
    private fun checkIsLargeScreen(): Boolean {
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val widthInches = metrics.widthPixels / metrics.xdpi
        val heightInches = metrics.heightPixels / metrics.ydpi
        val diagonalInches = Math.sqrt(Math.pow(widthInches.toDouble(), 2.0) + Math.pow(heightInches.toDouble(), 2.0))
        return diagonalInches >= 14
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape goes fullscreen; portrait removes the fullscreen flag, restores the enter
        // icon, shows the ad and puts back the saved container params; any other orientation only
        // shows the ad.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenMode()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<ImageView>(R.id.exo_fullscreen_icon).setImageResource(R.drawable.exo_controls_fullscreen_enter)

            adView!!.visibility = View.VISIBLE
            val videoFrame = findViewById<LinearLayout>(R.id.players)
            videoFrame.layoutParams = actualContainerParams

        } else {
            adView!!.visibility = View.VISIBLE
        }
    }


    private fun fullScreenMode() {
        adView!!.visibility = View.GONE
        val videoFrame = findViewById<LinearLayout>(R.id.players)
        videoFrame.layoutParams = getLayoutParamsBasedOnParent(findViewById<LinearLayout>(R.id.players), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val display = windowManager.defaultDisplay
        val width = display.width
        val height = display.height
        val relativeParams = RelativeLayout.LayoutParams(width, height)
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        findViewById<LinearLayout>(R.id.players).layoutParams = relativeParams

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<ImageView>(R.id.exo_fullscreen_icon).setImageResource(R.drawable.exo_controls_fullscreen_exit)
    }


    /**
     * Returns params of the parent's own LayoutParams class so the parent accepts them. Parents
     * other than FrameLayout, RelativeLayout or LinearLayout throw IllegalArgumentException, and a
     * view with no parent fails at the cast.
     */
    @Throws(IllegalArgumentException::class)
    fun getLayoutParamsBasedOnParent(view: View, width: Int, height: Int): ViewGroup.LayoutParams {
        val parent = view.parent as View
        return when (parent) {
            is FrameLayout -> {
                FrameLayout.LayoutParams(width, height)
            }
            is RelativeLayout -> {
                RelativeLayout.LayoutParams(width, height)
            }
            is LinearLayout -> {
                LinearLayout.LayoutParams(width, height)
            }
            else -> throw IllegalArgumentException("The PARENT of a FrameLayout container used by the GoogleMediaFramework must be a LinearLayout, FrameLayout, or RelativeLayout." + " Please ensure that the container is inside one of these three" + " supported view groups.")
        }
    }


    /**
     * Each read builds a new list by parsing Config.itemArray's string form as JSON; the TypeToken
     * keeps the element type CatListModel at runtime.
     */
    val audioList: ArrayList<CatListModel>?
        get() {
            val gson = Gson()
            val type = object : TypeToken<ArrayList<CatListModel>>() {

            }.type
            return gson.fromJson(Config.itemArray.toString(), type)
        }

    /**
     * Registers this as the state listener so onLoaded receives the cue result. Only cueVideo is
     * called here, so playback waits for onLoaded. youtubeInitialized is set last so clicked() and
     * getAndPlayYoutubeVideo skip further initialize calls.
     */
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        main_player = player
        main_player!!.setPlayerStateChangeListener(this)
        val videoId = Config.getVideoId(activeAudio!!.chUrl)
        if (videoId != null && videoId != "") {
            mVideoView!!.visibility = View.GONE
            val youtubeView = findViewById<LinearLayout>(R.id.yt_view)
            youtubeView.visibility = View.VISIBLE
            try {
                if (exoPlayer != null) {
                    exoPlayer!!.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            main_player!!.cueVideo(videoId)
        } else if (TextUtils.isEmpty(activeAudio?.chUrl)) {
            println("Empty")
            getAndPlayYoutubeVideo()
        }
        youtubeInitialized = true
    }

    /**
     * User-recoverable errors show the dialog with RECOVERY_REQUEST unless a retry has just been
     * made; other errors show a toast. The !! throws if result is null.
     */
    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {

        if (result!!.isUserRecoverableError) {
            if (!shownYoutubeError) {
                result.getErrorDialog(this, RECOVERY_REQUEST).show()
            } else
                shownYoutubeError = false

        } else {
            Toast.makeText(this, getString(R.string.error_init_yt), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any return for RECOVERY_REQUEST retries initialization whatever resultCode is, then sets
     * shownYoutubeError for the next failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == RECOVERY_REQUEST) {
                getYouTubePlayerProvider().initialize(Config.YT_KEY, this)
                shownYoutubeError = true
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * The !! throws if yt_main is absent from the layout.
     */
    protected fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.yt_main)!!
    }

    override fun onVideoStarted() {}


    override fun onLoading() {

    }

    override fun onAdStarted() {


    }

    /**
     * A cue that completes after the user has switched to HLS finds yt_view hidden or detached and
     * is paused rather than played.
     */
    override fun onLoaded(videoId: String?) {
        val youtubeView = findViewById<LinearLayout>(R.id.yt_view)
        if (youtubeView != null && youtubeView.visibility == View.VISIBLE) {
            main_player!!.play()
        } else {
            main_player!!.pause()
        }
    }

    override fun onVideoEnded() {

    }

    override fun onError(errorReason: YouTubePlayer.ErrorReason?) {

    }

    /**
     * Re-reads the channel at Config.index and picks one of three paths: YouTube video id, empty
     * URL for a channel lookup, or HLS.
     */
    override fun clicked() {
        activeAudio = Config.audioList!![Config.index]
        val videoId = Config.getVideoId(activeAudio!!.chUrl)
        if (videoId != null && videoId != "") {
            // This lookup on players is null while yt_view is detached, so it is re-attached at
            // index 0 above the HLS view.
            if (findViewById<LinearLayout>(R.id.players).findViewById<View>(tamil.tv.live.R.id.yt_view) == null) {
                findViewById<LinearLayout>(R.id.players).addView(ytView, 0)
            }
            if (!youtubeInitialized) {
                val videoPlayer = findViewById<YouTubePlayerView>(R.id.yt_main)
                if (videoPlayer != null) {
                    videoPlayer.initialize(Config.YT_KEY, this)
                }
            }

            // If initialization is still pending, main_player is null and the cue happens in
            // onInitializationSuccess instead.
            if (main_player != null) {
                mVideoView!!.visibility = View.GONE
                val youtubeView = findViewById<LinearLayout>(R.id.yt_view)
                youtubeView.visibility = View.VISIBLE
                try {
                    if (exoPlayer != null) {
                        exoPlayer!!.stop()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                playingHls = false
                main_player!!.cueVideo(videoId)
            }
        } else if (TextUtils.isEmpty(activeAudio?.chUrl)) {
            println("Empty")
            getAndPlayYoutubeVideo()
        } else {
            // Detaching yt_view lets the HLS view take its place. A YouTube click and
            // getAndPlayYoutubeVideo re-attach it at index 0, and findViewById returns null while it
            // is detached, hence the null check below.
            if (findViewById<LinearLayout>(R.id.players).findViewById<View>(tamil.tv.live.R.id.yt_view) != null) {
                findViewById<LinearLayout>(R.id.players).removeView(ytView)
            }
            mVideoView!!.visibility = View.VISIBLE
            val youtubeView = findViewById<LinearLayout>(R.id.yt_view)
            if (youtubeView != null)
                youtubeView.visibility = View.GONE
            try {
                // The old stream is stopped before the new source is prepared.
                exoPlayer!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Pauses YouTube so the two players do not play together.
            try {
                if (main_player != null) {
                    main_player!!.pause()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A new HLS source is built for each click from the chosen chUrl.
            val mediaDataSourceFactory = DefaultDataSourceFactory(this, "ua")
            val mediaSource =
                    HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(activeAudio!!.chUrl))

            exoPlayer!!.prepare(mediaSource)
            exoPlayer!!.playWhenReady = true
            playingHls = true
        }
    }

    // Looks up the channel's current video off the main thread, then shows it in the YouTube player.
    private fun getAndPlayYoutubeVideo() {
        // An empty chId makes this a no-op.
        if (!TextUtils.isEmpty(activeAudio?.chId)) {
            if (!youtubeInitialized) {
                val videoPlayer = findViewById<YouTubePlayerView>(R.id.yt_main)
                if (videoPlayer != null) {
                    videoPlayer.initialize(Config.YT_KEY, this)
                }
            }

            // The emitted string only triggers the chain and the first map ignores it; the fetch
            // runs on a new thread and the view changes on the main thread.
            compositeDisposable.add(Observable.just("xyz").subscribeOn(Schedulers.newThread()).
                    map {
                        // Its result is later passed to cueVideo as the video id.
                        PageFetcher().execute(activeAudio?.chId, "YOUR_YOUTUBE_API_KEY")
                    }.
                    observeOn(AndroidSchedulers.mainThread()).
                    map { res ->
                        if (findViewById<LinearLayout>(R.id.players).findViewById<View>(tamil.tv.live.R.id.yt_view) == null) {
                            findViewById<LinearLayout>(R.id.players).addView(ytView, 0)
                        }
                        if (findViewById<LinearLayout>(R.id.yt_view) != null) {
                            mVideoView!!.visibility = View.GONE
                            val youtubeView = findViewById<LinearLayout>(R.id.yt_view)

                            if (youtubeView != null)
                                youtubeView.visibility = View.VISIBLE
                        }
                        try {
                            if (exoPlayer != null) {
                                exoPlayer!!.stop()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        playingHls = false
                        // If the player is not initialized yet, the safe call skips the cue
                        // without error.
                        main_player?.cueVideo(res)
                        res
                    }.
                    doFinally {

                    }.subscribe())
        }

    }

    /**
     * Pauses both players without releasing them; releasing happens in onDestroy.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (exoPlayer != null) {
                exoPlayer!!.playWhenReady = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (main_player != null) {
                main_player!!.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
