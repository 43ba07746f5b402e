/*
 * Declares a presence flag and a nullable account number for a destination credit card.
 */
package com.zaltaria.pelnovia.model

interface OnlineCCAcctToInterface {
    fun getHasCCAcctTo(): Boolean

    fun setHasCCAcctTo(newValue: Boolean)

    fun getToCCAccountNum(): String?

    fun setToCCAccountNum(newValue: String?)
}
