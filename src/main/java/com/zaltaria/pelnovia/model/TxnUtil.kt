/*
 * Collects static helpers for transactions and their splits, exposed as static members through
 * @JvmStatic and @JvmField. Comparators are built in the init block. comparatorForField looks them
 * up by a numeric sort code and falls back to DEFAULT_COMPARATOR for codes it does not map. Split
 * helpers read and write string parameters on splits: split_calc, split_pair and split_added link
 * a base split to its computed VAT split; invest.splittype marks which split plays the security,
 * transfer, income, expense or fee role; cost_basis lists earlier buy transactions with share
 * counts. The remaining helpers build date searches, test download, investment and archiving
 * state, reset currency rates and collect distinct tags or check numbers.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.AbstractTxn.ClearedStatus
import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.StringUtils
import java.util.Hashtable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Utility methods for dealing with parent and split transactions.
 */
object TxnUtil {
    /**
     * Only gates the diagnostic print in applyVAT, and the init block sets it to false.
     */
    var DEBUG: Boolean

    /**
     * Every comparator below is assigned in the init block and calls an AccountUtil comparison.
     * Most of them also override toString with a fixed label.
     */
    @JvmField
    val DATE_COMPARATOR: Comparator<Txn>

    @JvmField
    val DATE_ENTERED_COMPARATOR: Comparator<Txn>

    @JvmField
    val DESCRIPTION_COMPARATOR: Comparator<Txn>

    @JvmField
    val DESCRIPTION_DATE_AMOUNT_COMPARATOR: Comparator<Txn>

    /**
     * Reached through sort code 5 in comparatorForField.
     */
    @JvmField
    val ACCOUNT_THEN_DATE_COMPARATOR: Comparator<Txn>

    /**
     * Orders by the other side's account through the account hierarchy, then by date entered. It
     * has no sort code in comparatorForField.
     */
    @JvmField
    val OTHER_ACCOUNT_THEN_DATE_COMPARATOR: Comparator<Txn>

    @JvmField
    val CATEGORY_THEN_DATE_COMPARATOR: Comparator<Txn>

    /**
     * Sorts by account name only.
     */
    @JvmField
    val ACCOUNT_JUST_NAME_COMPARATOR: Comparator<Txn>

    @JvmField
    val CATEGORY_COMPARATOR: Comparator<Txn>

    /**
     * Orders by category account name and breaks ties with DATE_THEN_AMOUNT_TXN_COMPARATOR. No
     * sort code in comparatorForField reaches it.
     */
    @JvmField
    val CATEGORY_DATE_AMOUNT_COMPARATOR: Comparator<Txn>

    @JvmField
    val DATE_THEN_AMOUNT_COMPARATOR: Comparator<Txn>

    @JvmField
    val DATE_THEN_AMOUNT_TXN_COMPARATOR: Comparator<Txn>

    @JvmField
    val DATE_THEN_STATUS_COMPARATOR: Comparator<Txn>

    @JvmField
    val AMOUNT_COMPARATOR: Comparator<Txn>

    @JvmField
    val DATE_THEN_CHECKNUM_COMPARATOR: Comparator<Txn>

    @JvmField
    val TAXDATE_THEN_CHECKNUM_COMPARATOR: Comparator<Txn>

    @JvmField
    val CHECKNUM_COMPARATOR: Comparator<Txn>

    @JvmField
    val CHECKNUM_PARENT_COMPARATOR: Comparator<Txn>

    @JvmField
    val CHECKNUM_NUMERIC_COMPARATOR: Comparator<Txn>

    @JvmField
    val STATUS_CHECKNUM_COMPARATOR: Comparator<Txn>

    @JvmField
    val STATUS_THEN_DATE_ENTERED_COMPARATOR: Comparator<Txn>

    /**
     * Mutable, so reassigning it changes what comparatorForField returns for every code without
     * its own branch. The init block starts it as STATUS_THEN_DATE_ENTERED_COMPARATOR.
     */
    var DEFAULT_COMPARATOR: Comparator<Txn>

    /**
     * Legacy investment transaction types, superseded by InvestTxnType.
     */
    @Deprecated("Use {@link InvestTxnType#BUY} instead. ")
    val TXN_TYPE_BUY = 0
    @Deprecated("Use {@link InvestTxnType#SELL} instead. ")
    val TXN_TYPE_SELL = 1
    @Deprecated("Use {@link InvestTxnType#BUY_XFER} instead. ")
    val TXN_TYPE_BUY_XFER = 2
    @Deprecated("Use {@link InvestTxnType#SELL_XFER} instead. ")
    val TXN_TYPE_SELL_XFER = 3
    @Deprecated("Use {@link InvestTxnType#BANK} instead. ")
    val TXN_TYPE_BANK = 4 /* cash xfer */
    @Deprecated("Use {@link InvestTxnType#DIVIDEND} instead. ")
    val TXN_TYPE_DIVIDEND = 5
    @Deprecated("Use {@link InvestTxnType#SHORT} instead. ")
    val TXN_TYPE_SHORT = 6
    @Deprecated("Use {@link InvestTxnType#COVER} instead. ")
    val TXN_TYPE_COVER = 7
    @Deprecated("Use {@link InvestTxnType#DIVIDENDXFR} instead. ")
    val TXN_TYPE_DIVIDENDXFR = 8
    @Deprecated("Use {@link InvestTxnType#MISCINC} instead. ")
    val TXN_TYPE_MISCINC = 9
    @Deprecated("Use {@link InvestTxnType#MISCEXP} instead. ")
    val TXN_TYPE_MISCEXP = 10
    @Deprecated("Use {@link InvestTxnType#DIVIDEND_REINVEST} instead. ")
    val TXN_TYPE_DIVIDEND_REINVEST = 11
    /**
     * Holds the twelve legacy codes grouped by kind rather than in numeric order, so a code's
     * position in the array is not its value.
     */
    @Deprecated("Use {@link InvestTxnType#ALL_TXN_TYPES} instead. ")
    val ALL_TXN_TYPES = intArrayOf(TXN_TYPE_BUY, TXN_TYPE_BUY_XFER, TXN_TYPE_SELL, TXN_TYPE_SELL_XFER,
        TXN_TYPE_DIVIDEND, TXN_TYPE_DIVIDEND_REINVEST, TXN_TYPE_DIVIDENDXFR,
        TXN_TYPE_SHORT, TXN_TYPE_COVER,
        TXN_TYPE_MISCINC, TXN_TYPE_MISCEXP, TXN_TYPE_BANK)

