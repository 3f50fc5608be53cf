/*
 * Zoom values named in lowercase. `in` needs backticks because it is a Kotlin keyword, and its
 * name() is "in".
 */
package com.brabevel.core.dataaccess.models.poi

@Suppress("EnumEntryName")
enum class ZoomLevel {
    out, `in`
}
