package com.cyvelin.auth

/**
 * Thrown if the SDK was not initialised correctly
 */
class InitializationException(message: String? = null) : OpenPassException(message)
