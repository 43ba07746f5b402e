/*
 * Maps a ledger transaction's split layout to flat investment form fields and writes edited fields
 * back as splits. setFieldStatus picks which inputs apply (the has* flags) from the transaction
 * type, sorts the parent's splits into security, fee, income, expense and transfer roles, and
 * derives amount, shares, price and accounts from them. storeFields reads those fields and flags,
 * then creates, updates or removes each role's split on a ParentTxn. The flags and negation
 * settings that storeFields relies on come only from setFieldStatus, so a round trip calls
 * setFieldStatus first.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.InvestTxnType.*
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * One instance holds one transaction's values at a time; setFieldStatus overwrites every value
 * field, so it can be reused across transactions.
 */
class InvestFields {
    /**
     * The has* flags say which inputs the current type uses; storeFields removes the matching
     * split when a flag is false.
     */
    @JvmField var hasPrice: Boolean = false
    @JvmField var hasSecurity: Boolean = false
    @JvmField var hasShares: Boolean = false
    @JvmField var hasFee: Boolean = false
    @JvmField var hasCategory: Boolean = false
    @JvmField var hasXfrAcct: Boolean = false
    @JvmField var hasAmount: Boolean = false
    @JvmField var hasMemo: Boolean = false
    /**
     * True for SELL, SELL_XFER and SHORT, where storeFields flips the sign of the security shares
     * and amount.
     */
    @JvmField var negateSecurity: Boolean = false
    @JvmField var negateCategory: Boolean = false
    /**
     * Currency of the transaction's account; storeFields compares split currencies against it by
     * identity.
     */
    @JvmField var curr: CurrencyType? = null
    @JvmField var secCurr: CurrencyType? = null
    @JvmField var date: Int = 0
    @JvmField var taxDate: Int = 0
    @JvmField var txnType = InvestTxnType.BUY
    @JvmField var checkNum: String = ""
    @JvmField var payee: String = ""
    @JvmField var memo: String = ""
    @JvmField var status = AbstractTxn.ClearedStatus.UNRECONCILED
    /**
     * For trades this includes the fee: a buy with a 1000 security leg and a 10 fee shows 1010, a
     * sale shows 990.
     */
    @JvmField var amount: Long = 0
    @JvmField var shares: Long = 0
    @JvmField var price: Double = 0.0
    @JvmField var security: Account? = null
    @JvmField var category: Account? = null
    @JvmField var xfrAcct: Account? = null
    @JvmField var feeAcct: Account? = null
    /**
     * Held as a positive number: a fee split whose parentAmount is -10 gives 10.
     */
    @JvmField var fee: Long = 0
    /**
     * When true, setFieldStatus prints the split assignment to standard error.
     */
    @JvmField var debug = false

    /**
     * Clears value fields but not the has* or negate flags, which setFieldStatus sets itself right
     * after.
     */
    @Synchronized
    private fun resetFields() {
        curr = null
        secCurr = null
        date = 0
        taxDate = 0
        txnType = InvestTxnType.BUY
        checkNum = ""
        payee = ""
        memo = ""
        status = AbstractTxn.ClearedStatus.UNRECONCILED
        price = 0.0
        shares = 0
        amount = shares
        fee = amount
        security = null
        category = null
        xfrAcct = null
        feeAcct = null
    }

    /**
     * Uses the parent transaction's investment type, so a split and its parent share the same
     * lookup.
     */
    fun setFieldStatus(txn: Txn) {
        setFieldStatus(txn.parentTxn.investTxnType, txn)
    }

