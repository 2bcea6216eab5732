/*
 * Shows one static page in a WebView, chosen by the "page" string extra of the launching intent,
 * and closes the screen when the action bar's up arrow is pressed. The progress bar is made
 * visible at creation, and the WebViewClient then shows it when each page starts loading and hides
 * it when that page finishes. The values "disc", "help", "privacy" and "dmca" each set an action
 * bar title and a URL. Any other value, or no extra at all, loads nothing, so the bar stays
 * visible.
 */
package com.jalretor.india

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class WebviewActivity : AppCompatActivity() {

    /**
     * Both views are assigned in onCreate after setContentView, and the client callbacks
     * dereference progress, so they rely on that order.
     */
    private var webView: WebView? = null
    private var progress: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        progress = findViewById(R.id.progress)
        webView = findViewById(R.id.webView)

        // The bar is shown before any load begins, so it is visible from the start until the first
        // onPageFinished hides it.
        progress!!.visibility = View.VISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Setting a WebViewClient keeps link navigation inside this WebView, and these
            // callbacks toggle the bar for every such load, not only the first.
            webView!!.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progress!!.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progress!!.visibility = View.GONE
                }
            }
        } else {
            webView!!.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progress!!.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progress!!.visibility = View.GONE
                }
            }
        }

        // Kotlin's == is null-safe here, so a missing extra simply matches none of the branches.
        if (intent.getStringExtra("page") == "disc") {
            supportActionBar!!.title = getString(R.string.disclaimer)
            webView!!.loadUrl("http://films-host.example/images/tv/malayalam/disclaimer.html")
        } else if (intent.getStringExtra("page") == "help") {
            supportActionBar!!.title = "Help / FAQ"
            webView!!.loadUrl("http://films-host.example/images/tv/malayalam/help.html")
        } else if (intent.getStringExtra("page") == "privacy") {
            supportActionBar!!.title = "Privacy Policy"
            webView!!.loadUrl("http://films-host.example/images/tv/malayalam/privacypolicy.html")
        } else if (intent.getStringExtra("page") == "dmca") {
            supportActionBar!!.title = "DMCA"
            webView!!.loadUrl("http://films-host.example/images/tv/malayalam/dmca.html")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up ends the activity, but control still falls through to super, whose result is
            // returned.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

}
