/*
 * Binds each AppModel to a list row showing its icon, name, app size and cache size, plus a
 * checkbox whose changes go to onAppCheckListener with that row's position. The adapter only reads
 * apps: the listener's owner records selection, and bind copies the stored isChecked back into the
 * box on every bind. humanReadableByteCountBin turns the byte counts into binary-unit labels with
 * one decimal.
 */
package com.galbevia.MyCleaner.ui.apps.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.AppModel

import java.text.StringCharacterIterator
import java.util.ArrayList

class AppsAdapter(private val apps: ArrayList<AppModel>, private val onAppCheckListener: OnAppCheckListener) :
    RecyclerView.Adapter<AppsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.app_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val appIcon: ImageView = itemView.findViewById(R.id.appIc)
        private val appName: TextView = itemView.findViewById(R.id.appNameTv)
        private val appSize: TextView = itemView.findViewById(R.id.appSizeTv)
        private val appCache: TextView = itemView.findViewById(R.id.appCacheTv)
        private val appCheck: CheckBox = itemView.findViewById(R.id.appCheckBox)

        fun bind(position: Int) {
            Glide.with(itemView)
                .load(apps[position].appIcon)
                .into(appIcon)
            appName.text = apps[position].appName

            val res = App.app.resources
            appSize.setText(res.getString(R.string.appSize) + ": " + humanReadableByteCountBin(apps[position].appSize))
            appCache.setText(res.getString(R.string.appCache) + ": " + humanReadableByteCountBin(apps[position].cacheSize))

            // The listener is replaced before isChecked is set, so a recycled row's old listener,
            // bound to its previous position, never receives this row's state; the new one may
            // fire and write back the value just read.
            appCheck.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->

                onAppCheckListener.onAppCheck(position, isChecked)
            })

            appCheck.isChecked = apps[position].isChecked
        }
    }

    /**
     * Values under 1024 are printed as plain bytes, so 500 gives "500 B"; larger ones are shifted
     * down in steps of 1024 while the unit letter advances from K, then divided by 1024.0 for the
     * decimal.
     */
    fun humanReadableByteCountBin(bytes: Long): String {
        // Math.abs(Long.MIN_VALUE) overflows back to a negative number, so that one value is
        // replaced by Long.MAX_VALUE.
        val absB = if (bytes == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(bytes)
        if (absB < 1024) {
            return "$bytes B"
        }
        var value = absB
        val ci = StringCharacterIterator("KMGTPE")
        var i = 40
        // Each pass drops one factor of 1024 and moves the iterator to the next unit letter, at
        // most four times.
        while (i >= 0 && absB > 0xfffccccccccccccL shr i) {
            value = value shr 10
            ci.next()
            i -= 10
        }
        // Reapplies the original sign, which the shifting worked without.
        value *= java.lang.Long.signum(bytes).toLong()
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.1f %cB", value / 1024.0, ci.current())
    }

    interface OnAppCheckListener {
        fun onAppCheck(position: Int, isChecked: Boolean)
    }
}
