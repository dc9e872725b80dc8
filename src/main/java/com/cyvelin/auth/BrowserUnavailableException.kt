package com.cyvelin.auth

/**
 * Browser is not available to display the web page needed to obtain an authorization.
 */
class BrowserUnavailableException(isNotSupported: Boolean = false) :
    OpenPassException(
        if (!isNotSupported) "No browser available"
        else "No supported browser available"
    )