    /**
     * Accounts whose cleared status matters when deciding whether a transaction can be archived.
     */
    private val CLEARED_MATTERS_FOR_ARCHIVING_FILTER = object : AcctFilter() {
        // Returns false for security, income, expense and loan accounts, so
        // txnIsClearedForArchiving ignores their status, and true for every other type. A null
        // account throws at the non-null assertion.
        override fun matches(acct: Account?): Boolean {
            when (acct!!.accountType) {
                AccountType.SECURITY, AccountType.INCOME, AccountType.EXPENSE, AccountType.LOAN ->
                    return false
                else ->
                    return true
            }
        }

        // Labels an account by its full name.
        override fun format(acct: Account): String? {
            return acct.fullAccountName
        }
    }

    /**
     * Matches only transactions whose account is this exact instance, compared by identity rather
     * than equality, and whose date number lies in the range with both ends inclusive. The bounds
     * are read once when the search is built, so later changes to the DateRange do not affect it.
     * matchesAll is false, so each transaction has to be tested.
     */
    @JvmStatic
    fun getSearch(account: Account, range: DateRange): TxnSearch {
        val startDate = range.startDateInt
        val endDate = range.endDateInt
        return object : TxnSearch {
            override fun matches(txn: Txn): Boolean {
                if (account !== txn.account) {
                    return false
                }
                val txnDate = txn.dateInt
                if (txnDate < startDate) {
                    return false
                }
                return txnDate <= endDate
            }

            override fun matchesAll(): Boolean {
                return false
            }
        }
    }

    /**
     * Applies the same inclusive date test as the account version, but across every account.
     */
    @JvmStatic
    fun getSearch(range: DateRange): TxnSearch {
        val startDate = range.startDateInt
        val endDate = range.endDateInt
        return object : TxnSearch {
            override fun matches(txn: Txn): Boolean {
                val txnDate = txn.dateInt
                if (txnDate < startDate) {
                    return false
                }
                return txnDate <= endDate
            }

            override fun matchesAll(): Boolean {
                return false
            }
        }
    }

    /**
     * Maps a numeric sort code to a comparator. Codes 4, 10 and 14, and any code not listed, fall
     * through to whatever DEFAULT_COMPARATOR currently holds. Comparators such as
     * DESCRIPTION_DATE_AMOUNT_COMPARATOR and OTHER_ACCOUNT_THEN_DATE_COMPARATOR have no code here.
     */
    @JvmStatic
    fun comparatorForField(field: Int): Comparator<Txn> {
        when (field) {
            0 -> return DATE_COMPARATOR
            1 -> return DATE_ENTERED_COMPARATOR
            2 -> return DESCRIPTION_COMPARATOR
            3 -> return AMOUNT_COMPARATOR
            5 -> return ACCOUNT_THEN_DATE_COMPARATOR
            6 -> return DATE_THEN_STATUS_COMPARATOR
            7 -> return DATE_THEN_AMOUNT_COMPARATOR
            8 -> return DATE_THEN_CHECKNUM_COMPARATOR
            9 -> return CHECKNUM_COMPARATOR
            12 -> return STATUS_CHECKNUM_COMPARATOR
            11 -> return CHECKNUM_NUMERIC_COMPARATOR
            13 -> return CATEGORY_THEN_DATE_COMPARATOR
            15 -> return TAXDATE_THEN_CHECKNUM_COMPARATOR
            16 -> return CHECKNUM_PARENT_COMPARATOR
            17 -> return ACCOUNT_JUST_NAME_COMPARATOR
            18 -> return CATEGORY_COMPARATOR
            else -> return DEFAULT_COMPARATOR
        }
    }

    /**
     * Joins keywords with a comma and a space, so food and travel become "food, travel". An empty
     * list gives an empty string.
     */
    @JvmStatic
    fun getKeywordsAsString(keywords: List<String>): String {
        val sb = StringBuilder()
        for (keyword in keywords) {
            if (sb.length > 0) {
                sb.append(", ")
            }
            sb.append(keyword)
        }
        return sb.toString()
    }

    /**
     * Writes the enum straight onto the parent. A null type fails the non-null assertion and
     * throws.
     */
    @Deprecated("as of Pelnovia 2017.7 build 1662 use ParentTxn.setInvestTxnType(InvestTxnType)")
    @JvmStatic
    fun setInvstTxnType(ptxn: ParentTxn, txnType: InvestTxnType?) {
        ptxn.investTxnType = txnType!!
    }

