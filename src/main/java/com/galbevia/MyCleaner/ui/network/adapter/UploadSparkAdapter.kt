/*
 * Feeds a fixed list of floats to a Spark chart, each value serving as both item and y at its
 * index.
 */
package com.galbevia.MyCleaner.ui.network.adapter

import com.robinhood.spark.SparkAdapter

class UploadSparkAdapter(private val data: List<Float>) : SparkAdapter() {

    override fun getCount(): Int = data.size

    override fun getItem(index: Int): Float = data[index]

    override fun getY(index: Int): Float = data[index]
}
