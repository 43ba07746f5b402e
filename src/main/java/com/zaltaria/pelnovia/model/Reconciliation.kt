/*
 * Wraps a syncable book item whose optional date lives in the "dt" parameter; assigning null
 * removes the parameter.
 */
package com.zaltaria.pelnovia.model

class Reconciliation(book: AccountBook) : PelnoviaSyncableItem(book) {

    var date: Int?
        get() = info.getInt("dt")
        set(date: Int?) {
            if (date!=null) setParameter("dt", date.toInt()) else removeParameter("dt")
        }


    companion object {
        const val SYNCABLE_TYPE_VALUE: String = "rec"
    }
}
