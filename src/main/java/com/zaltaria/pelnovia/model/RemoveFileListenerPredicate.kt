/*
 * Removal predicate that matches a weak reference whose referent equals the given listener. A
 * cleared reference matches only a null listener.
 */
package com.zaltaria.pelnovia.model

import java.lang.ref.WeakReference

internal class RemoveFileListenerPredicate(private val listener: MDFileListener?) :
    (WeakReference<MDFileListener>) -> Boolean {
    override fun invoke(it: WeakReference<MDFileListener>): Boolean {
        return it.get() == listener

    }
}
