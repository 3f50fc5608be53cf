/*
 * Rebuilds an Account from its serialized string. The string is split on "&", each part on its
 * first "=", and both halves are URL-decoded as UTF-8. The "__username__" part sets the name, and
 * every other part becomes a property. Accounts sort by user name.
 */
package com.zennorel.mobile.services.XamarinAuth

import java.net.URLDecoder

/**
 * An account of the former app's account store: a user name and its properties, kept serialized
 * as "__username__=name&key=value&..." with each part URL-encoded.
 */
class Account(var username: String = "", val properties: HashMap<String, String> = HashMap()) : Comparable<Account> {

    override fun compareTo(other: Account): Int = username.compareTo(other.username)

    companion object {
        fun Deserialize(serializedString: String): Account {
            val account = Account()
            for (part in serializedString.split("&")) {
                // limit = 2 keeps any later "=" in the value, so "a=x=y" gives key "a" and value
                // "x=y".
                val keyValue = part.split("=", limit = 2)
                val key = URLDecoder.decode(keyValue[0], "utf-8")
                val value = if (keyValue.size > 1) URLDecoder.decode(keyValue[1], "utf-8") else ""
                // A key seen twice keeps its last value, and a part without "=" gets an empty
                // value.
                if (key == "__username__") account.username = value else account.properties[key] = value
            }
            return account
        }
    }
}
