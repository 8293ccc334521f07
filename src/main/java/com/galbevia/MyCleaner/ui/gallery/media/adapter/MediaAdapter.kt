/*
 * Shows a flat list of media items, one media_item_layout row each, and passes each row's check
 * and click events to the two constructor listeners. Every bind hands the holder the adapter's
 * current list, so rows always read from the list last assigned.
 */
package com.galbevia.MyCleaner.ui.gallery.media.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem

class MediaAdapter(
    private val onSingleItemCheckListener: OnSingleItemCheckListener,
    private val onSingleItemClickListener: OnSingleItemClickListener
): RecyclerView.Adapter<ViewHolder>() {

    var mediaItems: ArrayList<MediaItem> = arrayListOf()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Assigning a new list redraws every row, but changes made inside the same list object
            // are not announced by this setter.
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.media_item_layout, parent, false)
        return ViewHolder(view, onSingleItemCheckListener, onSingleItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mediaItems = mediaItems
        holder.bind(position)
    }

    override fun getItemCount() = mediaItems.size
}
