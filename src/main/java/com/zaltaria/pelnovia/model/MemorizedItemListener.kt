package com.zaltaria.pelnovia.model

/**
 * A listener interface which delivers events when MemorizedItems are added, modified, and removed
 */
interface MemorizedItemListener {
    /**
     * Delivered when a memorized report is removed
     * @param r the report spec that has been removed
     */
    fun memorizedReportRemoved(r: ReportSpec?)

    /**
     * Delivered when a memorized report is added
     * @param r the report spec that has been added
     */
    fun memorizedReportAdded(r: ReportSpec?)

    /**
     * Delivered when a memorized report is modified
     * @param r the report spec that has been modified
     */
    fun memorizedReportModified(r: ReportSpec?)
}
