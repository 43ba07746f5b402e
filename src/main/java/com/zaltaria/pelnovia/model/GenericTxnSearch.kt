/*
 * Decides whether a ledger transaction matches a text search aimed at one field (payee, account,
 * memo, check number) or at any text, optionally also looking for an amount. The search text is
 * trimmed and uppercased once at construction, and each candidate string is uppercased before a
 * substring test, so matching ignores case. The matches(Txn) method branches on the field and
 * returns on the first hit; checkBothSides controls whether every other side of a multi-sided
 * transaction is searched. Equality and hashing use the search text, field, amount text and
 * checkBothSides.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.util.CustomDateFormat
import com.zaltaria.util.StringUtils
import java.util.Locale

class GenericTxnSearch(
    private val field: Field,
    value: String,
    private val checkBothSides: Boolean,
    private val dateFormat: CustomDateFormat
) : TxnSearch {

    /**
     * Assigned only by the init block at the end of the class, which runs before any secondary
     * constructor body; it always holds the trimmed, uppercased search text.
     */
    private var value: String

    // numeric part of the search text with '.' as decimal separator, only set for ANY searches
    private var amountStr = ""

    /**
     * Always searches both sides; with the default empty value, matchesAll() returns true.
     */
    constructor(field: Field, value: String = "", dateFormat: CustomDateFormat) :
            this(field, value, true, dateFormat)

    /**
     * Create a new amount search for the given amount against the passed in dateFormat.
     */
    constructor(field: Field, value: String, decimalChar: Char, dateFormat: CustomDateFormat) :
            this(field, value.trim().uppercase(), true, dateFormat) {
        // amountStr is set here, after the init block has run, so it keeps this value; built from
        // the raw parameter, not the trimmed copy.
        if (field == Field.ANY) {
            amountStr = StringUtils.stripNonNumbers(value, decimalChar)
            // Normalises the separator so it lines up with the '.'-formatted amounts used by the
            // ANY branch, e.g. "12,50" with ',' becomes "12.50".
            if (decimalChar != '.') {
                amountStr = amountStr.replace(decimalChar, '.')
            }
        }
    }

    /**
     * Null yields false, so a missing account on an other side simply counts as no match.
     */
    private fun matches(filterTxn: Account?): Boolean {
        if (filterTxn == null) return false
        val fullName = filterTxn.fullAccountName
        return fullName.uppercase(Locale.getDefault()).contains(value)
    }

    /**
     * Null-tolerant case-insensitive substring test shared by every text field; the search text in
     * value is already uppercase.
     */
    private fun matches(filterTxn: String?): Boolean {
        if (filterTxn == null) return false
        return filterTxn.uppercase(Locale.getDefault()).contains(value)
    }

    override fun matches(txn: Txn): Boolean {
        when (field) {
            // Tries the transaction's own description, then the first other side's, then, when
            // both sides are checked and there is more than one other side, every other side from
            // index 0.
            Field.PAYEE -> {
                var payeeMatches = matches(txn.description)
                if (!payeeMatches) payeeMatches = matches(txn.getOtherTxn(0)?.description)
                if (!payeeMatches && checkBothSides) {
                    if (txn.otherTxnCount > 1) {
                        for (i in 0 until txn.otherTxnCount) {
                            payeeMatches = matches(txn.getOtherTxn(i)?.description)
                            if (payeeMatches) break
                        }
                    }
                }
                return payeeMatches
            }

            Field.ACCOUNT -> {
                val count = txn.otherTxnCount
                // With zero other sides nothing can match; with one, only that account is tested
                // whatever checkBothSides says; with more, they are scanned last to first only
                // when checkBothSides is true.
                when (count) {
                    0 -> {
                        return false
                    }

                    1 -> {
                        return matches(txn.getOtherTxn(0)?.account)
                    }

                    else -> {
                        if (!checkBothSides) return false
                        for (i in count - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i)?.account)) return true
                        }
                        return false
                    }
                }
            }

            Field.MEMO -> {
                // A parent's own text is its memo, while a split's is its description.
                if (txn is ParentTxn) {
                    if (matches(txn.memo)) return true
                } else if (txn is SplitTxn) {
                    if (matches(txn.description)) return true
                }
                // Widens the search to the other level: a parent's split descriptions, or a
                // split's parent memo.
                if (checkBothSides) {
                    if (txn is ParentTxn) {
                        val count: Int = txn.splitCount
                        for (i in 0 until count) {
                            val split = txn.getSplit(i)
                            if (split != null) {
                                val desc = split.description
                                if (desc != null) {
                                    if (matches(desc)) return true
                                }
                            }
                        }
                    } else if (txn is SplitTxn) {
                        if (matches(txn.parentTxn.memo)) return true
                    }
                }
                return false
            }

            // Only the first other side's check number is tested; if there is no other side the
            // call gets null and returns false.
            Field.CHECKNUM -> return matches(txn.getOtherTxn(0)?.checkNumber)
            // Checks other-side keywords, the formatted date, memo, descriptions, account name and
            // check number, then the other-side accounts and descriptions.
            Field.ANY_TEXT -> {
                val count1 = txn.otherTxnCount
                var i = count1 - 1
                while (i >= 0) {
                    if (txn.getOtherTxn(i)?.hasKeywordSubstring(value, false) == true) return true
                    i--
                }
                if (dateFormat.format(txn.dateInt).contains(value)) return true
                if (txn is ParentTxn) if (matches(txn.memo)) return true
                if (matches(txn.description)) return true
                if (matches(txn.parentTxn.description)) return true
                if (matches(txn.account.accountName)) return true
                if (matches(txn.checkNumber)) return true
                // With exactly one other side, its account is always tested; the loop over the
                // other sides then runs only when checkBothSides is true.
                when (txn.otherTxnCount) {
                    0 -> {
                        return false
                    }

                    1 -> {
                        if (matches(txn.getOtherTxn(0)?.account)) return true
                        if (!checkBothSides) return false
                        for (i1 in txn.otherTxnCount - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i1)?.account)) return true
                            if (matches(txn.getOtherTxn(i1)?.description)) return true
                        }
                        return false
                    }

                    else -> {
                        if (!checkBothSides) return false
                        for (i1 in txn.otherTxnCount - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i1)?.account)) return true
                            if (matches(txn.getOtherTxn(i1)?.description)) return true
                        }
                        return false
                    }
                }
            }

            // Same text checks as ANY_TEXT, preceded by amount checks on the date digits, this
            // transaction's value and, for multi-sided transactions, each other side's value.
            Field.ANY -> {
                // An empty amountStr is contained in every string, so amount checks are skipped
                // when it is empty; amountStr is only filled by the decimalChar constructor.
                if (amountStr.isNotEmpty() && txn.dateInt.toString().contains(amountStr)) return true
                val currency = txn.account.getCurrencyType()
                run {
                    // Amounts are formatted with '.' so they can be compared with amountStr, which
                    // was normalised to '.'.
                    val itemStr = currency.format(txn.value, '.')
                    if (amountStr.isNotEmpty() && itemStr.contains(amountStr)) return true
                }
                var i = txn.otherTxnCount - 1
                // Other-side amounts are compared only when there are at least two other sides;
                // with one, the other side's amount is not checked here.
                val isSplit = txn.otherTxnCount > 1
                while (i >= 0) {
                    val otherTxn = txn.getOtherTxn(i)
                    if (otherTxn != null) {
                        if (otherTxn.hasKeywordSubstring(value, false)) return true
                        if (isSplit && amountStr.isNotEmpty()) {
                            val cType = otherTxn.account.getCurrencyType()
                            run {
                                val itemStr = cType.format(otherTxn.value, '.')
                                if (itemStr.contains(amountStr)) return true
                            }
                            // cType comes from the other side's account and currency from this
                            // transaction's account, so the two can differ.
                            if (cType != currency) {
                                val itemStr = cType.format(otherTxn.value, '.')
                                if (itemStr.contains(amountStr)) return true
                            }
                        }
                    }
                    i--
                }
                // From here on the checks use only the text in value, as in the ANY_TEXT branch.
                if (dateFormat.format(txn.dateInt).contains(value)) return true
                if (txn is ParentTxn) if (matches(txn.memo)) return true
                if (matches(txn.description)) return true
                if (matches(txn.parentTxn.description)) return true
                if (matches(txn.account.accountName)) return true
                if (matches(txn.checkNumber)) return true
                when (txn.otherTxnCount) {
                    0 -> {
                        return false
                    }

                    1 -> {
                        if (matches(txn.getOtherTxn(0)?.account)) return true
                        if (!checkBothSides) return false
                        for (i2 in txn.otherTxnCount - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i2)?.account)) return true
                            if (matches(txn.getOtherTxn(i2)?.description)) return true
                        }
                        return false
                    }

                    else -> {
                        if (!checkBothSides) return false
                        for (i2 in txn.otherTxnCount - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i2)?.account)) return true
                            if (matches(txn.getOtherTxn(i2)?.description)) return true
                        }
                        return false
                    }
                }
            }

            else -> {
                // Runs the same sequence of checks as ANY_TEXT.
                var i = txn.otherTxnCount - 1
                while (i >= 0) {
                    if (txn.getOtherTxn(i)?.hasKeywordSubstring(value, false) == true) return true
                    i--
                }
                if (dateFormat.format(txn.dateInt).contains(value)) return true
                if (txn is ParentTxn) if (matches(txn.memo)) return true
                if (matches(txn.description)) return true
                if (matches(txn.parentTxn.description)) return true
                if (matches(txn.account.accountName)) return true
                if (matches(txn.checkNumber)) return true
                when (txn.otherTxnCount) {
                    0 -> {
                        return false
                    }

                    1 -> {
                        if (matches(txn.getOtherTxn(0)?.account)) return true
                        if (!checkBothSides) return false
                        for (i1 in txn.otherTxnCount - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i1)?.account)) return true
                            if (matches(txn.getOtherTxn(i1)?.description)) return true
                        }
                        return false
                    }

                    else -> {
                        if (!checkBothSides) return false
                        for (i1 in txn.otherTxnCount - 1 downTo 0) {
                            if (matches(txn.getOtherTxn(i1)?.account)) return true
                            if (matches(txn.getOtherTxn(i1)?.description)) return true
                        }
                        return false
                    }
                }
            }
        }
    }

    /**
     * True when the trimmed search text is empty, e.g. a value of "   ".
     */
    override fun matchesAll(): Boolean {
        return value.length <= 0
    }

    /**
     * dateFormat is not compared, so two searches that differ only in date format are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GenericTxnSearch) return false
        // amountStr and checkBothSides are compared here as well, since hashCode includes them.
        return other.value == value && other.field == field &&
                other.amountStr == amountStr && other.checkBothSides == checkBothSides
    }

    /**
     * Uses the same four fields as equals, so equal searches have equal hash codes.
     */
    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + field.hashCode()
        result = 31 * result + amountStr.hashCode()
        result = 31 * result + checkBothSides.hashCode()
        return result
    }

    enum class Field {
        CHECKNUM, PAYEE, ACCOUNT, MEMO, ANY_TEXT, ANY
    }

    /**
     * Runs after the property initializers above it and before any secondary constructor body, so
     * amountStr set in a secondary constructor is not overwritten.
     */
    init {
        this.value = value.trim().uppercase()
    }
}
