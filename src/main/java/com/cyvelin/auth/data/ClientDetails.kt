/*
 * Holds a client's identity, links, Android packages and logos.
 */
package com.cyvelin.auth.data

data class ClientDetails(
    val id: String,
    val name: String,
    val applicationUri: String?,
    val privacyPolicyUri: String?,
    val androidPackages: List<PackageDetails>,
    val logos: List<ClientLogo>,
)

/**
 * Returns the first logo with the given type, or null when no logo matches.
 */
fun ClientDetails.logoForType(type: LogoType): ClientLogo? {
    return this.logos.find { it.type == type }
}
