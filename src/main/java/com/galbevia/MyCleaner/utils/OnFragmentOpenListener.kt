/*
 * Callback contract with a single no-argument hook, onFragmentOpen.
 */
package com.galbevia.MyCleaner.utils

interface OnFragmentOpenListener {
    fun onFragmentOpen()
}
