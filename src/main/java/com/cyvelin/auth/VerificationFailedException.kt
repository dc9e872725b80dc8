package com.cyvelin.auth

/**
 *  This is thrown when the transaction couldn't be successfully finalized. You can try again, but
 *  a new login session is recommended.
 */
class VerificationFailedException(message: String? = null, cause: Throwable? = null) :
    OpenPassException(message, cause)
