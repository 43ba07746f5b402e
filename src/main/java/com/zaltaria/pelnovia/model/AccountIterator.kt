/*
 * Walks the accounts of a book in AccountUtil.ACCOUNT_TYPE_NAME_COMPARATOR order, optionally
 * keeping only the descendants of an ancestor account. The constructor sorts all items of type
 * "acct" once. findNextItem then looks ahead and stores the next match in nextAccount, so hasNext
 * only checks that field, and next returns it before advancing. If neither a book nor an ancestor
 * with a book is given, the iterator is empty from the start.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncableItem
import java.util.Collections
import java.util.Comparator

/** Class for enumerating over all Accounts in an AccountBook starting with
 * a specified top-level account, or all accounts in an AccountBook.  Iterates
 * over items in sorted order.
 */
class AccountIterator(book: AccountBook?, ancestorAccount: Account?) :
    Iterator<Account> {
    private var book: AccountBook? = null
    private var allAccounts: Iterator<SyncableItem?>?
    private var nextAccount: Account? = null
    private var ancestorAccount: Account? = null

    constructor(book: AccountBook?) : this(book, null)
    constructor(topLevelAcct: Account?) : this(
        topLevelAcct?.book,
        topLevelAcct
    )

    init {
        var ba = book
        // A null book falls back to the ancestor's own book, so the single-account constructor and
        // an explicit book reach the same items.
        if (ba == null && ancestorAccount != null) {
            ba = ancestorAccount.book
        }
        if (ba == null) {
            allAccounts = null
            nextAccount = null
            this.ancestorAccount = ancestorAccount
        } else {
            val allItems = ba.getItemsWithType("acct")
            Collections.sort<SyncableItem>(allItems, accountItemSorter)
            allAccounts = allItems.iterator()
            // Passing the root account as the ancestor leaves ancestorAccount null, so every
            // account matches without calling isDescendantOf.
            if (ancestorAccount !== ba.rootAccount) {
                this.ancestorAccount = ancestorAccount
            }
            findNextItem()
        }
    }

    private fun findNextItem() {
        val allAccounts = this.allAccounts
        if (allAccounts == null) {
            nextAccount = null
            return
        }
        while (allAccounts.hasNext()) {
            // The cast assumes items of type "acct" are Account instances, and the sorting
            // comparator makes the same assumption.
            val acct = allAccounts.next() as Account
            val ancestor = ancestorAccount
            if (ancestor == null ||
                acct.isDescendantOf(ancestor)
            ) {
                nextAccount = acct
                return
            }
        }
        nextAccount = null
    }

    override fun hasNext(): Boolean {
        return nextAccount != null
    }

    @Synchronized
    override fun next(): Account {
        // Calling next after hasNext has returned false throws a NullPointerException from the !!
        // assertion.
        val returnVal = nextAccount!!
        // The next match is found after the current one is captured, so the lookahead is ready for
        // the following hasNext call.
        findNextItem()
        return returnVal
    }


    companion object {
        private val accountItemSorter =
            Comparator { o1: SyncableItem?, o2: SyncableItem? ->
                AccountUtil.ACCOUNT_TYPE_NAME_COMPARATOR.compare(
                    o1 as Account,
                    o2 as Account
                )
            }
    }
}
