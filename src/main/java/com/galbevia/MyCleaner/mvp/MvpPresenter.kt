/*
 * Presenter lifecycle: attach a view, detach it, and react once it is ready.
 */
package com.galbevia.MyCleaner.mvp

interface MvpPresenter<V : MvpView> {
    fun onAttachView(mvpView: V)
    fun onDetachView()
    fun viewIsReady()
}
