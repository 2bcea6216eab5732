/*
 * Builds a vertical list of categories from RadioDataModel. Each row shows a title and a
 * horizontal nested RecyclerView of that category's items through MainChildAdapter. Each row also
 * has a "more" button that writes the category's item list and name into Config and then opens
 * ShowAllActivity with a slide animation. It does this like the drawer genre list, but without
 * closing a drawer. The start-service callback is handed down to each child adapter.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalretor.india.R
import com.jalretor.india.ShowAllActivity
import com.jalretor.india.extra.StartServiceInterface
import com.jalretor.india.models.RadioDataModel
import com.jalretor.india.utils.Config

import java.util.ArrayList

class MainCatAdapter(private val mContext: Context, private val dataList: ArrayList<RadioDataModel>?, private val startServiceInterface: StartServiceInterface) : RecyclerView.Adapter<MainCatAdapter.ItemRowHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ItemRowHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_list_item, null)
        return ItemRowHolder(view)
    }

    override fun onBindViewHolder(itemRowHolder: ItemRowHolder, i: Int) {

        val catName = dataList!![i].catName
        val catList = dataList[i].catList

        itemRowHolder.itemTitle.text = catName

        // A new child adapter is built on every bind, so a recycled row's inner list always shows
        // the category now bound to it.
        val adapter = MainChildAdapter(mContext, catList, startServiceInterface)
        itemRowHolder.recycler_view_list.setHasFixedSize(true)
        // The inner list scrolls sideways while the outer list scrolls vertically. Passing false
        // keeps items in forward order.
        itemRowHolder.recycler_view_list.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        itemRowHolder.recycler_view_list.adapter = adapter
        // With nested scrolling off, the inner list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        itemRowHolder.recycler_view_list.isNestedScrollingEnabled = false

        itemRowHolder.btnMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position is read at click time, so the tapped row is correct even if rows
                // have moved since binding.
                val pos = itemRowHolder.adapterPosition
                val intent = Intent(mContext, ShowAllActivity::class.java)
                // catList and catName must be non-null, or !! throws. Config is filled before
                // startActivity.
                Config.setItemArray(dataList[pos].catList!!)
                Config.setCat_name(dataList[pos].catName!!)
                mContext.startActivity(intent)
                (mContext as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return dataList?.size ?: 0
    }

    inner class ItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {

        var itemTitle: TextView = view.findViewById(R.id.itemTitle)
        var recycler_view_list: RecyclerView = view.findViewById(R.id.recycler_view_list)
        var btnMore: TextView = view.findViewById(R.id.btnMore)

    }
}