    /**
     * Returns the enum's ordinal, so the number depends on the declaration order of InvestTxnType.
     */
    @JvmStatic
    fun getInvstTxnType(ptxn: ParentTxn): Int {
        return ptxn.investTxnType.ordinal
    }

    @Deprecated("as of Pelnovia 2017.7 build 1662 use ParentTxn.getInvestTxnType()")
    @JvmStatic
    fun getInvestTxnType(ptxn: ParentTxn): InvestTxnType {
        return ptxn.investTxnType
    }

    /**
     * Recomputes VAT splits for every split whose category account has a vat_pct parameter. The
     * base split's gross, plus any existing paired VAT split, is cut into 100 + rate parts: the
     * base keeps 100 parts and the VAT split gets rate parts. For example, a 1200 split at 20
     * percent gives one part of 1200 / 120 = 10. The VAT split then becomes 200 and the base
     * becomes 1000, so the total stays 1200.
     */
    @JvmStatic
    fun applyVAT(ptxn: ParentTxn) {
        var i = 0
        while (i < ptxn.splitCount) {
            val split = ptxn.getSplit(i)!!
            // A computed split (split_calc Y) that has not been tagged split_added in this pass is
            // removed, and i is not advanced because the removal shifts the next split into slot
            // i. A computed split placed after its base has already been re-claimed by the time it
            // is reached, so it survives. One placed before its base is removed here, and the base
            // later gets a new VAT split appended at the end.
            if (split.getParameter("split_calc", "N") == "Y" && split.getParameter("split_added", "N") == "N") {
                ptxn.removeSplit(i)
                continue
            }
            val acct = split.account
            // Only the presence of vat_pct decides whether the category carries VAT. A split
            // without it is left untouched.
            val categoryHasVAT = acct.getParameter("vat_pct", null) != null
            if (!categoryHasVAT) {
                i++
                continue
            }
            val vatTaxRate = acct.getDoubleParameter("vat_pct", 0.0)
            // The VAT account is read from the category's parameters. Without one, no VAT split is
            // made and the base amount is left as it was.
            val vatAcct = acct.getAccountParameter("vat_acct", "vat_acct_id", null)
            if (vatAcct != null) {
                var nsplit = findVATGSTSplit(ptxn, split)
                // Starting from the base plus its existing VAT pair means a second run splits the
                // same gross total again, instead of taking VAT off an amount that is already net.
                var amount = split.parentAmount
                if (nsplit != null) {
                    amount += nsplit.parentAmount
                }
                val onePercentOfValue = amount / (100.0 + vatTaxRate)
                if (nsplit == null) {
                    nsplit = SplitTxn(split.parentTxn)
                    // A new VAT split copies the base split's rate and description and starts
                    // unreconciled. Because it is appended, this same loop visits it later.
                    nsplit.setParentAmount(split.getRate(), Math.round(vatTaxRate * onePercentOfValue))
                    nsplit.account = vatAcct
                    nsplit.description = split.description
                    nsplit.clearedStatus = ClearedStatus.UNRECONCILED
                    ptxn.addSplit(nsplit)
                } else {
                    nsplit.account = vatAcct
                    nsplit.setParentAmount(split.getRate(), Math.round(vatTaxRate * onePercentOfValue))
                    nsplit.description = split.description
                }
                // The split_calc Y flag is what both findVATGSTSplit and the removal check at the
                // top of the loop look for.
                nsplit.setParameter("split_calc", "Y")
                // set tag indicating that the vat split was added during this pass
                nsplit.setParameter("split_added", "Y")
                // The base keeps the 100 parts of the gross, for example 1000 of 1200 at 20
                // percent.
                split.setParentAmount(split.getRate(), Math.round(100 * onePercentOfValue))
                // Both halves store the base split's current index as their shared pair ID, and
                // findVATGSTSplit matches on this string.
                split.setParameter("split_pair", i.toString())
                nsplit.setParameter("split_pair", i.toString())
            } else {
                if (DEBUG) {
                    System.err.println("Nonexistent VAT expense account, ID:" + vatAcct)
                }
            }
            ++i
        }
        // now, go through all the splits and remove the tags denoting which splits were added
        i = 0
        // Clearing split_added after the loop means the next call again treats every computed
        // split as unclaimed until its base pairs it again.
        while (i < ptxn.splitCount) {
            val split = ptxn.getSplit(i)!!
            split.removeParameter("split_added")
            ++i
        }
    }

    /**
     * Copies the VAT link parameters so that a copied split stays marked as computed or paired.
     * fromTxn must not be null.
     */
    @JvmStatic
    fun copyVATInfo(fromTxn: AbstractTxn?, toTxn: AbstractTxn) {
        toTxn.setParameter("split_calc", fromTxn!!.getParameter("split_calc", null))
        toTxn.setParameter("split_pair", fromTxn.getParameter("split_pair", null))
    }

    /**
     * Returns null when the given split is itself computed or has no pair ID. Otherwise it returns
     * the first computed split, in index order, whose split_pair equals the given split's; the Y
     * test for split_calc ignores case. The given split must not be null.
     */
    @JvmStatic
    fun findVATGSTSplit(txn: ParentTxn, split: SplitTxn?): SplitTxn? {
        val calc = split!!.getParameter("split_calc", "N")!!
        if (calc.equals("Y", ignoreCase = true)) {
            return null
        }
        val pairID = split.getParameter("split_pair", null)
        if (pairID == null) {
            return null
        }
        for (i in 0..txn.splitCount - 1) {
            val testSplit = txn.getSplit(i)!!
            if (testSplit.getParameter("split_calc", "N").equals("Y", ignoreCase = true)) {
                val testPairID = testSplit.getParameter("split_pair", null)
                if (testPairID != null) {
                    if (testPairID == pairID) {
                        return testSplit
                    }
                }
            }
        }
        return null
    }

