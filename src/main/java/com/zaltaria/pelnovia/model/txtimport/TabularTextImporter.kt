/*
 * Reads delimited text line by line, turns each line into a row of cleaned fields, maps the fields
 * to transaction values by column type, and passes the resulting online transactions to a merger
 * for the import account. performImport drives the loop: ImportRow.parseFromLine splits and cleans
 * a line, extractFromFields fills values by column type and accepts a row only if it has a parsed
 * date, and parseIntoTransaction builds the OnlineTxn with a generated ID. In pre-scan mode no
 * transactions are built. Instead the early rows are used to guess the delimiter, the column types
 * (from header names or from the shape of the values) and the date field order, and these guesses
 * are written into discoveredSpec and, for delimiter and fields, into the import spec too. Per-run
 * state (the ID occurrence table, the record count, the row and transaction lists) is cleared at
 * the start of each performImport call.
 */
package com.zaltaria.pelnovia.model.txtimport

import com.zaltaria.pelnovia.model.AbstractTxn.ClearedStatus
import com.zaltaria.pelnovia.model.Account
import com.zaltaria.pelnovia.model.AccountBook
import com.zaltaria.pelnovia.model.CurrencyType
import com.zaltaria.pelnovia.model.Legacy
import com.zaltaria.pelnovia.model.OnlineTxn
import com.zaltaria.pelnovia.online.OnlineTxnMerger
import com.zaltaria.util.StringUtils

import java.io.BufferedReader
import java.io.Reader
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

import kotlin.jvm.JvmField

/**
 * Imports transactions from delimited text, one row at a time.
 */
class TabularTextImporter(private val book: AccountBook, private val importSpec: TabularTextImportSpec) {


    /**
     * discovered info (if a pre-scan was performed), to allow the client to pre-fill values
     */
    var discoveredSpec: TabularTextImportSpec? = null
        private set

    /**
     * keep track of how many occurrences of a similar id there have been, so we can at least guarantee uniqueness
     * we map "date:amount:checkNum:description:memo" -> "occurrences"
     */
    private val txnIDTable = HashMap<String, Int>()
    /**
     * Counts the rows accepted in the current run; it feeds ImportRow.rowIndex and the
     * maxRecordsToImport limit.
     */
    private var recordCount = 0

    /**
     * Holds every accepted row, including rows read in pre-scan mode; importedTxns below is only
     * filled outside pre-scan.
     */
    private val importedRows = ArrayList<ImportRow>()
    private val importedTxns = ArrayList<OnlineTxn>()

    /**
     * the field types we'll use to parse, either detected in a pre-scan, or set by the user
     */
    private var fieldsToImport: List<ImportFieldType>? = null


