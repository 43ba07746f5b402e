/*
 * Gives transaction searches a base whose matchesAll always returns false.
 */
package com.zaltaria.pelnovia.model

abstract class SimpleTxnSearch : TxnSearch {
    override fun matchesAll(): Boolean {
        return false
    }
}
