/*
 * Builds one group of a sectioned media list: a header row showing the group's key with a
 * checkbox, then one row per media file with a thumbnail, its size in megabytes and a checkbox.
 * The sectioned adapter asks for holders through the get*ViewHolder methods and then binds them
 * through the onBind* methods. Both holder types read the section's own header and mediaItems.
 * Every check change goes out through OnPlacesCheckListener together with this section, so the
 * receiver can find and refresh the right rows. Row taps go out through OnSectionClickListener.
 */
package com.galbevia.MyCleaner.ui.gallery.media.section

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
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

class LocationSection(private val header: HeaderItem, private val mediaItems: ArrayList<MediaItem>,
                      val onPlacesCheckListener: OnPlacesCheckListener,
                      private val onSectionClickListener: OnSectionClickListener
                      ) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.media_item_layout)
        .headerResourceId(R.layout.duplicates_title_layout)
        .build()) {

    /*Duplicates Item View Holder*/

    inner class DuplicatesViewHolder(itemView: View, val header: HeaderItem, val section: LocationSection,
                                     val onPlacesCheckListener: OnPlacesCheckListener,
                                     private val onSectionClickListener: OnSectionClickListener): RecyclerView.ViewHolder(itemView), View.OnClickListener{

        /**
         * Set on each bind and read by onClick; the click listener is attached only in bind, so
         * onClick never runs before this is set.
         */
        private lateinit var mediaItem: MediaItem
        private val mediaIv: ImageView = itemView.findViewById(R.id.mediaIv)
        private val sizeTv: TextView = itemView.findViewById(R.id.sizeTv)
        private val itemCheckBox: CheckBox = itemView.findViewById(R.id.itemCheckBox)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int){
            // Position is the index inside this section's mediaItems, not the adapter-wide
            // position.
            mediaItem = mediaItems[position]


            Glide.with(itemView)
                .load(mediaItems[position].path)
                .into(mediaIv)

            // File.length() gives bytes, and 0 for a missing file. Dividing by 1048576 (1024 ×
            // 1024) gives megabytes, so 2621440 bytes shows as "2.5" plus the megabyte label.
            val size = File(mediaItems[position].path).length()
            sizeTv.text = "${"%.1f".format(size.toFloat() / 1048576)} ${itemView.resources.getString(R.string.mbTitle)}"
            itemCheckBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // The position captured here is the one bound at this time, so the listener
                    // reports the row this holder was last bound to.
                    onPlacesCheckListener.onItemCheck(section, header, position, isChecked)
                }
            })
            // The box shows the item's stored selection, so a recycled holder does not keep the
            // previous row's check state.
            itemCheckBox.isChecked = mediaItems[position].isChecked

            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            onSectionClickListener.onItemClick(mediaItem)
        }

    }

    /*Duplicates Header Item View Holder and Bind data*/
    @Suppress("UNCHECKED_CAST")
    inner class TitleViewHolder(itemView: View, val section: LocationSection, val header: HeaderItem): RecyclerView.ViewHolder(itemView){

        private val countDuplicatesTv:TextView = itemView.findViewById(R.id.duplicateCountTitleTv)
        private val checkBox: CheckBox = itemView.findViewById(R.id.duplicatesCheck)

        @SuppressLint("SetTextI18n")
        fun bind(mediaItems: ArrayList<MediaItem>){

            countDuplicatesTv.isSelected = true
            countDuplicatesTv.text = header.key

            // Header checks report only the section and header, not single positions; the receiver
            // decides how the group's items follow.
            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    onPlacesCheckListener.onHeaderCheck(section, header, isChecked)
                }
            })
            checkBox.isChecked = header.isChecked

        }
    }

    /**
     * Number of rows under the header; the adapter uses it to lay out this section.
     */
    override fun getContentItemsTotal(): Int = mediaItems.size

    override fun getItemViewHolder(view: View): DuplicatesViewHolder =
        DuplicatesViewHolder(view, header, this, onPlacesCheckListener, onSectionClickListener)

    @SuppressLint("SetTextI18n")
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because the adapter binds item rows only with holders made by
        // getItemViewHolder.
        val itemHolder = holder as DuplicatesViewHolder

        itemHolder.bind(position)

    }

    @SuppressLint("SetTextI18n")
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // The header holder comes from getHeaderViewHolder, so this cast matches it.
        val headerHolder = holder as LocationSection.TitleViewHolder
        headerHolder.bind(mediaItems)
    }

    override fun getHeaderViewHolder(view: View): TitleViewHolder =
        TitleViewHolder(view, this, header)

    /**
     * Implemented by the screen that owns the selection state; it receives the section so it can
     * update that section's rows.
     */
    interface OnPlacesCheckListener{
        fun onItemCheck(section: Section, header: HeaderItem, position: Int, isChecked: Boolean)
        fun onHeaderCheck(section: Section, header: HeaderItem, isChecked: Boolean)
    }

    interface OnSectionClickListener{
        fun onItemClick(item: MediaItem)
    }


}
