package com.zaltaria.pelnovia.model

/**
 * Interface used to listen for notifications of changes to the
 * payments list.
 *
 */
interface OnlinePaymentListener {

    /**
     * The online payments list has been modified.
     *
     * @param paymentList The updated payments list.
     */
    fun onlinePaymentsModified(paymentList: OnlinePaymentList?)
}
