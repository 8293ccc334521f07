/*
 * Presenter contract for the contacts screen, bound to ContactsView, with nothing added to
 * MvpPresenter.
 */
package com.galbevia.MyCleaner.ui.contacts.fragment.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.contacts.fragment.ContactsView

interface ContactsPresenter : MvpPresenter<ContactsView>