    /**
     * Runs one import pass over the reader, replacing the results of any earlier pass, and closes
     * the reader once reading has started.
     */
    @Throws(Exception::class)
    fun performImport(reader: Reader?) {
        // A null reader returns before any state is cleared, so rows, transactions and
        // discoveredSpec from a previous run remain.
        if (reader == null) {
            return
        }

        // Clearing the occurrence table restarts the ":idx=" counters, so running the import again
        // over the same lines produces the same transaction IDs.
        txnIDTable.clear()

        this.importedRows.clear()
        this.importedTxns.clear()

        recordCount = 0

        this.fieldsToImport = this.importSpec.fields
        // discoveredSpec is replaced on every run; the loop below writes the detected date order
        // into it, and the ImportRow methods write the detected delimiter and field list.
        this.discoveredSpec = this.importSpec.duplicate()

        // Without column types there is nothing to map outside pre-scan, so the method returns
        // before reading; in pre-scan an empty list is what triggers the column guessing in
        // extractFromFields.
        if (this.fieldsToImport == null || this.fieldsToImport!!.size <= 0) {
            if (!this.importSpec.preScanMode) {
                return
            }
        }

        val brdr = BufferedReader(reader)
        try {
            var line: String?
            var row: ImportRow?
            while (true) {
                line = brdr.readLine()
                if (line == null) {
                    break
                }
                line = line.trim()
                row = ImportRow()
                // rowIndex counts the rows accepted so far, so only lines before the first
                // accepted row are checked as a potential header row in parseFromLine.
                row.rowIndex = recordCount
                // Blank lines and lines that still split into fewer than two fields are skipped
                // without being counted.
                if (!row.parseFromLine(line)) {
                    continue
                }

                System.err.println("parsed from line: $row")
                // Rows without a parsed date are dropped here; this is also how a header row is
                // skipped, because its text yields no date.
                if (!row.extractFromFields()) {
                    continue
                }
                System.err.println("parsed from fields: $row")

                // Each accepted row whose actual date order differs from the recorded one
                // overwrites it, so the last differing row decides the discovered order.
                if (row.dateActualFieldOrder != null &&
                    row.dateActualFieldOrder != discoveredSpec!!.dateFieldOrder
                ) {
                    discoveredSpec!!.dateFieldOrder = row.dateActualFieldOrder!!
                }

                this.importedRows.add(row)
                // In pre-scan mode rows are only collected, so no IDs are generated and txnIDTable
                // stays empty.
                if (!this.importSpec.preScanMode) {
                    this.importedTxns.add(row.parseIntoTransaction())
                }

                // With maxRecordsToImport = 5 the loop stops right after the fifth accepted row;
                // any negative value means no limit, and 0 still allows one row because the check
                // follows the increment.
                recordCount++

                if (this.importSpec.maxRecordsToImport >= 0 && recordCount >= this.importSpec
                        .maxRecordsToImport
                ) {
                    break
                }
            }

            // Merging needs a target account, at least one transaction and a non-pre-scan run;
            // otherwise the parsed transactions stay only in importedTxns.
            val importAccount = this.importSpec.account
            if (importAccount != null && this.importedTxns.size > 0 && !this.importSpec
                    .preScanMode
            ) {
                val merger = OnlineTxnMerger(
                    this.importSpec.uiProxy,
                    importAccount
                )
                // Both flags are set on the merger before mergeTransactionsIntoRegister, which
                // receives the transactions in file order.
                merger.setShouldMergeTransactions(this.importSpec.shouldMergeTransactions)
                merger.setShouldConfirmTransactions(this.importSpec.shouldConfirmTransactions)
                merger.mergeTransactionsIntoRegister(this.importedTxns)
            }
        } finally {
            // close the file in all cases
            try {
                brdr.close()
            } catch (t: Throwable) {
                // Close errors are only logged, so an exception thrown by the import itself is not
                // replaced by one from close.
                System.err.println("Error closing text file importer: $t")
            }
        }
    }

    /**
     * Maps a status column by its first non-blank character: "x" or "X" gives CLEARED, "*" gives
     * RECONCILING, and anything else, including empty text, gives UNRECONCILED.
     */
    private fun parseStatus(statusStr: String): ClearedStatus {
        var statusStr: String = statusStr
        if (StringUtils.isEmpty(statusStr)) {
            return ClearedStatus.UNRECONCILED
        }

        statusStr = statusStr.trim()
        if (statusStr.startsWith("x") || statusStr.startsWith("X")) {
            return ClearedStatus.CLEARED
        }
        if (statusStr.startsWith("*")) {
            return ClearedStatus.RECONCILING
        }
        return ClearedStatus.UNRECONCILED
    }

