package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncRecord
import com.zaltaria.util.CustomDateFormat
import java.util.Locale

/**
 * Changes are saved only when the caller syncs, since autoSyncsChanges returns false.
 */
open class ReportSpec(book: AccountBook) : PelnoviaSyncableItem(book) {
    override fun getSyncItemType() = "mem_rpt"

    enum class Type {
        TEXT, GRAPH;

        fun asString(): String {
            var t = ""
            // The else branch cannot be reached because every constant is listed.
            t = when (this) {
                TEXT -> "text"
                GRAPH -> "graph"
                else -> "text"
            }
            return t
        }

        companion object {
            @JvmStatic
            fun typeFromString(typeName: String?): Type {
                var type = TEXT
                if (typeName.equals(GRAPH.asString(), ignoreCase = true)) {
                    type = GRAPH
                }
                return type
            }
        }
    }

    /**
     * Each constant can be found by its class name or its short id, in lowercase form, through
     * reportTypeForID.
     */
    enum class ReportGenerator(val longID: String?, val shortID: String?, val reportType: Type) {
        // graphs
        NETWORTH_G("com.pelnovia.apps.md.view.gui.graphtool.NetWorthGraph", "networthgraph", Type.GRAPH),
        ACCBALANCE_G("com.pelnovia.apps.md.view.gui.graphtool.AccountBalanceGraph", "acctbalgraph", Type.GRAPH),
        ASSETALLOCATE_G("com.pelnovia.apps.md.view.gui.graphtool.AssetAllocationGraph", "assetdistgraph", Type.GRAPH),
        CURRENCY_G("com.pelnovia.apps.md.view.gui.graphtool.CurrencyGraph", "currgraph", Type.GRAPH),
        EXPENSES_G("com.pelnovia.apps.md.view.gui.graphtool.ExpensesGraph", "expensesgraph", Type.GRAPH),
        INCOME_EXPENSE_G("com.pelnovia.apps.md.view.gui.graphtool.IncomeExpenseGraph", "incexpgraph", Type.GRAPH),
        INCOME_G("com.pelnovia.apps.md.view.gui.graphtool.IncomeGraph", "incomegraph", Type.GRAPH),
        SECPERF_G("com.pelnovia.apps.md.view.gui.graphtool.SecurityPerformanceGraph", "secperfgraph", Type.GRAPH),

        // text reports
        NETWORTH_T("com.pelnovia.apps.md.view.gui.reporttool.NetWorthReport", "networthrpt", Type.TEXT),
        ACCBALANCE_T("com.pelnovia.apps.md.view.gui.reporttool.AccountBalanceReport", "acctbalrpt", Type.TEXT),
        ASSETALLOCATE_T("com.pelnovia.apps.md.view.gui.reporttool.AssetAllocationReport", "assetdistrpt", Type.TEXT),
        DETAILEDCASHFLOW_T("com.pelnovia.apps.md.view.gui.reporttool.RealDetailedCashFlowReport", "detcashflowrpt", Type.TEXT),
        CASHFLOW_T("com.pelnovia.apps.md.view.gui.reporttool.RealCashFlowReport", "cashflowrpt", Type.TEXT),
        INCEXP_T("com.pelnovia.apps.md.view.gui.reporttool.CashFlowReport", "incexprpt", Type.TEXT),
        DETAILEDINCEXP_T("com.pelnovia.apps.md.view.gui.reporttool.DetailedCashFlowReport", "detincexprpt", Type.TEXT),
        TXN_T("com.pelnovia.apps.md.view.gui.reporttool.TxnReport", "txnrpt", Type.TEXT),
        XFER_T("com.pelnovia.apps.md.view.gui.reporttool.TransferReport", "xfrrpt", Type.TEXT),
        DETAILEDXFER_T("com.pelnovia.apps.md.view.gui.reporttool.DetailedTransferReport", "detxfrrpt", Type.TEXT),
        SEARCH_T("com.pelnovia.apps.md.view.gui.reporttool.SearchReport", "searchrpt", Type.TEXT),
        INVSEARCH_T("com.pelnovia.apps.md.view.gui.reporttool.InvestTxnReport", "invsearchrpt", Type.TEXT),
        BUDGET_T("com.pelnovia.apps.md.view.gui.reporttool.BudgetReport", "budgetrpt", Type.TEXT),
        MISSCHECKS_T("com.pelnovia.apps.md.view.gui.reporttool.MissingChecksReport", "misschecksrpt", Type.TEXT),
        COSTBASIS_T("com.pelnovia.apps.md.view.gui.reporttool.CostBasisReport", "costbasisrpt", Type.TEXT),
        CAPGAINS_T("com.pelnovia.apps.md.view.gui.reporttool.CapitalGainsReport", "capgainsrpt", Type.TEXT),
        INVESTPERF_T("com.pelnovia.apps.md.view.gui.reporttool.InvestmentPerformanceReport", "investperfrpt", Type.TEXT),
        PORTFOLIO_T("com.pelnovia.apps.md.view.gui.reporttool.PortfolioReport", "portfoliorpt", Type.TEXT),
        VAT_T("com.pelnovia.apps.md.view.gui.reporttool.VATReport", "vatrpt", Type.TEXT),
        TAGTOTAL_T("com.pelnovia.apps.md.view.gui.reporttool.TagTotalReport", "tagtotalrpt", Type.TEXT),
        RECONCILIATION_T("com.pelnovia.apps.md.view.gui.reporttool.ReconciliationReport", "reconcilerpt", Type.TEXT),
        SECURITY_HISTORY_T("com.pelnovia.apps.md.view.gui.reporttool.PriceHistoryReport", "sec_price_history", Type.TEXT);

