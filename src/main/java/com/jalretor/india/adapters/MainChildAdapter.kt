/*
 * Shows a nullable JSONArray as cards, each with an entry's "ch_name" text and its "ch_image" URL
 * loaded by Picasso with rounded corners. On a tap, the whole array and the tapped position go
 * into static Config fields along with Config.fromMain, then LiveActivity opens with a slide
 * animation. The Intent carries no extras.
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

class MainChildAdapter(
    private val mContext: Context,
    private val itemsList: JSONArray?,
    private val startServiceInterface: StartServiceInterface
) : RecyclerView.Adapter<MainChildAdapter.SingleItemRowHolder>() {

    inner class SingleItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById<TextView>(R.id.tvTitle)
        var itemImage: ImageView = view.findViewById<ImageView>(R.id.itemImage)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleItemRowHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.main_list_single_card, null)
        return SingleItemRowHolder(v)
    }

    override fun onBindViewHolder(holder: SingleItemRowHolder, i: Int) {

        try {
            // getJSONObject and getString throw JSONException for a missing index or key. The
            // catch only logs, so a recycled card keeps whatever title and image it showed before.
            val singleItem = itemsList!!.getJSONObject(i)

            holder.tvTitle.text = singleItem!!.getString("ch_name")

            // loading a image

            val transformation = RoundedTransformationBuilder()
                .borderColor(Color.parseColor("#8c8c8c"))
                .borderWidthDp(1F)
                .cornerRadiusDp(30f)
                .oval(false)
                .build()


            // fit() waits until the ImageView is measured and scales to its size. The fallback
            // drawable covers both loading and failed loads.
            Picasso.get()
                .load(singleItem.getString("ch_image"))
                .placeholder(R.drawable.fallback)
                .error(R.drawable.fallback)
                .fit()
                .transform(transformation)
                .into(holder.itemImage)


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The listener sits outside the try, so a card whose JSON failed still opens LiveActivity.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, LiveActivity::class.java)
            Config.itemArray = itemsList!!

            // adapterPosition is read at click time rather than capturing i, so it follows the
            // item if rows shift after binding.
            Config.index = holder.adapterPosition
            Config.fromMain = true

            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)

        }

    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so onBindViewHolder is not called and its !! on itemsList
        // is not reached.
        return itemsList?.length() ?: 0
    }

}
