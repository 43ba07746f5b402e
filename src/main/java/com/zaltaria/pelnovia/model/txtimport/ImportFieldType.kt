/*
 * Lists the column kinds a tabular text import can map, each tagged with a short string ID, and
 * the companion converts an ID back to its constant and supplies read-only full and default column
 * lists.
 */
package com.zaltaria.pelnovia.model.txtimport

import java.util.Collections

enum class ImportFieldType(val typeID: String) {
    CATEGORY("cat"),
    AMOUNT("amt"),
    CHECKNUM("chk"),
    DATE("date"),
    DESCRIPTION("desc"),
    STATUS("status"),
    MEMO("memo"),
    DEBIT_AMOUNT("debit"),
    CREDIT_AMOUNT("credit"),
    BALANCE("balance"),
    IGNORE("ignore");

    companion object {
        @JvmStatic
        fun valueForTypeID(typeID: String): ImportFieldType {
            for (type in ImportFieldType.values()) {
                if (type.typeID == typeID) {
                    return type
                }
            }

            // An unmatched ID maps to IGNORE instead of throwing, so "foo" yields IGNORE.
            return ImportFieldType.IGNORE
        }

        @JvmStatic
        fun allFields(): List<ImportFieldType> {
            // This order differs from the declaration order and puts DATE first and IGNORE last.
            return Collections.unmodifiableList(listOf(DATE, CHECKNUM, DESCRIPTION, MEMO, CATEGORY, STATUS,
                    AMOUNT, DEBIT_AMOUNT, CREDIT_AMOUNT, BALANCE, IGNORE))
        }

        @JvmStatic
        fun defaultImportFields(): List<ImportFieldType> {
            return Collections.unmodifiableList(listOf(DATE, CHECKNUM, DESCRIPTION, AMOUNT))
        }
    }
}
