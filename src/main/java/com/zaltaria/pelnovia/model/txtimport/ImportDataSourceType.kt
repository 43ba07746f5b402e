/*
 * Enumerates two import data sources: downloaded, or migrated from another app.
 */
package com.zaltaria.pelnovia.model.txtimport

enum class ImportDataSourceType {
    DOWNLOADED,
    MIGRATED_FROM_ANOTHER_APP
}
