/*
 * Maps a logo file-type text, such as "png", to its enum entry.
 */
package com.cyvelin.auth.data

/**
 * Contains the logo file types
 */
enum class LogoType(private val fileType: String) {
    PNG("png"),
    SVG("svg"),
    ;

    companion object {
        fun forFileType(type: String): LogoType? {
            // The match is exact and case-sensitive, so "PNG" or an unknown type gives null.
            return entries.firstOrNull { it.fileType == type }
        }
    }
}
