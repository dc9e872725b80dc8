package com.cyvelin.auth

/**
 * Base [Exception] thrown by the OpenPass SDK
 */
open class OpenPassException(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
