/*
 * Base class for AccountBook observers. The balance and sync callbacks do nothing by default, so
 * subclasses override only the ones they need, but every subclass must handle data replacement and
 * data updates.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncStatus

/**
 * Listener for changes to an AccountBook
 */

abstract class AccountBookListener {

    open fun balancesHaveChanged(book: AccountBook) {
    }

    open fun syncingBegan(book: AccountBook) {
    }

    open fun syncingFinished(book: AccountBook, success: Boolean, errorMessageIfAny: String?) {
    }

    open fun syncingUpdated(book: AccountBook, status: SyncStatus) {
    }

    abstract fun accountBookDataReplaced(book: AccountBook)

    abstract fun accountBookDataUpdated(book: AccountBook)
}
