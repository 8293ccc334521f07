/*
 * Removes one image or video from the device's shared media. Each function finds the file's
 * MediaStore row by absolute path and deletes it through the content resolver by id. Both follow
 * the same steps: query the matching collection, take the first row's id, build a content URI,
 * then delete it, logging when no row matches.
 */
package com.galbevia.MyCleaner.utils

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import android.util.Log

import java.io.File

fun deleteImages(context: Context, file: File) {
    val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Images.Media._ID)
    val selection = MediaStore.Images.Media.DATA + "=?"
    val selectionArgs = arrayOf(file.absolutePath)
    // The path is bound as a selection argument, and the cursor is forced non-null with !!, so a
    // null query result throws NullPointerException.
    val cursor = context.contentResolver.query(collection, projection, selection, selectionArgs, null)!!
    // If several rows share the path, only the first is deleted.
    if (cursor.moveToFirst()) {
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val id = cursor.getLong(idColumn)
        val deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        try {
            context.contentResolver.delete(deleteUri, null, null)
        } catch (securityException: RecoverableSecurityException) {
            Log.e(TAG, "Exception: ${securityException.message}")
        }
    } else {
        Log.e(TAG, "File not found in media store DB")
    }
    cursor.close()
}

fun deleteVideo(context: Context, file: File) {
    val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Video.Media._ID)
    val selection = MediaStore.Video.Media.DATA + "=?"
    val selectionArgs = arrayOf(file.absolutePath)
    val cursor = context.contentResolver.query(collection, projection, selection, selectionArgs, null)!!
    if (cursor.moveToFirst()) {
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        val id = cursor.getLong(idColumn)
        val deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
        // Unlike deleteImages, nothing is caught here, so any exception thrown by delete reaches
        // the caller.
        context.contentResolver.delete(deleteUri, null, null)
    } else {
        Log.e(TAG, "File not found in media store DB")
    }
    cursor.close()
}
