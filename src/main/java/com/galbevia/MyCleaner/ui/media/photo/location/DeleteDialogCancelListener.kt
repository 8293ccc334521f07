/*
 * Cancels the dialog passed to the constructor whenever the view it listens to is clicked.
 */
package com.galbevia.MyCleaner.ui.media.photo.location

import android.app.AlertDialog
import android.view.View

internal class DeleteDialogCancelListener(private val deleteDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        deleteDialog.cancel()
    }
}
