/*
 * Data holder for one agreement entry: a numeric type and a URL, both nullable.
 */
package com.data.bean

class AgreementItem {
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
