/*
 * Renders one location group in a sectioned RecyclerView. The header row shows the group key with
 * a group checkbox, and each photo gets a row with a thumbnail, its size in megabytes and a
 * checkbox. The section holds the header and its item list. Row holders read that list by
 * position, pass checkbox changes to OnDuplicateCheckListener and row clicks to
 * OnSectionClickListener, and leave all selection logic to whoever implements those listeners.
 */
package com.galbevia.MyCleaner.ui.media.photo.location.section

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import java.io.File

class LocationSection(
    private val header: HeaderItem,
    private val mediaItems: ArrayList<MediaItem>,
    val onDuplicateCheckListener: OnDuplicateCheckListener,
    private val onSectionClickListener: OnSectionClickListener
) :
    StatelessSection(
        SectionParameters.builder()
            .itemResourceId(R.layout.media_item_layout)
            .headerResourceId(R.layout.duplicates_title_layout)
            .build()
    )
{
    /**
     * The row count is read from mediaItems on each call, so a change to that list shows up once
     * the adapter asks again.
     */
    override fun getContentItemsTotal(): Int {
        return mediaItems.size
    }

    override fun getItemViewHolder(view: View?): DuplicatesViewHolder {
        return DuplicatesViewHolder(view!!, header, this, onDuplicateCheckListener, onSectionClickListener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DuplicatesViewHolder).bind(position)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as TitleViewHolder).bind(mediaItems)
    }

    override fun getHeaderViewHolder(view: View?): TitleViewHolder {
        return TitleViewHolder(view!!, this, header)
    }

    inner class DuplicatesViewHolder(
        itemView: View,
        val header: HeaderItem,
        val section: LocationSection,
        val onDuplicateCheckListener: OnDuplicateCheckListener,
        private val onSectionClickListener: OnSectionClickListener
    ): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val mediaIv = itemView.findViewById<ImageView>(R.id.mediaIv)
        private val sizeTv = itemView.findViewById<TextView>(R.id.sizeTv)
        private val itemCheckBox = itemView.findViewById<CheckBox>(R.id.itemCheckBox)
        private lateinit var mediaItem: MediaItem

        fun bind(position: Int) {
            // mediaItem is kept for onClick. It is set before the click listener is attached, so a
            // click never reads it uninitialised.
            mediaItem = mediaItems[position]
            Glide.with(itemView)
                .load(mediaItems[position].path)
                .into(mediaIv)
            val sizeImg = File(mediaItems[position].path).length()
            // The size is the byte count divided by 1048576 with one decimal; for example, 2621440
            // bytes shows 2.5 before the mbTitle string. The decimal mark follows the default
            // locale used by String.format.
            sizeTv.text = "${String.format("%.1f", sizeImg.toFloat() / 1048576)} ${itemView.resources.getString(R.string.mbTitle)}"
            // The listener is attached before the stored flag is applied. So when a recycled
            // checkbox's old state differs, setting it fires onItemCheck with this item's own
            // position and stored value.
            itemCheckBox.setOnCheckedChangeListener { _, isChecked ->
                onDuplicateCheckListener.onItemCheck(section, header, position, isChecked)
            }
            itemCheckBox.isChecked = mediaItems[position].isChecked
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            onSectionClickListener.onItemClick(mediaItem)
        }
    }

    inner class TitleViewHolder(
        itemView: View,
        val section: LocationSection,
        val header: HeaderItem
    ): RecyclerView.ViewHolder(itemView) {
        private val countDuplicatesTv: TextView = itemView.findViewById(R.id.duplicateCountTitleTv)
        private val checkBox: CheckBox = itemView.findViewById(R.id.duplicatesCheck)

        fun bind(mediaItems: ArrayList<MediaItem>) {
            countDuplicatesTv.isSelected = true
            countDuplicatesTv.text = header.key

            // As with item rows, the listener is set first. Restoring header.isChecked on a
            // recycled row whose state differs therefore calls onHeaderCheck with the stored
            // value.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                onDuplicateCheckListener.onHeaderCheck(section, header, isChecked)
            }

            checkBox.isChecked = header.isChecked

        }
    }

    /**
     * Its two callbacks take the same arguments as LocationPresenter's onHeaderCheck and
     * onDuplicatedItemCheck.
     */
    interface OnDuplicateCheckListener {
        fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
        fun onItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
    }

    /**
     * Receives the MediaItem last bound to the clicked row.
     */
    interface OnSectionClickListener {
        fun onItemClick(item: MediaItem)
    }

}
