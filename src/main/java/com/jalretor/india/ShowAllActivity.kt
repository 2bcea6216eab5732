/*
 * Shows the items held in Config.itemArray in a three-column grid through ShowAllAdapter, titled
 * with Config.cat_name. An empty itemArray swaps the grid for the no_fav view and returns before
 * any ad is set up, which the null handling in onDestroy and onBackPressed allows for. Otherwise
 * Google and Facebook banners and a Google interstitial are loaded, and the interstitial is shown
 * on leaving if ready. The activity passes itself to the adapter as the StartServiceInterface so
 * the adapter can start MediaPlayerService.
 */
package com.jalretor.india

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.jalretor.india.adapters.ShowAllAdapter
import com.jalretor.india.extra.StartServiceInterface
import com.jalretor.india.service.MediaPlayerService
import com.jalretor.india.utils.Config

import kotlinx.android.synthetic.main.activity_show_all.*

class ShowAllActivity : AppCompatActivity(), StartServiceInterface {

    private var mAdView: com.google.android.gms.ads.AdView? = null
    private var adView: AdView? = null
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all)

        val toolbar = findViewById<Toolbar>(tamil.tv.live.R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)

        }
        custom_toolbar_title.text = Config.cat_name

        if(Config.itemArray.length()==0){
            recyclerView.visibility = View.GONE
            no_fav.visibility = View.VISIBLE
            // Returning here leaves mAdView, adView and mInterstitialAd null.
            return
        }

        recyclerView.setHasFixedSize(true)


        val adapter = ShowAllAdapter(this, Config.itemArray, this)
        // A span count of 3 lays the items out three per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder()
                .build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The banner becomes visible only after a successful load.
                mAdView!!.visibility = View.VISIBLE
            }
        }

        // Initialize Ads
        MobileAds.initialize(this, getString(R.string.interstitial_ad_app_id))
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.interstitial_ad_unit_id)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())

        adView = AdView(this, getString(R.string.fb_id), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(adView)
        adView!!.loadAd()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onDestroy() {
        // The ?. skips destroy when the early return left adView null.
        adView?.destroy()
        super.onDestroy()
    }

    override fun startServiceFromMain() {
        startService(Intent(this,MediaPlayerService::class.java))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the empty-list return mInterstitialAd is null and the !! throws; the catch logs
        // that so the transition below still runs.
        try {
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }
}
