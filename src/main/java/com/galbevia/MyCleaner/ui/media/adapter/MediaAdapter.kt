/*
 * Feeds a list of MediaItem objects to a RecyclerView, inflating a media_item_layout row for each
 * item. Each ViewHolder reports checkbox changes by position and row taps by item to the two
 * listeners given here. On every bind the holder gets the adapter's own list reference plus the
 * position, and reads its item from that list.
 */
package com.galbevia.MyCleaner.ui.media.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem

class MediaAdapter(private val onSingleItemCheckListener: OnSingleItemCheckListener,private val onSingleItemClickListener: OnSingleItemClickListener) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Assigning a new list redraws every row through notifyDataSetChanged. Editing the current
     * list in place does not redraw anything until rows are rebound.
     */
    var mediaItems: ArrayList<MediaItem> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.media_item_layout, parent, false),
        onSingleItemCheckListener,onSingleItemClickListener)
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mediaItems = mediaItems
        holder.bind(position)
    }
    
    override fun getItemCount(): Int = mediaItems.size
}
