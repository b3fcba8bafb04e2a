/*
 * Declares a private callback that does nothing, visible only inside this file.
 */
package by.dramebex.lot.detail

private val NoOpAction : ()->Unit = {}
