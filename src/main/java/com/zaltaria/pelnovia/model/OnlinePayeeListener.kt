/*
 * Callback that OnlinePayeeList calls after its payees or sync token change.
 */
package com.zaltaria.pelnovia.model

interface OnlinePayeeListener {
    fun onlinePayeesModified(payeeList: OnlinePayeeList?)
}
