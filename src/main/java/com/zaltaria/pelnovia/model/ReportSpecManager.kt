package com.zaltaria.pelnovia.model

import com.zaltaria.tiksync.SyncableItem
import com.zaltaria.util.StreamTable

import java.util.Collections
import java.util.Comparator

/**
 * Keeps the built-in specs, one per ReportGenerator kind, and lists user-memorized specs from the
 * book, notifying registered listeners of changes.
 */
class ReportSpecManager(private val book: AccountBook) {
    private val listeners = ArrayList<MemorizedItemListener>()
    private val builtins = ArrayList<ReportSpec>()

    init {
        // one built-in spec for every kind of report generator
        for (reportKind in ReportSpec.ReportGenerator.values()) {
            val spec = ReportSpec(book, null, reportKind)
            builtins.add(spec)
        }
    }

    fun addListener(listener: MemorizedItemListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: MemorizedItemListener) {
        listeners.remove(listener)
    }

    fun notifyItemAdded(info: ReportSpec) {
        for (listener in listeners) {
            // Each listener runs in its own try block, so one failing listener only prints its
            // stack trace and the rest still get notified.
            try {
                listener.memorizedReportAdded(info)
            } catch (e: Throwable) {
                e.printStackTrace(System.err)
            }

        }
    }

    fun notifyItemModified(info: ReportSpec) {
        for (listener in listeners) {
            try {
                listener.memorizedReportModified(info)
            } catch (e: Throwable) {
                e.printStackTrace(System.err)
            }
        }
    }

    fun notifyItemRemoved(info: ReportSpec) {
        for (listener in listeners) {
            try {
                listener.memorizedReportRemoved(info)
            } catch (e: Throwable) {
                e.printStackTrace(System.err)
            }
        }
    }

    /** @return a list of all memorized reports
     */
    val allMemorizedItems: List<ReportSpec>
        get() = getMemorizedItems(null, false)

    /** @return a list of all memorized and built-in reports
     */
    val allItems: List<ReportSpec>
        get() = getMemorizedItems(null, true)

    /** @param type  if a non-null value is specified, only items of that type are returned.
     * @param includeBuiltins if set, included built-in reports in the return value
     */
    fun getMemorizedItems(type: ReportSpec.Type?,
                          includeBuiltins: Boolean): List<ReportSpec> {
        val memReports = ArrayList<ReportSpec>()
        // add buildins if requested
        if (includeBuiltins) {
            for (info in builtins) {
                // Built-ins are created with a non-null generator in init, so the assertion holds
                // for them.
                if (type != null && type != info.reportGenerator!!.reportType) {
                    continue
                }
                memReports.add(info)
            }
        }
        // add user defined items
        for (item in book.getItemsWithType("mem_rpt")) {
            // Items stored under "mem_rpt" that are not ReportSpec instances are skipped rather
            // than failing the whole list.
            if (item != null && item is ReportSpec) {
                if (type == null) {
                    memReports.add(item)
                } else {
                    // A memorized spec with no generator is dropped when a type filter is given,
                    // but kept when the type is null.
                    val repgen = item.reportGenerator
                    if (repgen != null && repgen.reportType == type) {
                        memReports.add(item)
                    }
                }
            }
        }
        // Memorized items sort before built-ins, then by generator, then by name; a spec with a
        // null name throws here.
        Collections.sort(memReports, comparator)
        return memReports
    }

    /** Return the memorized graphs only  */
    val memorizedGraphs: List<ReportSpec>
        get() = getMemorizedItems(ReportSpec.Type.GRAPH, false)

    /** Return all graphs -- memorized or not  */
    val allGraphs: List<ReportSpec>
        get() = getMemorizedItems(ReportSpec.Type.GRAPH, true)

    /** Return the memorized reports only  */
    val memorizedReports: List<ReportSpec>
        get() = getMemorizedItems(ReportSpec.Type.TEXT, false)

    /** Return all report -- memorized or not  */
    val allReports: List<ReportSpec>
        get() = getMemorizedItems(ReportSpec.Type.TEXT, true)

    private fun getURIFromSettings(itemName: String, settings: StreamTable): String? {
        // if graph settings already exist for this graph, then proceed
        if (settings.size > 0) {
            val itemKeys = settings.getKeyArray()
            val size = settings.size
            // Matches the name against each key in turn; returns null when no key matches or the
            // table is empty.
            for (i in 0 until size) {
                if (itemKeys[i] == itemName) {
                    // The entry for a matching key is assumed to be a nested table; any other
                    // value throws a ClassCastException.
                    val graphSettings = settings.get(itemKeys[i]) as StreamTable
                    return getURIFromItemSettings(graphSettings)
                }
            }
        }
        return null
    }

    private fun getURIFromItemSettings(settings: StreamTable): String? {
        return settings.get(URI_PARAM_ID) as String?
    }

    companion object {

        /** This parameter is used in graph settings to indicate the URI of a memorized report  */
        private const val URI_PARAM_ID = "uri"

        /**
         * Specs with a generator sort before those without; two specs without one fall through to
         * the name comparison.
         */
        private val comparator = object : Comparator<ReportSpec> {
            override fun compare(o1: ReportSpec, o2: ReportSpec): Int {
                val o1Mem = o1.isMemorized
                val o2Mem = o2.isMemorized
                if (o1Mem != o2Mem) {
                    return if (o1Mem) -1 else 1
                }
                val rg1 = o1.reportGenerator
                val rg2 = o2.reportGenerator
                if (rg1 != null && rg2 == null)
                    return -1
                if (rg1 == null && rg2 != null)
                    return 1
                if (rg1 != null && rg2 != null) {
                    val typeCmp = rg1.compareTo(rg2)
                    if (typeCmp != 0)
                        return typeCmp
                }
                return o1.name!!.compareTo(o2.name!!)
            }
        }
    }
}
