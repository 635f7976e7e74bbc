/*
 * Result of the config request: a string value and a numeric status, both nullable.
 */
package com.data.bean

class ConfigData {
    var configValue: String? = null
    var status: Int? = null
}
