/*
 * Callbacks for changes to the account tree. Add and delete events also carry the parent account,
 * and every argument is nullable.
 */
package com.zaltaria.pelnovia.model

/**
 * Account Listener interface
 */

interface AccountListener {
    fun accountAdded(parentAccount: Account?, newAccount: Account?)
    fun accountDeleted(parentAccount: Account?, deletedAccount: Account?)
    fun accountBalanceChanged(account: Account?)
    fun accountModified(account: Account?)
}
