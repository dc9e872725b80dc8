package com.cyvelin.auth.data

fun ClientDetails.logoForType(type: LogoType): ClientLogo? {
    // Returns the first logo of that type, or null when none matches.
    return this.logos.find { it.type == type }
}