    /**
     * The idea here is that the user is choosing a previous, similar transaction
     * from *source* and copying it into *target*. we also need to handle a
     * multi-currency case wherein we convert the source's amounts into the target's
     * currency.
     */
    @JvmStatic
    fun copyFromSimilarPreviousTxn(target: ParentTxn, source: ParentTxn, adjustAmounts: Boolean) {
        // first compute the pos/neg totals from the source. they should
        // sum to zero, but we compute from both extremes to avoid roundoff
        //
        var sourceNeg = 0L
        var sourcePos = 0L
        for (i in 0..source.splitCount - 1) {
            val sTxn = source.getSplit(i)!!
            if (sTxn.amount <= 0) {
                sourceNeg += sTxn.amount
            } else {
                sourcePos += sTxn.amount
            }
        }
        // A split of exactly zero is counted on the negative side. sourceTotal is the net of all
        // source splits, in the source account's currency units.
        val sourceTotal = sourcePos + sourceNeg
        // selected source's currency
        val c = source.account.getCurrencyType()
        // target's total amount
        val targetTotal = c.getDoubleValue(target.value)
        // scale factors for the positive (TTS) and negative (ANR) splits; the sign
        // of ANR is kept consistent with the sign of TTS
        //
        val TTS = (if (sourceTotal != 0L) targetTotal / c.getDoubleValue(sourceTotal) else 1.0)
        // Worked example in the source currency: positives 3.00 and negatives -1.00 give a total
        // of 2.00. A target of 4.00 then gives TTS 2, targetPos 6.00, targetNeg -2.00 and ANR 2,
        // so every split doubles. When the source nets to zero, TTS is 1 and ANR absorbs the
        // target: positives 1.00, negatives -1.00 and a target of 0.50 give targetNeg -0.50 and
        // ANR 0.5.
        val targetPos = TTS * c.getDoubleValue(sourcePos)
        val targetNeg = targetTotal - targetPos
        var ANR = targetNeg / c.getDoubleValue(sourceNeg)
        // When TTS is exactly zero, neither sign correction applies and ANR keeps the sign the
        // division gave it.
        ANR = if (TTS < 0 && ANR > 0) -1.0 * ANR else ANR
        ANR = if (TTS > 0 && ANR < 0) -1.0 * ANR else ANR
        // clear out all old ones from the target
        while (target.splitCount > 0) {
            // Every existing target split is discarded first, so the target ends with exactly one
            // split per source split, in source order.
            target.removeSplit(0)
        }
        for (i in 0..source.splitCount - 1) {
            val split = source.getSplit(i)!!
            val newSplit = SplitTxn(target)
            newSplit.setAmount(0L, 0L)
            newSplit.account = split.account
            newSplit.description = split.description
            // New splits always start unreconciled, whatever the source split's status was.
            newSplit.clearedStatus = ClearedStatus.UNRECONCILED
            // scale the split's value in the source's currency
            val splitValue = c.getDoubleValue(split.amount)
            // Negative source splits are scaled by ANR and all others, including zero, by TTS. The
            // result is turned back into a long value in the source currency.
            val newSplitValue = c.getLongValue(if ((splitValue < 0.0)) splitValue * ANR else splitValue * TTS)
            // selected split's currency
            val splitCurrency = split.account.getCurrencyType()
            // The scaled value is converted into the split account's currency to give the amount,
            // while the value stays in the source currency. Both are stored negated.
            val newSplitAmount = CurrencyUtil.convertValue(newSplitValue, c, splitCurrency)
            // set the value in the new split
            newSplit.setAmount(-newSplitAmount,
                -newSplitValue)
            // Carrying split_calc and split_pair across keeps the VAT pairing intact in the copy.
            copyVATInfo(split, newSplit)
            target.addSplit(newSplit)
        }
        // if we are flagged to adjust the amounts, then do so now based on the target
        if (adjustAmounts && target.value != c.getLongValue(targetTotal)) {
            // Runs only when adjustAmounts is set and the copied splits leave the target's value
            // off from the requested total. The difference is then pushed into a single split.
            val diff = c.getLongValue(targetTotal) - target.value
            addAmount(target, diff)
        }
    }

    /**
     * Adds the whole difference to one split. With exactly one split, that split takes it.
     * Otherwise the scan runs backward from the last split, and the first split whose sign matches
     * takes it: a negative difference goes to a negative split, and a zero or positive difference
     * to a split of zero or more. If no split matches, or there are no splits, nothing changes.
     */
    private fun addAmount(target: ParentTxn, amount: Long) {
        val neg = amount < 0
        if (target.splitCount == 1) {
            val split = target.getSplit(0)!!
            split.amount = split.amount + amount
            return
        }
        // generally preserve the positive/negative differences if we have more than one split
        var i = target.splitCount - 1
        while (i >= 0) {
            val split = target.getSplit(i)
            if (neg) {
                if (split!!.amount < 0) {
                    split.amount = split.amount + amount
                    return
                }
            }
            if (!neg) {
                if (split!!.amount >= 0) {
                    split.amount = split.amount + amount
                    return
                }
            }
            --i
        }
    }

