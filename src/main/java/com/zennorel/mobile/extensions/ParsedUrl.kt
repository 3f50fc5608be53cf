/*
 * Splits a URL string into scheme, host, page, query and fragment with a regex, lets callers edit
 * each part, and rebuilds the text from them. Assigning url re-parses every part, while the
 * per-part setters normalise their input. url, path, toString and modified are computed from the
 * current parts, so edits show up at once. The add methods return this for chaining.
 */
package com.zennorel.mobile.extensions

import com.zennorel.mobile.helpers.ConfigurationInfo

class ParsedUrl(url: String?= "") {
  companion object {
    private val _urlRegex = "^((.*?[^:/\\?#]+):(/)*)?(.*?[^/\\?#]+)(.*?/[^\\?#]*)?(.*?\\?[^#]*)?(.*?#.*)?$".toRegex()
    /**
     * Each match is one separator ('?' or '&'), a key and an optional "=value", so a replacement
     * can rewrite one pair and keep its separator.
     */
    private val _searchRegex = "(.*?[\\?&])(.*?[^=&]+)(=(.*?[^&]*))?".toRegex()
    private val _hashRegex = "(.*?[#&;])(.*?[^=&;]+)(=(.*?[^&;]*))?".toRegex()
    private val _mobileRegex = "[\\?\\&]?mobile\\s*=\\s*1".toRegex(RegexOption.IGNORE_CASE)
  }

  // Group numbers of _urlRegex
  enum class UrlRegexIndex(val index: Int) {
    mode(2),
    host(4),
    page(5),
    search(6),
    hash(7)
  }

  enum class SearchRegexIndex(val index: Int) {
    seperator(1),
    key(2),
    `value`(4)
  }

  enum class HashRegexIndex(val index: Int) {
    seperator(1),
    key(2),
    `value`(4)
  }

  private var _originalUrl: String? = null
  private var _mode: String? = null
  private var _page: String? = null
  private var _host: String? = null
  private var _search: String? = null
  private var _hash: String? = null

  var url: String?
    get() {
      return "${this.host ?: ""}${this.path ?: ""}"
    }

    set(value) {
      // Writes the backing fields directly, skipping the normalising setters, so the parsed host
      // keeps its case; a failed match leaves every part empty.
      val result = _urlRegex.matchEntire(value?.trim().toString())
      _mode = result?.groups?.get(UrlRegexIndex.mode.index)?.value ?: ""
      _host = result?.groups?.get(UrlRegexIndex.host.index)?.value ?: ""
      _page = result?.groups?.get(UrlRegexIndex.page.index)?.value ?: ""
      _search = result?.groups?.get(UrlRegexIndex.search.index)?.value ?: ""
      _hash = result?.groups?.get(UrlRegexIndex.hash.index)?.value ?: ""
    }

  /**
   * Must stay below the null field initialisers, which would otherwise wipe the parsed parts; url
   * here is the constructor argument.
   */
  init {
    _originalUrl = url ?: ""
    this.url= _originalUrl
  }

  var mode: String?
    get() {
      return _mode
    }

    set(value) {
      _mode = value?.lowercase()?.replace(":", "")?.replace("/", "") ?: ""
    }

  var host: String?
    get() {
      return _host
    }

    set(value) {
      _host = value?.lowercase()?.replace("/", "") ?: ""
    }

  var page: String?
    get() {
      return _page
    }

    set(value) {
      _page = if (!value.isNullOrEmpty() && !value.startsWith("/")) "/${value}" else value ?: ""
    }

  var search: String?
    get() {
      return _search
    }

    set(value) {
      _search = if (!value.isNullOrEmpty() && !value.startsWith("?")) "?${value}" else value ?: ""
    }

  var hash: String?
    get() {
      return _hash
    }

    set(value) {
      _hash = if (!value.isNullOrEmpty() && !value.startsWith("#")) "#${value}" else value ?: ""
    }

  val valid: Boolean
    get() {
      return !this.host!!.isNullOrEmpty()
    }

  val modified: Boolean
    get() {
      return "$this" != _originalUrl
    }

  val path: String?
    get() {
      return "${this.page ?: ""}${this.search ?: ""}${this.hash ?: ""}"
    }

  val domain: String?
    get() {
      val names = this.host!!.split("[.]".toRegex())
      // Keeps the last two labels: "a.b.com" gives "b.com"; a host without a dot is returned
      // whole.
      return if (names.size < 2) this.host else "${names.getOrNull(names.size - 2)}.${names.getOrNull(names.size - 1)}"
    }

  @JvmOverloads
  fun addSearchValue(key: String, value: Any? = null): ParsedUrl {
    val kv = "$key${if (value == null) "" else "=$value"}"
    var newSearch = search.toString().replace(_searchRegex) {
          if (it.groups[SearchRegexIndex.key.index]?.value?.equalsIc(key) == true) "${ it.groups[SearchRegexIndex.seperator.index]?.value}${kv}" else it.value
        }

    // An unchanged query means no pair was rewritten, so the pair is appended: "?a=1" plus c=2
    // gives "?a=1&c=2".
    if (search == newSearch) {
      newSearch = when(search?.isEmpty() ?: true) {
        true -> "?${kv}"
        else -> "$search&${kv}"
      }
    }

    search= newSearch
    return this
  }

  @JvmOverloads
  fun addHashValue(key: String, value: Any? = null, seperator: String = ";"): ParsedUrl {
    val kv = "$key${if (value == null) "" else "=$value"}"
    var newHash = hash.toString().replace(_hashRegex) {
      if (it.groups[HashRegexIndex.key.index]?.value?.equalsIc(key) == true) "${ it.groups[HashRegexIndex.seperator.index]?.value}${kv}" else it.value
    }

    if (hash == newHash) {
      newHash = when(hash?.isEmpty() ?: true) {
        true -> "#${kv}"
        else -> "${hash}${seperator}${kv}"
      }
    }

    hash= newHash
    return this
  }

  fun addMobileFlag(): ParsedUrl {
    // Drops any mobile=1 from the fragment; the query flag is added only for the listed hosts.
    this.hash = this.hash.toString().replace(_mobileRegex, "")
    if (this.valid && !this.search!!.containsIc("mobile=1") && this.host!!.lowercase().inList(*arrayOf(ConfigurationInfo.getUchHost(), "www.health-portal.example", "stage.health-portal.example", "dev.health-portal.example"))) {
      this.addSearchValue("mobile", 1)
    }

    return this
  }

  override fun toString(): String {
    // A URL without a host renders as empty text.
    return if (this.valid) if (this.mode!!.isEmpty()) this.url ?: "" else "${this.mode}://${this.url}" else ""
  }
}
