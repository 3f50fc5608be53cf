/*
 * Simple XML root for an ArrayOfWebServer document. It reads inline WebServer elements directly
 * under the root and ignores any elements it doesn't map.
 */
package com.zennorel.mobile.models

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "ArrayOfWebServer", strict = false)
data class ArrayOfWebServer(
    @field:ElementList(name = "WebServer", inline = true) var webServers: List<WebServer>? = null
)
