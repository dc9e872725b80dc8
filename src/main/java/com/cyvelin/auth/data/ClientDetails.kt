package com.cyvelin.auth.data

/**
 * The application and privacy policy URIs are nullable, so callers must handle their absence.
 */
data class ClientDetails(
    val id: String,
    val name: String,
    val applicationUri: String?,
    val privacyPolicyUri: String?,
    val androidPackages: List<PackageDetails>,
    val logos: List<ClientLogo>,
)