    //++ Add a new account
    private fun addNewAccount(
        accountName: String,
        accountCurrency: CurrencyType,
        rootAccount: Account,
        bankDescription: String?,
        parentAcctType: Account.AccountType,
        lenientMatch: Boolean,
        contextAccount: Account?
    ): Account {
        // Walks a colon-separated path such as "Expenses:Food", finding or creating one level per
        // call and recursing with the rest of the path, then returns the account for the last
        // segment.
        var accountName = accountName
        // A leading colon is dropped only when the starting account has type ROOT, so ":Expenses"
        // under the root is treated like "Expenses".
        if ((accountName.indexOf(':') == 0) &&
            (rootAccount.accountType === Account.AccountType.ROOT)
        ) {
            accountName = accountName.substring(1)
        }

        // Only the first colon splits: "Expenses:Food:Groceries" gives thisAcctName "Expenses" and
        // restOfAcctName "Food:Groceries".
        val colIndex = accountName.indexOf(':')
        val restOfAcctName: String?
        val thisAcctName: String
        if (0 <= colIndex) {
            restOfAcctName = accountName.substring(colIndex + 1)
            thisAcctName = accountName.substring(0, colIndex)
        } else {
            restOfAcctName = null
            thisAcctName = accountName
        }

        var pushFurther: Account? = null
        // Names match case-insensitively; with lenientMatch the sub-account's type is ignored,
        // otherwise it must equal parentAcctType, and the first match in sub-account order wins.
        for (subAcct in rootAccount.getSubAccounts()) {
            if ((lenientMatch && subAcct.accountName.equals(thisAcctName, ignoreCase = true)) ||
                ((subAcct.accountType === parentAcctType) &&
                        subAcct.accountName.equals(thisAcctName, ignoreCase = true))
            ) {
                pushFurther = subAcct
                break
            }
        }

        // A new account gets bankDescription as both bank name and description before syncItem is
        // called.
        if (pushFurther == null) {
            pushFurther = Legacy.makeAccount(
                book,
                parentAcctType,
                thisAcctName,
                accountCurrency,
                rootAccount
            )

            pushFurther.bankName = bankDescription
            pushFurther.accountDescription = bankDescription
            pushFurther.syncItem()
        }

        // either we push the names further downwards, or we just return the new/existing account
        if (restOfAcctName != null) {
            // add the children and return subchild
            return addNewAccount(
                restOfAcctName, accountCurrency,
                pushFurther, bankDescription, parentAcctType, lenientMatch, contextAccount
            )

            //+ if the child we were going to return is also the context account we passed in,
            //+ add a copy with a different name instead
        } else if ((contextAccount != null) && pushFurther.equals(contextAccount)) {
            // When the resolved account equals contextAccount, a sibling named with an "X" suffix
            // is created instead; at the book's root a BANK request makes that sibling an INCOME
            // account.
            if ((parentAcctType === Account.AccountType.BANK) &&
                (rootAccount === book.rootAccount)
            ) {
                pushFurther = Legacy.makeAccount(
                    book, Account.AccountType.INCOME,
                    thisAcctName + "X", accountCurrency, rootAccount
                )
            } else {
                pushFurther = Legacy.makeAccount(
                    book, parentAcctType,
                    thisAcctName + "X", accountCurrency, rootAccount
                )
            }

            pushFurther.bankName = bankDescription
            pushFurther.syncItem()
        }
        // Returns either the matched or created account for the last segment, or the "X" sibling
        // when the context account was hit.
        return pushFurther
    }

    /**
     * Pairs a lowercase substring with the field type it signals; matching lowercases the header
     * text, so headerString must be lowercase to ever match.
     */
    class TextImportHeaderEntry(
        var headerString: String,
        var fieldType: ImportFieldType
    )


