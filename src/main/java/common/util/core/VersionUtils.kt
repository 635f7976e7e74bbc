package common.util.core

object VersionUtils {
    /** True when the remote dotted version is higher than the current one, compared part by part. */
    fun needUpdate(current: String, remote: String): Boolean {
        val a = current.trim().removePrefix("V").split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = remote.trim().removePrefix("V").split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}
