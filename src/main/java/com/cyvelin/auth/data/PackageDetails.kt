package com.cyvelin.auth.data

/**
 * Returns details about an app.
 *
 * @property name Name of the package.
 * @property signatures The list of signatures of the package.
 */
data class PackageDetails(
    val name: String,
    val signatures: List<String>
)
