/*
 * Callback for a row's checkbox toggling, given the adapter position and the new state.
 */
package com.galbevia.MyCleaner.ui.media.adapter

interface OnSingleItemCheckListener {
   fun onSingleItemCheck(position : Int,isChecked : Boolean)
}