    /**
     * Returns the first split in index order that is tagged sec, or that has no invest.splittype
     * and a security account. Both tests run on each split in turn, so an untagged security split
     * placed before a tagged one wins.
     */
    @JvmStatic
    fun getSecurityPart(ptxn: ParentTxn): SplitTxn? {
        val sc = ptxn.splitCount
        for (i in 0..sc - 1) {
            val split = ptxn.getSplit(i)!!
            val splitType = split.getParameter("invest.splittype", "")!!
            if (splitType == "sec") {
                return split
            }
            if (splitType.length <= 0) {
                if (split.account.accountType == AccountType.SECURITY) {
                    return split
                }
            }
        }
        return null
    }

    /**
     * Works in two passes. The first returns a split tagged xfr, or one with a zero-length tag
     * whose account is not security, income or expense; splits without the parameter are skipped.
     * The second pass ignores tags and returns the first split whose account is none of those
     * three types, so a split tagged for another role can come back. Null means every split is in
     * a security, income or expense account.
     */
    @JvmStatic
    fun getXfrPart(ptxn: ParentTxn): SplitTxn? {
        val sc = ptxn.splitCount
        for (i in 0..sc - 1) {
            val split = ptxn.getSplit(i)!!
            val splitType = split.getParameter("invest.splittype", null)
            if (splitType == null) {
                continue
            }
            if (splitType == "xfr") {
                return split
            }
            if (splitType.length <= 0) {
                when (split.account.accountType) {
                    AccountType.SECURITY, AccountType.INCOME, AccountType.EXPENSE -> continue
                    else -> return split
                }
            }
        }
        for (i in 0..sc - 1) {
            val split = ptxn.getSplit(i)!!
            when (split.account.accountType) {
                AccountType.SECURITY, AccountType.INCOME, AccountType.EXPENSE -> continue
                else -> return split
            }
        }
        return null
    }

    /**
     * Returns the first split tagged inc, or the first untagged split with an income account,
     * whichever comes earlier in index order.
     */
    @JvmStatic
    fun getIncomePart(ptxn: ParentTxn): SplitTxn? {
        val sc = ptxn.splitCount
        for (i in 0..sc - 1) {
            val split = ptxn.getSplit(i)!!
            val splitType = split.getParameter("invest.splittype", "")!!
            if (splitType == "inc") {
                return split
            }
            if (splitType.length <= 0) {
                if (split.account.accountType == AccountType.INCOME) {
                    return split
                }
            }
        }
        return null
    }

    /**
     * Runs the same scan for the exp tag or an untagged expense split.
     */
    @JvmStatic
    fun getExpensePart(ptxn: ParentTxn): SplitTxn? {
        val sc = ptxn.splitCount
        for (i in 0..sc - 1) {
            val split = ptxn.getSplit(i)!!
            val splitType = split.getParameter("invest.splittype", "")!!
            if (splitType == "exp") {
                return split
            }
            if (splitType.length <= 0) {
                if (split.account.accountType == AccountType.EXPENSE) {
                    return split
                }
            }
        }
        return null
    }

    /**
     * Returns a split tagged fee or, exactly as getExpensePart does, an untagged split with an
     * expense account. The two methods can therefore return the same split.
     */
    @JvmStatic
    fun getCommissionPart(ptxn: ParentTxn): SplitTxn? {
        val sc = ptxn.splitCount
        var splitAcct: Account
        for (i in 0..sc - 1) {
            val split = ptxn.getSplit(i)!!
            val splitType = split.getParameter("invest.splittype", "")!!
            if (splitType == "fee") {
                return split
            }
            if (splitType.length <= 0) {
                if (split.account.accountType == AccountType.EXPENSE) {
                    return split
                }
            }
        }
        return null
    }

    /**
     * Parses cost_basis, a run of id:shares; entries, into a table keyed by the UUID of each
     * resolved buy transaction. Trace for 12:500;ab-c:300; : the first colon is at 2, giving ID 12
     * and shares 500 up to the semicolon at 6. The next colon is at 11, giving ab-c and 300 up to
     * 15; no colon follows, so the loop ends. Returns null for a null split, for a missing tag, or
     * when the first colon is absent or at index 0.
     */
    @JvmStatic
    fun parseCostBasisTag(split: SplitTxn?): Hashtable<String, Long>? {
        if (split == null) {
            return null
        }
        // the tag holds a list of "txnID:shares;" entries

        val tSet: TransactionSet = split.account.book.transactionSet
        var buyTable: Hashtable<String, Long>? = null
        val list: String? = split.getParameter("cost_basis", null)
        if (list == null) {
            return buyTable
        }
        var follow: Int = 0
        var lead = list.indexOf(':', 0)
        if (lead <= 0) {
            return buyTable
        }
        buyTable = Hashtable()
        // follow marks where the current field starts and lead the delimiter that ends it. Each
        // search starts from the previous delimiter, so fields are read left to right.
        while (lead > 0) {
            val txnID = list.substring(follow, lead)
            follow = lead + 1
            lead = list.indexOf(';', lead)
            val shares = list.substring(follow, lead)
            // IDs that do not resolve are skipped, so the table can end up empty. A repeated UUID
            // keeps the last share count, and a non-numeric count makes toLong throw.
            val buyTxn = getTxnByID(tSet, txnID)
            if (buyTxn != null) {
                buyTable[buyTxn.getUUID()] = shares.toLong()
            }
            follow = lead + 1
            lead = list.indexOf(':', lead)
        }
        return buyTable
    }

