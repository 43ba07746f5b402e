/*
 * Collects before and after snapshots of edited items so a batch of edits can be replayed into, or
 * reverted out of, an account book. Callers pair beginModification with finishModification, or
 * call finishDeletion. Each call keys a Change by its item's group object UUID, so repeated edits
 * to one item merge into one entry holding the earliest original and the latest result. redo logs
 * every changed snapshot to the book and undo logs every original, and both then restore the
 * book's recalc-balances flag.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.AppDebug

/**
 * An undo-able action that can be applied to a book
 */
class UndoableChange {
    /**
     * The supported types of changes:
     * CREATION: only a changedItem was provided
     * MODIFICATION: both the originalItem and changedItem were provided
     * DELETION: only an originalItem was provided
     * MIXED: Items of multiple combinations were applied
     */
    enum class ChangeType {
        CREATION,
        MODIFICATION,
        DELETION,
        MIXED
    }

    // One change per item ID; later changes to the same item update it.
    private val changeMap: MutableMap<String?, Change?> = HashMap<String?, Change?>()

    /**
     * @return number of changed items
     */
    val changeCount: Int
        get() = changeMap.size

    /**
     * Gives one type when all changes agree and MIXED otherwise: a CREATION plus a MODIFICATION
     * gives MIXED, three DELETIONs give DELETION, and an empty map gives null.
     */
    val changeType: ChangeType?
        get() {
            var changeTypeResult: ChangeType? = null
            for (c in changeMap.values) {
                if (changeTypeResult == null) {
                    changeTypeResult = c!!.changeType
                    continue
                }
                if (changeTypeResult != c!!.changeType) {
                    changeTypeResult = ChangeType.MIXED
                }
            }
            return changeTypeResult
        }

    fun canRedo(): Boolean = true

    /**
     * Fires the modification back into the book, with recalc balances turned off to improve performance.
     */
    fun redo() {
        if (changeMap.size <= 0) {
            return
        }

        // The book comes from whichever change the hash map yields first, so only that book's
        // recalc flag is saved and restored.
        val book = (changeMap.values.stream().findFirst().get() as Change?)!!.book!!
        val recalcB = book.getRecalcBalances()
        try {
            // Balances are not recalculated while each change is logged, and the finally block
            // restores the saved flag even if a log call throws.
            book.setRecalcBalances(false)
            for (c in changeMap.values) {
                c!!.logChange()
            }
        } finally {
            book.setRecalcBalances(recalcB)
            System.gc()
        }
    }

    /**
     * Reverts each change in the book.
     */
    fun undo() {
        if (changeMap.size <= 0) {
            return
        }

        val book = (changeMap.values.stream().findFirst().get() as Change?)!!.book!!
        val recalcB = book.getRecalcBalances()
        try {
            for (c in changeMap.values) {
                c!!.undoChange()
            }
        } finally {
            book.setRecalcBalances(recalcB)
            System.gc()
        }
    }

    /**
     * Stores the original item, for later comparison to its modified value
     * @param preModificationItem pre-modified item
     */
    fun beginModification(preModificationItem: PelnoviaSyncableItem) {
        this.internalBeginModification(preModificationItem)
    }

    // for internal use
    private fun internalBeginModification(preModificationItem: PelnoviaSyncableItem?): Change? {
        // Changes are tracked on the group object, so editing one part of a group snapshots the
        // whole group.
        val item = preModificationItem!!.groupObject
        val itemID = item!!.getUUID()
        var change = changeMap.get(itemID)
        // Only the first call for an ID takes the snapshot, so undo returns to the state before
        // the first edit. An item that has never been synced becomes a creation, whose undo
        // removes it.
        if (change == null) {
            change = Change(item)
            if (!item!!.hasBeenSynced()) {
                change.setCreation()
            }
            changeMap.put(itemID, change)
        }
        return change
    }

    /**
     * Stores a copy of the modifiedItem.
     * See UndoableChange.beginModification
     * @param modifiedItem post-modified item (or newly created item)
     * @return self, for chaining
     */
    fun finishModification(modifiedItem: PelnoviaSyncableItem): UndoableChange {
        val item = modifiedItem.groupObject
        val itemID = item!!.getUUID()
        var change = changeMap.get(itemID)
        // With no earlier begin, the snapshot is taken from getOriginalItem, and a synced item
        // arriving here is reported on stderr as unbalanced.
        if (change == null) {
            if (item!!.hasBeenSynced()) {
                System.err.println("Unbalanced call to UndoableChange.finishModification for item $item")
            }
            change = this.internalBeginModification(item.getOriginalItem())
        }
        // Replaces changedItem with a fresh copy of the group, so the last finish call wins.
        change!!.setModification(item)
        return this
    }

