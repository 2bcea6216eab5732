/*
 * Builds the home screen: it turns the category JSON in Config.jsonArray into RadioDataModel
 * entries and shows them both in the main list and in a collapsible genre list inside the
 * navigation drawer. The drawer rows lead to store links, sharing, a feedback mail, favourites,
 * web pages and exit. When the activity resumes with Config.fromRadio set, it binds to
 * MediaPlayerService. The connection callback keeps the player, shows the bottom bar only while
 * audio plays and wires its next and play/pause buttons. After
 * MediaPlayerService.setInterface(this), the service calls play, pause, next, prev, buffering and
 * stopBuffering on this activity to update the bar. Config carries shared state: itemArray,
 * audioList and index decide what the bar and other screens show.
 */
package com.jalretor.india

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.jalretor.india.adapters.GenresAdapter
import com.jalretor.india.adapters.MainCatAdapter
import com.jalretor.india.extra.CloseDrawerInterface
import com.jalretor.india.extra.RadioInterface
import com.jalretor.india.extra.StartServiceInterface
import com.jalretor.india.models.CatListModel
import com.jalretor.india.models.RadioDataModel
import com.jalretor.india.service.MediaPlayerService
import com.jalretor.india.utils.Config
import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONObject

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, CloseDrawerInterface, RadioInterface, StartServiceInterface {

    /**
     * Filled once by setData in onCreate and handed to both adapters, so the main list and the
     * genre list show the same categories in the same order.
     */
    var radioDataModel = ArrayList<RadioDataModel>()
    /**
     * Shared by every click handler; each handler assigns a new Intent before using it.
     */
    var i = Intent()
    /**
     * Read in onServiceConnected: when true, the newly bound service is stopped instead of driving
     * the bottom bar.
     */
    var flag_exit = false
    /**
     * Tracks whether the drawer's genre list is expanded; the rl_genres handler flips it.
     */
    var flag_genres = false

    //player
    private var player: MediaPlayerService? = null
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; playAudio checks it to avoid
     * binding twice, and onDestroy checks it before unbinding.
     */
    internal var serviceBound = false
    /**
     * The entry at Config.index in Config.audioList, as last shown by setDataMusic.
     */
    private var activeAudio: CatListModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        setSupportActionBar(toolbar)


        // Drawer
        val toggle = ActionBarDrawerToggle(
                this,
                drawer_layout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState()

        // True from here until onDestroy resets it, so other code can tell that this activity
        // exists.
        Config.flag = true

        nav_view.setNavigationItemSelectedListener(this)

        nav_view.findViewById<RelativeLayout>(R.id.rl_rate_us).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // Tries the store link first; if no installed app can open it,
                    // ActivityNotFoundException triggers the web link fallback below.
                    i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_app_link)))
                    startActivity(i)
                } catch (anfe: ActivityNotFoundException) {
                    i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_app_link)))
                    startActivity(i)
                }

                drawer_layout.closeDrawer(Gravity.START)
            }
        })

        nav_view.setNavigationItemSelectedListener(this)

        nav_view.findViewById<RelativeLayout>(R.id.rl_rate_us1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // Same store-then-web fallback as the row above, using the second pair of
                    // links.
                    i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_app_link1)))
                    startActivity(i)
                } catch (anfe: ActivityNotFoundException) {
                    i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_app_link1)))
                    startActivity(i)
                }

                drawer_layout.closeDrawer(Gravity.START)
            }
        })


        nav_view.findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                i = Intent(Intent.ACTION_SEND)
                i.setType("text/plain")
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                // A chooser lets the user pick the sharing app for the plain-text message.
                startActivity(Intent.createChooser(i, getString(R.string.share_via)))

                drawer_layout.closeDrawer(Gravity.START)
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_submit_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                i = Intent(Intent.ACTION_SEND)
                // The message/rfc822 type limits the chooser to apps that handle mail-style
                // messages.
                i.setType("message/rfc822")
                i.putExtra(Intent.EXTRA_SUBJECT, "Tamil TV V 1.2 Feedback")
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))

                startActivity(Intent.createChooser(i, "Send Feedback via:"))

                drawer_layout.closeDrawer(Gravity.START)
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                drawer_layout.closeDrawer(Gravity.START)
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var array = JSONArray()
                val sharedPreferences = getSharedPreferences(Config.shared_pref_name, Context.MODE_PRIVATE)
                // With nothing saved yet, the default is the text of an empty JSONArray, so
                // ShowAllActivity receives an empty list rather than failing to parse.
                var favList = sharedPreferences.getString(Config.shared_fav_list, array.toString())
                // The list and the title reach ShowAllActivity through Config, not through intent
                // extras.
                Config.itemArray = JSONArray(favList)
                Config.cat_name = getString(R.string.favourites)
                i = Intent(this@MainActivity, ShowAllActivity::class.java)
                startActivity(i)

                drawer_layout.closeDrawer(Gravity.START)
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_disclaimer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Without a network the web-page rows show a toast and leave the drawer open; only
                // a successful launch closes it.
                if (!Config.isNetworkAvailable(this@MainActivity)) {
                    Toast.makeText(this@MainActivity, R.string.internet_not_available, Toast.LENGTH_LONG).show()
                } else {
                    i = Intent(this@MainActivity, WebviewActivity::class.java)
                    // The "page" extra tells WebviewActivity which page to load; the rows below
                    // send "help", "privacy" and "dmca".
                    i.putExtra("page", "disc")
                    startActivity(i)

                    drawer_layout.closeDrawer(Gravity.START)
                }
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_help).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!Config.isNetworkAvailable(this@MainActivity)) {
                    Toast.makeText(this@MainActivity, R.string.internet_not_available, Toast.LENGTH_LONG).show()
                } else {
                    i = Intent(this@MainActivity, WebviewActivity::class.java)
                    i.putExtra("page", "help")
                    startActivity(i)

                    drawer_layout.closeDrawer(Gravity.START)
                }
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_privacy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!Config.isNetworkAvailable(this@MainActivity)) {
                    Toast.makeText(this@MainActivity, R.string.internet_not_available, Toast.LENGTH_LONG).show()
                } else {
                    i = Intent(this@MainActivity, WebviewActivity::class.java)
                    i.putExtra("page", "privacy")
                    startActivity(i)

                    drawer_layout.closeDrawer(Gravity.START)
                }
            }
        })

        nav_view.findViewById<RelativeLayout>(R.id.rl_dmca).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!Config.isNetworkAvailable(this@MainActivity)) {
                    Toast.makeText(this@MainActivity, R.string.internet_not_available, Toast.LENGTH_LONG).show()
                } else {
                    i = Intent(this@MainActivity, WebviewActivity::class.java)
                    i.putExtra("page", "dmca")
                    startActivity(i)

                    drawer_layout.closeDrawer(Gravity.START)
                }
            }
        })


        nav_view.findViewById<RelativeLayout>(R.id.rl_exit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                drawer_layout.closeDrawer(Gravity.START)
                // Ends this activity, which leads to onDestroy unbinding the player.
                finish()
            }
        })



        // Stops the genre list from scrolling on its own, so it moves with the rest of the drawer
        // content.
        nav_recyclerView.isNestedScrollingEnabled = false

        //genres
        nav_view.findViewById<RelativeLayout>(R.id.rl_genres).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var ivIndicator = nav_view.findViewById<ImageView>(R.id.indicator)
                // First tap shows the list with the expanded indicator; the next tap hides it with
                // GONE, freeing its space, and restores the indicator.
                if (!flag_genres) {
                    flag_genres = true
                    nav_recyclerView.visibility = View.VISIBLE
                    ivIndicator.setImageResource(R.drawable.ic_indicator_expanded)
                } else {
                    flag_genres = false
                    nav_recyclerView.visibility = View.GONE
                    ivIndicator.setImageResource(R.drawable.ic_indicator)
                }
            }
        })




        //search
        search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                i = Intent(this@MainActivity, SearchActivity::class.java)
                startActivity(i)
                // Called right after startActivity so the slide animations apply to this
                // transition.
                overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
            }
        })


        //exit
        power.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })




        // Must run before the adapters are built so they receive the filled category list.
        setData()

        recyclerView.setHasFixedSize(true)
        val mainCatAdapter = MainCatAdapter(this, radioDataModel, this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mainCatAdapter


        //genres list
        nav_recyclerView.setHasFixedSize(true)
        val genresAdapter = GenresAdapter(this, radioDataModel, this)
        nav_recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        nav_recyclerView.adapter = genresAdapter
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only when it is already closed does the default back
        // behaviour run.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    fun setData() {
        var jPosition: JSONObject

        // The range runs from 0 to length minus one, so an empty array adds no entries; three
        // objects yield three models in the same order. A missing key makes getInt, getString or
        // getJSONArray throw JSONException, which is not caught here.
        for (i in 0..Config.jsonArray.length() - 1) {
            val dataModel = RadioDataModel()
            jPosition = Config.jsonArray.getJSONObject(i)

            dataModel.catId = jPosition.getInt("cat_id")
            dataModel.catName = jPosition.getString("cat_name")
            dataModel.catList = jPosition.getJSONArray("cat_list")

            radioDataModel.add(dataModel)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu is inflated, so the options menu has no items.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        // The settings item is consumed without any action; all other items go to the default
        // handling.
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Every drawer menu item does the same thing: it closes the drawer and reports the
        // selection as handled.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Lets objects that receive this activity as a CloseDrawerInterface close the drawer.
     */
    override fun close() {
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    /**
     * Coming back from the radio screen while a station plays binds the player for the bottom bar.
     */
    override fun onResume() {
        super.onResume()
        if (Config.fromRadio) {
            // playAudio binds only while serviceBound is false, so repeated resumes do not bind
            // again.
            playAudio()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the
        // check.
        if (serviceBound) {
            unbindService(serviceConnection)
        }

        Config.flag = false


        var sharedPreferences = getSharedPreferences(Config.shared_pref_name, Context.MODE_PRIVATE)
        // Resets the stored sleepTime to 0, so a sleep timer value does not carry into the next
        // launch.
        sharedPreferences.edit().putInt("sleepTime", 0).apply()
    }

    //player
    private fun setupAudio() {
        // Registers this activity as the target of the service's state callbacks.
        MediaPlayerService.setInterface(this)

        // Song details are filled only when Config.itemArray has items.
        if (Config.itemArray.length() > 0) {
            setDataMusic()
        }


        iv_song_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (player != null) {
                    // Skips to the next item, then redraws the bar from whatever Config.index now
                    // holds.
                    player!!.onSkipToNext()
                    setDataMusic()
                }
            }
        })


        // The starting icon matches the player: pause while playing, play otherwise or when no
        // player is held.
        if (player != null) {
            if (player!!.isPlaying) {
                iv_song_info_options_toggle.setImageResource(R.drawable.ic_pause)
            } else {
                iv_song_info_options_toggle.setImageResource(R.drawable.ic_play)
            }
        } else {
            iv_song_info_options_toggle.setImageResource(R.drawable.ic_play)
        }

        iv_song_info_options_toggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Each tap flips playback and swaps the icon to the opposite action.
                if (player!!.isPlaying) {
                    player!!.onPause()
                    iv_song_info_options_toggle.setImageResource(R.drawable.ic_play)
                } else {
                    player!!.onPlay()
                    iv_song_info_options_toggle.setImageResource(R.drawable.ic_pause)
                }
            }
        })
    }


    /**
     * Binding is asynchronous: playAudio returns at once and player is set only when this callback
     * runs.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only because the service returns its LocalBinder to clients in the
            // same process.
            val binder = service as MediaPlayerService.LocalBinder
            player = binder.service
            serviceBound = true

            if (flag_exit) {
                player!!.stopSelf()
            } else {
                // The bottom bar is shown only if audio is already playing when the connection is
                // made.
                if (player!!.isPlaying) {
                    main_bottom_bar.setVisibility(View.VISIBLE)
                } else {
                    main_bottom_bar.setVisibility(View.GONE)
                }

                // A failure in setupAudio is logged and dropped, so the connection stays bound
                // even if the bar is not wired.
                try {
                    setupAudio()
                } catch (e: Exception) {
                    e.printStackTrace()

                }

            }
        }

        // The system calls this when the service's process dies unexpectedly, not on
        // unbindService; the player reference is kept.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
        }
    }


    private fun setDataMusic() {
        try {
            val audioList = Config.audioList
            // Config.index selects the entry, so index 2 with five entries shows the third item. A
            // null list or an out-of-range index throws, is caught below and leaves the bar
            // unchanged.
            activeAudio = audioList!![Config.index]

            // Builds a rounded-rectangle transformation with 10dp corners and a 1dp border;
            // oval(false) keeps it from being drawn as an oval.
            val transformation = RoundedTransformationBuilder()
                    .borderColor(Color.parseColor("#8c8c8c"))
                    .borderWidthDp(1f)
                    .cornerRadiusDp(10f)
                    .oval(false)
                    .build()
            // Shows the same drawable while loading and on failure; fit() scales the image to the
            // view's measured size before the rounding is applied.
            Picasso.get().load(activeAudio!!.chImage).placeholder(R.drawable.rescueimg6).error(R.drawable.rescueimg6).fit().transform(transformation).into(iv_song_image)

            tv_song_name.setText(activeAudio!!.chName)

            // Swaps the loading indicator back for the play/pause button, undoing buffering().
            iv_loading.visibility = View.GONE
            iv_song_info_options_toggle.visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun playAudio() {
        if (!serviceBound) {
            val playerIntent = Intent(this, MediaPlayerService::class.java)
            // BIND_AUTO_CREATE creates the service if it is not already running.
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }


    override fun startServiceFromMain() {
        // A started service keeps running regardless of binding, so playback can continue after
        // this activity unbinds.
        startService(Intent(this, MediaPlayerService::class.java))
    }

    override fun play() {
        // Shows the play icon, the same icon setupAudio uses when the player is not playing.
        iv_song_info_options_toggle.setImageResource(R.drawable.ic_play)
    }


    override fun pause() {
        // Shows the pause icon, the same icon setupAudio uses while the player is playing.
        iv_song_info_options_toggle.setImageResource(R.drawable.ic_pause)
    }

    override fun next() {
        // Both next and prev only redraw the bar from Config.index, so the index must already be
        // updated when they are called.
        setDataMusic()
    }

    override fun prev() {
        setDataMusic()
    }

    override fun error() {

    }

    override fun buffering() {
        // Hides the play/pause button behind the loading indicator until stopBuffering or
        // setDataMusic brings it back.
        iv_loading.visibility = View.VISIBLE
        iv_song_info_options_toggle.visibility = View.GONE
    }

    override fun stopBuffering() {
        iv_loading.visibility = View.GONE
        iv_song_info_options_toggle.visibility = View.VISIBLE
    }

}
