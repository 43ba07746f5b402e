/*
 * Declares the payee name, address and phone fields, plus the extended fields (days to pay and ID
 * scope), as get/set pairs. OnlinePayee implements them by reading and writing its sync record.
 */
package com.zaltaria.pelnovia.model

interface OnlinePayeeInterface {
    fun getPayeeName(): String?

    fun setPayeeName(newValue: String?)

    fun getAddr1(): String?

    fun setAddr1(newValue: String?)

    fun getAddr2(): String?

    fun setAddr2(newValue: String?)

    fun getAddr3(): String?

    fun setAddr3(newValue: String?)

    fun getCity(): String?

    fun setCity(newValue: String?)

    fun getState(): String?

    fun setState(newValue: String?)

    fun getPostalCode(): String?

    fun setPostalCode(newValue: String?)

    fun getCountry(): String?

    fun setCountry(newValue: String?)

    fun getPhone(): String?

    fun setPhone(newValue: String?)

    fun getHasExtendedPayeeInfo(): Boolean

    fun setHasExtendedPayeeInfo(newValue: Boolean)

    /**
     * OnlinePayee returns -1 here when no value is stored.
     */
    fun getDaysToPay(): Int

    fun setDaysToPay(newValue: Int)

    fun getPayeeIDScope(): String?

    fun setPayeeIDScope(newValue: String?)
}
