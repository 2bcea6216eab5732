/*
 * Lets the user type a query and lists every channel, across all categories in the shared
 * Config.jsonArray, whose ch_name contains it, ignoring case. The text watcher drives search,
 * which rebuilds jsonArray and hands it to the SearchAdapter through refresh; the cross button and
 * an emptied field both reset that array and the list. The activity passes itself to the adapter
 * as the StartServiceInterface, so the adapter can start MediaPlayerService through
 * startServiceFromMain. Google and Facebook banner and interstitial ads are loaded in onCreate,
 * and the interstitials are shown, if ready, when the user leaves by back or the toolbar's up
 * arrow.
 */
package com.jalretor.india

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.jalretor.india.adapters.SearchAdapter
import com.jalretor.india.extra.StartServiceInterface
import com.jalretor.india.service.MediaPlayerService
import com.jalretor.india.utils.Config

import kotlinx.android.synthetic.main.activity_search.*

import org.json.JSONArray

class SearchActivity : AppCompatActivity(), StartServiceInterface {

    private var adapter: SearchAdapter? = null
    /**
     * Current results; each search or reset replaces it with a new array, which is then passed to
     * the adapter again.
     */
    private var jsonArray = JSONArray()
    private var mAdView: com.google.android.gms.ads.AdView? = null
    private  var mInterstitialAd: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * Facebook interstitial, beside the Google one above; both are created in every onCreate, and
     * onBackPressed relies on that for its !! calls.
     */
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val toolbar = findViewById<Toolbar>(tamil.tv.live.R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }



        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke reruns the full scan. Deleting the text down to empty hides cross
                // and empties the list, as cross does.
                if(s.isNotEmpty()){
                    search(s.toString())
                    cross.visibility = View.VISIBLE
                }
                else{
                    cross.visibility = View.GONE
                    jsonArray = JSONArray()
                    adapter!!.refresh(jsonArray)
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        cross.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Emptying the field also fires onTextChanged with empty text, which already hides
                // cross and resets the list; the next lines do the same again.
                search.setText("")
                cross.visibility = View.GONE
                jsonArray = JSONArray()
                adapter!!.refresh(jsonArray)
            }
        })

        recyclerView.setHasFixedSize(true)


        // The adapter starts on the empty jsonArray, so nothing is listed until the first
        // keystroke.
        adapter = SearchAdapter(this, jsonArray, this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter


        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder()
                .build()
        mAdView!!.loadAd(adRequest)
        // The banner is made visible only once a load succeeds; on failure it keeps the visibility
        // the layout gave it.
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mAdView!!.visibility = View.VISIBLE
            }
        }

        // Initialize Ads
        MobileAds.initialize(this, getString(R.string.interstitial_ad_app_id))
        mInterstitialAd = com.google.android.gms.ads.InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.interstitial_ad_unit_id)
        mInterstitialAd!!.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())

        adView = AdView(this, getString(R.string.fb_id), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(adView)
        adView!!.loadAd()


        interstitialAd = InterstitialAd(this, getString(R.string.fb_id_int))
        interstitialAd!!.loadAd()



    }

    /**
     * Two-level scan: each category object holds cat_name and a cat_list of channels. Example: for
     * the query "Fm", a channel named "Radio FM" is compared as "radio fm" against "fm" and
     * matches. A missing key makes getString or getJSONObject throw JSONException, which is not
     * caught here.
     */
    private fun search(s: String){
        val len = Config.jsonArray.length()
        jsonArray = JSONArray()
        for(i in 0 until len){
            val obj = Config.jsonArray.getJSONObject(i)
            val cat_name = obj.getString("cat_name")
            val catArray = obj.getJSONArray("cat_list")
            val len1 = catArray.length()
            for(j in 0 until len1){
                val ob = catArray.getJSONObject(j)
                val chName =ob.getString("ch_name").toLowerCase()
                if(chName.contains(s.toLowerCase())){
                    // Writes the category name into the channel object itself, the same object
                    // held in Config.jsonArray, so each result carries its category; the key stays
                    // on that shared object afterwards.
                    ob.put("cat_name", cat_name)
                    jsonArray.put(ob)
                }

            }

        }
        adapter!!.refresh(jsonArray)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // super.onBackPressed has already begun finishing the activity; each network's
        // interstitial is checked on its own, so both can be shown if both loaded.
        if (interstitialAd!!.isAdLoaded) {
            interstitialAd!!.show()
        }

        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        }

        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun startServiceFromMain() {
        startService(Intent(this,MediaPlayerService::class.java))
    }
}
