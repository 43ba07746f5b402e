/*
 * Loads transaction tags from root-account parameters and resolves a transaction's tag parameter,
 * a '|'-separated list of ids, into those tags or their names. Each tag is stored under a key made
 * of the prefix plus its id, with the tag name as the value. The constructor calls
 * loadFromLegacyData to build the in-memory map, and every public method of the outer class runs
 * under the instance lock. upgradeFromLegacyData copies tag names into transaction keywords and
 * drops the old parameter. removeTag deletes a tag only when no transaction or transaction
 * reminder it scans still refers to the tag's id.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.StringUtils

class LegacyTxnTags(private val book: AccountBook) {
    /**
     * Keyed by tag id, which is the part of the parameter key after the prefix.
     */
    private val tags = HashMap<String, TxnTag>()

    class TxnTag(
        tagSet: LegacyTxnTags?,
        id: String?,
        name: String?,
    ) : Comparable<Any?> {
        // The !! checks make construction throw if any argument is null.
        private val tagSet: LegacyTxnTags = tagSet!!
        var name: String = name!!
            private set
        val iD: String = id!!

        // Wraps the id in '|' delimiters, so id "7" gives "|7|", the same form removeTag searches
        // for.
        val searchStr = "|" + id + "|"

        override fun toString(): String {
            return this.name
        }

        fun setName(newName: String?) {
            var newName = newName
            // A null name is stored as the empty string, and setting an unchanged name returns
            // early.
            if (newName == null) {
                newName = ""
            }
            if (newName == this.name) return
            this.name = newName
        }

        override fun hashCode(): Int {
            return this.iD.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            // Equality and hashCode use only the id, so two tags with the same id but different
            // names are equal.
            return (other != null) && (other is TxnTag) && (other.iD == this.iD)
        }

        override fun compareTo(other: Any?): Int {
            // Compares the other id to this one, so sorting gives descending id order; null or a
            // non-tag gives -1.
            if ((other != null) && (other is TxnTag)) return other.iD.compareTo(this.iD)
            return -1
        }

        companion object {
            const val TAG_PARAM_PREFIX: String = "md.txntag."
        }
    }

    init {
        this.loadFromLegacyData()
    }

    @Synchronized
    fun loadFromLegacyData() {
        // Clearing first means tags whose parameters have since been removed do not survive a
        // reload.
        this.tags.clear()
        val prefixLen = TxnTag.TAG_PARAM_PREFIX.length
        val root = this.book.getRootAccount()
        val paramKeys: Iterator<String> = root.getParameterKeys().iterator()
        while (paramKeys.hasNext()) {
            val key = paramKeys.next()
            if (key.startsWith(TxnTag.TAG_PARAM_PREFIX)) {
                val value = root.getParameter(key, null)
                if (value == null) continue
                // For example, key "md.txntag.12" with prefixLen 10 gives subkey "12".
                val subkey = key.substring(prefixLen)
                val newTag = TxnTag(this, subkey, value)
                this.tags[subkey] = newTag
            }
        }
    }

    /** This function handles transfering the old transaction tag data to the new "keywords" used by Tx  */
    @Synchronized
    fun upgradeFromLegacyData() {
        loadFromLegacyData()
        // With no tags loaded, no transaction can be converted.
        if (this.tags.size <= 0) return

        val root = this.book
        // apply the tags to any relevant transactions
        val convertedTxns = HashMap<ParentTxn, String>()
        val tset = root.transactionSet
        synchronized(tset) {
            for (txn in tset.iterableTxns()) {
                if (convertTxn(txn)) {
                    // The map works as a set of parent transactions, so a parent with several
                    // converted splits is logged only once.
                    convertedTxns[txn.parentTxn] = "x"
                }
            }
        }
        root.logModifiedItems(ArrayList<PelnoviaSyncableItem>(convertedTxns.keys))

        // do the same thing for transactions in the reminder list
        val reminders: MutableList<Reminder> = root.reminders.allReminders
        for (r in reminders) {
            if (r.getReminderType() != Reminder.Type.TRANSACTION) continue
            val ptxn = r.transaction
            // A reminder's main transaction and each of its splits are converted separately, and
            // syncItem runs once if any of them changed.
            var rTxnWasUpdated = convertTxn(ptxn)
            val splitCount: Int = ptxn.splitCount
            for (i in 0..<splitCount) {
                if (convertTxn(ptxn.getSplit(i)!!)) {
                    rTxnWasUpdated = true
                }
            }
            if (rTxnWasUpdated) {
                r.syncItem()
            }
        }
    }
    private fun convertTxn(txn: AbstractTxn): Boolean {
        // Ids that match no loaded tag are dropped, so a transaction whose ids all match nothing
        // returns false here.
        val txnTags: MutableList<TxnTag> = this.getTagsForTxn(txn)!!
        if (txnTags.size <= 0) return false
        val sTags = ArrayList<String>(txnTags.size)
        for (tag in txnTags) {
            sTags.add(tag.name)
        }
        // Keywords receive the tag names, not the ids, and the old tag parameter is removed only
        // after the keywords are set.
        if (sTags.size > 0) {
            txn.setKeywords(sTags)
            txn.removeParameter(TXN_TAG_KEY)
        }
        return true
    }

    /**
     * Remove the specified TxnTag from the system, so long as it is not already in use
     * @return true if the tag is removed, false if it cannot be removed (presumably in use)
     */
    @Synchronized
    fun removeTag(tag: TxnTag): Boolean {
        // make sure this tag isn't in use anywhere
        val key = tag.iD
        // The delimiters keep id "1" from matching inside "|12|".
        val searchStr = "|$key|"

        val tset = this.book.transactionSet
        synchronized(tset) {
            for (txn in tset.iterableTxns()) {
                val tstr: String = txn.getParameter(TXN_TAG_KEY, "")!!
                if (tstr.contains(searchStr)) return false
            }
        }
        // check the ReminderList as well
        val reminders: MutableList<Reminder> = this.book.reminders.allReminders
        for (r in reminders) {
            if (r.getReminderType() != Reminder.Type.TRANSACTION) continue
            val transaction = r.transaction
            if (transaction == null) continue
            val txn = transaction

            val tstr: String? = txn.getParameter(TXN_TAG_KEY, "")
            if (tstr!!.contains(searchStr)) return false

            val splitCount: Int = txn.splitCount
            for (i in splitCount - 1 downTo 0) {
                val split = txn.getSplit(i)!!
                val sstr: String? = split.getParameter(TXN_TAG_KEY, "")
                if (sstr!!.contains(searchStr)) return false
            }
        }

        // OK to go! remove from the parameter list and remove
        // from our internal list
        this.book.getRootAccount().removeParameter(TAG_PARAM_PREFIX + key)
        // The root parameter was removed on the line above, so a later loadFromLegacyData will not
        // restore this tag; removing it from the map also stops lookups from resolving its id.
        this.tags.remove(key)

        return true
    }

    @Synchronized
    fun getTagsForTxn(txn: AbstractTxn?): MutableList<TxnTag>? {
        // Delegates to the Txn overload.
        return this.getTagsForTxn(txn as Txn?)
    }

    @Synchronized
    fun getTagsForTxn(txn: Txn?): MutableList<TxnTag>? {
        if (txn == null) return null
        val tagStr: String? = txn.getParameter(TXN_TAG_KEY, null)
        return this.getTagsForIDString(tagStr)
    }

    @Synchronized
    fun getTagsForIDString(tagStr: String?): MutableList<TxnTag> {
        var tagStr = tagStr
        // Null input, blank input and strings in which no field matches a loaded tag all return
        // the same shared empty list.
        if (tagStr == null) return EMPTY_TAG_ARRAY
        tagStr = tagStr.trim()
        if (tagStr.length <= 0) return EMPTY_TAG_ARRAY

        val numFields = StringUtils.countFields(tagStr, '|')
        val tagList = ArrayList<TxnTag>()
        for (i in 0..<numFields) {
            val fieldStr = StringUtils.fieldIndex(tagStr, '|', i)
            // Each field is looked up as an id, and fields that match no loaded tag are skipped.
            val tag = this.tags[fieldStr]
            if (tag != null) {
                tagList.add(tag)
            }
        }
        if (tagList.size <= 0) return EMPTY_TAG_ARRAY
        return tagList
    }

    @Synchronized
    fun getTagStringsForIDString(tagStr: String?): MutableList<String?> {
        var tagStr = tagStr
        if (tagStr == null) return EMPTY_STRING_ARRAY
        tagStr = tagStr.trim()
        if (tagStr.length <= 0) return EMPTY_STRING_ARRAY

        val numFields = StringUtils.countFields(tagStr, '|')
        val tagList = ArrayList<String?>()
        for (i in 0..<numFields) {
            val fieldStr = StringUtils.fieldIndex(tagStr, '|', i)
            val tag = this.tags[fieldStr]
            if (tag != null) {
                tagList.add(tag.name)
            }
        }
        if (tagList.size <= 0) return EMPTY_STRING_ARRAY
        return tagList
    }

    companion object {
        const val TAG_PARAM_PREFIX: String = "md.txntag."
        private const val NEXT_TAG_ID_PARAM = "md.nexttxntagid"
        const val TXN_TAG_KEY: String = "md.txntags"

        /**
         * Returned for every empty result, so all those callers receive this same list instance.
         */
        private val EMPTY_TAG_ARRAY: MutableList<TxnTag> = ArrayList()
        private val EMPTY_STRING_ARRAY: MutableList<String?> = ArrayList<String?>()
    }
}
