package com.zaltaria.pelnovia.model

import java.util.ArrayList

/** A container object for value-based manipulation of the fields of a loan payment transaction.
 * Provides storage for editing loan values.  This is then saved to the transaction on commit.  */
class LoanFields {
    @JvmField
    var account: Account? = null           // ret: the account (bank) from which the payment was made

    // -------------------------------------------------------------------------
    // loan-specific fields
    @JvmField
    var loanAccount: Account? = null         // ret: the account for the Loan, cannot be null (may apply to multiple loans)

    @JvmField
    var interestCategory: Account? = null  // ret: the category for the interest (usually an expense)
    @JvmField
    var escrowAccount: Account? = null     // ret: the escrow account (if null, taken from the loan account)
    @JvmField
    var unusedSplits = ArrayList<SplitTxn>()

    //
    //-------------------------------------------------------------------------
    // some fields that should be set/get on the parent, we keep them here...
    @JvmField
    var date: Int = 0                // the main txn date for the payment
    @JvmField
    var taxDate: Int = 0             // the transaction "date to use for tax purposes" date
    @JvmField
    var checkNum: String = ""            // the check number for the payment (may be empty, if no check number provided)
    @JvmField
    var description: String = ""         // txn description
    @JvmField
    var memo: String = ""                // txn memo
    @JvmField
    var status: Byte = 40 // status of transaction: ParentTxn.STATUS_*

    // -------------------------------------------------------------------------
    // and finally our amounts...
    @JvmField
    var principalAmount: Long = 0        // the "principal" portion of this payment, cents, in loanAccount currency

    @JvmField
    var interestAmount: Long = 0         // the interest portion of this payment, cents, in interestCategory currency

    @JvmField
    var escrowAmount: Long = 0           // the escrow portion of this payment, cents (may be zero/unspecified)

    @Synchronized
    private fun resetFields() {
        account = null
        loanAccount = null
        interestCategory = null
        escrowAccount = null
        unusedSplits.clear()

        date = 0
        taxDate = 0
        checkNum = ""
        description = ""
        memo = ""
        // 40 matches the status mapped to a blank (uncleared) mark in toString; 30 shows as 'x'
        // and 20 as 'X'.
        status = 40

        principalAmount = 0
        interestAmount = 0
        escrowAmount = 0
    }

    @Synchronized
    fun loadFromTransaction(ptxn: ParentTxn) {
        // Clearing first keeps values from an earlier load from surviving when this transaction
        // has fewer than three splits.
        resetFields()

        date = ptxn.dateInt
        taxDate = ptxn.taxDateInt
        checkNum = ptxn.checkNumber
        description = ptxn.description
        memo = ptxn.memo
        status = ptxn.status
        account = ptxn.account

        val numSplits = ptxn.splitCount

        // Splits are read by position: index 0 is principal, 1 is interest, 2 is escrow. A
        // transaction with fewer splits leaves the later fields at their reset values.
        val splitZero = if ((numSplits > 0)) ptxn.getSplit(0) else null
        val splitOne = if ((numSplits > 1)) ptxn.getSplit(1) else null
        val splitTwo = if ((numSplits > 2)) ptxn.getSplit(2) else null

        // Splits past index 2 carry no loan meaning here; they are kept in unusedSplits but
        // saveToTransaction never writes them back.
        for (splitNum in 3..<numSplits) {
            ptxn.getSplit(splitNum)?.let { unusedSplits.add(it) }
        }

        if (splitZero != null) { // principal account
            loanAccount = splitZero.account
            principalAmount = splitZero.value
        }

        if (splitOne != null) {
            interestCategory = splitOne.account
            interestAmount = splitOne.value
        }

        if (splitTwo != null) { // escrow account
            escrowAccount = splitTwo.account
            escrowAmount = splitTwo.value
        }
    }

