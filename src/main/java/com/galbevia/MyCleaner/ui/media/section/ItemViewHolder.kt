/*
 * Row for one media item in a duplicate group: it enlarges the group's first item and shrinks the
 * rest, shows a thumbnail and the size in megabytes, and forwards checkbox changes and taps to the
 * section's listeners.
 */
package com.galbevia.MyCleaner.ui.media.section

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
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
) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Set in bind; onClick reports whichever item was bound last.
     */
    private lateinit var mediaItem: MediaItem
    private val mediaIv: ImageView = itemView.findViewById(R.id.mediaIv)
    private val sizeTv: TextView = itemView.findViewById(R.id.sizeTv)
    private val itemCheckBox: CheckBox = itemView.findViewById(R.id.itemCheckBox)
    var mediaItems = ArrayList<MediaItem>()

    fun bind(position: Int) {
        mediaItem = mediaItems[position]

        // The scale follows the last index whose item equals the bound one: index 0 gives 1.2 and
        // any later index gives 0.9, so with distinct items position 0 is enlarged and the others
        // are shrunk.
        var firstItem = 0
        for (item in mediaItems) {
            if (firstItem == 0 && item == mediaItems[position]) {
                itemView.scaleX = 1.2f
                itemView.scaleY = 1.2f
            } else if (firstItem > 0 && item == mediaItems[position]) {
                itemView.scaleX = 0.9f
                itemView.scaleY = 0.9f
            }
            firstItem++
        }

        itemCheckBox.setOnCheckedChangeListener { _, isChecked ->
            onSectionCheckListener.onItemCheck(section, header, position, isChecked)
        }
        itemCheckBox.isChecked = mediaItems[position].isChecked
        // thumbnail(0.1f) first shows a tenth-size load of the same path while the full image
        // loads.
        Glide.with(itemView)
            .load(mediaItems[position].path)
            .thumbnail(0.1f)
            .apply(RequestOptions())
            .into(mediaIv)

        val f = File(mediaItems[position].path)
        // Bytes divided by 1048576 give mebibytes, e.g. 3145728 bytes shows 3.0; a missing file
        // has length 0.
        val sizeMb = (f.length().toFloat() / 1048576)
        sizeTv.text = "%.1f".format(sizeMb) + " " + itemView.resources.getString(R.string.mbTitle)
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onSectionClickListener.onItemClick(mediaItem)
    }
}
