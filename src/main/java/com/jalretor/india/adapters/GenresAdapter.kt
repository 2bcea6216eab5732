/*
 * Shows each category name from a list of RadioDataModel as a row. Tapping a row writes that
 * category's item list and name into Config, closes the drawer through the callback, and then
 * starts ShowAllActivity with a slide animation. Config is written before startActivity is called.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalretor.india.R
import com.jalretor.india.ShowAllActivity
import com.jalretor.india.extra.CloseDrawerInterface
import com.jalretor.india.models.RadioDataModel
import com.jalretor.india.utils.Config

import java.util.ArrayList

class GenresAdapter(private val mContext: Context, private val dataList: ArrayList<RadioDataModel>?,
                     private val closeDrawerInterface: CloseDrawerInterface) : RecyclerView.Adapter<GenresAdapter.ItemRowHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): GenresAdapter.ItemRowHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.genres_list_items, null)
        return ItemRowHolder(view)
    }

    override fun onBindViewHolder(itemRowHolder: GenresAdapter.ItemRowHolder, i: Int) {

        val catName = dataList!![i].catName

        itemRowHolder.textView.text = catName

        itemRowHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position is read when the click happens rather than captured from i, so the
                // tapped item is still correct if rows have shifted since binding.
                val pos = itemRowHolder.adapterPosition
                val intent = Intent(mContext, ShowAllActivity::class.java)
                // catList and catName must be non-null, or !! throws. mContext must also be an
                // Activity for the transition cast to succeed.
                Config.setItemArray(dataList[pos].catList!!)
                Config.setCat_name(dataList[pos].catName!!)
                closeDrawerInterface.close()
                mContext.startActivity(intent)
                (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never reached with a null dataList.
        return dataList?.size ?: 0
    }

    inner class ItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {

        var textView: TextView = view.findViewById(R.id.textView)

    }
}