    /**
     * Synchronized on this instance so setFieldStatus and storeFields calls do not interleave;
     * direct writes to the public fields are not covered by the lock.
     */
    @Synchronized
    fun setFieldStatus(txnType: InvestTxnType, txn: Txn) {
        val isSplit = txn is SplitTxn
        // a split is always handled as a bank transaction
        val realTxnType = if (isSplit) InvestTxnType.BANK else txnType
        // Reset before the flags are set, so no value from a previous transaction can survive into
        // this one.
        resetFields()
        this.txnType = realTxnType
        hasPrice = false
        this.hasSecurity = false
        this.hasShares = false
        this.hasFee = false
        this.hasCategory = false
        this.hasXfrAcct = false
        this.hasAmount = false
        // The memo input applies only to a ParentTxn; a split shows its parent's memo without it.
        this.hasMemo = txn is ParentTxn
        this.negateCategory = false
        negateSecurity = false
        // A type not listed here leaves every has* flag false.
        when (realTxnType) {
            BUY -> {
                hasSecurity = true
                hasPrice = true
                hasFee = true
                hasShares = true
                hasAmount = true
            }
            SELL -> {
                hasSecurity = true
                hasPrice = true
                hasFee = true
                hasShares = true
                hasAmount = true
                negateSecurity = true
            }
            BUY_XFER -> {
                hasSecurity = true
                hasPrice = true
                hasFee = true
                hasXfrAcct = true
                hasAmount = true
                hasShares = true
            }
            SELL_XFER -> {
                hasSecurity = true
                hasPrice = true
                hasFee = true
                hasXfrAcct = true
                hasAmount = true
                hasShares = true
                negateSecurity = true
            }
            BANK -> {
                hasXfrAcct = true
                hasAmount = true
                // A split shown as a bank line never carries a fee.
                hasFee = !isSplit
            }
            DIVIDEND -> {
                hasSecurity = true
                hasAmount = true
                hasCategory = true
                hasFee = true
            }
            DIVIDEND_REINVEST -> {
                hasSecurity = true
                hasShares = true
                hasPrice = true
                hasCategory = true
                hasAmount = true
                hasFee = true
            }
            SHORT -> {
                hasAmount = true
                hasPrice = true
                hasSecurity = true
                hasFee = true
                hasShares = true
                negateSecurity = true
            }
            COVER -> {
                hasAmount = true
                hasPrice = true
                hasSecurity = true
                hasFee = true
                hasShares = true
            }
            DIVIDENDXFR -> {
                hasAmount = true
                hasSecurity = true
                hasXfrAcct = true
                hasCategory = true
                hasFee = true
            }
            MISCEXP -> {
                negateCategory = true
                hasAmount = true
                hasSecurity = true
                hasCategory = true
                hasFee = true
            }
            MISCINC -> {
                hasAmount = true
                hasSecurity = true
                hasCategory = true
                hasFee = true
            }
            else -> {}
        }
        // For a split this is the split's own account, so curr can differ from the parent's
        // account currency.
        val acct = txn.account
        curr = acct.getCurrencyType()
        val ptxn = txn.parentTxn
        date = txn.dateInt
        taxDate = txn.taxDateInt
        checkNum = txn.checkNumber
        payee = txn.description
        memo = ptxn.memo
        status = txn.clearedStatus
        // Provisional; amount is rebuilt from the matched splits further down.
        amount = txn.value
        var secSplit: SplitTxn? // transaction's security split (if one exists)
        var feeSplit: SplitTxn? // transaction's commission split (if one exists)
        var expSplit: SplitTxn? // transaction's expense split (if one exists)
        var incSplit: SplitTxn? // transaction's income split (if one exists)
        var xfrSplit: SplitTxn? // transaction's transfer split (if one exists)
        var xfrTxn: SplitTxn?
        secSplit = null
        feeSplit = null
        expSplit = null
        incSplit = null
        xfrSplit = null
        xfrTxn = null
        // A split is treated as the transfer side itself, and no sorting of siblings happens.
        if (isSplit) {
            xfrTxn = txn as SplitTxn
        } else {
            //-----------------------------------------------------------------------------
            // get all splits that aren't security, fee, inc, exp or xfr splits
            var extraSplits: MutableList<SplitTxn?> = ArrayList<SplitTxn?>()
            // Walks from the last split to the first; with two splits tagged the same, a warning
            // is printed and the lower-index one wins because it is assigned last.
            for (i in ptxn.splitCount - 1 downTo 0) {
                // scan for fee, income, expense, transfer or security parts
                val split = ptxn.getSplit(i)
                if (split == null) continue
                // An untagged split gets "" here and falls through to the extra list.
                val investType: String = split.getParameter("invest.splittype", "")!!
                when (investType) {
                    "sec" -> {
                        if (secSplit != null) System.err.println(
                            "Warning:  got two security splits:\n" +
                                    "      " + secSplit + "\n" +
                                    " and " + split
                        )
                        secSplit = split
                        continue
                    }
                    "fee" -> {
                        if (feeSplit != null) System.err.println(
                            "Warning:  got two fee splits: " + feeSplit + "\n" +
                                    " and " + split
                        )
                        feeSplit = split
                        continue
                    }
                    "inc" -> {
                        if (incSplit != null) System.err.println(
                            "Warning:  got two income splits: " + incSplit + "\n" +
                                    " and " + split
                        )
                        incSplit = split
                        continue
                    }
                    "exp" -> {
                        if (expSplit != null) System.err.println(
                            "Warning:  got two expense splits: " + expSplit + "\n" +
                                    " and " + split
                        )
                        expSplit = split
                        continue
                    }
                    "xfr" -> {
                        if (xfrSplit != null) System.err.println(
                            "Warning:  got two transfer splits: " + xfrSplit + "\n" +
                                    " and " + split
                        )
                        xfrSplit = split
                        continue
                    }
                    else -> {}
                }
                // didn't match one of the above
                extraSplits.add(split)
            }
            // if we have extra splits, try to assign them by account type
            var i = 0
            // Items are removed while iterating; after a removal, i stays where it is so the element
            // shifted into slot i is examined next. The i >= 0 test guards against a negative index.
            while (i >= 0 && i < extraSplits.size) {
                // Extra splits are in reverse split order, so the first match per role is the
                // highest-index untagged split.
                val split = extraSplits.get(i)!!
                val splitType: Account.AccountType? = split.account.accountType
                // A split matched as the security split is not also taken as a transfer, income or
                // expense split below.
                if (splitType == Account.AccountType.SECURITY && secSplit == null) {
                    secSplit = split
                    extraSplits.remove(split)
                    continue
                }
                // Any account that is not security, expense or income (a bank account, for
                // example) is taken as the transfer split first.
                if (xfrSplit == null &&
                    splitType != Account.AccountType.SECURITY && splitType != Account.AccountType.EXPENSE && splitType != Account.AccountType.INCOME
                ) {
                    xfrSplit = split
                    extraSplits.remove(split)
                    --i
                    ++i
                    continue
                }
                // For types that use a transfer account, an income or expense split, or a second
                // security split, is taken as the transfer when none was found yet.
                if (xfrSplit == null && hasXfrAcct) {
                    xfrSplit = split
                    extraSplits.remove(split)
                    --i
                    ++i
                    continue
                }
                if (incSplit == null && splitType == Account.AccountType.INCOME) {
                    incSplit = split
                    extraSplits.remove(split)
                    --i
                    ++i
                    continue
                }
                // This check runs before the fee check, so of two untagged expense splits the
                // first becomes the expense split and the second the fee split.
                if (expSplit == null && splitType == Account.AccountType.EXPENSE) {
                    expSplit = split
                    extraSplits.remove(split)
                    --i
                    ++i
                    continue
                }
                if (feeSplit == null && splitType == Account.AccountType.EXPENSE) {
                    feeSplit = split
                    extraSplits.remove(split)
                    --i
                    ++i
                    continue
                }
                // Advance only when nothing matched; a match removes the element, so the index
                // already points at the next one.
                i++
            }
        }

        if (debug) {
            System.err.println("txn: " + ptxn)
            System.err.println("secSplit: " + secSplit)
            System.err.println("feeSplit: " + feeSplit)
            System.err.println("expSplit: " + expSplit)
            System.err.println("incSplit: " + incSplit)
            System.err.println("xfrSplit: " + xfrSplit)
            System.err.println("xfrTxn: " + xfrTxn)
        }

        //-----------------------------------------------------------------------------
        // if there's a fee, retrieve it and set feeacct; otherwise
        // any transaction is allowed to have a null fee
        if (feeSplit != null) {
            // Fee is the negated parentAmount; when no fee split exists fee stays 0 from
            // resetFields.
            fee = -feeSplit.parentAmount
            feeAcct = feeSplit.account
        }

        // Types not listed below leave amount at 0; BANK takes the transaction's own value.
        amount = 0
        when (realTxnType) {
            // A buy whose security split has parentAmount -1000 gives 1000 here; a sale with
            // parentAmount 1000 gives 1000 on the next line.
            BUY, BUY_XFER, DIVIDEND_REINVEST, COVER -> amount = if (secSplit == null) 0L else -secSplit.parentAmount
            SELL, SELL_XFER, SHORT -> amount = if (secSplit == null) 0L else secSplit.parentAmount
            BANK -> amount = txn.value
            // abs makes the shown amount positive whatever sign the income or expense split
            // carries.
            DIVIDEND, DIVIDENDXFR -> amount = if (incSplit == null) 0L else abs(incSplit.parentAmount)
            MISCEXP -> amount = if (expSplit == null) 0L else abs(expSplit.parentAmount)
            MISCINC -> amount = if (incSplit == null) 0L else abs(incSplit.parentAmount)
            else -> {}
        }

        price = 0.0
        shares = 0
        security = null
        secCurr = null
        if (secSplit != null) {
            security = secSplit.account
            secCurr = security!!.getCurrencyType()
            price = secSplit.getRate()
            // Shares are shown unsigned; storeFields restores the sign through negateSecurity.
            shares = abs(secSplit.value)
        }

        // adjust the security purchase/sale amount to include the fee
        when (realTxnType) {
            // Buy-like types add the fee, sale-like types subtract it: 1000 with fee 10 becomes
            // 1010 or 990; storeFields undoes this before writing the security split.
            BUY, BUY_XFER, DIVIDEND_REINVEST, COVER -> amount += fee
            SELL, SELL_XFER, SHORT -> amount -= fee
            else -> {}
        }

        // When one split is both, it is only set once as income.
        if (incSplit != null) category = incSplit.account
        // an expense split takes precedence over an income split
        if (expSplit != null && expSplit !== incSplit) category = expSplit.account

        //-----------------------------------------------------------------------------
        if (isSplit && txn.otherTxnCount > 0) {
            // For a split, the transfer account is the account of its first linked transaction, or
            // null when that link is missing.
            val otherTxn = txn.getOtherTxn(0)
            xfrAcct = if (otherTxn != null) otherTxn.account else null
        } else if (xfrSplit != null) xfrAcct = xfrSplit.account
        else {
            // xfrAcct is still null from resetFields on this path, so the account's default
            // category is used.
            if (xfrAcct == null) xfrAcct = AccountUtil.getDefaultCategoryForAcct(acct)
        }
    }

