/*
 * Shows a fixed, nullable JSONArray in the main_list_single_card layout. Each card has its entry's
 * "ch_name" and a Picasso-loaded "ch_image" with 30dp rounded corners. A tap writes the array and
 * the tapped position into static Config fields and opens LiveActivity with a slide animation.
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

class ShowAllAdapter(
    private val mContext: Context,
    private val itemsList: JSONArray?,
    private val startServiceInterface: StartServiceInterface
) : RecyclerView.Adapter<ShowAllAdapter.SingleItemRowHolder>() {

    inner class SingleItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById<TextView>(R.id.tvTitle)
        var itemImage: ImageView = view.findViewById<ImageView>(R.id.itemImage)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleItemRowHolder {
        // Inflating with a null parent ignores the root's layout_ attributes in the XML, so
        // RecyclerView supplies default layout params instead.
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.main_list_single_card, null)
        return SingleItemRowHolder(v)
    }

    override fun onBindViewHolder(holder: SingleItemRowHolder, i: Int) {
        try {
            // Any missing index or key throws JSONException, which is only logged. The card then
            // keeps the old title or image from its previous binding.
            val singleItem = itemsList!!.getJSONObject(i)
            holder.tvTitle.text = singleItem!!.getString("ch_name")
            val transformation = RoundedTransformationBuilder()
                    .borderColor(Color.parseColor("#8c8c8c"))
                    .borderWidthDp(1f)
                    .cornerRadiusDp(30f)
                    .oval(false)
                    .build()
            // fit() defers the load until the ImageView is measured and resizes the image to it.
            // The fallback is shown while loading and on error.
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
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, LiveActivity::class.java)
            Config.itemArray = itemsList!!
            // adapterPosition is read at tap time instead of the bound i, so it reflects the row's
            // current place if items shift after binding.
            Config.index = holder.adapterPosition
            mContext.startActivity(intent)
            (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder and its !! are not reached.
        return itemsList?.length() ?: 0
    }

}
