/*
 * Simple XML root for an ArrayOfOptions document. strict = false ignores unknown elements, and
 * inline = true reads the option elements directly under the root.
 */
package com.zennorel.mobile.models

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "ArrayOfOptions", strict = false)
data class ArrayOfOptions(
    @field:ElementList(name = "option", inline = true) var options: MutableList<option>? = null
)
