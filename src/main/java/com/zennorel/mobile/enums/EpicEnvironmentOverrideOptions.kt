/*
 * Each option keeps its exact key string in value, whose case differs from the constant name.
 */
package com.zennorel.mobile.enums

enum class EpicEnvironmentOverrideOptions(val value: String) {
    Loginbgcolor("loginbgcolor"),
    LoginImageURL("loginImageURL"),
    CustomConfigurationUrl("customConfigurationUrl")
}
