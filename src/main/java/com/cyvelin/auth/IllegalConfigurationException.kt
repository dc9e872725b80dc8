package com.cyvelin.auth

/**
 * Thrown when the supplied [OpenPassConfiguration] was invalid.
 */
class IllegalConfigurationException(message: String) : OpenPassException(message)