    /**
     * An inner class, so each row reads and updates the importer's importSpec, fieldsToImport,
     * discoveredSpec and txnIDTable; callers use parseFromLine, then extractFromFields, then
     * parseIntoTransaction.
     */
    private inner class ImportRow {
        /**
         * Cleaned column values in file order; index i is read with the type at fieldsToImport
         * index i.
         */
        var fields: MutableList<String> = ArrayList()

        var originalLine: String = ""
        var rowIndex: Int = 0

        /**
         * Stays 0 until a column yields a nonzero value; the AMOUNT, CREDIT_AMOUNT and
         * DEBIT_AMOUNT branches only write while it is still 0.
         */
        var amount: Long = 0
        var category: Account? = null
        var categoryName: String? = null
        var dateActualFieldOrder: ImportDateFieldOrder? = null
        var dateFields: List<String?>? = null
        var date: Int = 0
        var checkNum: String? = null
        var description: String? = null
        var memo: String? = null
        var balance: String? = null
        /**
         * Cached ID, cleared by resetFields, so each row takes exactly one occurrence slot in
         * txnIDTable however often importedTxnID is read.
         */
        var _importedTxnID: String? = null
        var status: ClearedStatus? = null

        init {
            resetFields()
        }

        val importedTxnID: String
            /**
             * The ID is built from the row's values, so it must be read after extractFromFields;
             * empty text fields appear as nothing after their prefix, e.g. "ch=:".
             */
            @Synchronized get() {
                _importedTxnID?.let { return it }

                // the imported ID for a transaction is a function of:
                // date:amount:checkNum:description:memo
                val idBuffer = StringBuilder("mdtxtimport:")
                idBuffer.append(date).append(":")
                    .append("am=").append(amount).append(":")
                    .append("ch=").append(checkNum).append(":")
                    .append("de=").append(description).append(":")
                    .append("me=").append(memo)
                var idString = idBuffer.toString()

                // guarantee uniqueness of otherwise identical IDs by tracking the number of occurrences of dups
                var lastTxnIDIndex = txnIDTable[idString]
                // The first row with a given key gets idx=0 and an identical second row gets
                // idx=1, so two equal coffee purchases on one day keep distinct IDs.
                if (lastTxnIDIndex == null) {
                    lastTxnIDIndex = 0
                } else {
                    lastTxnIDIndex = lastTxnIDIndex.toInt() + 1
                }
                txnIDTable.put(idString, lastTxnIDIndex)
                idString += (":idx=$lastTxnIDIndex")

                _importedTxnID = idString
                return idString
            }

        /**
         * Splits and cleans one line, returning false when the line cannot be used as a row; in
         * pre-scan it may also change the delimiter and the column types.
         */
        fun parseFromLine(line: String): Boolean {
            this.resetFields()

            this.originalLine = line

            if (StringUtils.isBlank(line)) {
                return false
            }

            // The configured delimiter is used first; in pre-scan it may have been replaced
            // already by an alternate found on an earlier line.
            fields = StringUtils.splitIntoList(line, importSpec.delimiter).toMutableList()

            // Fewer than two fields suggests a wrong delimiter; only pre-scan tries alternates,
            // and outside pre-scan the line is logged and rejected.
            if (this.fields.size < 2) {
                if (importSpec.preScanMode) {
                    // try the auto-detect feature
                    val maxFieldsDetected = this.fields.size

                    System.err.println("pre-scan mode looking for better delimiter for line " + line)

                    // maxFieldsDetected is not updated inside the loop, so every alternate that
                    // gives more fields than the original split replaces the previous choice, and
                    // the last such delimiter in list order is kept.
                    for (testDelim in ALTERNATE_DELIMITERS_TO_TRY) {
                        val testFields: MutableList<String> =
                            StringUtils.splitIntoList(line, testDelim).toMutableList()

                        if (testFields.size > maxFieldsDetected) {
                            this.fields = testFields
                            discoveredSpec!!.delimiter = testDelim
                            // Writing the delimiter back into importSpec makes every later line
                            // split with it directly.
                            importSpec.delimiter = testDelim
                            System.err.println("  found better delimiter: '" + testDelim + "', generating fields " + testFields)
                        }
                    }
                } else {
                    System.err.println("skipping line with too few fields: " + line + " -> " + this.fields)
                }

                if (this.fields.size < 2) {
                    return false
                }
            }

            // if we're in prescan mode, look at the first row
            // attempt to detect field types based on whether the row is a header row or not
            val hasAmountField = hasAmountField(this.fields)
            // The header check runs only while no row has been accepted, only in pre-scan, and
            // only for a line with no amount-like value, so a data row such as
            // "01/02,Coffee,-4.50" is never taken as a header.
            if ((this.rowIndex == 0) && !hasAmountField && importSpec.preScanMode) {
                val headerBasedFields = extractFieldTypesFromPotentialHeaders(this.fields)
                if (headerBasedFields.size > 0) {
                    fieldsToImport = headerBasedFields
                    discoveredSpec!!.fields = headerBasedFields
                    importSpec.fields = headerBasedFields
                }
            }

            // parse the final fields, stripping whitespace and quotes from the edges
            val charactersToStripFromEdges = "\" \t'"
            // Quotes, spaces and tabs are peeled off both ends repeatedly, so ` "'Coffee Shop'" `
            // becomes "Coffee Shop" while an inner quote, as in "O'Brien", stays.
            val size = this.fields.size
            for (i_field in 0..<size) {
                var thisField: String = this.fields[i_field].trim()
                while ((thisField.length > 0) && (charactersToStripFromEdges.indexOf(thisField[0]) >= 0)) {
                    thisField = thisField.substring(1).trim()
                }
                while ((thisField.length > 0) &&
                    (charactersToStripFromEdges.indexOf(thisField[thisField.length - 1]) >= 0)
                ) {
                    thisField =
                        thisField.substring(0, thisField.length - 1).trim()
                }

                this.fields[i_field] = thisField
            }
            return true
        }

        /**
         * True as soon as any field passes isAmountValue; used only to rule out header rows.
         */
        private fun hasAmountField(fields: List<String>): Boolean {
            for (field in fields) {
                if (isAmountValue(field)) {
                    return true
                }
            }
            return false
        }

        /**
         * Fills the row's values from its fields using fieldsToImport, first guessing the column
         * types from this row when pre-scan has none yet, and returns whether a date was parsed.
         */
        fun extractFromFields(): Boolean {
            if (importSpec.preScanMode
                && (fieldsToImport!!.size <= 0)
            ) {
                var dateIdx = -1
                var txnAmountIdx = -1
                var checkIdx = -1
                var balanceIdx = -1
                var descIdx = -1
                var creditIdx = -1

                val newFields: MutableList<ImportFieldType> =
                    ArrayList()

                for (i_field in 0..<this.fields.size) {
                    var dateParsed = false
                    val fieldStr = this.fields[i_field]

                    val isAmountValue = isAmountValue(fieldStr)
                    val fieldEmpty = StringUtils.isEmpty(fieldStr)

                    // Only the first field the date parser accepts becomes the date column, and it
                    // is claimed even if the same text would also pass as an amount.
                    if (dateIdx < 0) {
                        val dateParser =
                            FlexibleDateParser(importSpec.dateFieldOrder, fieldStr)
                        dateParsed = (dateParser.parsedDate > 0)
                        if (dateParsed) {
                            dateIdx = newFields.size
                            newFields.add(ImportFieldType.DATE)
                        }
                    }

                    // Worked example for fields [date, "Coffee", "Shop", "-4.50", "95.50"]: DATE,
                    // then CHECKNUM and DESCRIPTION for the two strings, then AMOUNT for "-4.50"
                    // and a second AMOUNT for "95.50", later retyped as BALANCE.
                    if (dateParsed) {
                        // skip this one
                    } else if (isAmountValue) { // amount field
                        if (txnAmountIdx < 0) {
                            txnAmountIdx = newFields.size
                            newFields.add(ImportFieldType.AMOUNT)
                        } else if (creditIdx < 0) {
                            creditIdx = newFields.size
                            newFields.add(ImportFieldType.AMOUNT)
                        } else if (balanceIdx < 0) {
                            balanceIdx = newFields.size
                            newFields.add(ImportFieldType.BALANCE)
                        }
                    } else { // string field
                        // Non-amount text fills CHECKNUM first and DESCRIPTION second; this slot
                        // order is positional, so "Coffee" before "Shop" lands in the check
                        // number.
                        if (checkIdx < 0) {
                            checkIdx = newFields.size
                            newFields.add(ImportFieldType.CHECKNUM)
                        } else if (descIdx < 0) {
                            descIdx = newFields.size
                            newFields.add(ImportFieldType.DESCRIPTION)
                        } else if (fieldEmpty) {
                            if (txnAmountIdx < 0) {
                                txnAmountIdx = newFields.size
                                newFields.add(ImportFieldType.AMOUNT)
                            } else if (creditIdx < 0) {
                                creditIdx = newFields.size
                                newFields.add(ImportFieldType.AMOUNT)
                            } else if (balanceIdx < 0) {
                                balanceIdx = newFields.size
                                newFields.add(ImportFieldType.AMOUNT)
                            } else {
                                // ignore empty fields if we have enough
                                newFields.add(ImportFieldType.IGNORE)
                            }
                        } else {
                            // ignore any other string fields
                            newFields.add(ImportFieldType.IGNORE)
                        }
                    }
                }

                // Three amount slots are read as debit, credit and balance; two as amount and
                // balance; one as a plain amount.
                if (balanceIdx >= 0) {
                    newFields[txnAmountIdx] = ImportFieldType.DEBIT_AMOUNT
                    newFields[creditIdx] = ImportFieldType.CREDIT_AMOUNT
                    newFields[balanceIdx] = ImportFieldType.BALANCE
                } else if (creditIdx >= 0) {
                    newFields[txnAmountIdx] = ImportFieldType.AMOUNT
                    newFields[creditIdx] = ImportFieldType.BALANCE
                } else if (txnAmountIdx >= 0) {
                    newFields[txnAmountIdx] = ImportFieldType.AMOUNT
                }

                // The guess is kept only when both a date and an amount column were found;
                // otherwise fieldsToImport stays empty and the next row is guessed afresh.
                if (dateIdx < 0 || txnAmountIdx < 0) {
                    // must have found a date and a single amount at least
                } else {
                    fieldsToImport = newFields
                    importSpec.fields = newFields
                    discoveredSpec!!.fields = newFields
                }
            }

            val size = this.fields.size
            for (i_field in 0..<size) {
                // Extra fields beyond the known column types are ignored, and missing trailing
                // fields simply leave their values at the reset defaults.
                if (i_field >= fieldsToImport!!.size) {
                    break
                }

                val field = this.fields[i_field]

                when (fieldsToImport!!.get(i_field)) {
                    ImportFieldType.CATEGORY -> this.categoryName = field

                    // With a debit column before a credit column, whichever column first produces
                    // a nonzero amount sets it; a later column on the same row cannot overwrite
                    // it.
                    ImportFieldType.AMOUNT, ImportFieldType.CREDIT_AMOUNT ->  // only if not already set
                        if (this.amount == 0L) {
                            this.amount = importSpec.account!!
                                .getCurrencyType().parse(field, importSpec.decimalPoint)
                        }

                    // Debit values are negated, so a debit column holding "4.50" gives the
                    // negation of what the currency parses for "4.50".
                    ImportFieldType.DEBIT_AMOUNT -> if (this.amount == 0L) {
                        this.amount = -1 * importSpec.account!!
                            .getCurrencyType().parse(field, importSpec.decimalPoint)
                    }

                    ImportFieldType.CHECKNUM -> this.checkNum = field

                    // The parser also reports the date order it actually used, which performImport
                    // copies into discoveredSpec.
                    ImportFieldType.DATE -> {
                        val dateParser =
                            FlexibleDateParser(importSpec.dateFieldOrder, field)
                        this.date = dateParser.parsedDate
                        this.dateFields = dateParser.originalValues
                        this.dateActualFieldOrder = dateParser.actualDateFieldOrder
                    }

                    ImportFieldType.DESCRIPTION -> this.description = field

                    ImportFieldType.STATUS -> this.status = parseStatus(field)

                    ImportFieldType.MEMO -> this.memo = field

                    ImportFieldType.BALANCE -> this.balance = field

                    ImportFieldType.IGNORE -> {}
                    else -> {}
                }
            }
            // A date of 0 or less means no usable date, which rejects the row in performImport.
            return (this.date > 0)
        }

        /**
         * Copies the row's values into a new OnlineTxn; reading importedTxnID here is what assigns
         * the row its occurrence index, so transactions get indices in file order.
         */
        fun parseIntoTransaction(): OnlineTxn {
            val txn = OnlineTxn()

            txn.datePostedInt = this.date
            txn.checkNum = this.checkNum
            txn.name = this.description
            txn.memo = this.memo
            txn.amount = this.amount
            txn.categoryName = this.categoryName

            // FIXME - add the date parse order to the importID so that it can be disregarded on future matches
            txn.fiId = "md:txtimport"
            txn.fiTxnId = importedTxnID
            // The transaction is marked as not allowing duplicate IDs, which is why the ":idx="
            // suffix is added to identical rows.
            txn.allowDuplicateIDs = false
            txn.originalForm = this.originalLine

            return txn
        }

        // resets the temp fields that are loaded from the file
        fun resetFields() {
            // Text values reset to "" rather than null, which is what appears in the ID for
            // columns the row lacks; balance is not reset here, while fields and originalLine are
            // replaced by parseFromLine.
            amount = 0
            category = null
            categoryName = ""
            checkNum = ""
            date = 0
            dateFields = null
            dateActualFieldOrder = null
            description = ""
            memo = ""
            _importedTxnID = null
            status = ClearedStatus.UNRECONCILED
        }
    }

