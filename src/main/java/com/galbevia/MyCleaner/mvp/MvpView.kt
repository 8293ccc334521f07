/*
 * Marker interface with no members; it bounds the view type presenters accept.
 */
package com.galbevia.MyCleaner.mvp

interface MvpView
