/*
 * Body of the api/config request: app source, channel name and config key.
 */
package com.data.bean

class VersionQuery {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
