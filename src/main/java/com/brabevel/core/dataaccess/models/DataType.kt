/*
 * Lists the venue content kinds. The entries must keep this order.
 */
package com.brabevel.core.dataaccess.models

/** The kinds of venue content; the native core takes them by ordinal. */
enum class DataType {
    CONFIGURATION, MAP, POI, GRAPH
}
