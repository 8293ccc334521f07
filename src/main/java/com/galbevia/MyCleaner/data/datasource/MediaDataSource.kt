package com.galbevia.MyCleaner.data.datasource

/**
 * Log tag for this data source.
 */
private const val TAG = "MediaDataSource"
