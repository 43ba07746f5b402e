package com.zaltaria.pelnovia.model

interface OnlineCCAcctToInterface {
    /**
     * When false, toCCAccountNum is not meant to be read.
     */
    var hasCCAcctTo: Boolean

    var toCCAccountNum: String?
}
