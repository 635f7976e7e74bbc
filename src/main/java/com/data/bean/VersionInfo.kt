/*
 * Version details: an id, notes, a download URL and a nullable must-update flag.
 */
package com.data.bean

class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
