/*
 * Builds the contacts presenter by wiring one repository over the app's media data source into six
 * use cases. It passes those use cases to ContactsPresenterImpl. Callers get a ready presenter and
 * do not construct any of its parts themselves.
 */
package com.galbevia.MyCleaner.ui.contacts.fragment.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.ContactsRepositoryImpl
import com.galbevia.MyCleaner.domain.repository.ContactsRepository
import com.galbevia.MyCleaner.domain.usecases.contacts.GetDupMailUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetDupNameUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetDupNumberUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetNoMailUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetNoNameUseCase
import com.galbevia.MyCleaner.domain.usecases.contacts.GetNoNumberUseCase

class ContactsPresenterFactory {

    companion object {

        /**
         * Each call builds a new repository and new use cases, so two presenters from this factory
         * share no state through it.
         */
        fun createPresenter(): ContactsPresenter {
            val provider = App.app.mediaDataSource

            // One repository shared by all use cases
            val repository: ContactsRepository = ContactsRepositoryImpl(provider)

            val getNoMailUseCase = GetNoMailUseCase(
                repository
            )

            val getNoNameUseCase = GetNoNameUseCase(
                repository
            )

            val getNoNumberUseCase = GetNoNumberUseCase(
                repository
            )

            // The argument order must match the ContactsPresenterImpl constructor: the three "no"
            // cases, then name, number and mail duplicates. Every type differs, so a swap fails to
            // compile instead of showing the wrong list.
            return ContactsPresenterImpl(
                getNoMailUseCase,
                getNoNameUseCase,
                getNoNumberUseCase,
                GetDupNameUseCase(repository),
                GetDupNumberUseCase(repository),
                GetDupMailUseCase(repository)
            )
        }
    }
}
