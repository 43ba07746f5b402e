/*
 * Sorts transactions with a set of comparators, where each ascending entry holds a comparator, a
 * numeric legacy ID and a string field ID. Each REVERSE_ entry copies those three values from its
 * ascending partner, marks itself descending and links the two entries to each other. compare
 * negates the shared comparator's result for descending entries. fromInt and fromFieldID look up
 * an entry by ID and direction, and fall back to DATE_THEN_AMOUNT in the requested direction.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.StringUtils
import java.util.Comparator

/**
 * How to sort transactions.  Includes descending transaction sort orders.
 */
enum class TxnSortOrder : Comparator<Txn> {
    DATE(0, AccountUtil.DATE_THEN_ENTERED_COMPARATOR, "sortby_date"),
    DATE_ENTERED(1, AccountUtil.DATE_ENTERED_COMPARATOR, "sortby_date_entered"),
    DESCRIPTION(2, AccountUtil.TXN_DESCRIPTION, "sortby_description"),
    ACCOUNT(5, Comparator { t1, t2 -> AccountUtil.compAccountDateAmount(t1, t2) }, "sortby_account"),
    CATEGORY(13, Comparator { t1, t2 -> AccountUtil.compCategoryDateAmountOtherSide(t1, t2) }, "sortby_category"),
    AMOUNT(3, Comparator { t1, t2 -> TxnSorter.compAmount(t1, t2) }, "sortby_amount"),
    DATE_THEN_AMOUNT(7, Comparator { t1, t2 -> TxnSorter.compDateThenAmount(t1, t2) }, "sortby_date_amount"),
    DATE_THEN_STATUS(6, Comparator { t1, t2 -> TxnSorter.compDateThenStatus(t1, t2) }, "sortby_date_status"),
    DATE_THEN_CHECKNUM(8, Comparator { t1, t2 -> TxnSorter.compDateCheckNum(t1, t2) }, "sortby_date_check#"),
    TAXDATE_THEN_CHECKNUM(15, Comparator { t1, t2 -> TxnSorter.compTaxDateCheckNum(t1, t2) }, "sortby_taxdate_check#"),
    CHECKNUM(9, Comparator { t1, t2 -> TxnSorter.compCheckNumId(t1, t2) }, "sortby_check#"),
    CHECKNUM_PARENT(16, Comparator { t1, t2 -> TxnSorter.compCheckNumParent(t1, t2) }, "sortby_checknum_parent"),
    CHECKNUM_INT(11, Comparator { t1, t2 -> TxnSorter.compCheckIntID(t1, t2) }, "sortby_checknum_numeric"),
    STATUS_THEN_CKNUM(12, Comparator { t1, t2 -> TxnSorter.compStatusChecknum(t1, t2) }, "sortby_status_check#"),
    STATUS_THEN_DATE(4, Comparator { t1, t2 -> TxnSorter.compStatus(t1, t2) }, "sortby_status"),
    ACTION(10, Comparator { t1, t2 -> TxnSorter.compAction(t1, t2) }, "sortby_action"),
    /**
     * The reverse entries must follow their ascending partners, because enum entries are built in
     * declaration order. The partner must already exist when the reverse entry's constructor reads
     * its fields and links back to it.
     */
    REVERSE_DATE(DATE),
    REVERSE_DATE_ENTERED(DATE_ENTERED),
    REVERSE_DESCRIPTION(DESCRIPTION),
    REVERSE_ACCOUNT(ACCOUNT),
    REVERSE_CATEGORY(CATEGORY),
    REVERSE_AMOUNT(AMOUNT),
    REVERSE_DATE_THEN_AMOUNT(DATE_THEN_AMOUNT),
    REVERSE_DATE_THEN_STATUS(DATE_THEN_STATUS),
    REVERSE_DATE_THEN_CHECKNUM(DATE_THEN_CHECKNUM),
    REVERSE_TAXDATE_THEN_CHECKNUM(TAXDATE_THEN_CHECKNUM),
    REVERSE_CHECKNUM(CHECKNUM),
    REVERSE_CHECKNUM_PARENT(CHECKNUM_PARENT),
    REVERSE_CHECKNUM_INT(CHECKNUM_INT),
    REVERSE_STATUS_THEN_CKNUM(STATUS_THEN_CKNUM),
    REVERSE_STATUS_THEN_DATE(STATUS_THEN_DATE),
    REVERSE_ACTION(ACTION);

