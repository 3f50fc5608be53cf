/*
 * Holds one web server entry (name, url and an option list) that Simple XML maps to and from XML.
 * It also converts the entry to and from a form-encoded string. Serialize writes the reserved key
 * "__name__", then "url", then each option as key=value, joined by "&". Deserialize splits that
 * string back apart, routes the two reserved keys to their fields and collects every other pair as
 * an option.
 */
package com.zennorel.mobile.models

import java.net.URLDecoder
import java.net.URLEncoder

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "WebServer", strict = true)
data class WebServer(@field:Element(name = "name") var name: String? = null
                ,@field:Element(name = "url") var url: String = ""
                ,@field:Element(name = "ArrayOfOptions") var ArrayOfOptions: ArrayOfOptions? = null)
{
    override fun toString(): String {
        // A null name displays as an empty string rather than "null".
        return name ?: ""
    }

    companion object {
        fun Serialize(server : WebServer) : String {
            val builder = StringBuilder()

            builder.append("__name__").append("=")
                    .append(URLEncoder.encode(server.name, "utf-8"))

            builder.append("&")
                    .append(URLEncoder.encode("url", "utf-8")).append("=")
                    .append(URLEncoder.encode(server.url, "utf-8"))

            // When ArrayOfOptions or its list is null or empty, the output holds only the name and
            // url pairs.
            val optionCount = server.ArrayOfOptions?.options?.size ?: 0
            if (optionCount > 0) {
                server.ArrayOfOptions?.options?.forEach {
                    builder.append("&")
                            .append(URLEncoder.encode(it.key, "utf-8")).append("=")
                            .append(URLEncoder.encode(it.value, "utf-8"))
                }
            }

            return builder.toString()
        }

        fun Deserialize(serializedString: String): WebServer {

            val server = WebServer()

            val parts = serializedString.split("&")
            for (part in parts)
            {
                val keyValue = part.split("=")
                val key = URLDecoder.decode(keyValue[0])
                // A part with no "=" yields an empty value.
                val value = if (keyValue.size > 1) URLDecoder.decode(keyValue[1]) else ""

                if (key == "__name__") {
                    server.name = value
                    continue
                }

                if (key == "url") {
                    server.url = value
                    continue
                }

                val option = option(key, value)

                // The option containers are created only when an option appears, so a string
                // without options leaves ArrayOfOptions null.
                if (server.ArrayOfOptions == null)
                    server.ArrayOfOptions = ArrayOfOptions()
                if (server.ArrayOfOptions?.options == null)
                    server.ArrayOfOptions?.options = arrayListOf<option>()

                server.ArrayOfOptions?.options?.add(option)
            }
            return server
        }
    }

    fun toStringSerialize() : String {
        return WebServer.Serialize(this)
    }
}
