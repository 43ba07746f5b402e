package com.zaltaria.util

import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * Source wrapper to make it possible to know how many bytes have been read
 */
class CountingSource(source: Source) : ForwardingSource(source) {
    /**
     * This holds the total bytes passed through read across all calls, starting at zero.
     */
    private var mBytesReadCount = 0L
    override fun read(
        sink: Buffer,
        byteCount: Long
    ): Long {
        val result = super.read(sink, byteCount)
        // A result of -1 means end of stream, so it adds nothing to the count.
        mBytesReadCount += if (result.toInt() == -1) 0 else result
        return result
    }

    fun getBytesReadCount(): Long {
        return mBytesReadCount
    }
}
