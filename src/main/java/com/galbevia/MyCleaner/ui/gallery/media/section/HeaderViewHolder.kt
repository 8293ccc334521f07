/*
 * Binds a duplicate group's header: it shows a count of the extra copies, and its checkbox reports
 * changes with the section and header and is restored from the header's checked flag.
 */
package com.galbevia.MyCleaner.ui.gallery.media.section

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem

class HeaderViewHolder(
    itemView: View,
    private val section: DuplicatesSection,
    private val header: HeaderItem,
    private val onSectionCheckListener: DuplicatesSection.OnSectionCheckListener
) : RecyclerView.ViewHolder(itemView) {

    private val headerTv: TextView = itemView.findViewById(R.id.duplicateCountTitleTv)
    private val checkBox: CheckBox = itemView.findViewById(R.id.duplicatesCheck)

    fun bind(mediaItems: ArrayList<MediaItem>) {
        // One item counts as the original, so 4 items show 3.
        headerTv.text = "${mediaItems.size-1} ${itemView.resources.getString(R.string.countDuplicates)}"

        checkBox.setOnCheckedChangeListener { _, isChecked ->
            onSectionCheckListener.onHeaderCheck(section, header, isChecked)
        }
        // This runs after the listener is set, so a stored flag that differs from the box is
        // reported to the listener on bind.
        checkBox.isChecked = header.isChecked
    }
}
