package com.zaltaria.pelnovia.model

import java.lang.ref.WeakReference

/**
 * Matches references whose referent is equal to the provided listener.
 */
internal class RemoveListenerPredicate(private val listener: AccountBookListener?) :
    (WeakReference<AccountBookListener>) -> Boolean {
    /**
     * A cleared reference yields null, so it matches only when the listener given is null.
     */
    override fun invoke(ref: WeakReference<AccountBookListener>): Boolean {
        return ref.get() == listener

    }
}
