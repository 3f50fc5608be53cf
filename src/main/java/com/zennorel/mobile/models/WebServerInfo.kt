/*
 * An XML root whose only element wraps a list of web servers.
 */
package com.zennorel.mobile.models

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "WebServerInfo", strict = false)
data class WebServerInfo(@field:Element(name = "ArrayOfWebServer") var outer: ArrayOfWebServer? = null)
