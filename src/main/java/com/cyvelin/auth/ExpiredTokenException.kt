package com.cyvelin.auth

/**
 * The device code has expired and the device authorization session has concluded.
 *
 * The client can no longer poll for an access token. The user has failed to
 * enter their user code in time.
 */
class ExpiredTokenException(name: String, message: String?) : ResponseErrorException(name, message)
