// Stand-in for the ad-account key SDK, which is not served here. It holds no real keys: it answers
// with the keys of the system properties keyinfro.ak and keyinfro.sk (empty when unset).
package com.ny.key

abstract class AccountCallBack {
    abstract fun zijieInfro(ak: String?, sk: String?)
}

object KeyInfro {
    fun getAcccount(appId: String, debug: Boolean, vendor: String, callBack: AccountCallBack) {
        callBack.zijieInfro(System.getProperty("keyinfro.ak", ""), System.getProperty("keyinfro.sk", ""))
    }
}
