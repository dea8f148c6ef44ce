/*
 * Declares a function that does nothing and returns Unit, marked as available since Kotlin 1.6.
 */
package compat

@SinceKotlin("1.6")
fun noOp() = Unit
