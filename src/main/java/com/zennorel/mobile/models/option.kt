package com.zennorel.mobile.models

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

// this is just a redefinition of keyvaluepair
@Root(name = "option", strict = true)
data class option(@field:Element(name = "key") var key: String = ""
                  ,@field:Element(name = "value") var value: String = "")
