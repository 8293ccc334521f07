/*
 * Keeps the attached view between onAttachView and onDetachView, otherwise null.
 */
package com.galbevia.MyCleaner.mvp

abstract class BasePresenter<V : MvpView> : MvpPresenter<V> {

    /**
     * The renamed JVM getter keeps this property from clashing with getView().
     */
    @get:JvmName("currentView")
    protected var view: V? = null

    fun getView(): V? {
        return view
    }

    override fun onAttachView(mvpView: V) {
        this.view = mvpView
    }

    override fun onDetachView() {
        this.view = null
    }
}