    /**
     * IDs that StringUtils.isAllNumber accepts go to the legacy numeric lookup; all others go to
     * the string ID lookup.
     */
    @JvmStatic
    fun getTxnByID(txnSet: TxnSet, txnID: String): AbstractTxn? {
        return if (StringUtils.isAllNumber(txnID)) txnSet.getTxnByLegacyID(txnID.toLong()) else txnSet.getTxnByID(txnID)
    }

    /**
     * Uses the same numeric-or-string dispatch, this time for a TransactionSet.
     */
    @JvmStatic
    fun getTxnByID(txnSet: TransactionSet, txnID: String): AbstractTxn? {
        return if (StringUtils.isAllNumber(txnID)) txnSet.getTxnByLegacyID(txnID.toLong()) else txnSet.getTxnByID(txnID)
    }

    /**
     * Looks up the split account's transactions from its book, then counts shares through the
     * two-argument overload.
     */
    @JvmStatic
    fun getNumShares(split: SplitTxn): Long {
        return getNumShares(split.book.transactionSet.getTransactionsForAccount(split.account), split)
    }

    /**
     * Sums the share counts in the split's cost_basis tag, which uses the same id:shares; format
     * as parseCostBasisTag. Returns -1 for a null split and 0 for a missing or malformed tag. IDs
     * are resolved in the split's book transaction set. For 12:500;ab-c:300; with both IDs
     * resolvable, the result is 800.
     */
    @JvmStatic
    fun getNumShares(txnSet: TxnSet?, split: SplitTxn?): Long {
        if (split == null) {
            return -1
        }
        var shares: Long = 0
        var follow: Int = 0
        val list: String? = split.getParameter("cost_basis", null)
        if (list == null) {
            return 0
        }
        var lead = list.indexOf(':', 0)
        if (lead <= 0) {
            return 0
        }
        val txns: TransactionSet = split.book.transactionSet
        while (lead > 0) {
            val txnID = list.substring(follow, lead)
            if (getTxnByID(txns, txnID) != null) {
                follow = lead + 1
                lead = list.indexOf(';', lead)
                val shareString = list.substring(follow, lead)
                shares += shareString.toLong()
                follow = lead + 1
                lead = list.indexOf(':', lead)
            } else {
                // this covers the case where the txn has been deleted
                follow = list.indexOf(';', lead) + 1
                // For an unresolved ID, parsing jumps past that entry's semicolon and searches for
                // the next colon, so its shares are never read.
                lead = list.indexOf(':', follow)
            }
        }
        return shares
    }

    /**
     * Each setter below tags its split for one investment role through setInvstTxnPart. A null
     * split is ignored.
     */
    @JvmStatic
    fun setXfrPart(xfrSplit: SplitTxn?) {
        setInvstTxnPart("xfr", xfrSplit)
    }

    @JvmStatic
    fun setCommissionPart(commSplit: SplitTxn?) {
        setInvstTxnPart("fee", commSplit)
    }

    @JvmStatic
    fun setSecurityPart(secSplit: SplitTxn?) {
        setInvstTxnPart("sec", secSplit)
    }

    @JvmStatic
    fun setIncomePart(secSplit: SplitTxn?) {
        setInvstTxnPart("inc", secSplit)
    }

    @JvmStatic
    fun setExpensePart(secSplit: SplitTxn?) {
        setInvstTxnPart("exp", secSplit)
    }

    /**
     * First removes this tag from every other split of the same parent, then tags this split.
     * After the call, this split is the only one in the parent holding the tag. Any role tag it
     * already had is replaced, since a single parameter holds the role.
     */
    private fun setInvstTxnPart(tag: String, split: SplitTxn?) {
        if (split == null) {
            return
        }
        val ptxn: ParentTxn = split.parentTxn
        var i = ptxn.splitCount - 1
        while (i >= 0) {
            val otherSplit = ptxn.getSplit(i)
            if (otherSplit !== split) {
                // A missing parameter reads as xxxx, which never equals any of the role tags
                // passed in here.
                if (otherSplit!!.getParameter("invest.splittype", "xxxx") == tag) {
                    otherSplit.removeParameter("invest.splittype")
                }
            }
            --i
        }
        split.setParameter("invest.splittype", tag)
    }

