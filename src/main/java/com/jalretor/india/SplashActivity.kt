/*
 * Styles the splash titles with two bundled fonts, then subscribes to the radio_data node of the
 * Firebase database and stores its value in Config.jsonArray. The snapshot value is turned into
 * JSON text with Gson and parsed as a JSONArray; while Config.flag is false a successful parse
 * opens MainActivity and finishes the splash.
 */
package com.jalretor.india

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.TextView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.jalretor.india.utils.Config

import org.json.JSONArray
import org.json.JSONException

class SplashActivity : AppCompatActivity() {

    private val TAG = SplashActivity::class.java.getSimpleName()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val title_font = Typeface.createFromAsset(assets, "aller_display.ttf")
        val title2_font = Typeface.createFromAsset(assets, "aller_bd.ttf")
        val tvTitle = findViewById<TextView>(R.id.textView)
        val tvSubTitle = findViewById<TextView>(R.id.tv_subTitle)
        tvTitle.typeface = title_font
        tvSubTitle.typeface = title2_font





        val database = FirebaseDatabase.getInstance()
        val myRef = database.getReference()
        myRef.child("radio_data")
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val value = dataSnapshot.getValue()
                        val str = Gson().toJson(value)
                        Log.e("str: ", str)
                        try {
                            // With Config.flag true the data is replaced but no activity is
                            // opened.
                            if(Config.flag){
                                Config.jsonArray = JSONArray(str)
                                return
                            }
                            Config.jsonArray = JSONArray(str)
                            Log.e("jsonObject: ", Config.jsonArray.toString())
                            val i = Intent(this@SplashActivity, MainActivity::class.java)
                            startActivity(i)
                            finish()

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }


                    }

                    override fun onCancelled(error: DatabaseError) {
                        // A read failure is only logged, which leaves the app on the splash
                        // screen.
                        Log.w(TAG, "Failed to read value.", error.toException())
                    }
                })


    }
}
