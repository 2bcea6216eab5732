/*
 * Shows a replaceable JSONArray as rows with each entry's "ch_name" and "cat_name" text and its
 * "ch_image" picture, loaded by Picasso with 10dp rounded corners. refresh swaps in a new array
 * and redraws the list. A tap stores the current array and the tapped position in Config's static
 * fields, then opens LiveActivity with a slide animation.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.jalretor.india.LiveActivity
import com.jalretor.india.R
import com.jalretor.india.extra.StartServiceInterface
import com.jalretor.india.utils.Config
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONException

class SearchAdapter(
    private val mContext: Context,
    private var itemsList: JSONArray?,
    private val startServiceInterface: StartServiceInterface
) : RecyclerView.Adapter<SearchAdapter.SingleItemRowHolder>() {

    inner class SingleItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_song_name: TextView = view.findViewById<TextView>(tamil.tv.live.R.id.tv_song_name)
        var tv_song_subtext: TextView = view.findViewById<TextView>(R.id.tv_song_subtext)
        var iv_song_image: ImageView = view.findViewById<ImageView>(tamil.tv.live.R.id.iv_song_image)
    }

    /**
     * Replaces the array and calls notifyDataSetChanged, which rebinds every visible row with no
     * per-item diff. Click handlers read itemsList when tapped, so they pick up the new array.
     */
    fun refresh(jsonArray : JSONArray) {
        this.itemsList = jsonArray
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleItemRowHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.search_list_items, null)
        return SingleItemRowHolder(v)
    }

    override fun onBindViewHolder(holder: SingleItemRowHolder, i: Int) {
        try {
            // A missing key throws JSONException before the image load; an entry without
            // "cat_name" is one example. The catch only logs, so the recycled row keeps its
            // previous picture.
            val singleItem = itemsList!!.getJSONObject(i)
            holder.tv_song_name.text = singleItem!!.getString("ch_name")
            holder.tv_song_subtext.text = singleItem.getString("cat_name")
            val transformation = RoundedTransformationBuilder()
                    .borderColor(Color.parseColor("#8c8c8c"))
                    .borderWidthDp(1f)
                    .cornerRadiusDp(10f)
                    .oval(false)
                    .build()
            Picasso.get()
                    .load(singleItem.getString("ch_image"))
                    .placeholder(R.drawable.fallback)
                    .error(R.drawable.fallback)
                    .fit()
                    .transform(transformation)
                    .into(holder.iv_song_image)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, LiveActivity::class.java)
            // The array and the position are read when tapped, not when bound, so a refresh
            // followed by a tap hands over the new array.
            Config.itemArray = itemsList!!
            Config.index = holder.adapterPosition
            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    override fun getItemCount(): Int {
        // A null array gives zero rows, so the !! in onBindViewHolder is not reached.
        return itemsList?.length() ?: 0
    }

}
