package com.zaltaria.pelnovia.online

import com.zaltaria.pelnovia.model.AbstractTxn
import com.zaltaria.pelnovia.model.Account
import com.zaltaria.pelnovia.model.AccountUtil
import com.zaltaria.pelnovia.model.OnlineTxn
import com.zaltaria.pelnovia.model.ParentTxn
import com.zaltaria.pelnovia.model.SplitTxn
import com.zaltaria.util.DateUtil
import com.zaltaria.util.StringUtils
import kotlin.math.abs

/**
 * Merges downloaded (or imported) transactions into the register of one account.
 *
 * For each downloaded transaction:
 *  - if a transaction in the account already carries its FI transaction id (for the same protocol)
 *    it was merged before and is skipped, unless the downloaded transaction allows duplicate ids;
 *  - if merging is on and a transaction in the account that was not downloaded has the same amount,
 *    a date close to the downloaded one and no conflicting check number, the downloaded
 *    transaction is attached to it (FI transaction id, FI id and the original online data);
 *  - otherwise a new transaction is made in the account from the downloaded fields, marked new
 *    (unconfirmed) when confirming is asked for.
 * Every changed or new transaction is synced.
 */
class OnlineTxnMerger(val ui: OnlineBankingUI, val account: Account) {

  private var shouldMergeTransactions = true
  private var shouldConfirmTransactions = true

  fun setShouldMergeTransactions(shouldMerge: Boolean) {
    this.shouldMergeTransactions = shouldMerge
  }

  fun setShouldConfirmTransactions(shouldConfirm: Boolean) {
    this.shouldConfirmTransactions = shouldConfirm
  }

  fun mergeTransactionsIntoRegister(txns: List<OnlineTxn>) {
    val book = account.book
    // transactions attached in this run are not offered as a match a second time
    val attachedTxns = HashSet<AbstractTxn>()
    for (olTxn in txns) {
      val protocol = olTxn.protocolType
      // A missing ID becomes empty. An empty ID never counts as already merged and is never
      // stored.
      val fitid = olTxn.fiTxnId?.trim() ?: ""
      val amount = olTxn.getAmount(account)
      val date = olTxn.date

      var alreadyMerged = false
      var bestMatch: AbstractTxn? = null
      var bestMatchDays = Int.MAX_VALUE
      var bestMatchHasCheckNum = false
      for (txn in book.transactionSet.getTxnsForAccount(account)) {
        if (txn == null) continue
        val txnFitid = txn.getFiTxnId(protocol)
        // The scan goes on after an ID hit, so when duplicate IDs are allowed a register match can
        // still be found.
        if (fitid.isNotEmpty() && fitid == txnFitid) {
          alreadyMerged = true
          continue
        }
        // Only register transactions with no FI transaction ID for this protocol can be matched.
        // Each one is attached at most once per run.
        if (!shouldMergeTransactions || !StringUtils.isBlank(txnFitid) || attachedTxns.contains(txn)) continue
        if (txn.value != amount) continue
        // Differing check numbers rule the transaction out completely.
        val checkNumsMatch = checkNumbersMatch(olTxn.checkNum, txn.checkNumber) ?: continue
        val days = abs(DateUtil.calculateDaysBetween(date, txn.dateInt))
        // A matching check number widens the window from 7 to 60 days.
        if (days > (if (checkNumsMatch) CHECK_MATCH_DATE_WINDOW_DAYS else MATCH_DATE_WINDOW_DAYS)) continue
        // a matching check number beats a closer date
        if ((checkNumsMatch && !bestMatchHasCheckNum) ||
          (checkNumsMatch == bestMatchHasCheckNum && days < bestMatchDays)
        ) {
          bestMatch = txn
          bestMatchDays = days
          bestMatchHasCheckNum = checkNumsMatch
        }
      }
      // Checked after the scan, so the whole register has been searched for the ID first.
      if (alreadyMerged && !olTxn.allowDuplicateIDs) continue

      val match = bestMatch
      if (match != null) {
        attachedTxns.add(match)
        val parent = match.parentTxn
        // The parent transaction is put in editing mode and synced, even when the match is one of
        // its splits.
        parent.setEditingMode()
        if (fitid.isNotEmpty()) match.setFiTxnId(protocol, fitid)
        match.setFIID(olTxn.fiId)
        match.originalOnlineTxn = olTxn
        parent.syncItem()
      } else {
        val newTxn = makeNewTxn(olTxn, amount, date)
        if (fitid.isNotEmpty()) newTxn.setFiTxnId(protocol, fitid)
        newTxn.setFIID(olTxn.fiId)
        newTxn.originalOnlineTxn = olTxn
        if (shouldConfirmTransactions) newTxn.isNew = true
        newTxn.syncItem()
      }
    }
  }

  /**
   * Makes a transaction in the account with one split for the whole amount, whose category is
   * the one named by the downloaded transaction, else the category last used with the same payee,
   * else the account's default category.
   */
  private fun makeNewTxn(olTxn: OnlineTxn, amount: Long, date: Int): ParentTxn {
    val book = account.book
    val description = olTxn.name ?: ""
    val ptxn = ParentTxn.makeParentTxn(
      book, date, date, System.currentTimeMillis(), olTxn.checkNum ?: "",
      account, description, olTxn.memo ?: ""
    )
    var category: Account? = null
    val categoryName = olTxn.categoryName
    if (!StringUtils.isBlank(categoryName)) {
      category = book.getRootAccount().getAccountByName(categoryName!!.trim())
      // A category name that resolves to this account is ignored, so the split never points back
      // at the account it is in.
      if (category === account) category = null
    }
    if (category == null) {
      val payeeMatch = book.transactionSet.findBestMatch(description, amount, account)
      // Only an earlier transaction with a single split gives a category. With several splits none
      // is chosen.
      if (payeeMatch != null && payeeMatch.splitCount == 1) {
        category = payeeMatch.getSplit(0)?.account
      }
    }
    if (category == null) {
      category = AccountUtil.getDefaultCategoryForAcct(account)
    }
    // the split's parent amount is negated into the parent, so the parent's value is the amount
    val split = SplitTxn.makeSplitTxn(
      ptxn, -amount, -amount, 1.0, category, description, -1L, ptxn.status
    )
    ptxn.addSplit(split)
    return ptxn
  }

  /**
   * Returns null when both check numbers are given and differ, true when both are given and equal
   * (numerically where both are numbers, e.g. "0123" and "123"), and false when either is blank.
   */
  private fun checkNumbersMatch(downloadedCheckNum: String?, registerCheckNum: String?): Boolean? {
    val num1 = downloadedCheckNum?.trim() ?: ""
    val num2 = registerCheckNum?.trim() ?: ""
    // A blank number on either side neither confirms nor rules out a match.
    if (num1.isEmpty() || num2.isEmpty()) return false
    if (StringUtils.isAllNumber(num1) && StringUtils.isAllNumber(num2)) {
      // Compared as BigInteger, so leading zeros don't matter and long numbers can't overflow.
      val n1 = num1.toBigInteger()
      val n2 = num2.toBigInteger()
      return if (n1 == n2) true else null
    }
    return if (num1 == num2) true else null
  }

  companion object {
    /** How many days apart a downloaded and a register transaction may be dated and still match. */
    const val MATCH_DATE_WINDOW_DAYS: Int = 7

    /** As MATCH_DATE_WINDOW_DAYS, for transactions with the same check number (checks clear late). */
    const val CHECK_MATCH_DATE_WINDOW_DAYS: Int = 60
  }
}