    /**
     * Stores a copy of the fact that the itemToDelete has been deleted.
     * See UndoableChange.beginModification
     * @param itemToDelete item being deleted
     * @return self UndoableChange
     */
    fun finishDeletion(itemToDelete: PelnoviaSyncableItem): UndoableChange {
        val groupObject = itemToDelete.groupObject
        if (groupObject !== itemToDelete) {
            // Deleting a split becomes an edit of its parent. With two splits, the split is
            // removed and the parent is recorded as modified; with one split or none, the whole
            // parent is recorded as deleted.
            if (itemToDelete is SplitTxn) {
                val ptxn = itemToDelete.parentTxn
                if (ptxn!!.splitCount <= 1) {
                    this.finishDeletion(ptxn)
                } else {
                    ptxn.removeSplit(itemToDelete)
                    this.finishModification(ptxn)
                }
            } else {
                // Other group parts are not deleted; the group is recorded as modified, with a
                // warning and a stack trace.
                System.err
                    .println(
                        "Warning: attempt to record deletion of one part of a group item (" + itemToDelete
                                + "). Should instead record modification of the group item ("
                                + groupObject
                                + ")."
                    )
                Thread.dumpStack()
                this.finishModification(groupObject)
            }
            return this
        }
        // An item that has never been synced is skipped, and nothing is recorded for it.
        if (!groupObject!!.hasBeenSynced()) {
            System.err.println("Warning: attempt to delete an item that hasn't been synced ($groupObject). Ignoring")
            return this
        }

        val change = this.internalBeginModification(groupObject)
        // If this entry was a creation earlier in the same change, setDeletion moves the snapshot
        // into originalItem, so the entry reports DELETION.
        change!!.setDeletion()

        return this
    }

    /**
     * Holds copies rather than live items: a null originalItem means creation, a null changedItem
     * means deletion, and both set means modification.
     */
    private class Change {
        private var originalItem: PelnoviaSyncableItem?


        private var changedItem: PelnoviaSyncableItem?

        constructor(item: PelnoviaSyncableItem?) {
            originalItem = item!!.duplicate()
            changedItem = item!!.duplicate()
        }

        fun setCreation() {
            if (changedItem == null) {
                changedItem = originalItem
            }
            originalItem = null
        }

        fun setDeletion() {
            if (originalItem == null) {
                originalItem = changedItem
            }
            changedItem = null
        }

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("----Change----\n")
            sb.append(" from: ").append((if (originalItem == null) "<none>" else originalItem!!.info.toMultilineHumanReadableString()))
            sb.append("\n")
            sb.append(" to: ").append(if (changedItem == null) "<deleted>" else changedItem!!.info.toMultilineHumanReadableString())
            sb.append("\n")
            sb.append("-----end change----")
            return sb.toString()
        }

        fun setModification(changedItem: PelnoviaSyncableItem?) {
            val groupObject = changedItem!!.groupObject
            this.changedItem = groupObject!!.duplicate()
        }

        fun logChange() {
            AppDebug.log(lazyMessage = { "logging change: " + this }, type = AppDebug.MsgType.UNDO)
            if (changedItem == null) {
                val book = originalItem!!.book
                book!!.logRemovedItem(originalItem!!)
            } else {
                val book = changedItem!!.book
                // The book receives a new duplicate, so the stored snapshot itself is never the
                // object passed to it.
                val cc = changedItem!!.duplicate()
                book!!.logModifiedItem(cc)
            }
        }

        /**
         * Inverse of logChange: a creation is removed, while a deletion or a modification is
         * restored by logging a copy of the original.
         */
        fun undoChange() {
            if (originalItem == null) {
                val book = changedItem!!.book
                book!!.logRemovedItem(changedItem!!)
            } else {
                val book = originalItem!!.book
                val oc = originalItem!!.duplicate()
                book!!.logModifiedItem(oc)
            }
        }

        /**
         * Prefers the original snapshot's book and falls back to the changed one for creations.
         */
        val book: AccountBook?
            get() = if (originalItem != null) originalItem!!.book else changedItem!!.book

        val changeType: ChangeType?
            get() {
                if (originalItem == null) {
                    return ChangeType.CREATION
                }
                return if (changedItem == null) ChangeType.DELETION else ChangeType.MODIFICATION
            }
    }
}
