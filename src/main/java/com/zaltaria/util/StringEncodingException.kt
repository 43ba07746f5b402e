package com.zaltaria.util

import java.io.IOException

/**
 * Thrown when text in the StreamTable/StreamVector format can't be parsed, including when the
 * input ends early. It is an IOException so callers that catch IOException also catch it.
 */
class StringEncodingException(message: String?) : IOException(message)
