/*
 * Screen that plays the current radio channel through a bound MediaPlayerService and shows its
 * logo, name, favourite state, volume and a sleep timer. onCreate fills the views from
 * Config.audioList at Config.index, registers itself with the service, and binds; the service then
 * reports playback and buffering state through the RadioInterface methods at the end of the file.
 * Favourites are a JSON array of serialized channels in SharedPreferences, matched by their
 * "ch_url" field. The sleep timer is a Runnable on the main-thread Handler, with its delay in
 * milliseconds stored under "sleepTime" so it can be restarted when the screen is created again.
 */
package com.jalretor.india

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PersistableBundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.jalretor.india.extra.RadioInterface
import com.jalretor.india.models.CatListModel
import com.jalretor.india.service.MediaPlayerService
import com.jalretor.india.utils.Config
import com.jalretor.india.view.CircularSeekBar
import com.jalretor.india.view.FontTextView
import com.squareup.picasso.Picasso

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RadioStationActivity : AppCompatActivity(),RadioInterface {

    /**
     * Stays null until onServiceConnected runs, so handlers that touch it after onCreate must wait
     * for the binding.
     */
    private var player: MediaPlayerService? = null
    internal var serviceBound = false
    /**
     * The channel shown on screen, set only by setData; onServiceConnected and the favourite code
     * read it and assume setData found an entry.
     */
    private var activeAudio: CatListModel? = null
    private var play: ImageView? = null
    private var fav: ImageView? = null
    private var sleep_timer: ImageView? = null
    private var iv_fmstation: ImageView? = null
    private var tv_current_song: TextView? = null
    private var tv_radio_name: TextView? = null
    private var tv_sleep_time: TextView? = null
    private var audio: AudioManager? = null
    private var sharedPreferences: SharedPreferences? = null
    /**
     * True when activeAudio's URL is in the saved favourite list; it decides whether a tap on the
     * heart adds or removes.
     */
    private var fav_flag = false
    /**
     * Holds the last favourite list read from preferences; its text is the default when nothing is
     * stored, so the first read yields an empty array.
     */
    private var jsonArray: JSONArray = JSONArray()
    private var circularSeekBar: CircularSeekBar? = null
    private var smoothProgressBar: SmoothProgressBar? = null
    private var mInterstitialAd: InterstitialAd? = null

    private var buttonSetSleepTimer: Button? = null
    private var mAdView: AdView? = null


    /**
     * Each read parses Config.itemArray again into new objects; the anonymous TypeToken subclass
     * keeps the generic element type that Gson needs at runtime.
     */
    val audioList: ArrayList<CatListModel>?
        get() {
            val gson = Gson()
            val type = object : TypeToken<ArrayList<CatListModel>>() {

            }.type
            return gson.fromJson(Config.itemArray.toString(), type)
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio_station)

        val toolbar = findViewById<Toolbar>(tamil.tv.live.R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // Every later lookup by Config.index, including setData, indexes this parsed list.
        Config.audioList = audioList
        play = findViewById(R.id.play)
        fav = findViewById(R.id.fav)
        sleep_timer = findViewById(R.id.sleep_timer)
        iv_fmstation = findViewById(R.id.iv_fmstation)
        tv_radio_name = findViewById(R.id.tv_radio_name)
        tv_current_song = findViewById(R.id.tv_current_song)
        smoothProgressBar = findViewById(R.id.smoothProgressBar)
        sharedPreferences = this.getSharedPreferences(Config.shared_pref_name, Context.MODE_PRIVATE)
        circularSeekBar = findViewById(R.id.circularSeekBar)

        // The dial is driven only by the device volume below; max and progress use the
        // STREAM_MUSIC scale, e.g. a max of 15 gives 15 steps.
        circularSeekBar!!.setLockEnabled(true)
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val curVolume = audio!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audio!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        circularSeekBar!!.max = maxVolume
        circularSeekBar!!.progress = curVolume
        circularSeekBar!!.setOnSeekBarChangeListener(object : CircularSeekBar.OnCircularSeekBarChangeListener {
            override fun onProgressChanged(seekbar: CircularSeekBar, progress: Int, fromUser: Boolean) {
                // Only drags write the volume, so setting progress from code never feeds back into
                // AudioManager; flags 0 shows no system volume panel.
                if (fromUser) {
                    audio!!.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0)
                }
            }

            override fun onStopTrackingTouch(seekBar: CircularSeekBar) {

            }

            override fun onStartTrackingTouch(seekBar: CircularSeekBar) {
            }
        })
        // Stays visible until the service calls stopBuffering or error.
        smoothProgressBar!!.setVisibility(View.VISIBLE)

        setData()

        fav!!.setOnClickListener { changeFav() }

        // Registered before binding, so callbacks sent while the service starts reach this screen.
        MediaPlayerService.setInterface(this)
        // serviceBound starts false in each new instance and nothing sets it before this point, so
        // this branch runs on every onCreate and the pause icon is shown before playback is
        // confirmed.
        if (!serviceBound) {
            play!!.setImageResource(R.drawable.ic_pause)
            playAudio()

        }

        // player is assigned only in onServiceConnected, which runs after onCreate returns; until
        // then a tap does nothing.
        play!!.setOnClickListener {
            if (player == null) return@setOnClickListener
            if (player!!.isPlaying) {
                player!!.onPause()
                play!!.setImageResource(R.drawable.ic_play)
            } else {
                player!!.onPlay()
                play!!.setImageResource(R.drawable.ic_pause)
            }
        }

        findViewById<View>(R.id.prev).setOnClickListener {
            // setData reads Config.index again after the skip, so the views show whichever entry
            // is current after the service has moved.
            if (serviceBound) {
                player!!.onSkipToPrevious()
                setData()
            }
        }

        findViewById<View>(R.id.next).setOnClickListener {
            if (serviceBound) {
                player!!.onSkipToNext()
                setData()
            }
        }


        findViewById<ImageView>(tamil.tv.live.R.id.power).setOnClickListener {

            if(player!=null) {
                // Stops the service before finishAffinity closes every activity in this task.
                player!!.stopSelf()
            }

            ActivityCompat.finishAffinity(this@RadioStationActivity)
        }

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)
        // The banner is revealed only once an ad has loaded.
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mAdView!!.visibility = View.VISIBLE
            }
        }

        MobileAds.initialize(this, resources.getString(R.string.interstitial_ad_app_id))
        // Loaded here and shown only from onBackPressed, and only if loading has finished by then.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = resources.getString(R.string.interstitial_ad_unit_id)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())

        val savedTime = sharedPreferences!!.getInt("sleepTime", 0)
        sleep_timer!!.setImageResource(R.drawable.ic_sleep_timer)
        // The stored value is the whole delay in milliseconds, not the time left, so the countdown
        // starts again from the full span each time the screen is created.
        if (savedTime > 0) {
            sleep_timer!!.setImageResource(R.drawable.ic_sleep_timer_on)
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, savedTime.toLong())

        }

        sleep_timer!!.setOnClickListener {
            showDialog()
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the runnable can touch views.
     */
    private val handler = Handler()
    // Sleep timer: pauses playback, clears the saved time and closes the app
    private val runnable: Runnable = Runnable {
        // If nothing is playing when it fires, it does nothing, and the saved time and the "on"
        // icon stay as they were.
        if(player!=null && player!!.isPlaying) {
            player!!.onPause()
            play!!.setImageResource(R.drawable.ic_play)
            sleep_timer!!.setImageResource(R.drawable.ic_sleep_timer)
            sharedPreferences!!.edit().putInt("sleepTime", 0).apply()
            // finishAffinity exists on Activity from Jelly Bean; older versions go through
            // ActivityCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this@RadioStationActivity.finishAffinity()
            } else {
                ActivityCompat.finishAffinity(this@RadioStationActivity)
            }
        }

    }
    /**
     * Builds a fresh dialog on each call; the slider works in minutes from 0 to 100 and the stored
     * value in milliseconds.
     */
    fun showDialog(){
        var savedTime =  sharedPreferences!!.getInt("sleepTime", 0)
        var popDialog = AlertDialog.Builder(this).create()
        var dialogView =
            layoutInflater.inflate(R.layout.dialogue_sleep_timer, null)
         tv_sleep_time =
            dialogView.findViewById<TextView>(R.id.tv_sleepValue)
         buttonSetSleepTimer =
            dialogView.findViewById<Button>(R.id.but_setSleepTime)
        val buttonCancelSleepTime =
            dialogView.findViewById<Button>(R.id.but_cancelSleepTime)
        val buttonReset =
            dialogView.findViewById<Button>(R.id.but_reset)
        val seekb =
            dialogView.findViewById<SeekBar>(R.id.seek_bar)
        if (savedTime > 0) {
            // Integer division turns milliseconds back into whole minutes, e.g. 1,800,000 / 60000
            // = 30, which pre-sets the slider and the label.
            savedTime/=60000
            seekb.progress = savedTime
            tv_sleep_time!!.text = "" + savedTime
        }
        seekb.max = 100
        popDialog.setView(dialogView)
        seekb.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                // Only user drags change the label and button text, so on opening with a saved
                // time the button keeps its layout text until the slider moves.
                if (b) {
                    tv_sleep_time!!.text = "" + i
                    if(i==0){
                        buttonSetSleepTimer!!.text=getString(R.string.sleep_now)
                    }else{
                        buttonSetSleepTimer!!.text = "Sleep After "+i+" Mins"
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        popDialog.show()
        buttonCancelSleepTime.setOnClickListener { popDialog.dismiss() }
        buttonSetSleepTimer!!.setOnClickListener {
            // Minutes become milliseconds; the largest value, 100 * 60000 = 6,000,000, fits in an
            // Int. Zero posts the runnable to run on the next loop pass. An earlier timer is dropped.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, (seekb.progress * 60000).toLong())
            sharedPreferences!!.edit().putInt("sleepTime", seekb.progress * 60000).apply()
            Toast.makeText(this, "Sleep Timer has been set.", Toast.LENGTH_SHORT).show()
            sleep_timer!!.setImageResource(R.drawable.ic_sleep_timer_on)
            popDialog.dismiss()
        }
        // Clears both the pending runnable and the stored time, so the next onCreate does not
        // restart a timer.
        buttonReset.setOnClickListener {
            Toast.makeText(
                this,
                "Sleep Timer Cancelled.",
                Toast.LENGTH_SHORT
            ).show()
            sharedPreferences!!.edit().putInt("sleepTime", 0).apply()
            handler.removeCallbacks(runnable)
            sleep_timer!!.setImageResource(R.drawable.ic_sleep_timer)
            popDialog.dismiss()
        }
    }


    /**
     * Rebuilds the channel views from Config.audioList at Config.index; a null list or an index
     * out of range throws here, is caught below, and leaves the previous views and activeAudio in
     * place.
     */
    private fun setData() {
        try {
            activeAudio = Config.audioList!![Config.index]

            val transformation = RoundedTransformationBuilder()
                .borderColor(Color.parseColor("#8c8c8c"))
                .borderWidthDp(1f)
                .cornerRadiusDp(30f)
                .oval(false)
                .build()

            // The same drawable serves as placeholder and error image; fit() scales to the
            // ImageView's measured size before the rounded border is drawn.
            Picasso.get().load(activeAudio!!.chImage)
                .placeholder(R.drawable.rescueimg6)
                .error(R.drawable.rescueimg6)
                .fit()
                .transform(transformation)
                .into(iv_fmstation)
            tv_radio_name!!.text = activeAudio!!.chName


            // Reset to "not favourite" first, because checkFav only ever switches the flag on.
            fav_flag = false
            fav!!.setImageResource(R.drawable.ic_mark_fav)
            checkFav()

            // Cleared whenever the channel changes.
            tv_current_song!!.text = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Keeps the binding flag across recreation; onRestoreInstanceState runs after onCreate, so the
     * restored value only affects later calls.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.putBoolean("serviceStatus", serviceBound)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        serviceBound = savedInstanceState.getBoolean("serviceStatus")
    }


    /**
     * When not bound, BIND_AUTO_CREATE creates the service if needed and onServiceConnected starts
     * playback; when bound, the service is told to play the new channel through a broadcast.
     */
    private fun playAudio() {
        if (!serviceBound) {

            val playerIntent = Intent(this, MediaPlayerService::class.java)
            bindService(playerIntent,
                serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            val broadcastIntent = Intent(Config.broadcast_PLAY_NEW_AUDIO)
            sendBroadcast(broadcastIntent)
        }
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as MediaPlayerService.LocalBinder
            player = binder.service
            serviceBound = true

            // Reopening the channel that is already streaming only hides the progress bar instead
            // of restarting the stream; any other case, such as a different URL or a paused
            // player, starts playNewAudio.
            if (player!!.isPlaying && player!!.currentPlayingURL == activeAudio!!.chUrl) {
                stopBuffering()
            } else {
                player!!.playNewAudio()
            }
            player!!.updateData()
        }

        // Android calls this when the connection is lost, not when unbindService runs; player
        // keeps its old reference.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
        }
    }

    // Releases the binding that onCreate asked for, even one still on its way; a service started
    // from main keeps playing.
    override fun onDestroy() {
        super.onDestroy()
        unbindService(serviceConnection)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super finishes the activity first; the interstitial, the Config flags and the timer cancel
     * still run afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        }
        // fromRadio ends true only when this screen was opened from main and the stream is still
        // playing; every other path clears both flags.
        if (Config.fromMain) {
            if (player != null && player!!.isPlaying) {
                Config.fromMain = false
                Config.fromRadio = true
            } else {
                Config.fromMain = false
                Config.fromRadio = false
            }
        } else {
            Config.fromMain = false
            Config.fromRadio = false
        }
        // Only the pending callback is dropped; the saved "sleepTime" stays, so a later onCreate
        // restarts the timer.
        handler.removeCallbacks(runnable)
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)

    }


    /**
     * Reloads the favourite list into the jsonArray field and switches the flag and icon on if any
     * entry's "ch_url" equals the current URL; a malformed list is logged and leaves the flag off.
     */
    private fun checkFav() {
        try {
            val favList = sharedPreferences!!.getString(Config.shared_fav_list, jsonArray.toString())

            jsonArray = JSONArray(favList)
            val len = jsonArray.length()

            for (i in 0 until len) {
                val checkData = jsonArray.getJSONObject(i).getString("ch_url")
                if (checkData == activeAudio!!.chUrl) {
                    // Guards against several matching entries setting the icon more than once.
                    if (!fav_flag) {

                        fav_flag = true
                        fav!!.setImageResource(R.drawable.ic_mark_fav_selected)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Toggles the current channel as a favourite; the icon changes at once, before preferences are
     * written.
     */
    private fun changeFav() {
        if (fav_flag) {

            fav_flag = false
            fav!!.setImageResource(R.drawable.ic_mark_fav)

            changeSharedPref()
        } else {

            fav_flag = true
            fav!!.setImageResource(R.drawable.ic_mark_fav_selected)

            val favList = sharedPreferences!!.getString(Config.shared_fav_list, jsonArray.toString())

            try {
                // This local array shadows the field, so the field keeps the list read before the
                // add until checkFav or changeSharedPref reads again.
                val jsonArray = JSONArray(favList)
                val gson = Gson()
                // Stores the Gson form of the channel; the lookups by "ch_url" depend on that key
                // being in CatListModel's serialized form.
                val jsonString = gson.toJson(activeAudio)
                val jsonObject = JSONObject(jsonString)
                jsonArray.put(jsonObject)

                sharedPreferences!!.edit()
                    .putString(Config.shared_fav_list, jsonArray.toString())
                    .apply()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Removes the first entry whose "ch_url" matches the current channel and saves the result; the
     * break leaves any later duplicates in the list.
     */
    private fun changeSharedPref() {

        val favList = sharedPreferences!!.getString(Config.shared_fav_list, jsonArray.toString())

        try {
            jsonArray = JSONArray(favList)
            val len = jsonArray.length()

            for (i in 0 until len) {
                val checkData = jsonArray.getJSONObject(i).getString("ch_url")
                if (checkData == activeAudio!!.chUrl) {
                    jsonArray = removeIndex(jsonArray, i)

                    sharedPreferences!!.edit()
                        .putString(Config.shared_fav_list, jsonArray.toString())
                        .apply()
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * Returns a new array without the element at index, e.g. [a, b, c] with index 1 gives [a, c];
     * an index outside 0 until size returns a full copy.
     */
    private fun removeIndex(jsonArray: JSONArray, index: Int): JSONArray {
        val remaining = JSONArray()
        val size = jsonArray.length()
        for (i in 0 until size) {
            if (i != index) {
                try {
                    remaining.put(jsonArray.get(i))
                } catch (e: JSONException) {
                    throw RuntimeException(e)
                }

            }
        }
        return remaining
    }

    /**
     * Shows the play icon, the same state the click handler leaves after pausing.
     */
    override fun play() {
        play!!.setImageResource(R.drawable.ic_play)
    }

    /**
     * Shows the pause icon, matching the click handler after it resumes playback.
     */
    override fun pause() {
        play!!.setImageResource(R.drawable.ic_pause)

    }

    /**
     * The service's skip callbacks refresh the views from the current Config.index.
     */
    override fun next() {
        setData()
    }

    override fun prev() {
        setData()
    }

    /**
     * Shows the progress bar, and shows or hides the offline banner by checking the network on
     * each call.
     */
    override fun buffering() {
        smoothProgressBar!!.setVisibility(View.VISIBLE)
        if (!Config.isNetworkAvailable(this)) {
            findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.no_network_bar_text)
            findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.GONE
        }
    }

    override fun stopBuffering() {
        smoothProgressBar!!.setVisibility(View.GONE)

        if (!Config.isNetworkAvailable(this)) {
            findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.no_network_bar_text)
            findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.GONE
        }
    }

    /**
     * Shows the "channel not available" message, then replaces it with the offline text when there
     * is no network; isSelected lets the text scroll as a marquee if the layout enables it.
     */
    override fun error() {
        smoothProgressBar!!.setVisibility(View.GONE)

        findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.current_channel_is_not_available)
        findViewById<FontTextView>(R.id.tv_no_internet).isSelected=true

        if (!Config.isNetworkAvailable(this)) {
            findViewById<FontTextView>(R.id.tv_no_internet).text = getString(R.string.no_network_bar_text)
            findViewById<RelativeLayout>(R.id.no_internet_bar).visibility = View.VISIBLE
        }

    }


}
