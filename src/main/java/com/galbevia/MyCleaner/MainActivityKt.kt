/*
 * Log tag that MainActivity uses for its lifecycle messages.
 */
package com.galbevia.MyCleaner

const val TAG = "MainActivity"
