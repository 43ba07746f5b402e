package com.zaltaria.pelnovia.model

interface OnlineBankAcctToInterface {
    /**
     * When false, the other account-to fields are not meant to be read.
     */
    var hasBankAcctTo: Boolean

    var acctToAcctID: String?

    var acctToBankID: String?

    var acctToBranchID: String?

    var acctToType: String?

    var acctToKey: String?

    var hasExtendedAcctToInfo: Boolean

    /**
     * Extended fields apply only when hasExtendedAcctToInfo is true.
     */
    var acctToBankName: String?

    var acctToBankBranch: String?

    var acctToBankCity: String?

    var acctToBankPostal: String?

    var acctToPTTAcctID: String?
}
