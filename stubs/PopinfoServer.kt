package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the Popinfo push server, which can't be had here: an HTTP server on this machine's
 * loopback, at the port that the app's manifest names, taking form POSTs:
 * - /register (popinfo_id, token) keeps the device's token and answers its user id, made on its
 *   first registration;
 * - /event (popinfo_id, type, items[key]) keeps an event that has a type;
 * - /privacy (popinfo_id, status) keeps the status of a registered device.
 * Anything else is refused (403).
 */
class PopinfoServer(port: Int) {
    val userIds = ConcurrentHashMap<String, String>()
    val tokens = ConcurrentHashMap<String, String>()
    val privacy = ConcurrentHashMap<String, String>()
    val events = CopyOnWriteArrayList<Map<String, String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/", ::handle)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.readAllBytes().decodeToString().split("&").associate {
            val (key, value) = "$it=".split("=")
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }
        val id = form["popinfo_id"].orEmpty()
        val answer = when (exchange.requestURI.path) {
            "/register" -> {
                tokens[id] = form["token"].orEmpty()
                userIds.getOrPut(id) { UUID.randomUUID().toString() }
            }
            "/event" -> if (form["type"].isNullOrEmpty()) null else "OK".also { events.add(form) }
            "/privacy" -> if (userIds.containsKey(id) && "status" in form) "OK".also { privacy[id] = form.getValue("status") } else null
            else -> null
        }
        val body = "${answer ?: "refused"}\n".toByteArray()
        exchange.sendResponseHeaders(if (answer == null) 403 else 200, body.size.toLong())
        exchange.responseBody.write(body)
        exchange.close()
    }
}
