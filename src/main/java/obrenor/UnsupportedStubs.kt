/*
 * Each public forward function passes its argument to a private helper that always throws
 * UnsupportedOperationException and ignores the value, so neither returns normally.
 */
package obrenor

@Suppress("UNUSED_PARAMETER")
fun forwardFirst(value: Any?) {
    failFirst(value)
}

@Suppress("UNUSED_PARAMETER")
fun forwardSecond(value: Any?) {
    failSecond(value)
}

private fun failFirst(value: Any?): Nothing {
    throw UnsupportedOperationException("This function can only be used privately")
}

private fun failSecond(value: Any?): Nothing {
    throw UnsupportedOperationException("This function can only be used privately")
}