    @Synchronized
    fun saveToTransaction(txn: ParentTxn) {
        if (account == null) {
            account = txn.account
        }

        // With no loan account set, every split is scanned and the last one whose account is a
        // LOAN wins, so a payment touching two loans picks the later split.
        if (loanAccount == null) {
            var i = 0
            val splitCount = txn.splitCount
            while (i < splitCount) {
                val split = txn.getSplit(i)
                val acct = split!!.account

                if (acct.accountType == Account.AccountType.LOAN) {
                    loanAccount = acct
                }

                i++
            }
        }

        if (loanAccount == null) {
            throw RuntimeException("Attempted to save loan payment without specifying a loan!")
        }

        // Escrow and interest fall back first to the loan account's own setting, then to the
        // default category of the paying account. This is reached only after the loan account
        // check, so loanAccount!! cannot fail here.
        if (escrowAccount == null) {
            escrowAccount = loanAccount!!.escrowAccount
        }

        if (escrowAccount == null) {
            escrowAccount = AccountUtil.getDefaultCategoryForAcct(account!!)
        }

        if (interestCategory == null) {
            interestCategory = loanAccount!!.interestAccount
        }

        if (interestCategory == null) {
            interestCategory = AccountUtil.getDefaultCategoryForAcct(account!!)
        }

        // PART ONE: DEAL WITH AMOUNTS AND THE MAIN ACCOUNTS

        txn.setDateInt(date)
        txn.setTaxDateInt(taxDate)
        txn.description = description
        txn.memo = memo

        if (account != null) {
            txn.account = account!!
        }

        txn.checkNumber = checkNum
        txn.status = status

        val numSplits = txn.splitCount

        var splitZero = if ((numSplits > 0)) txn.getSplit(0) else null
        var splitOne = if ((numSplits > 1)) txn.getSplit(1) else null
        var splitTwo = if ((numSplits > 2)) txn.getSplit(2) else null

        // handle the principal split
        if (splitZero == null) {
            splitZero = SplitTxn.Companion.makeSplitTxn(txn, 0, 0, 1.0, loanAccount!!, "", -1L, 40)
            txn.addSplit(splitZero)
        }
        // Existing principal and interest splits are re-pointed to the loan account and interest
        // category, but the escrow split keeps whatever account it already had; its category
        // applies only when the split is newly created.
        splitZero.account = loanAccount!!
        splitZero.description = this.description
        // The first amount is in the loan account's currency; the second is the same value
        // converted to the paying account's currency at the payment date. This needs account to be
        // non-null, which here depends on txn.account.
        splitZero.setAmount(this.principalAmount, CurrencyUtil.convertValue(this.principalAmount, this.loanAccount!!.getCurrencyType(), this.account!!.getCurrencyType(), this.date))

        // handle the interest split
        if (splitOne == null) {
            splitOne = SplitTxn.Companion.makeSplitTxn(txn, 0, 0, 1.0, interestCategory!!, description, -1L, 40)
            txn.addSplit(splitOne)
        }
        splitOne.account = interestCategory!!
        splitOne.description = this.description
        splitOne.setAmount(this.interestAmount, CurrencyUtil.convertValue(this.interestAmount, this.interestCategory!!.getCurrencyType(), this.account!!.getCurrencyType(), this.date))

        // handle the escrow split
        val hasEscrowAmount = (this.escrowAmount != 0L)
        // A zero escrow amount deletes an existing third split, so saving a loaded payment whose
        // escrow was cleared removes it rather than leaving a zero split.
        if (hasEscrowAmount) {
            if (splitTwo == null) {
                splitTwo = SplitTxn.Companion.makeSplitTxn(txn, 0, 0, 1.0, escrowAccount!!, description, -1L, 40)
                txn.addSplit(splitTwo)
            }
            splitTwo.description = this.description
            splitTwo.setAmount(this.escrowAmount, CurrencyUtil.convertValue(this.escrowAmount, this.escrowAccount!!.getCurrencyType(), this.account!!.getCurrencyType(), this.date))
        } else if (splitTwo != null) {
            txn.removeSplit(splitTwo)
        }
    }

    override fun toString(): String {
        val sb = StringBuffer("LoanFields[")

        sb.append("acct=").append(this.account)
        sb.append(" loanAccount=").append(loanAccount)
        sb.append(" principalAmt=").append(principalAmount)
        sb.append(" interestAcct=").append(interestCategory)
        sb.append(" interestAmt=").append(interestAmount)
        sb.append(" escrowAcct=").append(escrowAccount)
        sb.append(" escrowAmt=").append(escrowAmount)

        sb.append(" date=").append(this.date)
        sb.append(" taxDate=").append(this.taxDate)
        sb.append(" checknum=").append(this.checkNum)
        sb.append(" description=").append(this.description)
        sb.append(" memo=").append(this.memo)

        // Any status other than 40, 30 or 20 prints as '?'.
        var statusChar = '?'
        when (this.status.toInt()) {
            40 -> statusChar = ' '
            30 -> statusChar = 'x'
            20 -> statusChar = 'X'
        }
        sb.append(" status=").append(statusChar)

        sb.append(" unusedsplits=" + unusedSplits)

        sb.append("]")

        return sb.toString()
    }

    @JvmField
    var debug = false
}
