/*
 * Holds one error text, as listed in the data manager's processing callbacks.
 */
package com.brabevel.core.management.models

class ErrorMessage(val message: String)