    /**
     * Treats a row as a header when at least half its cells contain a known header word and the
     * matches include AMOUNT, or both CREDIT_AMOUNT and DEBIT_AMOUNT; returns an empty list
     * otherwise.
     */
    private fun extractFieldTypesFromPotentialHeaders(fields: List<String>): MutableList<ImportFieldType> {
        // see if they seem to be a header row... if they are, then map them to their appropriate fields
        val fieldTypes = ArrayList<ImportFieldType>()

        var foundFieldCount = 0

        for (field in fields) {
            // Lowercasing uses the default locale, so the header words are matched against
            // locale-dependent lowercase text.
            val lowerField = field.lowercase(Locale.getDefault()).trim()

            var foundType = ImportFieldType.IGNORE
            // The first entry whose word appears anywhere in the cell wins, e.g. "Payee Name" hits
            // "payee" before "pay" and becomes DESCRIPTION.
            for (entry in FIELD_HEADERS_TO_TYPES) {
                if (lowerField.contains(entry.headerString)) {
                    foundType = entry.fieldType
                    foundFieldCount++
                    break
                }
            }

            fieldTypes.add(foundType)
        }

        // Example: "Date,Description,Amount,Balance" gives 4 matches out of 4 cells with an AMOUNT
        // column, so it is accepted; with 5 cells at least 3 matches are needed, since 2 < 2.5.
        val foundEnoughFields = (foundFieldCount >= (fields.size * 0.50))
                && (fieldTypes.contains(ImportFieldType.AMOUNT)
                || (fieldTypes.contains(ImportFieldType.CREDIT_AMOUNT)
                && fieldTypes.contains(ImportFieldType.DEBIT_AMOUNT)))

        if (foundEnoughFields) {
            return fieldTypes
        }

        return ArrayList<ImportFieldType>()
    }

