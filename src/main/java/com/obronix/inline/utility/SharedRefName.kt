/*
 * Shared key names for the factory and language settings.
 */
package com.obronix.inline.utility

object SharedRefName {
    val FACTORY = "factory"
    val LANGUAGE = "language"
}
