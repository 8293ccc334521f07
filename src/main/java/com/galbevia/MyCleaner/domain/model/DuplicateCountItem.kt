/*
 * Pairs a duplicate count with a selection flag that defaults to unchecked.
 */
package com.galbevia.MyCleaner.domain.model

data class DuplicateCountItem(val duplicateCount: Int, val isChecked: Boolean = false)