        companion object {
            @JvmStatic
            fun reportTypeForID(shortIDOrClassname: String): ReportGenerator? {
                // Lookup lowercases with the default locale, as registration does, so both sides
                // agree under every locale.
                return reportGeneratorsByIDs[shortIDOrClassname.lowercase(Locale.getDefault())]
            }

            @JvmStatic
            fun reportTypeForLegacyID(reportID: String): ReportGenerator? {
                return reportTypeForID(reportID)
            }
        }

        /**
         * Registers into the companion map while the constants are built; the map must already
         * exist at that point, or this throws.
         */
        init {
            if (longID != null) {
                // Registered after longID, so a shortID equal to another constant's longID would
                // overwrite that entry.
                reportGeneratorsByIDs[longID.lowercase(Locale.getDefault())] = this
            }
            if (shortID != null) {
                reportGeneratorsByIDs[shortID.lowercase(Locale.getDefault())] = this
            }
        }
    }

    constructor(book: AccountBook, name: String?, repgen: ReportGenerator?) : this(book) {
        // Editing mode is set before the fields so these first writes are part of the edit.
        setEditingMode()
        this.name = name ?: ""
        reportGenerator = repgen
    }

    override fun autoSyncsChanges(): Boolean {
        return false
    }

    /**
     * Get the user-specified name for this report
     *
     * @return The name assigned by the user
     */
    /**
     * Set the name for this custom report
     */
    var name: String
        get() = getParameter("name", "")!!
        set(newName) {
            setParameter("name", newName)
        }

    /**
     * Get the internal report id (written to file as rpt_name)
     *
     * @return          The identifier of the text report
     */
    /**
     * Set the internal text report id
     */
    var reportID: String
        get() = getParameter("rpt_name", "")!!
        set(newName) {
            setParameter("rpt_name", newName)
        }

    /**
     * Used to store the report parameters
     *
     * @return          a SyncRecord that has all the parameters for the report
     */
    /**
     * Sets the parameters to be stored for this report
     */
    var reportParameters: SyncRecord
        get() = info.getSubset("params")
        set(params) {
            setParameter("params", params)
        }

    /**
     * Get the value of the 'memorized report' field
     *
     * @return          Whether this is a memorized report
     */
    /**
     * Set whether this is memorized or not
     */
    var isMemorized: Boolean
        get() = info.getBoolean("memorized", false)
        set(isMemorized) {
            info.put("memorized", isMemorized)
        }

    /**
     * Returns a new copy of this custom report that is marked as memorized
     */
    val memorizedCopy: ReportSpec
        get() {
            // Built with the primary constructor, so no editing mode is set, unlike the named
            // constructor.
            val newInfo = ReportSpec(book)
            newInfo.reportGenerator = reportGenerator
            newInfo.name = name
            // Shares the parameter subset unless setParameter copies it.
            newInfo.reportParameters = reportParameters
            newInfo.isMemorized = true
            return newInfo
        }

    override fun toString(): String {
        return name
    }

    /**
     * Get the generator used to build this report from our enum list.
     *
     * It's possible the ID does not appear in our list, in which case this
     * method will return NULL.
     *
     * @return the generator, or NULL if no matching generator was found
     */
    /**
     * Set the report generator to use.
     *
     * @param repgen  The generator of the report; must not be null
     */
    var reportGenerator: ReportGenerator?
        // first we see if the generator is set, and if so return it
        get() {
            // The stored value is the long class name; short ids stored by older code are matched
            // too.
            val generatorName = getParameter("rpt_gen", null)
            if (generatorName != null) {
                return ReportGenerator.reportTypeForID(generatorName)
            }

            // otherwise there's no generator
            return null
        }
        set(repgen) {
            // Throws on null, so a generator cannot be cleared through this setter.
            setParameter("rpt_gen", repgen!!.longID)
        }

    companion object {
        private val reportGeneratorsByIDs = HashMap<String, ReportGenerator>()

        /* Types of items being put into sync */
        const val SYNCABLE_TYPE_VALUE = "mem_rpt"
        const val MD_SHOWGRAPH = "showgraph" // show graph on report output

        const val MD_SHOWREPORT = "showreport" // show report output

        @Suppress("UNUSED")
        private val dateFmt = CustomDateFormat("m/d/y")
    }
}
