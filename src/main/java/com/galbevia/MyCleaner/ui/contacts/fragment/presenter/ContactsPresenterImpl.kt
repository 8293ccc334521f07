/*
 * Decides which contacts list the screen shows. When the view is ready, it reads the stored
 * contacts type and runs the matching use case. It passes the result to the view together with a
 * picture resource id and two string resource ids. Duplicate kinds go to showDuplicates as a keyed
 * map, and the "no" kinds go to showNoList as a flat list.
 */
package com.galbevia.MyCleaner.ui.contacts.fragment.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.domain.usecases.contacts.GetDupMailUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetDupNameUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetDupNumberUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetNoMailUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetNoNameUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetNoNumberUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.contacts.fragment.ContactsView

import java.util.HashMap

class ContactsPresenterImpl(
    private val getNoMailUseCase: GetNoMailUseCase,
    private val getNoNameUseCase: GetNoNameUseCase,
    private val getNoNumberUseCase: GetNoNumberUseCase,
    private val getDupNameUseCase: GetDupNameUseCase,
    private val getDupNumberUseCase: GetDupNumberUseCase,
    private val getDupMailUseCase: GetDupMailUseCase
) : BasePresenter<ContactsView>(), ContactsPresenter {

    override fun viewIsReady() {
        // The type is looked up on every call rather than kept in a field, so the stored choice at
        // that moment decides the list.
        val prefs = PreferencesHelper.newInstance(App.app.applicationContext)
        // A value that matches no branch, null included, makes no call, and the view receives
        // nothing. Because of the safe call, a detached view also skips the use case, since Kotlin
        // evaluates no arguments when getView() is null.
        when (prefs.contactsType) {
            "dupNum" -> getView()?.showDuplicates(
                getDupNumberUseCase(),
                R.drawable.empty_contacts_number,
                R.string.dupNum,
                R.string.duplicates_phone,
            )
            "noMail" -> getView()?.showNoList(
                getNoMailUseCase(),
                R.drawable.empty_contacts_mail,
                R.string.noMail,
                R.string.duplicates_mail,
            )
            "noName" -> getView()?.showNoList(
                getNoNameUseCase(),
                R.drawable.empty_contacts_name,
                R.string.noName,
                R.string.duplicates_name,
            )
            "noNum" -> getView()?.showNoList(
                getNoNumberUseCase(),
                R.drawable.empty_contacts_number,
                R.string.noNum,
                R.string.duplicates_phone,
            )
            "dupMail" -> getView()?.showDuplicates(
                getDupMailUseCase(),
                R.drawable.empty_contacts_mail,
                R.string.dupMail,
                R.string.duplicates_mail,
            )
            "dupName" -> getView()?.showDuplicates(
                getDupNameUseCase(),
                R.drawable.empty_contacts_name,
                R.string.dupName,
                R.string.duplicates_name,
            )
        }
    }
}
