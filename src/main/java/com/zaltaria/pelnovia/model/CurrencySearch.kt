/*
 * Base for filters over currency types. A search holds an optional type; matches rejects a null
 * currency, accepts any currency when no type is set, and otherwise accepts only currencies of
 * that type.
 */
package com.zaltaria.pelnovia.model

import com.zaltaria.pelnovia.model.CurrencyType.Type

abstract class CurrencySearch {
    private var currType: Type? = null

    constructor()

    constructor(currencyType: Int) {
        this.setType(Type.typeForCode(currencyType))
    }

    constructor(currencyType: Type?) {
        this.setType(currencyType)
    }

    fun setType(currencyType: Type?) {
        this.currType = currencyType
    }

    open fun matches(curr: CurrencyType?): Boolean {
        if (curr == null) {
            return false
        }
        return this.currType == null || this.currType == curr.currencyType
    }

    fun format(curr: CurrencyType): String {
        return curr.name
    }
}
