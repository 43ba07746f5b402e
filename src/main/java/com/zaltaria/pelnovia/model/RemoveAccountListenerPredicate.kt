package com.zaltaria.pelnovia.model

import java.lang.ref.WeakReference

/**
 * Matches references whose referent is equal to the provided listener.
 */
internal class RemoveAccountListenerPredicate(private val listener: AccountListener?) :
    (WeakReference<AccountListener>) -> Boolean {
    /**
     * A cleared reference yields null, so it matches only when the listener given is null.
     */
    override fun invoke(ref: WeakReference<AccountListener>): Boolean {
        return ref.get() == listener

    }
}
