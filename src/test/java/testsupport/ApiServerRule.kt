/*
 * Starts the local API server for tests that need it. ensureStarted() returns at once if something
 * already accepts connections on PORT; otherwise it launches a separate JVM and polls until the
 * port answers, waiting at most 60 s.
 */
package testsupport

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/** Starts stubs/server/ApiServer.java once per JVM (or reuses one already on the port). */
object ApiServerRule {
    const val PORT = 18766
    val feedbackLog: File = File.createTempFile("feedback", ".log").apply { deleteOnExit() }

    @Synchronized
    fun ensureStarted() {
        if (answers()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The java launcher runs the single source file directly, with the project directory as
        // the working directory so the relative path resolves.
        val process = ProcessBuilder(java, "stubs/server/ApiServer.java", "$PORT", feedbackLog.path)
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.INHERIT)
            .start()
        // The server process is destroyed when the test JVM shuts down.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 60_000
        while (!answers()) {
            // Throws IllegalStateException when the process has exited or the 60 s have passed.
            check(process.isAlive && System.currentTimeMillis() < deadline) { "ApiServer did not start" }
            Thread.sleep(200)
        }
    }

    /**
     * Only checks that a TCP connection opens within 500 ms; any failure counts as not answering.
     */
    private fun answers(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", PORT), 500) }
        true
    } catch (e: Exception) {
        false
    }
}
