// The factory Web API's replacement, for runs and tests on this machine (shared/WEBAPI.md): a small
// working HTTP server on the JDK's com.sun.net.httpserver. It reads its data from stubs/data and
// computes every answer from it and from the rounds the app posts while it runs.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class WebApiServer(private val dataDir: File = File("stubs/data")) {
    class User(val ID: String, val Password: String, val Name: String, val M: String, val Line: String, val Factory: String, val Team: String, val Shift: String)
    class Worker(val EmployeeID: String, val Name: String)
    class Factory(val Lines: List<String>, val Users: List<Worker>)
    class Op(val Name: String, val LocalName: String)
    class DefectType(val ID: String, val Description: String, val LocalDescription: String)
    class DefectCode(val ID: String, val Description: String, val LocalDescription: String, val GarmentDefectTypeID: String)
    class Defects(val dtDefectType: List<DefectType>, val dtDefectCode: List<DefectCode>)
    class Step(val Seq: Int, val No: String, val Operation: String, val Annotation: String)
    class Style(val Style: String, val StyleUkey: String, val BrandID: String, val SeasonID: String, val Location: String, val Stations: List<Step>)
    class Seed(val Factory: String, val Line: String, val Team: String, val StyleUkey: String, val Location: String, val Seq: Int,
               val SewerID: String, val PassWIP: Int, val RejectWIP: Int, val Defects: List<String>, val DaysAgo: Long)
    class Version(val versionCode: Int, val versionName: String)

    class Round(val id: Int, val sewerID: String, val operation: String, val pass: Int, val reject: Int, val defects: List<String>, val time: LocalDateTime) {
        var fixed = false
        val status get() = if (reject == 0) "Pass" else if (fixed) "Fixed" else "Reject"
    }

    class Station(val id: String, val factory: String, val line: String, val team: String, val style: Style, val step: Step) {
        var operation = step.Operation
        var sewerID = ""
        val rounds = mutableListOf<Round>()
        val status get() = rounds.lastOrNull()?.status ?: ""
    }

    private val gson = Gson()
    private inline fun <reified T> read(name: String): T =
        gson.fromJson(File(dataDir, name).readText(), object : TypeToken<T>() {}.type)

    private val users: List<User> = read("users.json")
    private val factories: Map<String, Factory> = read("factories.json")
    private val operations: List<Op> = read("operations.json")
    private val defects: Defects = read("defects.json")
    private val styles: List<Style> = read("styles.json")

    /** What APK/output.json offers; a test may offer another version. */
    var offeredVersion: Version = read("version.json")

    private val tokens = mutableSetOf<String>()
    private val qcData = mutableMapOf<String, JsonObject>()
    private val stations = linkedMapOf<String, Station>()
    private var nextRoundId = 1
    private val servers = mutableListOf<HttpServer>()

    /** The calls answered so far, as their first three path segments. */
    val calls = mutableListOf<String>()

    init {
        read<List<Seed>>("rounds.json").forEach { seed ->
            val station = station(seed.StyleUkey, seed.Location, seed.Factory, seed.Line, seed.Team)
                .first { it.step.Seq == seed.Seq }
            station.sewerID = seed.SewerID
            station.rounds += Round(nextRoundId++, seed.SewerID, station.operation, seed.PassWIP, seed.RejectWIP, seed.Defects,
                LocalDate.now().minusDays(seed.DaysAgo).atTime(9, 0))
        }
    }

    fun start(vararg ports: Int = intArrayOf(9527, 9528)): WebApiServer {
        for (port in ports) {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
            server.start()
            servers += server
        }
        return this
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    /** The stations of a style and location on one line and team, made on first use. */
    private fun station(styleUkey: String, location: String, factory: String, line: String, team: String): List<Station> {
        val style = styles.firstOrNull { it.StyleUkey == styleUkey && it.Location == location } ?: return emptyList()
        return style.Stations.map { step ->
            val id = listOf(factory, line, team, styleUkey, location, step.Seq).joinToString("-")
            stations.getOrPut(id) { Station(id, factory, line, team, style, step) }
        }
    }

    private fun operationName(name: String, language: String): String {
        val op = operations.firstOrNull { it.Name == name } ?: return name
        return if (language == "English") op.Name else op.LocalName
    }

    private fun defectNames(codes: List<String>, language: String) = codes.map { code ->
        val defect = defects.dtDefectCode.first { it.ID == code }
        if (language == "English") defect.Description else defect.LocalDescription
    }

    private fun workerName(factory: String, id: String) =
        factories[factory]?.Users?.firstOrNull { it.EmployeeID == id }?.Name ?: ""

    private fun rft(rounds: List<Round>): Int {
        val pieces = rounds.sumOf { it.pass + it.reject }
        return if (pieces == 0) 0 else Math.round(100.0 * rounds.sumOf { it.pass } / pieces).toInt()
    }

    private fun result(value: Any?) = mapOf("result" to value)
    private fun entityResult(ok: Boolean, value: String) = mapOf("result" to if (ok) 1 else 0, "value" to value)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/').split('/')
            .map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val call = path.take(3).joinToString("/")
        calls += call
        val open = path[0] == "APK" || call in setOf("api/Utility/TestWebAPI", "api/Token/CheckUser", "api/Inspection/GetSketch")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (!open && token !in tokens) return send(exchange, 401, "Unauthorized: no valid token", "text/plain")
        try {
            route(exchange, call, path.drop(3), body)
        } catch (e: Exception) {
            send(exchange, 400, "Bad request: ${e.message}", "text/plain")
        }
    }

    private fun route(exchange: HttpExchange, call: String, args: List<String>, body: String) {
        val answer: Any = when (call) {
            "api/Utility/TestWebAPI" -> "Web API is running"
            "APK/output.json" -> listOf(mapOf("outputType" to mapOf("type" to "APK"),
                "apkInfo" to mapOf("type" to "RELEASE", "versionCode" to offeredVersion.versionCode,
                    "versionName" to offeredVersion.versionName, "enabled" to true, "outputFile" to "Inline.apk", "fullName" to "release"),
                "path" to "Inline.apk"))
            "APK/Inline.apk" -> return sendFile(exchange, File(dataDir, "Inline.apk"), "application/vnd.android.package-archive")
            "api/Token/CheckUser" -> {
                val login = gson.fromJson(body, JsonObject::class.java)
                val user = users.firstOrNull {
                    it.ID == login["id"].asString && it.Password == login["password"].asString && it.Factory == login["FactoryID"].asString
                } ?: return send(exchange, 401, "Wrong user id, password or factory", "text/plain")
                val token = UUID.randomUUID().toString()
                tokens += token
                mapOf("result" to listOf(mapOf("ID" to user.ID, "Name" to user.Name, "M" to user.M, "Line" to user.Line,
                    "Factory" to user.Factory, "Team" to user.Team, "Shift" to user.Shift)), "SCItoken" to token)
            }
            "api/Inspection/GetDefectData" -> defects
            "api/Switch/GetLine" -> result(factories[args[0]]?.Lines.orEmpty().map { mapOf("ID" to it, "Description" to "Line $it") })
            "api/Switch/GetBrandSeason" -> result(styles.filter { it.Style.equals(args[0], true) }
                .map { mapOf("BrandID" to it.BrandID, "SeasonID" to it.SeasonID, "StyleUkey" to it.StyleUkey, "Location" to it.Location) })
            "api/Switch/GetLineUsers" -> result(factories[args[0]]?.Users.orEmpty())
            "api/Switch/GetOperation" -> result(operations)
            "api/Switch/UpdateQCdata" -> {
                val qc = gson.fromJson(body, JsonObject::class.java)
                val known = users.any { it.ID == qc["ID"].asString }
                if (known) qcData[qc["ID"].asString] = qc
                entityResult(known, if (known) "QC data saved" else "Unknown user ${qc["ID"].asString}")
            }
            "api/Inspection/GetLineMapping" -> result(station(args[0], args[1], args[2], args[3], args[4]).map {
                mapOf("ID" to it.id, "No" to it.step.No, "Seq" to it.step.Seq, "Operation" to it.operation,
                    "LocalOperation" to operationName(it.operation, ""), "Annotation" to it.step.Annotation, "Status" to it.status,
                    "Name" to workerName(it.factory, it.sewerID), "SewerID" to it.sewerID, "RFT" to "${rft(it.rounds)}%",
                    "Roving" to it.rounds.size.toString())
            })
            "api/Inspection/LineRftData" -> result(stations.values.filter {
                it.style.StyleUkey == args[0] && it.line == args[2] && it.style.Location == args[3] && it.team == args[4]
            }.map { mapOf("ID" to it.id, "RFT" to "${rft(it.rounds)}%", "Roving" to it.rounds.size.toString()) })
            "api/Inspection/GetSketch" -> return sendFile(exchange, File(dataDir, "sketch-${args.joinToString("-")}.png"), "image/png")
            "api/Query/GetQuery" -> query(args)
            else -> return routeStation(exchange, call, args, body)
        }
        send(exchange, 200, gson.toJson(answer))
    }

    /** The calls about one station, whose ID is the first argument (the second for RFT_Junk). */
    private fun routeStation(exchange: HttpExchange, call: String, args: List<String>, body: String) {
        val stationId = args.getOrNull(if (call == "api/Inspection/RFT_Junk") 1 else 0)
        val station = stations[stationId] ?: return send(exchange, 200, gson.toJson(entityResult(false, "Station $stationId not found")))
        val now = LocalDateTime.now()
        val answer: Any = when (call) {
            "api/Inspection/UpdateOP" -> {
                val change = gson.fromJson(body, JsonObject::class.java)
                val value = change["value"].asString
                when (change["key"].asString) {
                    "Operation" -> if (operations.any { it.Name == value }) { station.operation = value; entityResult(true, value) }
                        else entityResult(false, "Unknown operation $value")
                    "SewerID" -> if (workerName(station.factory, value).isNotEmpty()) { station.sewerID = value; entityResult(true, value) }
                        else entityResult(false, "Unknown operator $value")
                    else -> entityResult(false, "Unknown key ${change["key"]}")
                }
            }
            "api/Inspection/UpdatePass" -> {
                val header = gson.fromJson(body, JsonObject::class.java)
                station.rounds += Round(nextRoundId++, header["SewerID"].asString, header["Operation"].asString, 5, 0, emptyList(), now)
                entityResult(true, station.status)
            }
            "api/Inspection/RejectSubmit" -> {
                val reject = gson.fromJson(body, JsonObject::class.java)
                val header = reject["inlineInspection"].asJsonObject
                val codes = reject["inlineInspectionDetail"].asJsonArray.map { it.asJsonObject["defectCodeID"].asString }
                if (codes.isEmpty()) entityResult(false, "A reject needs at least one defect")
                else {
                    station.rounds += Round(nextRoundId++, header["SewerID"].asString, header["Operation"].asString,
                        header["PassWIP"].asString.toInt(), header["RejectWIP"].asString.toInt(), codes, now)
                    entityResult(true, station.status)
                }
            }
            "api/Inspection/UpdateImprove" -> {
                val last = station.rounds.lastOrNull()
                if (last?.status == "Reject") { last.fixed = true; entityResult(true, station.status) }
                else entityResult(false, "The station has no reject to improve")
            }
            "api/Inspection/ClearStation" -> {
                station.sewerID = ""
                station.operation = ""
                station.rounds.clear()
                entityResult(true, "Cleared")
            }
            "api/Inspection/GetSummaryRFT" -> result(if (station.rounds.isEmpty()) emptyList() else listOf(mapOf(
                "SewerID" to station.sewerID, "SewerName" to workerName(station.factory, station.sewerID),
                "Qty" to station.rounds.sumOf { it.defects.size }, "InlineID" to station.id, "RFT" to "${rft(station.rounds)}%",
                "DefectDesc" to defectNames(station.rounds.flatMap { it.defects }, args[2]).distinct().joinToString(", "))))
            "api/Inspection/GetRFT" -> result(station.rounds.reversed().map {
                mapOf("ID" to it.id, "RFT" to "${rft(listOf(it))}%", "DefectQty" to it.defects.size,
                    "Operation" to operationName(it.operation, args[2]), "Defects" to defectNames(it.defects, args[2]).joinToString(", "),
                    "AddTime" to it.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
            })
            "api/Inspection/RFT_Junk" -> {
                val round = station.rounds.firstOrNull { it.id == args[0].toInt() }
                if (round == null) entityResult(false, "Round ${args[0]} not found")
                else {
                    val before = station.status
                    station.rounds.remove(round)
                    entityResult(true, if (station.status == before) "no" else station.status)
                }
            }
            else -> return send(exchange, 404, "No such call", "text/plain")
        }
        send(exchange, 200, gson.toJson(answer))
    }

    /** GetQuery/{StyleUkey}/{Team}/{Line}/{M}/{Language}: RFT per operator and operation. */
    private fun query(args: List<String>): Map<String, Any> {
        val today = LocalDate.now()
        val picked = stations.values.filter { it.style.StyleUkey == args[0] && it.team == args[1] && it.line == args[2] }
            .flatMap { station -> station.rounds.map { station to it } }
        fun rows(filter: (LocalDate) -> Boolean) = picked.filter { filter(it.second.time.toLocalDate()) }
            .groupBy { it.second.sewerID to it.second.operation }
            .map { (key, group) ->
                val rounds = group.map { it.second }
                mapOf("RFT" to rft(rounds), "DefectCnt" to rounds.sumOf { it.defects.size }, "SewerID" to key.first,
                    "Name" to workerName(group[0].first.factory, key.first), "Operation" to operationName(key.second, args[4]),
                    "Defects" to defectNames(rounds.flatMap { it.defects }, args[4]).distinct().joinToString(", "))
            }
        return mapOf("Yesterday" to rows { it == today.minusDays(1) }, "Today" to rows { it == today }, "Accumulated" to rows { true })
    }

    private fun sendFile(exchange: HttpExchange, file: File, type: String) {
        if (!file.exists()) return send(exchange, 404, "Not found", "text/plain")
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { it.write(file.readBytes()) }
    }

    private fun send(exchange: HttpExchange, code: Int, text: String, type: String = "application/json") {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Starts the replacement standalone on ports 9527 and 9528 (or the ports given) until stopped. */
fun main(args: Array<String>) {
    val ports = if (args.isEmpty()) intArrayOf(9527, 9528) else args.map { it.toInt() }.toIntArray()
    WebApiServer().start(*ports)
    println("Web API replacement listening on 127.0.0.1 ports ${ports.joinToString()}")
}
