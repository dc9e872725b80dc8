/*
 * Base for errors carrying a response error name and optional URI.
 */
package com.cyvelin.auth

open class ResponseErrorException(val name: String?, message: String?, val uri: String? = null) :
    OpenPassException(message)
