package com.cyvelin.auth

/**
 * The client is polling too frequently and is receiving rate-limiting responses.
 *
 * To mitigate rate-limiting responses, the user agent should establish a minimum
 * inter-request interval ahead of time, and set it high enough to avoid issuing requests
 * too frequently.
 */
class SlowDownException(name: String, message: String?) : ResponseErrorException(name, message)
