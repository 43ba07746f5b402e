/*
 * Declares paired accessors for extended payee details: a presence flag, name, ID, ID scope and a
 * non-null days-to-pay count; storage is left to implementers.
 */
package com.zaltaria.pelnovia.model

interface OnlineExtdPayeeInterface {
    // ExtdPayee methods
    fun getHasExtendedPayeeInfo(): Boolean

    fun setHasExtendedPayeeInfo(newValue: Boolean)

    fun getPayeeName(): String?

    fun setPayeeName(newValue: String?)

    fun getPayeeID(): String?

    fun setPayeeID(newValue: String?)

    fun getDaysToPay(): Int

    fun setDaysToPay(newValue: Int)

    fun getPayeeIDScope(): String?

    fun setPayeeIDScope(newValue: String?)
}
