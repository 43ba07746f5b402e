package com.zaltaria.pelnovia.model.txtimport

import com.zaltaria.pelnovia.model.Account
import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.AccountUtil
import com.zaltaria.pelnovia.model.AcctFilter
import com.zaltaria.pelnovia.online.OnlineBankingUI
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A class that describes the various parameters and settings that are used to import a text file in
 * comma or tab separated format.
 *
 */
class TabularTextImportSpec(val book: AccountBook, val uiProxy: OnlineBankingUI) {
    var preScanMode: Boolean = true
    /**
     * Whether matching transactions should be merged with existing ones
     */
    var shouldMergeTransactions: Boolean = false
    var shouldConfirmTransactions: Boolean = false
    /**
     * A list to store the field types, in the order in which they appear in the file.
     */
    private val fieldList = ArrayList<ImportFieldType>()
    /**
     * The delimiter used to separate fields
     */
    var delimiter: Char = ','
    /**
     * The decimal point used in the amount fields
     */
    var decimalPoint: Char = '.'
    /**
     * The account for the imported transactions
     */
    var account: Account? = null
    /**
     * Indicates what is contained in the data file. The default assumption
     * is that the data is downloaded from an online source.
     *
     * @see ImportDataSourceType
     */
    var dataSourceType: ImportDataSourceType = ImportDataSourceType.DOWNLOADED
    /**
     * Set to the order of field that should be expected in dates for CSV files.
     */
    var dateFieldOrder: ImportDateFieldOrder = ImportDateFieldOrder.MDY
    /**
     * How many records to import.
     */
    var maxRecordsToImport: Long = -1L

    /**
     * The list of fields expected in each line in the imported file. Fields are stored in the order
     * in which they appear in each line.
     */
    @get:Synchronized
    @set:Synchronized
    var fields: List<ImportFieldType>
        get() {
            // Returns a snapshot copy, so callers may iterate or modify the result without holding the
            // lock or affecting this spec.
            return CopyOnWriteArrayList<ImportFieldType>(this.fieldList)
        }
        set(importFields) {
            // Replaces the whole list rather than merging.
            this.fieldList.clear()
            this.fieldList.addAll(importFields)
        }

    init {
        // Defaults to the first active bank, card, investment, asset or liability account in the
        // book; stays null if none matches.
        this.account = AccountUtil.firstMatchForSearch(book.getRootAccount(), IMPORTABLE_ACCOUNTS_FILTER)
    }

    override fun toString(): String {
        return "txtimportspec: delim=$delimiter decimal=$decimalPoint account=$account" + " fields=$fieldList" + " dateorder=$dateFieldOrder" + " prescan=$preScanMode" + " mergetxns=$shouldMergeTransactions" + " confirm=$shouldConfirmTransactions"
    }

    /**
     * shouldConfirmTransactions is not copied, so the duplicate always starts with it false.
     */
    fun duplicate(): TabularTextImportSpec {
        val newSpec = TabularTextImportSpec(this.book, this.uiProxy)
        newSpec.account = this.account
        newSpec.fields = this.fields
        newSpec.dataSourceType = this.dataSourceType
        newSpec.dateFieldOrder = this.dateFieldOrder
        newSpec.delimiter = this.delimiter
        newSpec.decimalPoint = this.decimalPoint
        newSpec.preScanMode = this.preScanMode
        newSpec.shouldMergeTransactions = this.shouldMergeTransactions
        newSpec.maxRecordsToImport = this.maxRecordsToImport
        return newSpec
    }

    /**
     * Copies only the file-format settings (fields, separators, source type, date order); account,
     * merge, confirm, prescan and record limit keep their current values.
     */
    fun takeSettingsFrom(otherSpec: TabularTextImportSpec) {
        this.fields = otherSpec.fields
        this.decimalPoint = otherSpec.decimalPoint
        this.delimiter = otherSpec.delimiter
        this.dataSourceType = otherSpec.dataSourceType
        this.dateFieldOrder = otherSpec.dateFieldOrder
    }

    enum class DateField {
        MONTH,
        DAY,
        YEAR
    }

    companion object {
        @JvmField
        val IMPORTABLE_ACCOUNTS_FILTER: AcctFilter = object : AcctFilter() {
            override fun format(acct: Account): String {
                return acct.fullAccountName
            }

            override fun matches(acct: Account?): Boolean {
                // A null account throws here instead of returning false.
                when (acct!!.accountType) {
                    // Matching types are rejected when the account or any parent is inactive.
                    Account.AccountType.BANK, Account.AccountType.CREDIT_CARD, Account.AccountType.INVESTMENT, Account.AccountType.ASSET, Account.AccountType.LIABILITY -> return !acct.accountOrParentIsInactive
                    else -> return false
                }
            }
        }
    }
}
