package com.cyvelin.auth

/**
 * Holds the version of the OpenPass SDK.
 */
object OpenPass {
    /**
     * Getter with a fixed literal, so every call returns the same string.
     */
    val version: String
        get() = "2.8.2"
}