    /**
     * Accepts text shaped like a money amount: digits with optional "." and "," separators, an
     * optional minus sign at the start or end, and currency symbols, parentheses or spaces only
     * around the number.
     */
    fun isAmountValue(str: String?): Boolean {
        if (str == null) {
            return false
        }

        var str = str
        str = str.trim()
        if (str.length <= 0) {
            return false
        }

        var preNumber = true
        var postNumber = false

        var numPeriods = 0
        var numCommas = 0
        var numDigits = 0
        var numMinusSigns = 0

        // Remembers whether the last separator seen was "." or ",", to decide which one is the
        // decimal mark when both occur.
        var lastDelimiter: Char = 0.toChar()
        for (i in 0..<str.length) {
            val c = str.get(i)

            // it is valid for a minus sign to begin or end the string
            if (c in '0'..'9') {
                // Digits after a suffix end the number, so "12 3" fails: the space turns
                // postNumber on and the "3" is rejected.
                if (postNumber) {
                    return false
                }

                preNumber = false
                numDigits++
            } else if (c == '.') {
                // A separator before any digit is rejected, so ".50" and ",5" fail while "12."
                // passes.
                if (preNumber) {
                    return false
                }

                lastDelimiter = c
                numPeriods++
            } else if (c == ',') {
                if (preNumber) {
                    return false
                }

                lastDelimiter = c
                numCommas++
            } else if (c == '-') {
                // "-12" and "12-" pass; "1-2" fails because the minus is neither before the digits
                // nor the last character.
                numMinusSigns++
                if (preNumber || (i == (str.length - 1))) {
                    if (!preNumber) {
                        postNumber = true
                    }
                } else {
                    return false
                }
            } else if (PREFIX_OR_SUFFIX_ONLY_CHARS.indexOf(c) >= 0) {
                // A symbol before the digits or after at least one digit is fine, so "$12",
                // "(12.00)" and "12 €" pass.
                if (preNumber || numDigits > 0) {
                    if (!preNumber) {
                        postNumber = true
                    }
                } else {
                    return false
                }
            } else {
                // invalid character
                return false
            }
        }

        if (numDigits <= 0) {
            return false
        }

        if (numMinusSigns > 1) {
            return false
        }

        // Both separators repeated cannot be a single number, so "1,234,567.8.9" fails.
        if ((numCommas > 1) && (numPeriods > 1)) {
            return false
        }

        // With both separators, the last one is the decimal mark and may occur once: "1,234.56"
        // and "1.234.567,89" pass, "1,234.5.6" fails.
        if ((numCommas > 0) && (numPeriods > 0)) {
            // check which is last
            if (lastDelimiter == '.') {
                if (numPeriods > 1) {
                    return false
                }
            } else if (lastDelimiter == ',') {
                if (numCommas > 1) {
                    return false
                }
            }
        }

        return true
    }


