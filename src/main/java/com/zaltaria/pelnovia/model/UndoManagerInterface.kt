package com.zaltaria.pelnovia.model

/**
 * Functions for recording changes to items so they can be undone
 */
interface UndoManagerInterface {
    /**
     * Superseded by recordChange, which carries adds, deletes and modifications together in one
     * UndoableChange.
     */
    @Deprecated("")
    fun deleteItems(itemsToDelete: List<PelnoviaSyncableItem?>?)

    /**
     * Returns a list of items, one per entry in itemsToAdd.
     */
    @Deprecated("")
    fun addItems(itemsToAdd: List<PelnoviaSyncableItem?>?): List<PelnoviaSyncableItem?>?

    @Deprecated("")
    fun modifyItems(originalItems: List<PelnoviaSyncableItem?>?, modifiedItems: List<PelnoviaSyncableItem?>?)

    /**
     * Use this to record all changes made by a particular Undo handler.
     * @param change change to any number of items (add, delete, and/or modify)
     */
    fun recordChange(change: UndoableChange?)
}
