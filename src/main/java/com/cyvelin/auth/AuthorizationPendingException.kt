package com.cyvelin.auth

/**
 * The authorization request is still pending as the end user hasn't yet completed the user interaction steps.
 *
 * This means the resource owner hasn't yet approved or denied the authorization request.
 * Continue making authorization requests periodically until the user authorizes or denies the request.
 */
class AuthorizationPendingException(name: String, message: String?) :
    ResponseErrorException(name, message)
