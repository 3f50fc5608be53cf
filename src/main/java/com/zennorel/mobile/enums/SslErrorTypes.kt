/*
 * Six kinds of SSL certificate error, as plain constants with no data.
 */
package com.zennorel.mobile.enums

enum class SslErrorTypes {
    SSL_NOTYETVALID,
    SSL_EXPIRED,
    SSL_IDMISMATCH,
    SSL_UNTRUSTED,
    SSL_DATE_INVALID,
    SSL_INVALID
}