    /**
     * The public lists are wrapped with Collections.unmodifiableList, so adding or removing
     * through their MutableList type throws UnsupportedOperationException.
     */
    companion object {
        /**
         * all known extensions
         */
        @JvmField
        val IMPORTABLE_TEXT_FILE_EXTENSIONS: MutableList<String> =
            Collections.unmodifiableList<String>(mutableListOf<String>("csv", "tsv", "txt", "text"))

        /**
         * the possible field delimiters that we'll try
         */
        @JvmField
        val DEFAULT_DELIMITERS: MutableList<Char> = Collections.unmodifiableList<Char>(
            mutableListOf<Char>(
                '\t',
                ' ',
                ',',
                '.',
                '|',
                '/',
                '\\',
                '-',
                '_',
                '*',
                '~',
                ';'
            )
        )

        /**
         * Tried in this order when a pre-scan line splits into fewer than two fields.
         */
        private val ALTERNATE_DELIMITERS_TO_TRY: MutableList<Char> =
            Collections.unmodifiableList<Char>(mutableListOf<Char>('\t', ',', '|', ';'))

        /**
         * Filled once in the init block below; extractFieldTypesFromPotentialHeaders scans it in
         * insertion order.
         */
        private val FIELD_HEADERS_TO_TYPES = ArrayList<TextImportHeaderEntry>()

        init {
            // the following list is in priority order: the first entry
            // contained in a header determines that header's field type
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "date",
                    ImportFieldType.DATE
                )
            )
            // Any header containing "type" is read as a check number column, e.g. "Transaction
            // Type".
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "type",
                    ImportFieldType.CHECKNUM
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "check",
                    ImportFieldType.CHECKNUM
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "cheque",
                    ImportFieldType.CHECKNUM
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "chk",
                    ImportFieldType.CHECKNUM
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "chck",
                    ImportFieldType.CHECKNUM
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "chq",
                    ImportFieldType.CHECKNUM
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "desc",
                    ImportFieldType.DESCRIPTION
                )
            )
            // "payee" must come before "pay", or payee columns would be read as debits.
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "payee",
                    ImportFieldType.DESCRIPTION
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "bal",
                    ImportFieldType.BALANCE
                )
            )
            // "debit/credit" must come before "credit" and "debit", so a combined column becomes a
            // single signed AMOUNT.
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "debit/credit",
                    ImportFieldType.AMOUNT
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "amount",
                    ImportFieldType.AMOUNT
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "amt",
                    ImportFieldType.AMOUNT
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "credit",
                    ImportFieldType.CREDIT_AMOUNT
                )
            )
            // "dep" catches headers such as "Deposit" and "Deposits" as credits.
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "dep",
                    ImportFieldType.CREDIT_AMOUNT
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "debit",
                    ImportFieldType.DEBIT_AMOUNT
                )
            )
            // "pay" also matches headers such as "Payment" or "Paid Out", making them debit
            // columns.
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "pay",
                    ImportFieldType.DEBIT_AMOUNT
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "pmt",
                    ImportFieldType.DEBIT_AMOUNT
                )
            )
            FIELD_HEADERS_TO_TYPES.add(
                TextImportHeaderEntry(
                    "memo",
                    ImportFieldType.MEMO
                )
            )
        }

        /**
         * Characters allowed only around the number in isAmountValue; "-" is listed but is handled
         * by its own branch before this set is checked.
         */
        private const val PREFIX_OR_SUFFIX_ONLY_CHARS = " \t-£¢\$€¥()"
    }
}
