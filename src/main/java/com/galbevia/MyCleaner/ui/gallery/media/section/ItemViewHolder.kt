/*
 * Binds one item of a duplicate group: it scales the row by the item's place in the group, loads
 * the image from the item's path, shows the size in megabytes and mirrors the checked flag.
 * Checkbox changes are reported with the section, the header and the position within the section,
 * and row taps report the bound item.
 */
package com.galbevia.MyCleaner.ui.gallery.media.section

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem

import java.io.File

class ItemViewHolder(
    itemView: View,
    private val header: HeaderItem,
    private val section: DuplicatesSection,
    private val onSectionClickListener: DuplicatesSection.OnSectionClickListener,
    private val onSectionCheckListener: DuplicatesSection.OnSectionCheckListener
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private lateinit var mediaItem: MediaItem
    private val mediaIv: ImageView
    private val sizeTv: TextView
    private val itemCheckBox: CheckBox

    var mediaItems: ArrayList<MediaItem> = arrayListOf()

    init {
        mediaIv = itemView.findViewById(R.id.mediaIv)
        sizeTv = itemView.findViewById(R.id.sizeTv)
        itemCheckBox = itemView.findViewById(R.id.itemCheckBox)
    }

    fun bind(position: Int) {
        mediaItem = mediaItems[position]
        // The first item of a group is drawn enlarged, the others shrunk
        var i = 0
        // Each item is compared with the bound one by equality, and the last matching index wins:
        // binding position 2 of three distinct items matches only at i = 2 and gives 0.9. The item
        // always matches itself, so every bind sets a scale, which replaces any scale left on a
        // recycled view.
        for(item in mediaItems) {
            if (i == 0 && item == mediaItems[position]) {
                itemView.scaleX = 1.2F
                itemView.scaleY = 1.2F
            } else if (i > 0 && item == mediaItems[position]) {
                itemView.scaleX = 0.9F
                itemView.scaleY = 0.9F
            }
            i += 1
        }

        itemCheckBox.setOnCheckedChangeListener { _, isChecked ->
            onSectionCheckListener.onItemCheck(section, header, position, isChecked)
        }
        // This is set after the listener, so a state that differs from the recycled box is
        // reported to the listener.
        itemCheckBox.isChecked = mediaItems[position].isChecked

        Glide.with(itemView)
            .load(mediaItems[position].path)
            .thumbnail(0.1f)
            .apply(RequestOptions())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(mediaIv)

        val file = File(mediaItems[position].path)
        val size = file.length().toFloat()

        sizeTv.text = "${String.format("%.1f", size/1048576F)} ${itemView.resources.getString(R.string.mbTitle)}"

        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onSectionClickListener.onItemClick(mediaItem)
    }
}