    /**
     * Returns false when the transaction has no tags. Otherwise it returns true as soon as any tag
     * key starts with the prefix checked below.
     */
    @JvmStatic
    fun wasTxnDownloaded(txn: AbstractTxn): Boolean {
        val tags: SyncRecord = txn.getTags() ?: return false
        // tags with this prefix are set on downloaded transactions
        for (tagKey in tags.keys) {
            if (tagKey!!.startsWith("ol_fitid_")) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when the transaction's own account, or the account of any of its other
     * transactions, is a security or investment account.
     */
    @JvmStatic
    fun txnTouchesInvestment(txn: AbstractTxn): Boolean {
        when (txn.account.accountType) {
            AccountType.SECURITY, AccountType.INVESTMENT ->
                return true
            else -> {}
        }
        var i = txn.otherTxnCount - 1
        while (-1 < i) {
            val otherTxn = txn.getOtherTxn(i)!!
            when (otherTxn.account.accountType) {
                AccountType.SECURITY, AccountType.INVESTMENT ->
                    return true
                else -> {}
            }
            i--
        }
        return false
    }

    /**
     * A side whose status is not the reconciled value blocks archiving only when its account
     * passes CLEARED_MATTERS_FOR_ARCHIVING_FILTER. The transaction itself and each of its other
     * transactions are checked, so uncleared sides in security, income, expense or loan accounts
     * never block.
     */
    @JvmStatic
    fun txnIsClearedForArchiving(txn: AbstractTxn): Boolean {
        // status 20 is the reconciled status
        if (txn.status != 20.toByte()) {
            if (CLEARED_MATTERS_FOR_ARCHIVING_FILTER.matches(txn.account)) {
                return false
            }
        }
        for (i in txn.otherTxnCount - 1 downTo 0) {
            val otxn = txn.getOtherTxn(i)!!
            if (otxn.status != 20.toByte()) {
                if (CLEARED_MATTERS_FOR_ARCHIVING_FILTER.matches(otxn.account)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Consumes the iterator to its end. A downloaded transaction posted online on or before
     * asOfDate gets statusFlag and is reported through its book's txnModified. Transactions
     * already at that status are skipped, so they get no change notice.
     */
    @JvmStatic
    fun markOnlineTxnsAsOf(txns: Iterator<AbstractTxn>,
                           asOfDate: Int,
                           statusFlag: Byte) {
        while (txns.hasNext()) {
            val txn = txns.next()
            if (txn.datePostedOnline <= asOfDate) {
                if (wasTxnDownloaded(txn) && txn.status != statusFlag) {
                    txn.status = statusFlag
                    txn.account.book.transactionSet.txnModified(txn)
                }
            }
        }
    }

    /**
     * Given a duplicate of a parent and an original transaction, returns the matching piece of the
     * duplicate. For a parent that is the duplicate itself; for a split it is the duplicate's
     * split at the same index. This relies on the duplicate keeping the original's split order.
     */
    @JvmStatic
    fun getCorrespondingDuplicate(dupTxn: ParentTxn, txn: AbstractTxn): AbstractTxn {
        if (txn is ParentTxn) {
            return dupTxn
        } else {
            val realParent = txn.parentTxn
            val idx = realParent.indexOfSplit(txn as SplitTxn)
            return dupTxn.getSplit(idx)!!
        }
    }

    /**
     * For a parent, each split's amount is recomputed from its parent amount using the
     * parent-to-split currency rate on the transaction date, and the parent amount is kept. For a
     * single split, its own amount is kept and the parent amount is recomputed from it using the
     * split-to-parent rate. In both cases the two stored amounts end up opposite in sign.
     */
    @JvmStatic
    fun setRatesInTxn(txn: AbstractTxn) {
        if (txn is ParentTxn) {
            val ptxn = txn as ParentTxn
            val splitCount = ptxn.splitCount
            for (i in 0..splitCount - 1) {
                val split = ptxn.getSplit(i)
                val parentCurrency = ptxn.account.getCurrencyType()
                val splitCurrency = split!!.account.getCurrencyType()
                val rate = parentCurrency.getRate(splitCurrency,
                    ptxn.dateInt)
                split.setAmount(
                    CurrencyUtil.convertValue(-split.parentAmount, parentCurrency, splitCurrency, ptxn.dateInt),
                    rate, split.parentAmount)
            }
        } else {
            val oneSplit = txn as SplitTxn
            val ptxn: ParentTxn = oneSplit.parentTxn
            val parentCurrency = ptxn.account.getCurrencyType()
            val splitCurrency = oneSplit.account.getCurrencyType()
            val newAmount = oneSplit.amount
            val rate = splitCurrency.getRate(parentCurrency,
                ptxn.dateInt)
            oneSplit.setAmount(newAmount, rate, -CurrencyUtil.convertValue(newAmount,
                splitCurrency, parentCurrency, ptxn.dateInt))
        }
    }

    /**
     * Collects every distinct keyword across the set into a sorted list. The HashMap acts as a set
     * and its values are never read, so an empty set gives an empty list.
     */
    @JvmStatic
    fun getListOfAllUsedTransactionTags(txns: TxnSet): List<String> {
        val keywordCache = HashMap<String, String>()
        for (item in txns) {
            for (tag in item.keywords) {
                keywordCache.put(tag, "hi")
            }
        }
        val allTags = ArrayList(keywordCache.keys)
        allTags.sort()

        return allTags as List<String>
    }

    /**
     * Returns distinct non-numeric check numbers, sorted, from one account or from the whole book.
     * The empty and numeric tests run on the untrimmed value; values wrapped in angle brackets or
     * braces are dropped after trimming. Collection stops once maximumAmount distinct values are
     * held, so under a cap the kept values depend on iteration order, not sort order. A cap of
     * zero or less returns an empty list at once.
     */
    @JvmStatic
    fun getListOfAllNonNumericCheckNumbers(book: AccountBook, accountFilter: Account?, maximumAmount: Int): List<String> {
        if (maximumAmount <= 0) return emptyList()

        val checknums = HashMap<String, String>()

        var txns: Iterable<AbstractTxn>
        if (accountFilter == null)
            txns = book.transactionSet.allTxns
        else
            txns = book.transactionSet.getTransactionsForAccount(accountFilter)

        for (txn in txns) {
            var checkNum = txn.checkNumber
            if (StringUtils.isEmpty(checkNum)) continue
            if (StringUtils.isNumeric(checkNum)) continue

            checkNum = checkNum.trim()
            if (checkNum.startsWith("<") && checkNum.endsWith(">")) continue
            if (checkNum.startsWith("{") && checkNum.endsWith("}")) continue

            checknums.put(checkNum, "hi")

            if (checknums.size >= maximumAmount)
                break
        }

        val allTags = ArrayList(checknums.keys)
        allTags.sort()

        return allTags as List<String>
    }

    /**
     * Caps the result at 200 distinct values.
     */
    @JvmStatic
    fun getListOfAllNonNumericCheckNumbers(book: AccountBook, accountFilter: Account?): List<String> {
        return getListOfAllNonNumericCheckNumbers(book, accountFilter, 200)
    }

    /**
     * A null filename gives UNKNOWN_MEDIATYPE. Otherwise the type is looked up by the filename's
     * extension, which must not come back null.
     */
    @JvmStatic
    fun mediaTypeForFilename(filename: String?): MediaType {
        var result = MediaType.UNKNOWN_MEDIATYPE
        if (filename != null) {
            val extension = StringUtils.getExtensionFromFilename(filename)
            result = MediaType.withExtension(extension!!)
        }

        return result
    }

    /**
     * Assigns DEBUG and every comparator. DEFAULT_COMPARATOR is set last because it refers to
     * STATUS_THEN_DATE_ENTERED_COMPARATOR. Comparators that chain to
     * DATE_THEN_AMOUNT_TXN_COMPARATOR only read it when compare runs, so it can be assigned after
     * them.
     */
    init {
        DEBUG = false
        DATE_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateDateEntered(o1, o2)
            }

            override fun toString(): String {
                return "date_comparator"
            }
        }
        DATE_ENTERED_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateEntered(o1, o2)
            }

            override fun toString(): String {
                return "date_entered_comparator"
            }
        }
        DESCRIPTION_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDescriptionDateEntered(o1, o2)
            }

            override fun toString(): String {
                return "desc_comparator"
            }
        }
        DESCRIPTION_DATE_AMOUNT_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                // The description decides the order, and equal descriptions fall back to date and
                // then amount.
                val result = AccountUtil.Companion.compDescription(o1, o2)
                return if (result != 0) result else {
                    TxnUtil.DATE_THEN_AMOUNT_TXN_COMPARATOR.compare(o1, o2)
                }
            }

