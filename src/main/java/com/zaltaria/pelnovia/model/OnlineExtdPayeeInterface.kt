package com.zaltaria.pelnovia.model

interface OnlineExtdPayeeInterface {
    // ExtdPayee methods
    var hasExtendedPayeeInfo: Boolean

    /**
     * These fields apply only when hasExtendedPayeeInfo is true.
     */
    var payeeName: String?

    var payeeID: String?

    var daysToPay: Int

    var payeeIDScope: String?
}
