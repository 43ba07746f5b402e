package com.zaltaria.pelnovia.model

/**
 * Identifies the source bank account of an online request: bank, branch, account id, type and key.
 */
interface OnlineBankAcctFromInterface {
    var acctFromBankID: String?

    var acctFromBranchID: String?

    var acctFromAcctID: String?

    var acctFromType: String?

    var acctFromKey: String?
}
