/*
 * Shows one row per app with its icon, name, usage percentage, usage time and a progress bar, and
 * turns the icon gray when the app is marked stopped. The view holder reads each app straight from
 * the shared apps list by position. The adapter formats the duration through getDurationBreakdown,
 * using localized unit words from the App resources. Tapping a row's disable button hands that
 * row's AppModel to onAppClick, which leaves any action to the caller.
 */
package com.galbevia.MyCleaner.ui.battery.view.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.domain.model.AppModel

import java.util.concurrent.TimeUnit

class AppUsageAdapter(
    private val apps: ArrayList<AppModel>,
    private val onAppClick: (AppModel) -> Unit
) : RecyclerView.Adapter<AppUsageAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.app_item_battery, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
        // Each bind sets a new listener that replaces the old one, so a recycled holder does not
        // keep reporting the app it showed before.
        holder.disableBtn.setOnClickListener {
            onAppClick(apps[position])
        }
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val appIcon = itemView.findViewById<ImageView>(R.id.appIcon)
        private val appName = itemView.findViewById<TextView>(R.id.appTitle)
        private val percentTv = itemView.findViewById<TextView>(R.id.percentAppUsage)
        private val timeUsageTv = itemView.findViewById<TextView>(R.id.timeUsage)
        private val progressUsage = itemView.findViewById<ProgressBar>(R.id.progressUsage)
        val disableBtn = itemView.findViewById<ImageButton>(R.id.disableButton)

        fun bind(position: Int) {

            Glide.with(itemView)
                .load(apps[position].appIcon)
                .into(appIcon)
            appName.text = apps[position].appName
            val percentValue = "${apps[position].usagePercentage} %"
            percentTv.text = percentValue
            val timeValue = getDurationBreakdown(apps[position].usageDuration)
            timeUsageTv.text = timeValue
            progressUsage.progress = apps[position].usagePercentage
            if (apps[position].isStopped) {
                val matrix = ColorMatrix()
                // A saturation of 0 removes all color, which gives stopped apps a grayscale icon.
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                appIcon.colorFilter = filter
            } else {
                // recycled holders may still carry the grayscale filter
                appIcon.clearColorFilter()
            }
        }
    }

    /**
     * Splits a non-negative duration into whole hours, minutes and seconds and drops any leftover
     * milliseconds. For example, 3,725,000 ms gives 1 hour, the 125,000 ms left give 2 minutes,
     * and the 5,000 ms left give 5 seconds. Zero yields all zeros, a negative value throws, and
     * the result ends with a trailing space.
     */
    private fun getDurationBreakdown(millis: Long): String {
        if (millis < 0) {
            throw IllegalArgumentException("Duration must be greater than zero!")
        }
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val remainingMillisH = millis - TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillisH)
        val remainingMillisM = remainingMillisH - TimeUnit.MINUTES.toMillis(minutes)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillisM)

        // The unit words come from string resources through the application instance, so each
        // number is followed by its localized label.
        return "$hours ${App.app.getText(R.string.hour)} $minutes ${App.app.getText(R.string.minute)} $seconds ${
            App.app.getText(
                R.string.second
            )
        } "
    }
}