    var comparator: Comparator<Txn>
        private set

    var legacyID: Int
        private set

    var fieldID: String
        private set

    /**
     * This is true only for entries built by the three-argument constructor. The reverse
     * constructor sets it to false.
     */
    private var isAscending: Boolean

    private var invertedOrder: TxnSortOrder? = null

    constructor(legacyID: Int, comparator: Comparator<Txn>, fieldID: String) {
        this.legacyID = legacyID
        this.fieldID = fieldID
        this.comparator = comparator
        this.isAscending = true
    }

    /**
     * Each ascending entry has exactly one REVERSE_ partner, so once all entries are built, every
     * invertedOrder is non-null. That is why the !! in ascendingOrder, descendingOrder and
     * derivedOrder holds.
     */
    constructor(invertedOrder: TxnSortOrder) {
        this.legacyID = invertedOrder.legacyID
        this.fieldID = invertedOrder.fieldID
        this.comparator = invertedOrder.comparator
        this.isAscending = false
        this.invertedOrder = invertedOrder
        // This back-link on the ascending partner is the only way an ascending entry learns its
        // descending twin.
        invertedOrder.invertedOrder = this
    }

    fun isAscending(): Boolean {
        return isAscending
    }

    fun getInvertedOrder(): TxnSortOrder? {
        return invertedOrder
    }

    val ascendingOrder: TxnSortOrder
        get() = if (isAscending) this else invertedOrder!!

    val descendingOrder: TxnSortOrder?
        get() = if (isAscending) invertedOrder else this


    override fun compare(t1: Txn, t2: Txn): Int {
        // For example, if AMOUNT's comparator returns 1, REVERSE_AMOUNT returns -1 for the same
        // pair.
        return comparator.compare(t1, t2) * if (isAscending) 1 else -1
    }

    val isDateOrder: Boolean
        get() {
            // The check maps to the ascending partner first, so REVERSE_DATE and the other
            // descending date sorts also count as date orders.
            return when (ascendingOrder) {
                DATE -> true
                DATE_ENTERED -> true
                DATE_THEN_AMOUNT -> true
                DATE_THEN_CHECKNUM -> true
                DATE_THEN_STATUS -> true
                TAXDATE_THEN_CHECKNUM -> true
                else -> false
            }
        }

    fun derivedOrder(ascending: Boolean): TxnSortOrder {
        return if (ascending) this.ascendingOrder else this.descendingOrder!!
    }

    companion object {
        @JvmStatic
        fun defaultDateOrder(): TxnSortOrder {
            return DATE_THEN_AMOUNT
        }

        @JvmStatic
        fun fromInt(sortID: Int, ascending: Boolean): TxnSortOrder {
            // Both members of a pair share a legacy ID, so the direction flag picks between them.
            // For example, fromInt(3, false) returns REVERSE_AMOUNT. No entry uses 14, so
            // fromInt(14, true) falls through to the default.
            if (sortID >= 0) {
                for (s in entries) {
                    if (s.isAscending == ascending && s.legacyID == sortID) {
                        return s
                    }
                }
            }
            // A negative or unmatched ID returns DATE_THEN_AMOUNT, or REVERSE_DATE_THEN_AMOUNT
            // when descending is requested.
            return if (ascending) defaultDateOrder().ascendingOrder else defaultDateOrder().descendingOrder!!
        }

        @JvmStatic
        fun fromFieldID(fieldID: String, ascending: Boolean): TxnSortOrder {
            if (!StringUtils.isEmpty(fieldID)) {
                for (s in entries) {
                    if (s.isAscending == ascending && s.fieldID == fieldID) {
                        return s
                    }
                }
            }
            // A field ID that StringUtils.isEmpty reports as empty, or that matches no entry, gets
            // the same default as fromInt.
            return defaultDateOrder().derivedOrder(ascending)
        }
    }
}
