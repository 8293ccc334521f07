/*
 * Header row for a duplicate group, showing how many copies exist besides one, with a checkbox
 * that checks the whole group.
 */
package com.galbevia.MyCleaner.ui.media.section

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
) :
    RecyclerView.ViewHolder(
        itemView
    ) {

    private val duplicatesAmountTv = itemView.findViewById<TextView>(R.id.duplicateCountTitleTv)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.duplicatesCheck)

    fun bind(mediaItems: ArrayList<MediaItem>) {

        // Counts all items but one, e.g. 3 items show 2; an empty list shows -1.
        val itemCount = (mediaItems.size - 1).toString()
        duplicatesAmountTv.text = itemCount + " " + itemView.resources.getString(R.string.countDuplicates)

        // The listener is reset on every bind so that a recycled holder reports against this
        // section and header.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            onSectionCheckListener.onHeaderCheck(section, header, isChecked)
        }
        checkBox.isChecked = header.isChecked
    }
}