    // store field values to transaction
    @Synchronized
    fun storeFields(txn: ParentTxn) {
        // Header fields are copied first; the split updates below use payee and status for each
        // split.
        txn.setDateInt(date)
        txn.setTaxDateInt(taxDate)
        txn.description = payee
        txn.memo = memo
        txn.checkNumber = checkNum
        txn.clearedStatus = status
        txn.investTxnType = txnType
        // Refreshed from the target transaction's account, since the currency checks below compare
        // against it.
        curr = txn.account.getCurrencyType()

        // We begin by searching for the security split
        var secSplit = TxnUtil.getSecurityPart(txn)
        // The security split is dropped when no security is chosen or when the type uses none of
        // price, security or shares.
        if (security == null || (!hasPrice && !hasSecurity && !hasShares)) {
            // not all txn types require a security, if the account is null then
            // just delete the security split entirely
            if (secSplit != null) txn.removeSplit(secSplit)
            secSplit = null
        } else {
            secCurr = security!!.getCurrencyType()

            // next see if we can update an existing security split
            if (secSplit == null) {
                // if we couldn't find one, then create a new split
                txn.account.book
                // New splits get the security account before being added, as the later currency
                // checks read the split's account.
                secSplit = SplitTxn(txn)
                secSplit.account = security!!
                txn.addSplit(secSplit)
            }

            // the split stores the price as a rate (1/price)
            var secAmt = if (hasShares) amount else 0L
            // Price 0 stays rate 0 rather than dividing by zero; price 25.0 gives rate 0.04.
            val secPrice = if (price == 0.0) 0.0 else 1 / price
            var secShares = shares

            when (txnType) {
                // Removes the fee folded in by setFieldStatus: a buy shown as 1010 with fee 10
                // gives secAmt 1000, a sale shown as 990 gives 1000.
                BUY, BUY_XFER, DIVIDEND_REINVEST, COVER -> secAmt -= fee
                SELL, SELL_XFER, SHORT -> secAmt += fee
                else -> {}
            }

            // For a sale of 10 shares at 1000 this yields shares -10 and secAmt -1000, so the call
            // below receives 1000 as its third argument.
            if (negateSecurity) {
                secShares = -secShares
                secAmt = -secAmt
            }

            secSplit.account = security!!
            secSplit.setAmount(secShares, secPrice, -secAmt)
            secSplit.clearedStatus = status
            secSplit.description = payee
            TxnUtil.setSecurityPart(secSplit)
        }

        // next find the fee split
        var feeSplit = TxnUtil.getCommissionPart(txn)
        // A zero fee removes the fee split even for types that allow one.
        if (!hasFee || fee == 0L) {
            // if there's currently an fee split and we need to erase it
            if (feeSplit != null) txn.removeSplit(feeSplit)
            feeSplit = null
        } else {
            val existingFee = feeSplit != null
            // A fee split is created only when a fee account is set.
            if (!existingFee && feeAcct != null) {
                feeSplit = SplitTxn(txn)
                feeSplit.account = feeAcct!!
                txn.addSplit(feeSplit)
            }

            val oldFeeCurr = feeSplit!!.account.getCurrencyType()
            val newFeeCurr = feeAcct!!.getCurrencyType()
            val feeAmt = fee
            // Three cases: fee account in the transaction's currency keeps the amount; fee account
            // still in the old split's currency scales by the split's existing rate, with safeRate
            // replacing a zero rate; otherwise the value is converted on the transaction date.
            if (existingFee && newFeeCurr === curr) feeSplit.setAmount(feeAmt, 1.0, -feeAmt)
            else if (existingFee && newFeeCurr === oldFeeCurr) feeSplit.setAmount(
                Math.round(feeAmt * safeRate(feeSplit.getRate())),
                1.0,
                -feeAmt
            )
            else feeSplit.setAmount(CurrencyUtil.convertValue(feeAmt, curr!!, newFeeCurr, txn.dateInt), 1.0, -feeAmt)
            // Set after the amount because oldFeeCurr was read from the split's previous account.
            feeSplit.account = feeAcct!!
            feeSplit.description = payee
            TxnUtil.setCommissionPart(feeSplit)
        }

        // try to find an existing category split (either income or expense)
        var incExpSplit = TxnUtil.getExpensePart(txn)
        // An expense split is searched first, so if both exist the expense one is updated and the
        // income one is left alone.
        if (incExpSplit == null) incExpSplit = TxnUtil.getIncomePart(txn)
        // Types without a category remove whichever category split was found.
        if (!hasCategory) {
            // if there's currently a category and we no longer have one then erase it
            if (incExpSplit != null) txn.removeSplit(incExpSplit)
            incExpSplit = null
        } else {
            // otherwise we have been given a category and may need to update it
            val existingCat = incExpSplit != null
            if (!existingCat) {
                // if we couldn't find one, then create a new split and add it to the transaction
                incExpSplit = SplitTxn(txn)
                // Creating a category split requires category to be set when hasCategory is true.
                incExpSplit.account = category!!
                txn.addSplit(incExpSplit)
            }

            // now go ahead and update it
            // use expense/income txn type to decide split type (or not)
            var incExpAmount = 0L
            // Expense amounts go in positive, income amounts negative: MISCEXP 30 gives 30,
            // DIVIDEND 50 gives -50; any other type writes 0.
            when (txnType) {
                MISCEXP -> {
                    incExpAmount = abs(amount)
                    TxnUtil.setExpensePart(incExpSplit)
                }

                DIVIDEND, DIVIDEND_REINVEST, DIVIDENDXFR -> {
                    incExpAmount = -abs(amount)
                    TxnUtil.setIncomePart(incExpSplit)
                }

                MISCINC -> {
                    incExpAmount = -abs(amount)
                    TxnUtil.setIncomePart(incExpSplit)
                }

                else -> {}
            }

            // we have to account for a change in currency here if we are
            // editing an existing split
            val oldCurr = incExpSplit.account.getCurrencyType()
            // Same three currency cases as the fee split; oldCurr is read before the account is
            // replaced.
            val newCurr = category!!.getCurrencyType()
            if (existingCat && newCurr === curr) incExpSplit.setAmount(incExpAmount, 1.0, -incExpAmount)
            else if (existingCat && newCurr === oldCurr) incExpSplit.setAmount(
                Math.round(incExpAmount * incExpSplit.getRate()),
                1.0,
                -incExpAmount
            )
            else incExpSplit.setAmount(CurrencyUtil.convertValue(incExpAmount, curr!!, newCurr, txn.dateInt), 1.0, -incExpAmount)

            // and the account
            incExpSplit.account = category!!
            incExpSplit.description = payee
        }

        // try to find an existing transfer part
        var xfrSplit = TxnUtil.getXfrPart(txn)
        // The transfer split is removed when the type has no transfer or no transfer account is
        // chosen.
        if (!hasXfrAcct || xfrAcct == null) {
            // if there's currently an xfr split, erase it
            if (xfrSplit != null) txn.removeSplit(xfrSplit)
            xfrSplit = null
        } else {
            // otherwise we must be given one
            val newXfr = xfrSplit == null
            if (newXfr) {
                xfrSplit = SplitTxn(txn)
                xfrSplit.account = xfrAcct!!
                txn.addSplit(xfrSplit)
            }

            // True only when an existing transfer split already points at the chosen account.
            var existingXfr = false
            if (newXfr) existingXfr = false
            else existingXfr = xfrSplit.account === xfrAcct
            val xfrToSameInvestment = existingXfr && xfrAcct!!.accountType == Account.AccountType.INVESTMENT

            // reverse the sign of the amount unless the security side is negated
            if (!negateSecurity) amount = -amount
            // Buy 1010 becomes -1010 with no fee change; a sale keeps 990; DIVIDENDXFR 50 with fee
            // 2 flips twice, then becomes 48; BANK 100 with fee 5 becomes -105. This overwrites
            // the amount field, so after storeFields it no longer holds the shown value.
            when (txnType) {
                BUY, BUY_XFER, SELL, SELL_XFER, SHORT, COVER -> {}
                DIVIDENDXFR -> {
                    amount = -amount
                    amount = amount - fee
                }

                else -> amount = amount - fee
            }

            // update the values -- can be new, the same or the new account
            // can be in a different currency... treat each case correctly
            val oldCurr = xfrSplit.account.getCurrencyType()
            val newCurr = xfrAcct!!.getCurrencyType()
            // A reused split in the transaction's currency gets the amount as is; one still in its
            // old currency scales by its rate; a new split or a currency change converts on the
            // transaction date.
            if (!newXfr && newCurr === curr) xfrSplit.setAmount(amount, 1.0, -amount)
            else if (!newXfr && newCurr === oldCurr) xfrSplit.setAmount((amount * xfrSplit.getRate()).roundToLong(), 1.0, -amount)
            else xfrSplit.setAmount(CurrencyUtil.convertValue(amount, curr!!, newCurr, txn.dateInt), 1.0, -amount)

            // finally set the account for the transfer part
            xfrSplit.account = xfrAcct!!
            // Payee and the transfer tag are applied to new and reused transfer splits alike.
            xfrSplit.description = payee
            TxnUtil.setXfrPart(xfrSplit)
        }
    }

    /**
     * Lists the value fields only; the has* flags and currencies are not included.
     */
    override fun toString(): String {
        val sb = StringBuffer("InvestFields[")
        sb.append("txntype=").append(txnType)
        sb.append(" dt=").append(date)
        sb.append(" taxdt=").append(taxDate)
        sb.append(" chknum=").append(checkNum)
        sb.append(" payee=").append(payee)
        sb.append(" memo=").append(memo)
        sb.append(" status=").append(status)
        sb.append(" amt=").append(amount)
        sb.append(" shares=").append(shares)
        sb.append(" price=").append(price)
        sb.append(" sec=").append(security)
        sb.append(" cat=").append(category)
        sb.append(" xfr=").append(xfrAcct)
        sb.append(" feecat=").append(feeAcct)
        sb.append(" fee=").append(fee)
        return sb.toString()
    }

    companion object {
        @JvmStatic
        fun safeRate(rate: Double): Double {
            // A zero rate becomes 0.00001, so scaling a fee by it gives a tiny value rather than
            // 0.
            return if (rate == 0.0) 0.00001 else rate
        }
    }
}
