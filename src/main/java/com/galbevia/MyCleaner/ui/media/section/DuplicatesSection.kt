/*
 * Sectioned-list section for one group of duplicate media: a header row plus one row per entry in
 * mediaItems. It creates header and item holders that share the group's header model and forward
 * checks and clicks to the listeners given at construction. Holders receive the live list at bind
 * time rather than a copy of their own.
 */
package com.galbevia.MyCleaner.ui.media.section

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
) :
    StatelessSection(
        SectionParameters.builder()
            .itemResourceId(R.layout.media_item_layout)
            .headerResourceId(R.layout.duplicates_title_layout)
            .build()
    ) {

    /**
     * The owner can replace this list. Its size is the section's row count, and both holders read
     * it on every bind.
     */
    var mediaItems = ArrayList<MediaItem>()

    override fun getContentItemsTotal(): Int {
        return mediaItems.size
    }

    override fun getHeaderViewHolder(view: View?): HeaderViewHolder {
        // Throws if the adapter passes a null view.
        return HeaderViewHolder(view!!, this, header, onSectionCheckListener)
    }

    override fun getItemViewHolder(view: View?): ItemViewHolder {
        return ItemViewHolder(view!!, header, this, onSectionClickListener, onSectionCheckListener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as ItemViewHolder).mediaItems = mediaItems
        // The list is handed over before bind because bind indexes into it by position.
        holder.bind(position)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as HeaderViewHolder).bind(mediaItems)
    }

    interface OnSectionCheckListener {
        fun onItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
        fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
    }

    interface OnSectionClickListener {
        fun onItemClick(item: MediaItem)
    }
}
