// Stand-in for the colorize backend (the cloud worker behind ColorizeService, not rebuilt): a small
// local HTTP server taking ColorizeService's multipart POST `colorize_memories_app` (the picture as
// a file part, user_id, mode, with_scratch). It stores each upload under a temp dir and answers a
// WorkerResult JSON: {"jobId": new id}, or {"errorMessage": ...} when no picture came or the mode is
// unknown. Started by start(port) (the launcher and the tests); the default port 8089 is the one
// of the remote-config default api_base_url_prd (http://127.0.0.1:8089/).
package colorize.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Jobs are never processed: each upload and its text fields (written to job.properties) only land
 * under uploadDir, so no colorized, restored or enlarged image ever comes out.
 */
class ColorizeBackendServer private constructor(private val server: HttpServer, val uploadDir: File) {

    val port: Int get() = server.address.port

    fun stop() {
        synchronized(running) {
            server.stop(0)
            running.remove(port)
        }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            if (exchange.requestURI.path.trimEnd('/') != "/$PATH") {
                return answer(exchange, 404, errorJson("Not found: ${exchange.requestURI.path}"))
            }
            if (exchange.requestMethod != "POST") {
                return answer(exchange, 405, errorJson("Use POST"))
            }
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
                ?: return answer(exchange, 400, errorJson("Expected a multipart/form-data body"))
            val parts = parseMultipart(exchange.requestBody.readBytes(), boundary)
            val picture = parts.firstOrNull { it.fileName != null }
            val mode = parts.firstOrNull { it.name == "mode" }?.text()
            val result = when {
                picture == null || picture.body.isEmpty() -> errorJson("No image was uploaded")
                mode !in MODES -> errorJson("Unknown mode: $mode")
                else -> {
                    val jobId = UUID.randomUUID().toString()
                    val jobDir = File(uploadDir, jobId).apply { mkdirs() }
                    val name = File(picture.fileName!!).name.ifEmpty { "input.jpg" }
                    File(jobDir, name).writeBytes(picture.body)
                    File(jobDir, "job.properties").writeText(
                        parts.filter { it.fileName == null }.joinToString("") { "${it.name}=${it.text()}\n" }
                    )
                    "{\"jobId\":${quote(jobId)}}"
                }
            }
            answer(exchange, 200, result)
        } finally {
            exchange.close()
        }
    }

    private class Part(val name: String?, val fileName: String?, val body: ByteArray) {
        fun text() = String(body, Charsets.UTF_8).trim()
    }

    companion object {
        const val DEFAULT_PORT = 8089
        const val PATH = "colorize_memories_app"
        private val MODES = setOf("colorization", "restoration", "resolution")
        private val running = HashMap<Int, ColorizeBackendServer>()

        /** Starts the server on [port] of 127.0.0.1 (0: any free port); a server already running there is returned. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = DEFAULT_PORT): ColorizeBackendServer = synchronized(running) {
            running[port]?.let { return it }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val dir = Files.createTempDirectory("colorize-backend").toFile().apply { deleteOnExit() }
            val backend = ColorizeBackendServer(http, dir)
            http.createContext("/") { backend.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "colorize-backend").apply { isDaemon = true } }
            http.start()
            running[backend.port] = backend
            backend
        }

        private fun answer(exchange: HttpExchange, status: Int, json: String) {
            val bytes = json.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }

        private fun errorJson(message: String) = "{\"errorMessage\":${quote(message)}}"

        private fun quote(s: String) = buildString {
            append('"')
            for (c in s) when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c < ' ' -> append(String.format("\\u%04x", c.code))
                else -> append(c)
            }
            append('"')
        }

        private fun parseMultipart(body: ByteArray, boundary: String): List<Part> {
            val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            val parts = ArrayList<Part>()
            var start = indexOf(body, delimiter, 0)
            while (start >= 0) {
                var from = start + delimiter.size
                // "--" after the delimiter closes the body
                if (from + 1 < body.size && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
                from += 2 // CRLF
                val next = indexOf(body, delimiter, from)
                if (next < 0) break
                val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), from)
                if (headerEnd in from until next) {
                    val headers = String(body, from, headerEnd - from, Charsets.ISO_8859_1)
                    val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: ""
                    val name = Regex("[; ]name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val contentEnd = maxOf(headerEnd + 4, next - 2) // the CRLF before the delimiter
                    parts.add(Part(name, fileName, body.copyOfRange(headerEnd + 4, contentEnd)))
                }
                start = next
            }
            return parts
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}
