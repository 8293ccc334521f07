/*
 * Binds one flat-list row: it loads the image at the item's path, shows the file size in megabytes
 * and mirrors the item's checked flag in a checkbox. Checkbox changes go to the check listener by
 * position, and taps on the row go to the click listener with the bound item.
 */
package com.galbevia.MyCleaner.ui.gallery.media.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.MediaItem

import java.io.File

class ViewHolder(
    itemView: View,
    private val onSingleItemCheckListener: OnSingleItemCheckListener,
    private val onSingleItemClickListener: OnSingleItemClickListener
) : RecyclerView.ViewHolder(itemView), View.OnClickListener{

    private lateinit var mediaItem: MediaItem

    var mediaItems: ArrayList<MediaItem> = arrayListOf()

    private val mediaIv: ImageView = itemView.findViewById(R.id.mediaIv)
    private val sizeTv: TextView = itemView.findViewById(R.id.sizeTv)
    private val itemCheckBox: CheckBox = itemView.findViewById(R.id.itemCheckBox)

    fun bind(position: Int) {
        // Kept because onClick has no position of its own.
        mediaItem = mediaItems[position]

        Glide.with(itemView)
            .load(mediaItems[position].path)
            .thumbnail(0.1f)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions())
            .into(mediaIv)

        val file = File(mediaItems[position].path)
        val size = file.length().toFloat()

        // Dividing bytes by 1048576 gives megabytes with one decimal, so 3145728 bytes shows 3.0,
        // and a missing file has length 0 and shows 0.0.
        sizeTv.text = "${String.format("%.1f", size/1048576F)} ${itemView.resources.getString(R.string.mbTitle)}"

        itemCheckBox.setOnCheckedChangeListener { _, isChecked ->
            onSingleItemCheckListener.onSingleItemCheck(position, isChecked)
        }

        // The listener is already attached, so this assignment reports the stored state to it
        // whenever that state differs from the recycled box.
        itemCheckBox.isChecked = mediaItems[position].isChecked

        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onSingleItemClickListener.onSingleItemClick(mediaItem)
    }
}
