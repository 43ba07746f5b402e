/*
 * Contract for moving a table item from one index to another.
 */
package com.pelnovia.awt

interface ReorderableTable {
	fun reorder(fromIndex: Int, toIndex: Int)
}
