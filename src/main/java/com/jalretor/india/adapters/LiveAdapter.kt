/*
 * Shows each object of a JSONArray as a card with its "ch_name" text and a rounded, bordered
 * "ch_image" picture loaded by Picasso. A tap stores the whole array and the tapped position in
 * Config, and then notifies the click interface. That interface takes no arguments, so the
 * listener has to read the array and index from Config.
 */
package com.jalretor.india.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.jalretor.india.R
import com.jalretor.india.service.LiveItemClickInterface
import com.jalretor.india.utils.Config
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONException

class LiveAdapter(private val mContext: Context, private val itemsList: JSONArray?,
                   private val clicked: LiveItemClickInterface) : RecyclerView.Adapter<LiveAdapter.SingleItemRowHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleItemRowHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_list_single_card, null)
        return SingleItemRowHolder(v)
    }

    override fun onBindViewHolder(holder: SingleItemRowHolder, i: Int) {
        try {
            val jsonObject = itemsList!!.getJSONObject(i)
            holder.tvTitle.text = jsonObject.getString("ch_name")

            // The card image gets a 1dp grey border and 30dp corners, with oval off, so it stays a
            // rounded rectangle.
            val transformation = RoundedTransformationBuilder()
                    .borderColor(Color.parseColor("#8c8c8c"))
                    .borderWidthDp(1F)
                    .cornerRadiusDp(30F)
                    .oval(false)
                    .build()

            // The fallback drawable is shown while loading and on failure. fit() scales the image
            // to the ImageView's measured size.
            Picasso.get()
                    .load(jsonObject.getString("ch_image"))
                    .placeholder(R.drawable.fallback)
                    .error(R.drawable.fallback)
                    .fit()
                    .transform(transformation)
                    .into(holder.itemImage)
        } catch (e: JSONException) {
            // If a key is missing or an entry is not an object, the card is left partly bound. The
            // click listener below is still attached.
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The array and index are written to Config before clicked() fires, so the
                // listener sees the tapped card's position.
                Config.setItemArray(itemsList!!)
                Config.setIndex(holder.adapterPosition)
                clicked.clicked()
            }
        })
    }

    override fun getItemCount(): Int {
        // A null array yields zero cards.
        return itemsList?.length() ?: 0
    }

    inner class SingleItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById(R.id.tvTitle)
        var itemImage: ImageView = view.findViewById(R.id.itemImage)
    }

}
