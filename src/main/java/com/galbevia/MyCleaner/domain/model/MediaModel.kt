/*
 * Bundles image, video, screenshot, contact and app lists, plus duplicate and place images grouped
 * into lists under a HeaderItem key; every field starts empty.
 */
package com.galbevia.MyCleaner.domain.model

data class MediaModel(
	var images: ArrayList<MediaItem> = ArrayList(),
	var videos: ArrayList<MediaItem> = ArrayList(),
	var screenshots: ArrayList<MediaItem> = ArrayList(),
	var duplicates: HashMap<HeaderItem, ArrayList<MediaItem>> = HashMap(),
	var places: HashMap<HeaderItem, ArrayList<MediaItem>> = HashMap(),
	var contacts: ArrayList<Contact> = ArrayList(),
	var apps: ArrayList<AppModel> = ArrayList()
)
