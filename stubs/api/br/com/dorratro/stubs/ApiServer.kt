/*
 * Stand-in for the app's REST API (the real one can't be reached here). A small HTTP server on
 * this machine that serves every endpoint of the app's rest/ interfaces under /api/, computing
 * each answer from the users and the tree of folders, categories and manuals in api-data.json
 * and from the request. Tokens and recovery codes live in memory; a recovery code is printed on
 * the server's output in place of the e-mail that would carry it. It also stands in for the
 * picture hosts: under /pictures/ each picture path that api-data.json names is a small PNG of
 * one colour of its own, any other path a 404.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args=PORT (see README.md).
 */
package br.com.dorratro.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import javax.imageio.ImageIO

class User(var email: String?, var password: String?)

class Step(var name: String?, var description: String?, var images: List<String>?)

/** A folder or category (type 0), or a manual (type 1) with its steps. */
class Node(
    var id: String?, var title: String?, var description: String?, var type: Int?, var imgSrc: String?,
    var favorite: Boolean?, var steps: List<Step>?, var childs: List<Node>?
)

class ApiData(var users: List<User>?, var tree: List<Node>?)

class ApiServer(port: Int = 0) {

    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter(Any::class.java)
    private val data = moshi.adapter(ApiData::class.java)
        .fromJson(ApiServer::class.java.getResource("/api-data.json")!!.readText())!!
    private val users = data.users.orEmpty()
    private val tree = data.tree.orEmpty()
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    /** The last recovery code sent to each e-mail. */
    val codes = ConcurrentHashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        createContext("/api/") { exchange -> exchange.use { handle(it) } }
        createContext("/pictures/") { exchange -> exchange.use { picture(it) } }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}/api/"

    val picturesUrl = "http://127.0.0.1:${server.address.port}/pictures/"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = if (body.isBlank()) emptyMap<String, Any?>() else json.fromJson(body) as Map<*, *>
        when {
            path == "Account/Authenticate" -> reply(exchange, 200, authenticate(request))
            path == "Account/SendForgotPasswordCode" -> reply(exchange, 200, sendCode(request))
            path == "Account/UpdatePassword" -> reply(exchange, 200, updatePassword(request))
            !authorized(exchange) -> reply(exchange, 401, envelope(null, "Invalid or missing token", 401))
            path == "Account/Authenticated" -> reply(exchange, 200, null)
            path == "Home/GetList" -> reply(exchange, 200, envelope(tree.map(::item)))
            path.startsWith("Category/GetList") -> reply(exchange, 200, envelope(categories(path)))
            path.startsWith("Manual/Get/") -> manual(path.removePrefix("Manual/Get/")).let {
                if (it == null) reply(exchange, 404, envelope(null, "Manual not found", 404))
                else reply(exchange, 200, envelope(it))
            }
            path == "Manual/Summary" -> summary(query(exchange)["id"]).let {
                if (it == null) reply(exchange, 404, envelope(null, "Manual not found", 404))
                else reply(exchange, 200, it)
            }
            else -> reply(exchange, 404, envelope(null, "Not found: $path", 404))
        }
    }

    private fun authenticate(request: Map<*, *>): Map<String, Any?> {
        val user = user(request["email"]) ?: return envelope(null, "E-mail not registered", 404)
        if (user.password != request["pass"]) return envelope(null, "Wrong password", 401)
        val token = UUID.randomUUID().toString()
        tokens += token
        return envelope(mapOf("token" to token))
    }

    private fun sendCode(request: Map<*, *>): Map<String, Any?> {
        val user = user(request["email"]) ?: return mapOf("status" to 404, "title" to "E-mail not registered")
        val code = (100000..999999).random().toString()
        codes[user.email!!] = code
        println("Recovery code for ${user.email}: $code")
        return mapOf("status" to 200, "title" to null)
    }

    private fun updatePassword(request: Map<*, *>): Map<String, Any?> {
        val user = user(request["username"])
        if (user == null || codes[user.email] == null || codes[user.email] != request["code"]) {
            return mapOf("status" to 1, "title" to "Invalid code")
        }
        user.password = request["newPassword"] as String?
        codes.remove(user.email)
        return mapOf("status" to 200, "title" to null)
    }

    private fun user(email: Any?) = users.firstOrNull { it.email.equals(email as String?, ignoreCase = true) }

    private fun authorized(exchange: HttpExchange) =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { it in tokens } == true

    /** Every category at any depth; for Category/GetList/true the favourites alone. */
    private fun categories(path: String): List<Map<String, Any?>> {
        val favoritesOnly = path.substringAfter("Category/GetList").trim('/') == "true"
        return walk(tree).filter { it.type == 0 && (!favoritesOnly || it.favorite == true) }.map(::item)
    }

    private fun manual(id: String): Map<String, Any?>? {
        val node = manualNode(id) ?: return null
        return mapOf(
            "id" to node.id, "name" to node.title, "category" to parent(node)?.let(::item),
            "steps" to node.steps.orEmpty().map { step ->
                mapOf("name" to step.name, "description" to step.description,
                    "images" to step.images.orEmpty().map { mapOf("imagePath" to it) })
            }
        )
    }

    private fun summary(id: String?): Map<String, Any?>? {
        val node = manualNode(id) ?: return null
        return mapOf("manualId" to node.id, "manualTitle" to node.title,
            "category" to parent(node)?.title, "steps" to node.steps.orEmpty().map { it.name })
    }

    private fun manualNode(id: String?) = walk(tree).firstOrNull { it.id == id && it.type == 1 }

    private fun parent(child: Node) = walk(tree).firstOrNull { child in it.childs.orEmpty() }

    private fun walk(nodes: List<Node>): List<Node> = nodes.flatMap { listOf(it) + walk(it.childs.orEmpty()) }

    private fun item(node: Node): Map<String, Any?> = mapOf(
        "id" to node.id, "title" to node.title, "description" to node.description, "type" to node.type,
        "imgSrc" to node.imgSrc, "totalPages" to node.steps.orEmpty().size,
        "childs" to node.childs?.map(::item)
    )

    /** Every picture path of the data: category, folder and manual pictures, and step images. */
    private val pictures = walk(tree).flatMap { node -> listOf(node.imgSrc) + node.steps.orEmpty().flatMap { it.images.orEmpty() } }
        .filterNot { it.isNullOrEmpty() }.toSet()

    private fun picture(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/pictures/")
        if (path !in pictures) return reply(exchange, 404, envelope(null, "No picture: $path", 404))
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor((path.hashCode() and 0xFFFF) / 65536f, 0.6f, 0.85f)
        graphics.fillRect(0, 0, 64, 64)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(data: Any?, title: String? = null, status: Int = 200) =
        mapOf("data" to data, "title" to title, "status" to status)

    private fun query(exchange: HttpExchange) = exchange.requestURI.query.orEmpty().split('&')
        .map { it.split('=', limit = 2) }.associate { it[0] to it.getOrElse(1) { "" } }

    private fun reply(exchange: HttpExchange, code: Int, answer: Any?) {
        val bytes = (if (answer == null) "" else json.toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val server = ApiServer(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in API listening at ${server.url}")
    println("Pictures at ${server.picturesUrl}")
    println("Point the app at it with -Ddorratro.api.url=${server.url} -Ddorratro.pictures.url=${server.picturesUrl}")
}
