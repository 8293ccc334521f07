/*
 * Displays one MediaItem row: a Glide thumbnail of the file at its path, its size in megabytes and
 * a checkbox. Check changes go to the check listener with the bound position, and taps go to the
 * click listener with the last bound item.
 */
package com.galbevia.MyCleaner.ui.media.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem
import java.io.File

class ViewHolder(itemView: View,private val onSingleItemCheckListener: OnSingleItemCheckListener,private val onSingleItemClickListener: OnSingleItemClickListener) :
    RecyclerView.ViewHolder(itemView),View.OnClickListener {
    private val mediaIv: ImageView = itemView.findViewById(R.id.mediaIv)
    private val sizeTv: TextView = itemView.findViewById(R.id.sizeTv)
    private val itemCheckBox: CheckBox = itemView.findViewById(R.id.itemCheckBox)
    /**
     * Set by bind and read by onClick; the click listener is attached only in bind, so it is set
     * before any tap.
     */
    private lateinit var mediaItem : MediaItem
    
    var mediaItems: ArrayList<MediaItem> = arrayListOf()
    fun bind(position: Int) {
        mediaItem = mediaItems[position]
       Glide.with(itemView)
            .load(mediaItems[position].path)
            .thumbnail(0.1f)
            .apply(RequestOptions())
            .into(mediaIv)
        
        // File.length returns 0 for a missing file, so such a row shows 0.0. Bytes are divided by
        // 1048576 and shown with one decimal in the default locale, e.g. 5242880 bytes gives 5.0.
        val file = File(mediaItems[position].path)
        
        // file size in megabytes
        val size = String.format("%.1f",file.length().toFloat()/1048576)
        sizeTv.text = "${size} ${itemView.resources.getString(R.string.mbTitle)}"
        // The listener is replaced before isChecked is set. So when a reused row's box flips
        // below, the callback gets this row's position and the item's stored state, not the
        // previous row's.
        itemCheckBox.setOnCheckedChangeListener { _, isChecked ->
            onSingleItemCheckListener.onSingleItemCheck(position,isChecked)
        }
        itemCheckBox.isChecked = mediaItems[position].isChecked
        
        itemView.setOnClickListener(this)
        
        
    }
    
    override fun onClick(v: View?) {
        onSingleItemClickListener.onSingleItemClick(mediaItem)
    }
}
