package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.Account.AccountType
import com.zaltaria.util.DateUtil
import com.zaltaria.util.StringUtils
import java.text.Collator

// transaction sort orders
class AccountUtil {
  companion object {
    /**
     * Sort-order codes that the Int overloads of insertSortedTransaction and isTransactionSorted
     * accept as sortedBy.
     */
    const val DATE = 0
    const val DATE_ENTERED = 1
    const val DESCRIPTION = 2
    const val AMOUNT = 3
    const val STATUS_THEN_DATE = 4
    const val ACCOUNT = 5
    const val DATE_THEN_STATUS = 6
    const val DATE_THEN_AMOUNT = 7
    const val DATE_THEN_CHECKNUM = 8
    const val CHECKNUM = 9

    const val ACTION = 10
    const val CHECKNUM_INT = 11         // checknumbers used as integers
    const val STATUS_THEN_CKNUM = 12    // status, then checknum
    const val CATEGORY = 13
    const val NOT_CATEGORY = 14
    const val TAXDATE_THEN_CHECKNUM = 15
    const val CHECKNUM_PARENT = 16      // checknum based off the parent

    const val ACCOUNT_NAME = 17
    const val CATEGORY_NAME = 18

    /**
     * A comparator that sorts accounts by name, preserving any parent account ordering
     */
    @JvmField
    val ACCOUNT_NAME_COMPARATOR: Comparator<Account> = Comparator { lhs: Account, rhs: Account -> compareAccountNames(lhs, rhs) }

    /**
     * A comparator that sorts accounts by their hierarchy, account type, then names
     */
    @JvmField
    val ACCOUNT_TYPE_NAME_COMPARATOR: Comparator<Account> = Comparator { lhs: Account, rhs: Account ->
      compareAccountsByHierarchy(lhs,rhs,caseSensitiveNames=true)
    }

    /**
     * One Collator for the default locale, shared by every case-insensitive comparison.
     */
    private val collator = Collator.getInstance()

    /**
     * Same ordering as ACCOUNT_TYPE_NAME_COMPARATOR, except that names are compared with the
     * locale collator first.
     */
    @JvmField
    val ACCOUNT_TYPE_NAME_CASE_INSENSITIVE_COMPARATOR: Comparator<Account> = Comparator { l, r ->
      compareAccountsByHierarchy(l,r,caseSensitiveNames=false)
    }

    /**
     * Compares by date, then by entered date
     */
    @JvmField
    val DATE_THEN_ENTERED_COMPARATOR: Comparator<Txn> = Comparator { o1, o2 -> AccountUtil.compDateDateEntered(o1, o2) }

    /**
     * Orders by the difference in dateInt alone. Txns on the same date compare as 0.
     */
    private val DATE_COMPARATOR: Comparator<Txn> = Comparator { o1, o2 -> o1.dateInt - o2.dateInt }

    /**
     * Tie breaker when every other key is equal. The same object compares as 0. Otherwise the
     * hashCode difference decides. Two splits with equal hashes are ordered by their index within
     * their own parent txn, and a split sorts before a non-split.
     */
    private val LAST_RESORT_COMPARATOR: Comparator<Txn> = Comparator { t1: Txn, t2: Txn ->
      // if the two are actually the same, then no matter how we compare the items, it's a hard match
      if (t1 === t2) return@Comparator 0
      val hashDiff = t1.hashCode() - t2.hashCode()
      if (hashDiff != 0) return@Comparator hashDiff
      // if we were on a split, then base it off the index in the parent txn
      if (t1 is SplitTxn && t2 is SplitTxn) {
        // Indexes come from two possibly different parents. So for splits of different txns this
        // orders by position only, not by parent.
        return@Comparator t1.parentTxn.indexOfSplit(t1) - t2.parentTxn.indexOfSplit(t2)
      }
      if (t1 is SplitTxn) {
        -1
      } else if (t2 is SplitTxn) {
        1
      } else {
        1 // two blank txns
      }
    }

    /**
     * Comparator by entered date, ties broken by the last resort comparison
     */
    @JvmField
    val DATE_ENTERED_COMPARATOR: Comparator<Txn> = Comparator { t1: Txn, t2: Txn ->
      val dt1 = t1.dateEntered
      val dt2 = t2.dateEntered
      if (dt1 < dt2) -1 else if (dt1 > dt2) 1 else LAST_RESORT_COMPARATOR.compare(t1, t2)
    }

    /**
     * Primary comparator by transaction amount
     */
    @JvmField
    val AMOUNT_COMPARATOR: Comparator<Txn> = Comparator { t1: Txn, t2: Txn ->
      val amCmp = t2.value - t1.value
      // The value difference is taken as t2 minus t1, so larger amounts sort first. Example:
      // values 500 and 200 give -300, which puts the 500 txn ahead. Equal amounts fall back to
      // entry time, then to the last-resort order.
      if (amCmp == 0L) AccountUtil.DATE_ENTERED_COMPARATOR.compare(t1, t2) else amCmp.toInt()
    }

    @JvmField
    val DATE_THEN_AMOUNT_COMPARATOR: Comparator<Txn> = Comparator { o1, o2 ->
      val dtCmp = AccountUtil.DATE_COMPARATOR.compare(o1, o2) // get date
       // if date is equal, compare amount, and attempt to break the tie
      if (dtCmp == 0) AccountUtil.AMOUNT_COMPARATOR.compare(o1, o2) else dtCmp
    }

    @JvmField
    val TXN_CATEGORY_THEN_DATE_ENTERED: Comparator<Txn> = Comparator { t1, t2 ->
      val acCmp = compCategoryOrAccount(t1, t2)
      if (acCmp == 0) compDateEntered(t1, t2) else acCmp
    }

    @JvmField
    val TXN_DATE_THEN_CHECKNUM: Comparator<Txn> = Comparator { t1: Txn, t2: Txn ->
      val dtCmp = compDateCheckNum(t1, t2, false)
      if (dtCmp != 0) dtCmp else compDateEntered(t1, t2)
    }

    @JvmField
    val TXN_TAXDATE_THEN_CHECKNUM: Comparator<Txn> = Comparator { t1: Txn, t2: Txn ->
      val dtCmp = compDateCheckNum(t1, t2, true)
      if (dtCmp != 0) dtCmp else compDateEntered(t1, t2)
    }

    @JvmField
    val TXN_DESCRIPTION: Comparator<Txn> = Comparator { t1: Txn, t2: Txn -> compDescriptionDateEntered(t1, t2) }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun getInvestmentCategoryComparator(useFeeCategory: Boolean, useTaxDate: Boolean): Comparator<Txn> {
      return InvestmentCategoryComparator(useFeeCategory, useTaxDate)
    }

    /**
     * Orders by the category, or by the fee account when _isFeeCategory is set. A txn without one
     * sorts first. Equal or both missing falls back to date (or tax date), then check number, then
     * amount.
     */
    private class InvestmentCategoryComparator(
      private val _isFeeCategory: Boolean,
      private val _useTaxDate: Boolean
    ) : Comparator<Txn> {

      /**
       * Scratch holders that every compare call refills. One instance must not be used by two
       * sorts at once, and each call to getInvestmentCategoryComparator returns a new one.
       */
      private val _txn1 = InvestFields()
      private val _txn2 = InvestFields()

      override fun compare(t1: Txn, t2: Txn): Int {
        _txn1.setFieldStatus(t1)
        _txn2.setFieldStatus(t2)
        val lhs = if (_isFeeCategory) _txn1.feeAcct else _txn1.category
        val rhs = if (_isFeeCategory) _txn2.feeAcct else _txn2.category

        // first, compare account names
        if (lhs == null) {
          return if (rhs == null) {
            val dtCmp = compDateCheckNum(t1, t2, _useTaxDate)
            dtCmp // no category
          } else -1
        }
        if (rhs == null) { // no category
          return 1
        }
        val result = compareAccountsByHierarchy(lhs,rhs)

        // we end up here if the categories match - based on this model, we only sort by date, checknumber
        return if (result == 0) compDateCheckNum(t1, t2, _useTaxDate) else result
      }
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Compares the hierarchy for account names
     * @param a1 Account
     * @param a2 Account
     * @return the comparison of the accounts by their account hierarchy
     */
    @JvmStatic
    fun compareAccountNames(
        a1: Account?,
        a2: Account?): Int {
      // A null account sorts before any account. At each depth the two ancestor chains are
      // compared level by level, and a shared ancestor object is skipped.
      if(a1 === null && a2 === null) { return 0 }
      if(a1 === null) { return -1; } // nulls go first
      if(a2 === null) { return 1; }
      val depth1 = a1.getDepth()
      val depth2 = a2.getDepth()
      // Walks depth 0 through the deeper account's own depth. Example: depths 2 and 3 give indexes
      // 0 to 3.
      val maxDepth = Math.max(depth1,depth2)+1
      run {
        var i = 0
        var parent1: Account? = null
        var parent2: Account? = null
        while (i < maxDepth) {
          parent1 = a1.getParentAtDepth(i)
          parent2 = a2.getParentAtDepth(i)
          if(parent1 == null && parent2 == null) return 0
          // The chain that ends first sorts first. So a parent sorts before its own sub-accounts,
          // and two identical chains compare as 0.
          if(parent1 == null) return -1 // nulls go first
          if(parent2 == null) return 1
          if(parent1 !== parent2) {
            val nameComparison = parent1.accountName!!.compareTo(parent2.accountName!!)
            if(nameComparison != 0) { return nameComparison }
            // Distinct accounts with the same name are ordered by uuid, so they never compare as
            // equal. This uses case-sensitive names and, unlike compareAccountsByHierarchy,
            // ignores account type.
            val uuidComparison = parent1.getUUID().compareTo(parent2.getUUID())
            if(uuidComparison != 0) { return uuidComparison }
          }
          i++
        }
      }
      return 0
    }

    // pass in "true" for case sensitive names
    @JvmOverloads
    @JvmStatic
    fun compareAccountsByHierarchy(a1: Account?, a2: Account?, caseSensitiveNames: Boolean = true): Int {
      if(a1 === null && a2 === null) { return 0 }
      if(a1 === null) { return -1; } // nulls go first
      if(a2 === null) { return 1; }
      val depth1 = a1.getDepth()
      val depth2 = a2.getDepth()
      val maxDepth = Math.max(depth1,depth2)+1
      var i = 0
      var parent1: Account? = null
      var parent2: Account? = null
      while (i < maxDepth) {
        parent1 = a1.getParentAtDepth(i)
        parent2 = a2.getParentAtDepth(i)
        if(parent1 == null && parent2 == null) return 0
        if(parent1 == null) return -1 // nulls go first
        if(parent2 == null) return 1
        if(parent1 !== parent2) {
          // At each level the account type decides before the name, so for example all accounts of
          // one type group together under a shared parent.
          val typeComparison = parent1.accountType.compareTo(parent2.accountType)
          if(typeComparison != 0) { return typeComparison }
          var nameComparison = if (caseSensitiveNames)
            parent1.accountName!!.compareTo(parent2.accountName!!)
          else
            collator.compare(parent1.accountName,parent2.accountName)
          // the names are the same modulo case; now use the case sensitive comparison
          if(nameComparison == 0 && !caseSensitiveNames) {
            // When the collator finds the names equal, the case-sensitive compare still separates
            // them, and uuid is the last key. So only the same account chain compares as 0.
            nameComparison = parent1.accountName!!.compareTo(parent2.accountName!!)
          }
          if(nameComparison != 0) { return nameComparison; }
          val uuidComparison = parent1.getUUID().compareTo(parent2.getUUID())
          if(uuidComparison != 0) { return uuidComparison; }
        }
        i++
      }
      return 0
    }

    @JvmStatic
    fun firstMatchForSearch(rootAccount: Account, search: AcctFilter): Account? {
      var acct: Account
      val iter = getAccountIterator(rootAccount)
      while (iter.hasNext()) {
        acct = iter.next()
        // Returns the first match in AccountIterator order, or null when nothing matches.
        if (acct != null && search.matches(acct)) return acct
      }
      return null
    }

    @JvmStatic
    fun firstMatchForSearch(book: AccountBook, search: AcctFilter): Account? {
      var acct: Account
      val iter = getAccountIterator(book)
      while (iter.hasNext()) {
        acct = iter.next()
        if (acct != null && search.matches(acct)) return acct
      }
      return null
    }

    //////////////////////////////////////////////////////////////////////
    @Deprecated("Please use allMatchesForSearch(AccountBook, AcctFilter)")
    @JvmStatic
    fun allMatchesForSearch(rootAccount: Account?, search: AcctFilter): List<Account> {
      var acct: Account
      val iter = AccountIterator(rootAccount)
      val accts: MutableList<Account> = ArrayList()
      while (iter.hasNext()) {
        acct = iter.next()
        if (acct != null && search.matches(acct)) accts.add(acct)
      }
      return accts
    }

    @JvmStatic
    fun allMatchesForSearch(book: AccountBook?, search: AcctFilter): List<Account> {
      var acct: Account
      val iter = AccountIterator(book)
      val accts: MutableList<Account> = ArrayList()
      while (iter.hasNext()) {
        acct = iter.next()
        if (acct != null && search.matches(acct)) accts.add(acct)
      }
      return accts
    }
    //////////////////////////////////////////////////////////////////////

    @JvmStatic
    fun findAccountWithID(root: Account, accountUUID: String?): Account? {
      // A null UUID returns null without searching.
      return if (accountUUID == null) null else firstMatchForSearch(root, object : AcctFilter() {
        override fun matches(acct: Account?): Boolean = acct != null && acct.getUUID() == accountUUID
        override fun format(acct: Account): String = acct.toString()
      })
    }

    @JvmStatic
    fun getFilterForType(type: AccountType): AcctFilter {
      return object : AcctFilter() {
        override fun matches(acct: Account?): Boolean = acct != null && acct.accountType === type
        override fun format(acct: Account): String = acct.toString()
      }
    }

    @JvmStatic
    fun getFilterExcludingInactiveAccounts(baseFilter: AcctFilter): AcctFilter {
      return object : AcctFilter() {
        override fun matches(acct: Account?): Boolean =
          acct != null && !acct.accountOrParentIsInactive && baseFilter.matches(acct)
        override fun format(acct: Account): String? = baseFilter.format(acct)
      }
    }

    /**
     * Gets a default category for a given account: its own default category, else the first
     * expense or income account, else a newly created expense account.
     */
    @JvmStatic
    fun getDefaultCategoryForAcct(acct: Account): Account {
      var cat: Account? = acct.defaultCategory
      if (cat != null) {
        return cat
      }
      // get a default
      val root = acct.rootAccount
      // try to find an expense account
      var i: Int
      i = 0
      // Only direct children of the root are searched, and expense wins over income regardless of
      // position.
      while (i < root.getSubAccountCount()) {
        root.getSubAccount(i)?.let {
          if (it.accountType === AccountType.EXPENSE) {
            cat = it
            return cat!!
          }
        }
        ++i
      }
      // try to find an income account
      i = 0
      while (i < root.getSubAccountCount()) {
        root.getSubAccount(i)?.let {
          if (it.accountType === AccountType.INCOME) {
            cat = it
            return cat!!
          }
        }
        ++i
      }
      // just create an Expense account
      cat = Account.makeAccount(root.book, AccountType.EXPENSE, root)
      // With no expense or income account at the top level, a new expense account is created and
      // synced. So this never returns null, but it can add an account to the book.
      cat!!.accountName = "Uncategorized"
      cat!!.syncItem()
      return cat!!
    }

    /**
     * Gets a default transfer account for a given account: its own default transfer account, else
     * another bank, credit card or any other top-level account, else a newly created expense account.
     */
    @JvmStatic
    fun getDefaultTransferAcct(acct: Account): Account {
      var cat: Account?
      cat = acct.defaultTransferAccount
      if (cat != null) {
        return cat
      }
      // get a default
      val root = acct.rootAccount
      // try to find a bank account
      for (cacct in root.getSubAccounts()) {
        // The account itself is never returned as its own transfer account. Bank accounts are
        // preferred, then credit cards, then any other direct child of the root.
        if (cacct !== acct && cacct.accountType === AccountType.BANK) {
          cat = cacct
          return cat!!
        }
      }
      // try to find a ccard account
      for (cacct in root.getSubAccounts()) {
        if (cacct !== acct && cacct.accountType === AccountType.CREDIT_CARD) {
          cat = cacct
          return cat!!
        }
      }
      // just find *some* account
      for (cacct in root.getSubAccounts()) {
        // Reaching the creation step means the root has no children other than acct.
        if (cacct !== acct) {
          cat = cacct
          return cat!!
        }
      }
      // just create an Expense account
      cat = Account.makeAccount(root.book, AccountType.EXPENSE, root)
      cat!!.syncItem()
      return cat!!
    }

    //////////////////////////////////////////////////////////
    /////////////////// account iteration methods
    //////////////////////////////////////////////////////////
    @JvmStatic
    fun getAccountIterator(account: Account): Iterator<Account> {
      return AccountIterator(account)
    }

    @JvmStatic
    fun getAccountIterator(book: AccountBook): Iterator<Account> {
      return AccountIterator(book)
    }

    /**
     * Sums up all the balances for filter-matching accounts
     */
    @JvmStatic
    fun sumBalancesByCurrency(book: AccountBook, accountFilter: AcctFilter): HashMap<CurrencyType?, Long> {
      val totals = HashMap<CurrencyType?, Long>()
      // Results are keyed by currency type, and an account with no currency type adds to the null
      // key.
      val accts = allMatchesForSearch(book.rootAccount, accountFilter)
      for (acct in accts) {
        val curr = acct.getCurrencyType()
        val total = (totals[curr] ?: 0L) + acct.balance
        totals[curr] = total
      }
      return totals
    }

    @JvmStatic
    fun isCompatibleWith(olAcct: OnlineAccountInfo?, acct: Account?): Boolean {
      // Returns false on a missing account or on an account type not listed below.
      if (olAcct == null || acct == null) {
        return false
      }
      return when (acct.accountType) {
        AccountType.BANK, AccountType.ASSET, AccountType.LIABILITY -> !olAcct.isInvestmentAccount
        AccountType.CREDIT_CARD -> olAcct.isCCAccount || olAcct.isBillpayAccount || olAcct.isBankAccount
        AccountType.INVESTMENT -> olAcct.isInvestmentAccount || olAcct.isBankAccount
        else -> false
      }
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun insertSortedTransaction(transactions: TxnSet, t: AbstractTxn, sortedBy: Int): Int {
      // check the order highest -> lowest
      for (i in transactions.size - 1 downTo 0) {
        // Expects transactions already sorted by the same order. The scan goes from the end, and t
        // is inserted right after the last entry not greater than it. So equal entries keep
        // arrival order, and a txn that belongs at the end costs one comparison. Returns the index
        // t ends up at.
        val compTxn = transactions.getTxnAt(i)
        when (sortedBy) {
          DATE -> if (compDateDateEntered(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          DATE_ENTERED -> if (compDateEntered(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          DESCRIPTION -> if (compDescriptionDate(compTxn, t) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          AMOUNT -> if (compAmount(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          ACCOUNT -> if (compAccountDateEntered(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          DATE_THEN_STATUS -> if (compDateThenStatus(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          DATE_THEN_AMOUNT -> if (compDateThenAmount(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          DATE_THEN_CHECKNUM -> if (compDateCheckNum(compTxn as Txn, t as Txn, false) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          CHECKNUM -> if (compCheckNumId(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          CHECKNUM_INT -> if (compCheckIntId(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          STATUS_THEN_CKNUM -> if (compStatusChecknum(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          CATEGORY -> if (compCategoryDateEntered(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          TAXDATE_THEN_CHECKNUM -> if (compDateCheckNum(compTxn as Txn, t as Txn, true) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          CHECKNUM_PARENT -> if (compCheckNumParent(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          STATUS_THEN_DATE -> if (compStatus(compTxn as Txn, t as Txn) <= 0) {
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
          else -> if (compStatus(compTxn as Txn, t as Txn) <= 0) {
            // Codes without a branch of their own, such as ACTION, NOT_CATEGORY, ACCOUNT_NAME and
            // CATEGORY_NAME, insert by status order, the same as STATUS_THEN_DATE.
            transactions.insertTxnAt(t, i + 1)
            return i + 1
          }
        }
      }
      // if I never left, then I should go at the beginning - I'm the smallest in the list
      transactions.insertTxnAt(t, 0)
      return 0
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun insertSortedTransaction(transactions: TxnSet, t: AbstractTxn, sortedBy: TxnSortOrder): Int {
      // check the order highest -> lowest
      for (i in transactions.size - 1 downTo 0) {
        // Same backward scan as the Int overload, with the order given by sortedBy. Both txns are
        // cast to Txn, so another AbstractTxn throws ClassCastException.
        val compTxn = transactions.getTxnAt(i)
        if (sortedBy.compare(compTxn as Txn, t as Txn) <= 0) {
          transactions.insertTxnAt(t, i + 1)
          return i + 1
        }

      }
      // if I never left, then I should go at the beginning - I'm the smallest in the list
      transactions.insertTxnAt(t, 0)
      return 0
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compAmount(t1: Txn, t2: Txn): Long {
      // Descending by value, like AMOUNT_COMPARATOR, but ties go only to entry time, so distinct
      // txns can compare as 0.
      val amCmp = t2.value - t1.value
      return if (amCmp == 0L) compDateEntered(t1, t2).toLong() else amCmp
    }

    @JvmStatic
    fun compDateThenAmount(t1: Txn, t2: Txn): Long {
      val dtCmp = compDate(t1, t2)
      return (if (dtCmp == 0) compAmount(t1, t2) else dtCmp).toInt().toLong()
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compDateThenAmountTxn(t1: Txn, t2: Txn): Long {
      val dtCmp = compDate(t1, t2)
      return (if (dtCmp == 0) compAmount(t1, t2) else dtCmp).toInt().toLong()
    }

    @JvmStatic
    fun compDateThenStatus(t1: Txn, t2: Txn): Int {
      val dtCmp = compDate(t1, t2)
      return if (dtCmp == 0) compStatus(t1, t2) else dtCmp
    }

    @JvmStatic
    fun compStatus(t1: Txn, t2: Txn): Int {
      // Status difference first, then date, then entry time.
      val stCmp = t1.status - t2.status
      return if (stCmp == 0) compDateDateEntered(t1, t2) else stCmp
    }

    @JvmStatic
    fun compStatusChecknum(t1: Txn, t2: Txn): Int {
      val stCmp = t1.status - t2.status
      return if (stCmp == 0) compCheckNumId(t1, t2) else stCmp
    }

    @JvmStatic
    fun compDescriptionDateEntered(t1: Txn, t2: Txn): Int {
      val dsCmp = compDescription(t1, t2)
      return if (dsCmp == 0) compDateEntered(t1, t2) else dsCmp
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compDescriptionDate(t1: AbstractTxn, t2: AbstractTxn): Int {
      val dsCmp = compDescription(t1 as Txn, t2 as Txn)
      return if (dsCmp == 0) AccountUtil.compDateDateEntered(t1, t2) else dsCmp
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compDescription(t1: Txn, t2: Txn): Int {
      // A blank description falls back to the parent txn's description, so splits sort with their
      // parent. Text is compared case-insensitively.
      var t1Description = t1.description
      if (StringUtils.isBlank(t1Description)) {
        t1Description = t1.parentTxn.description
      }
      var t2Description = t2.description
      if (StringUtils.isBlank(t2Description)) {
        t2Description = t2.parentTxn.description
      }
      return t1Description.compareTo(t2Description, ignoreCase = true)
    }

    @JvmStatic
    fun compDateCheckNum(t1: Txn, t2: Txn, useTaxDate: Boolean): Int {
      val dtCmp = if (useTaxDate) AccountUtil.compTaxDate(t1, t2) else compDate(t1, t2)
      // if date is equal, compare the checknum, and attempt to break the tie
      return if (dtCmp == 0) compCheckNumAmt(t1, t2) else dtCmp
    }

    ///////////////////////////////////////////////////////////////////////////
    // date sorts
    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compDate(t1: Txn, t2: Txn): Int {
      return t1.dateInt - t2.dateInt
    }

    @JvmStatic
    fun compTaxDate(t1: Txn, t2: Txn): Int {
      return t1.taxDateInt - t2.taxDateInt
    }

    @JvmStatic
    fun compDateDateEntered(t1: Txn, t2: Txn): Int {
      val dtCmp = compDate(t1, t2)

      // if date is equal, compare dateEntereds, and attempt to break the tie
      return if (dtCmp == 0) AccountUtil.compDateEntered(t1, t2) else dtCmp
    }

    @JvmStatic
    fun compAccountDateEntered(t1: Txn, t2: Txn): Int {
      val result = compareAccountsByHierarchy(t1.account, t2.account)
      return if (result != 0) result else compDateEntered(t1, t2)
    }

    @JvmStatic
    fun compAccountDateAmount(t1: Txn, t2: Txn): Int {
      var result = compareAccountsByHierarchy(t1.account, t2.account)
      if (result != 0) {
        return result
      }
      result = compDate(t1, t2)
      if (result != 0) {
        return result
      }
      result = compAmount(t1, t2).toInt()
      return if (result != 0) result else compDateEntered(t1, t2)
    }

    @JvmStatic
    fun compCategoryDateEntered(t1: Txn, t2: Txn): Int {
      val catComp = compareAccountNames(t1.account, t2.account)
      return if (catComp != 0) catComp else AccountUtil.compDateEntered(t1, t2)
    }

    ///////////////////////////////////////////////////////////////////////////
    // for when we want to perform some category selection, then date, then amount
    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compCategoryDateAmount(t1: Txn, t2: Txn): Int {
      return compCategoryDateAmount(t1, t2, false)
    }

    @JvmStatic
    fun compCategoryDateAmountOtherSide(t1: Txn, t2: Txn): Int {
      return compCategoryDateAmount(t1, t2, true)
    }

    @JvmStatic
    fun compCategoryOrAccount(t1: Txn, t2: Txn): Int {
      // Only a txn with exactly one other side has a category here. Every other txn counts as null
      // and sorts first, and those txns compare as equal at this step.
      val t1Acct = if (t1.otherTxnCount == 1) t1.getOtherTxn(0)?.account else null
      val t2Acct = if (t2.otherTxnCount == 1) t2.getOtherTxn(0)?.account else null
      return compareAccountsByHierarchy(t1Acct, t2Acct)
    }

    @JvmStatic
    fun getCategoryFromTxn(previousTxn: Txn): Account? {
      return if (previousTxn.otherTxnCount == 1) {
        previousTxn.getOtherTxn(0)?.account
      } else null
    }

    @JvmStatic
    fun getNonCategoryFromTxn(txn: Txn): Account? {

      // if only one txn, then it's pretty safe
      // if more than one txn, then it might be kinda random
      val newAcct: Account? = if (txn.otherTxnCount == 1) {
        // we want to return the transaction other than "acct"
        // let's check both otheracct and acct ....sometimes it's the acct and sometimes the otheracct that is the category
        if (txn is SplitTxn) {
          // check the flip side of the split first
          val flipSide = txn.flipSide
          // For a split, the flip side's account is tried before the split's own account, and the
          // first that is not a category wins. Null means both are categories.
          if (!AcctFilter.CATEGORY_FILTER.matches(flipSide.account)) flipSide.account else if (!AcctFilter.CATEGORY_FILTER.matches(txn.account)) txn.account else null
        } else if (!AcctFilter.CATEGORY_FILTER.matches(txn.account)) {
          txn.account
        } else if (!AcctFilter.CATEGORY_FILTER.matches(txn.getOtherTxn(0)?.account)) {
          txn.getOtherTxn(0)?.account
        } else {
          null
        }
      } else if (!AcctFilter.CATEGORY_FILTER.matches(txn.account)) {
        // With zero or several other sides, only the txn's own account is considered.
        txn.account
      } else {
        null
      }
      return newAcct
    }

    private fun compCategoryDateAmount(t1: Txn, t2: Txn, compareOtherSide: Boolean): Int {
      var result: Int
      if (compareOtherSide) {
        val otherCount1 = t1.otherTxnCount
        val otherCount2 = t2.otherTxnCount
        // Other-side accounts are compared only when each txn has at most one other side.
        // Otherwise the txn with fewer other sides sorts first. Example: counts 1 and 3 give -2.
        result = if (otherCount1 <= 1 && otherCount2 <= 1) {
          compareAccountsByHierarchy(t1.otherSideAccount, t2.otherSideAccount)
        } else {
          otherCount1 - otherCount2
        }
        if (result != 0) {
          return result
        }
      }
      result = compDate(t1, t2)
      if (result != 0) {
        return result
      }
      result = compAmount(t1, t2).toInt()
      return if (result != 0) result else compDateEntered(t1, t2)
    }

    @JvmStatic
    fun compDateEntered(t1: Txn, t2: Txn): Int {
      val diff = t1.dateEntered - t2.dateEntered
      // Reduced to -1, 0 or 1 instead of being cast. The Long difference between two entry times
      // may not fit in an Int.
      return if (diff != 0L) {
        if (diff < 0) -1 else 1
      } else {
        0
      }
    }

    ///////////////////////////////////////////////////////////////////////////
    // when the two must be of the same type
    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compCheckNumBoth(t1: AbstractTxn, t2: AbstractTxn): Int {
      return compCheckNumBoth(t1 as Txn, t2 as Txn, false)
    }

    ///////////////////////////////////////////////////////////////////////////
    // allow the use of the parent regardless of which txn is passed in
    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compCheckNumBoth(t1: Txn, t2: Txn, forceUseParent: Boolean): Int {
      // With forceUseParent set, splits are compared by their parent txn's check number.
      val chkNum1 = if (forceUseParent) t1.parentTxn.checkNumber else t1.checkNumber
      val chkNum2 = if (forceUseParent) t2.parentTxn.checkNumber else t2.checkNumber
      val t1Blank = StringUtils.isBlank(chkNum1)
      val t2Blank = StringUtils.isBlank(chkNum2)
      // A blank check number sorts before a non-blank one, and two blanks compare as 0.
      if (t1Blank && !t2Blank) return -1
      if (!t1Blank && t2Blank) return 1
      if (t1Blank && t2Blank) return 0
      val t1IsNumeric = StringUtils.isAllNumber(chkNum1)
      val t2IsNumeric = StringUtils.isAllNumber(chkNum2)
      var cmp = 0
      if (t1IsNumeric && t2IsNumeric) {
        try {
          // Numeric values compare as numbers, so "9" sorts before "12". If either fails toInt,
          // the pair compares as 0.
          cmp = chkNum1.toInt() - chkNum2.toInt()
        } catch (e: Exception) {
        }
      } else if (t1IsNumeric) {
        // A non-numeric check number sorts before a numeric one. Two non-numeric ones compare
        // case-sensitively as text.
        cmp = 1
      } else if (t2IsNumeric) {
        cmp = -1
      } else {
        cmp = chkNum1.compareTo(chkNum2)
      }
      return cmp
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compCheckNumId(t1: Txn, t2: Txn): Int {
      val cmp = compCheckNumBoth(t1, t2, false)
      return if (cmp != 0) cmp else compDateDateEntered(t1, t2)
    }

    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compCheckNumParent(t1: Txn, t2: Txn): Int {
      val cmp = compCheckNumBoth(t1, t2, true)
      return if (cmp != 0) cmp else compDateDateEntered(t1, t2)
    }

    @JvmStatic
    fun compCheckNumAmt(t1: Txn, t2: Txn): Int {
      var cmp = compCheckNumBoth(t1, t2, false)
      if (cmp != 0) return cmp
      val cmp2 = compAmount(t1, t2)
      // Reduced to -1, 0 or 1 because compAmount returns a Long.
      return if (cmp2 < 0) -1 else if (cmp2 > 0) 1 else 0
    }

    ///////////////////////////////////////////////////////////////////////////
    // checknum id sort w/ integer value
    ///////////////////////////////////////////////////////////////////////////
    @JvmStatic
    fun compCheckIntId(t1: Txn, t2: Txn): Int {
      // Compares checkNumAsInt values, so how a non-numeric check number orders depends on what
      // that property yields.
      val cmp = t1.checkNumAsInt - t2.checkNumAsInt
      return if (cmp == 0) compDateDateEntered(t1, t2) else cmp
    }

    /**
     * non-recursive, verifies that the sort order is good around the input, non-ParentTxn TXN passed in
     * allows the caller to pass in the sort OR ACTION for sort order
     * @param index int
     * @param t AbstractTxn
     * @param transactions TxnSet
     * @return boolean
     */
    @JvmStatic
    fun isTransactionSorted(index: Int, t: AbstractTxn, transactions: TxnSet, sortedBy: TxnSortOrder): Boolean {
      var isSorted = true

      // ensure that if I were to move up, I'd be moving to the right direction
      if (index > 0) {
        // Checks only the two neighbours of index, so it assumes the rest of the set is already
        // sorted and that t sits at index.
        val prev = transactions.getTxnAt(index - 1)
        if (sortedBy.compare(prev as Txn, t as Txn) > 0) {
          return false
        }
      }

      // ensure that if I were to move down, I'd be moving to the right direction
      if (index < transactions.size - 1) {
        val next = transactions.getTxnAt(index + 1)
        return sortedBy.compare(next as Txn, t as Txn) >= 0
      }

      // we were at the end of the list, all set?
      return true
    }

    /**
     * non-recursive, verifies that the sort order is good around the input, non-ParentTxn TXN passed in
     * allows the caller to pass in the sort OR ACTION for sort order
     * @param index int
     * @param t AbstractTxn
     * @param transactions TxnSet
     * @return boolean
     */
    @JvmStatic
    fun isTransactionSorted(index: Int, t: AbstractTxn, transactions: TxnSet, sortedBy: Int): Boolean {
      var isSorted = true

      // ensure that if I were to move up, I'd be moving to the right direction
      if (index > 0) {
        val prev = transactions.getTxnAt(index - 1)
        when (sortedBy) {
          // The DESCRIPTION check here breaks ties by entry time, while insertion by DESCRIPTION
          // breaks ties by date and then entry time.
          DATE -> if (compDateDateEntered(prev as Txn, t as Txn) > 0) return false
          DATE_ENTERED -> if (compDateEntered(prev as Txn, t as Txn) > 0) return false
          DESCRIPTION -> if (compDescriptionDateEntered(prev as Txn, t as Txn) > 0) return false
          AMOUNT -> if (compAmount(prev as Txn, t as Txn) > 0) return false
          ACCOUNT -> if (compAccountDateEntered(prev as Txn, t as Txn) > 0) return false
          DATE_THEN_STATUS -> if (compDateThenStatus(prev as Txn, t as Txn) > 0) return false
          DATE_THEN_AMOUNT -> if (compDateThenAmount(prev as Txn, t as Txn) > 0) return false
          DATE_THEN_CHECKNUM -> if (compDateCheckNum(prev as Txn, t as Txn, false) > 0) return false
          CHECKNUM -> if (compCheckNumId(prev as Txn, t as Txn) > 0) return false
          CHECKNUM_INT -> if (compCheckIntId(prev as Txn, t as Txn) > 0) return false
          STATUS_THEN_CKNUM -> if (compStatusChecknum(prev as Txn, t as Txn) > 0) return false
          CATEGORY -> if (compCategoryDateEntered(prev as Txn, t as Txn) > 0) return false
          TAXDATE_THEN_CHECKNUM -> if (compDateCheckNum(prev as Txn, t as Txn, true) > 0) return false
          CHECKNUM_PARENT -> if (compCheckNumParent(prev as Txn, t as Txn) > 0) return false
          else -> if (compStatus(prev as Txn, t as Txn) > 0) return false
        }
      }

      // ensure that if I were to move down, I'd be moving to the right direction
      if (index < transactions.size - 1) {
        val next = transactions.getTxnAt(index + 1)
        return when (sortedBy) {
          DATE -> compDateDateEntered(next as Txn, t as Txn) >= 0
          DATE_ENTERED -> compDateEntered(next as Txn, t as Txn) >= 0
          DESCRIPTION -> compDescriptionDateEntered(next as Txn, t as Txn) >= 0
          AMOUNT -> compAmount(next as Txn, t as Txn) >= 0
          ACCOUNT -> compAccountDateEntered(next as Txn, t as Txn) >= 0
          DATE_THEN_STATUS -> compDateThenStatus(next as Txn, t as Txn) >= 0
          DATE_THEN_AMOUNT -> compDateThenAmount(next as Txn, t as Txn) >= 0
          DATE_THEN_CHECKNUM -> compDateCheckNum(next as Txn, t as Txn, false) >= 0
          CHECKNUM -> compCheckNumId(next as Txn, t as Txn) >= 0
          CHECKNUM_INT -> compCheckIntId(next as Txn, t as Txn) >= 0
          STATUS_THEN_CKNUM -> compStatusChecknum(next as Txn, t as Txn) >= 0
          CATEGORY -> compCategoryDateEntered(next as Txn, t as Txn) >= 0
          TAXDATE_THEN_CHECKNUM -> compDateCheckNum(next as Txn, t as Txn, true) >= 0
          CHECKNUM_PARENT -> compCheckNumParent(next as Txn, t as Txn) >= 0
          else -> compStatus(next as Txn, t as Txn) >= 0
        }
      }

      // we were at the end of the list, all set?
      return true
    }

    @JvmStatic
    fun sortTransactions(transactions: TxnSet, sortField: Int) {
      transactions.sortByField(sortField)
    }

    // ---------------------------------------------------------------------------
    // the balances you get back will be a match to the dateInts passed in;
    // dates without a known balance are Long.MIN_VALUE unless outOfDateAsZero is set
    @JvmStatic
    fun getBalanceAsOfDate(book: AccountBook, account: Account, asofDate: Int): Long {
      // Goes through the overload that reports unknown balances as 0, never as Long.MIN_VALUE.
      val balances = getBalancesAsOfDates(book, account, intArrayOf(asofDate))
      return balances[0]
    }

    @JvmStatic
    fun getBalanceAsOfDate(book: AccountBook, account: Account, asofDate: Int, outOfDateAsZero: Boolean): Long {
      val balances = getBalancesAsOfDates(book, account, intArrayOf(asofDate), outOfDateAsZero)
      return balances[0]
    }

    @JvmStatic
    fun getBalancesAsOfDates(book: AccountBook, account: Account, asofDates: IntArray?): LongArray {
      // This overload always turns dates without a known balance into 0.
      return getBalancesAsOfDates(book, account, asofDates, true)
    }

    @JvmStatic
    fun getBalancesAsOfDates(book: AccountBook, account: Account, asofDates: IntArray?, outOfDateAsZero: Boolean): LongArray {
      // A null or empty date array returns an empty result without reading the account's txns.
      if (asofDates == null || asofDates.size == 0) {
        return LongArray(0)
      }

      // if I was created since the end of this bucket, then I
      // didn't have any money during that time
      var balances = LongArray(asofDates.size)

      // next, always set the end balance of the most recent period to be the
      // current balance of the account
      val creationDateInt = account.creationDateInt
      // If either creation field is zero, every as-of date starts without a known balance.
      // Otherwise only as-of dates before the creation date start without one.
      val uninitialized = account.creationDate == 0L || creationDateInt == 0
      run {
        var j = 0
        val k = balances.size
        while (j < k) {
          // if we're uninitialized, then don't reset balance to something.
          // we'll get there when we iterate through the data
          if (uninitialized || asofDates[j] < creationDateInt) {
            balances[j] = java.lang.Long.MIN_VALUE
          } else {
            balances[j] = account.balance
          }
          ++j
        }
      }

      // get a list of the transactions for this account
      var acctTxns = book.transactionSet!!.getTransactionsForAccount(account)
      // With no txns, each slot keeps either the current balance or the marker, and there is no
      // split correction.
      if (acctTxns.size == 0) {
        if (outOfDateAsZero) {
          replaceOutOfDateWithZero(balances)
        }
        return balances
      }

      // ensure that these are sorted by date, then amount, since this is what
      // we're assuming when we descend the list.
      sortTransactions(acctTxns, DATE_THEN_AMOUNT)
      var firstDate = acctTxns.getTxnAt(0).dateInt

      // for any date that is on or after the first transaction, let's just set
      // balance to be the account balance
      run {
        var j = 0
        val k = balances.size
        while (j < k) {
          // A slot left without a known balance still takes the current balance when the first txn
          // of the sorted set is on or before its as-of date. This applies even if that as-of date
          // precedes the creation date.
          if (balances[j] == java.lang.Long.MIN_VALUE) {
            if (firstDate <= asofDates[j]) {
              balances[j] = account.balance
            }
          }
          ++j
        }
      }
      val today = DateUtil.getStrippedDateInt()

      // if none of the balance dates are before the last transaction, then
      // no need to find out where all the transactions belong
      var allDatesAfterLastDate = true
      val lastTxn = acctTxns.lastTxn
      if (lastTxn != null) {
        val lastDate = lastTxn.dateInt
        for (asofDate in asofDates) {
          if (asofDate < lastDate) {
            allDatesAfterLastDate = false
            break
          }
        }
      }
      // No as-of date is earlier than the last txn's date, so there is nothing to back out, and
      // only the split correction applies. lastTxn is taken from the sorted set, so this check
      // also depends on that order.
      if (allDatesAfterLastDate) {
        balances = getCorrectedBalances(balances, asofDates, account.getCurrencyType(), today)
        if (outOfDateAsZero) {
          replaceOutOfDateWithZero(balances)
        }
        return balances
      }

      // back out the transactions that happened after each balance date
      val iter = acctTxns.iterator()
      while (iter.hasNext()) {
        val txn = iter.next()
        val date = txn.dateInt

        // if none of our balance dates are before the current txn,
        // then we don't need to determine the correct balance
        var allDatesAfterTxnDate = true
        for (asofDate in asofDates) {
          if (date > asofDate) {
            allDatesAfterTxnDate = false
            break
          }
        }
        // This exit depends on the order sortTransactions gives for DATE_THEN_AMOUNT. The loop
        // stops at the first txn that is dated after none of the as-of dates, and every txn after
        // it in that order is assumed not to matter.
        if (allDatesAfterTxnDate) {
          break
        }
        var `val` = txn.value

        // adjust the value for any splits of the currency
        val currencyType = account.getCurrencyType()
        // Each txn value goes through adjustValueForSplitsInt for its own date before it is
        // subtracted. An account with no currency type throws here, but only once some txn falls
        // after an as-of date.
        `val` = currencyType!!.adjustValueForSplitsInt(date, `val`)
        var j = 0
        val k = asofDates.size
        while (j < k) {
          // Slots still holding the Long.MIN_VALUE marker are skipped, so the marker is never
          // subtracted from. Subtracting from it would wrap around to a large positive value.
          if (date > asofDates[j] && balances[j] != java.lang.Long.MIN_VALUE) {
            balances[j] -= `val`
          }
          ++j
        }
      }
      balances = getCorrectedBalances(balances, asofDates, account.getCurrencyType(), today)
      if (outOfDateAsZero) {
        replaceOutOfDateWithZero(balances)
      }
      return balances
    }

    // compare the hash code of two TXNs to ensure that they're in the same order
    // only STILL ensures that duplicate TXNs remain in a sort order, but prevents any real crazy behavior from showing.  The sort can still be off
    private fun compLastResort(t1: Txn, t2: Txn): Int {
      // if the two are actually the same, then no matter how we compare the items, it's a hard match
      return if (t1 === t2) 0 else { val h1 = t1.hashCode(); val h2 = t2.hashCode(); if(h1 == h2) 0 else if(h1 < h2) -1 else 1 }
    }

    /**
     * Replaces the "no known balance" marker with 0 and leaves every other slot as it is.
     */
    private fun replaceOutOfDateWithZero(balances: LongArray) {
      run {
        var i = 0
        val j = balances.size
        while (i < j) {
          if (balances[i] == java.lang.Long.MIN_VALUE) {
            balances[i] = 0
          }
          ++i
        }
      }
    }

    ///////////////////////////////////////////////////////////////////////////
    private fun getCorrectedBalances(balances: LongArray, asofDates: IntArray, currency: CurrencyType?, today: Int): LongArray {
      // Changes the array in place and returns the same array. Marker slots are left alone, and
      // every other slot is passed through unadjustValueForSplitsInt for its own as-of date and
      // today.
      var i = 0
      val j = asofDates.size
      while (i < j) {
        if (balances[i] != java.lang.Long.MIN_VALUE) {
          balances[i] = currency!!.unadjustValueForSplitsInt(asofDates[i], balances[i], today)
        }
        ++i
      }
      return balances
    }

    ///////////////////////////////////////////////////////////////////////////
    // recursively crawls the account tree and collects the items that reference the account
    @JvmStatic
    fun findAllReferencesToAccount(itemsWithReferences: MutableList<PelnoviaSyncableItem>, acct: Account) {
      val book = acct.book
      // check children first
      for (subacct in acct.getSubAccounts()) {
        // Depth-first, with sub-accounts handled first. So each account comes after its
        // descendants' items and after its own txns and reminders.
        AccountUtil.findAllReferencesToAccount(itemsWithReferences, subacct)
      }
      val transactionSet = book.transactionSet!!
      // check transaction caught up in this account, if any
      for (atxn in transactionSet.getTransactionsForAccount(acct)) {
        // Skips items already collected so each item appears once.
        if (!itemsWithReferences.contains(atxn)) {
          itemsWithReferences.add(atxn)
        }
      }

      // check to see if any reminders were set up with this account
      val reminders = book.reminders!!
      for (r in reminders.allReminders) {
        // Only transaction reminders count, and only when their txn is in acct or transfers to it.
        if (r.reminderType === Reminder.Type.TRANSACTION) {
          val ptxn = r.transaction
          if (ptxn.account === acct || ptxn.isTransferTo(acct)) {
            if (!itemsWithReferences.contains(r)) {
              itemsWithReferences.add(r)
            }
          }
        }
      }
      if (!itemsWithReferences.contains(acct)) {
        // do this last - sync the account itself last
        itemsWithReferences.add(acct)
      }
    }
  }
}
