/*
 * Shows one group of duplicate media in a sectioned RecyclerView: a header that counts the group's
 * copies, then one row per item using the flat list's item layout. The section passes itself, its
 * HeaderItem and its listeners to each holder it creates. As a result, header checks, item checks
 * and item clicks reach the listeners together with the section and header they belong to.
 */
package com.galbevia.MyCleaner.ui.gallery.media.section

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DuplicatesSection(
    private val header: HeaderItem,
    private val onSectionCheckListener: OnSectionCheckListener,
    private val onSectionClickListener: OnSectionClickListener
) : StatelessSection(
    SectionParameters
        .builder()
        .itemResourceId(R.layout.media_item_layout)
        .headerResourceId(R.layout.duplicates_title_layout)
        .build()
) {

    var mediaItems: ArrayList<MediaItem> = arrayListOf()

    override fun getContentItemsTotal() = mediaItems.size

    override fun getHeaderViewHolder(view: View): HeaderViewHolder {
        return HeaderViewHolder(view, this, header, onSectionCheckListener)
    }

    override fun getItemViewHolder(view: View): ItemViewHolder {
        return ItemViewHolder(
            view,
            header,
            this,
            onSectionClickListener,
            onSectionCheckListener
        )
    }

    /**
     * The position counts from the start of this section, and the holder gets the section's list
     * first because bind indexes into it.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).mediaItems = mediaItems
        holder.bind(position)
    }

    /**
     * The header gets the whole list because its text depends on the item count.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as HeaderViewHolder).bind(mediaItems)
    }

    interface OnSectionCheckListener {
        fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
        fun onItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
    }

    interface OnSectionClickListener {
        fun onItemClick(item: MediaItem)
    }
}
