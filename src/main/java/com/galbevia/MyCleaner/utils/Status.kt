/*
 * Marks an operation's outcome as succeeded, failed or still loading.
 */
package com.galbevia.MyCleaner.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