            override fun toString(): String {
                return "desc_date_amt_comparator"
            }
        }
        ACCOUNT_THEN_DATE_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compAccountDateEntered(o1, o2)
            }

            override fun toString(): String {
                return "acct/date_comparator"
            }
        }
        OTHER_ACCOUNT_THEN_DATE_COMPARATOR = Comparator<Txn> { t1, t2 ->
            val result = AccountUtil.Companion.compareAccountsByHierarchy(t1!!.otherSideAccount, t2!!.otherSideAccount)
            if (result != 0) result else AccountUtil.Companion.compDateEntered(t1, t2)
        }
        CATEGORY_THEN_DATE_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compCategoryDateEntered(o1, o2)
            }

            override fun toString(): String {
                return "cat/date_comparator"
            }
        }
        ACCOUNT_JUST_NAME_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compareAccountNames(o1.account, o2.account)
            }

            override fun toString(): String {
                return "acctname_comparator"
            }
        }
        CATEGORY_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compareAccountNames(AccountUtil.Companion.getCategoryFromTxn(o1),
                    AccountUtil.Companion.getCategoryFromTxn(o2))
            }

            override fun toString(): String {
                return "category_comparator"
            }
        }
        CATEGORY_DATE_AMOUNT_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                val result = AccountUtil.Companion.compareAccountNames(AccountUtil.Companion.getCategoryFromTxn(o1),
                    AccountUtil.Companion.getCategoryFromTxn(o2))
                return if (result != 0) result else TxnUtil.DATE_THEN_AMOUNT_TXN_COMPARATOR.compare(o1, o2)
            }

            override fun toString(): String {
                return "category_date_amt_comparator"
            }
        }
        DATE_THEN_AMOUNT_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateThenAmount(o1, o2).toInt()
            }

            override fun toString(): String {
                return "date/amt_comparator"
            }
        }
        DATE_THEN_AMOUNT_TXN_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateThenAmountTxn(o1, o2).toInt()
            }

            override fun toString(): String {
                return "date/amt_txncomparator"
            }
        }
        DATE_THEN_STATUS_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateThenStatus(o1, o2)
            }

            override fun toString(): String {
                return "date/status_comparator"
            }
        }
        AMOUNT_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compAmount(o1, o2).toInt()
            }

            override fun toString(): String {
                return "amt_comparator"
            }
        }
        DATE_THEN_CHECKNUM_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateCheckNum(o1, o2, false)
            }

            override fun toString(): String {
                return "date/chknum_comparator"
            }
        }
        TAXDATE_THEN_CHECKNUM_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compDateCheckNum(o1, o2, true)
            }

            override fun toString(): String {
                return "taxdate/checknum_comparator"
            }
        }
        CHECKNUM_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compCheckNumId(o1, o2)
            }

            override fun toString(): String {
                return "checknum_comparator"
            }
        }
        CHECKNUM_PARENT_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compCheckNumParent(o1, o2)
            }

            override fun toString(): String {
                return "checknum/parent_comparator"
            }
        }
        CHECKNUM_NUMERIC_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compCheckIntId(o1, o2)
            }

            override fun toString(): String {
                return "checknum_numeric_comparator"
            }
        }
        STATUS_CHECKNUM_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compStatusChecknum(o1, o2)
            }

            override fun toString(): String {
                return "status/checknum_comparator"
            }
        }
        STATUS_THEN_DATE_ENTERED_COMPARATOR = object : Comparator<Txn> {
            override fun compare(o1: Txn, o2: Txn): Int {
                return AccountUtil.Companion.compStatus(o1, o2)
            }

            override fun toString(): String {
                return "status/dateentered_comparator"
            }
        }
        DEFAULT_COMPARATOR = STATUS_THEN_DATE_ENTERED_COMPARATOR
    }
}
