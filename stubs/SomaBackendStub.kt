// Stands in for the Soma backend: every api/*.php endpoint the app calls (SomaApiService) plus the
// checkout and billing-portal redirects of PremiumRepository, on 127.0.0.1, with its data in memory.
package com.sydetia.soma.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DateTimeException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.UUID

private typealias Row = MutableMap<String, JsonElement>

private fun Any?.json(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    else -> JsonPrimitive(toString())
}

private fun Map<String, JsonElement>.s(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
private fun Map<String, JsonElement>.i(key: String) = (this[key] as? JsonPrimitive)?.intOrNull
private fun rows(list: List<Row>) = JsonArray(list.map(::JsonObject))
private fun ok(profileId: Int? = null) = buildJsonObject { put("ok", true); profileId?.let { put("profile_id", it) } }
private fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
private fun form(raw: String?) = raw.orEmpty().split("&").filter { "=" in it }
    .associate { it.substringBefore("=").let { k -> URLDecoder.decode(k, "UTF-8") } to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
private fun resource(name: String) = Json.parseToJsonElement(
    SomaBackendStub::class.java.getResourceAsStream("/$name")!!.readBytes().decodeToString()).jsonObject

class SomaBackendStub {
    private class Fail(val status: Int, message: String) : Exception(message)

    private class Account(val id: Int, val email: String, val password: String, val username: String?) {
        val createdAt = now()
        var pin: String? = null
        var onboarded = false
        var premiumType = "none"
        var activeProfile = 0
        val profiles = mutableListOf<Row>()
        val settings: Row = mutableMapOf(
            "period_reminder" to JsonPrimitive(true), "ovulation_reminder" to JsonPrimitive(true),
            "hydration_reminder" to JsonPrimitive(false),
        )
    }

    private lateinit var server: HttpServer
    private var nextId = 1
    private val accounts = mutableListOf<Account>()
    private val sessions = mutableMapOf<String, Account>()
    private val tables = mutableMapOf<String, MutableList<Row>>()
    private val products = resource("products.json")["products"]!!.jsonArray.map { it.jsonObject }
    private val articles = resource("guide.json")["articles"]!!.jsonArray.map { it.jsonObject }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(port: Int = 0): SomaBackendStub = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** For tests only: gives the account an active subscription. */
    @Synchronized
    fun makePremium(email: String) {
        accounts.first { it.email == email.trim().lowercase() }.premiumType = "subscription"
    }

    private fun send(ex: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.encodeToByteArray()
        ex.responseHeaders["Content-Type"] = "$type; charset=utf-8"
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun serve(ex: HttpExchange) {
        val (status, reply) = try {
            synchronized(this) { Call(ex).route() }?.let { 200 to it } ?: return
        } catch (f: Fail) {
            f.status to buildJsonObject { put("error", f.message) }
        } catch (e: IllegalArgumentException) {
            400 to buildJsonObject { put("error", "Requête invalide.") }
        } catch (e: DateTimeException) {
            400 to buildJsonObject { put("error", "Date invalide.") }
        } catch (e: Exception) {
            e.printStackTrace()
            500 to buildJsonObject { put("error", "Erreur interne.") }
        }
        send(ex, status, "application/json", reply.toString())
    }

    /** One request; route() answers JSON, or null once it has sent a redirect or a page itself. */
    private inner class Call(val ex: HttpExchange) {
        val post = ex.requestMethod == "POST"
        val query = form(ex.requestURI.rawQuery)
        val text = ex.requestBody.readBytes().decodeToString()
        val body by lazy { if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject }
        val tokens get() = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }.map { it.trim() }
            .filter { it.startsWith("soma_session=") || it.startsWith("soma_remember=") }.map { it.substringAfter("=") }
        val account: Account get() = tokens.firstNotNullOfOrNull { sessions[it] } ?: throw Fail(401, "Non authentifiée : connecte-toi.")
        val profileId get() = account.activeProfile
        val profile get() = account.profiles.first { it.i("id") == profileId }

        fun str(key: String) = body.s(key)
        fun need(key: String) = str(key)?.takeIf { it.isNotBlank() } ?: throw Fail(400, "Champ manquant : $key.")
        fun date(key: String) = str(key)?.also(LocalDate::parse)
        fun id() = body.i("id") ?: throw Fail(400, "Champ manquant : id.")
        fun table(name: String) = tables.getOrPut(name) { mutableListOf() }
        fun mine(name: String) = table(name).filter { it.i("profile_id") == profileId }
        fun owned(name: String, id: Int?) = mine(name).firstOrNull { it.i("id") == id } ?: throw Fail(404, "Élément introuvable.")
        fun inRange(date: String?) = date != null && (query["from"]?.let { date >= it } ?: true) && (query["to"]?.let { date <= it } ?: true)
        fun insert(name: String, vararg fields: Pair<String, Any?>): Row =
            mutableMapOf<String, JsonElement>("id" to JsonPrimitive(nextId++), "profile_id" to JsonPrimitive(profileId))
                .apply { fields.forEach { (k, v) -> put(k, v.json()) } }.also { table(name) += it }

        fun route(): JsonObject? {
            val path = ex.requestURI.path
            when (path) {
                "/api/checkout.php" -> {
                    val plan = form(text)["plan"]?.takeIf { it in PLANS } ?: throw Fail(400, "Offre inconnue.")
                    redirect("${baseUrl}checkout?plan=$plan&account=${account.id}")
                }
                "/api/billing-portal.php" -> {
                    if (account.premiumType != "subscription") throw Fail(400, "Aucun abonnement à gérer.")
                    redirect("${baseUrl}billing-portal")
                }
                "/checkout", "/billing-portal" -> send(ex, 200, "text/html", "<!doctype html><meta charset=utf-8><title>Soma</title>" +
                    "<h1>Soma Complet ${query["plan"].orEmpty()}</h1><p>Page de paiement de démonstration : rien n'est facturé.</p>")
                else -> if (path.startsWith("/img/")) {
                    val product = products.firstOrNull { path == "/img/${it.s("barcode")}.svg" } ?: throw Fail(404, "Image introuvable.")
                    send(ex, 200, "image/svg+xml", "<svg xmlns='http://www.w3.org/2000/svg' width='240' height='240'>" +
                        "<rect width='240' height='240' fill='#F3E6DC'/><text x='120' y='130' font-size='20' text-anchor='middle'>" +
                        "${product.s("brands")}</text></svg>")
                } else {
                    return api(path.removePrefix("/api/").removeSuffix(".php"))
                }
            }
            return null
        }

        fun redirect(location: String) {
            ex.responseHeaders["Location"] = location
            ex.sendResponseHeaders(302, -1)
        }

        fun api(name: String): JsonObject = when (name) {
            "auth" -> auth()
            "me" -> me(account)
            "profile" -> profileAction()
            "symptoms" -> if (post) saveJournal() else buildJsonObject {
                put("symptoms", rows(mine("symptoms").filter { inRange(it.s("log_date")) }))
                put("moods", rows(mine("moods").filter { inRange(it.s("log_date")) }))
                put("notes", JsonObject(mine("notes").filter { inRange(it.s("log_date")) }
                    .associate { it.s("log_date")!! to it["notes"]!! }))
            }
            "illness" -> if (post) crud("illness", listOf("start_date", "illness_name"), listOf("end_date", "notes")) else
                buildJsonObject { put("illnesses", rows(mine("illness").filter { it.s("start_date")!! <= (query["to"] ?: "9") &&
                    (it.s("end_date") ?: it.s("start_date")!!) >= (query["from"] ?: "0") }.sortedByDescending { it.s("start_date") })) }
            "medication-reminders" -> if (post) crud("reminders", listOf("category", "medication_name", "reminder_time", "days_of_week"),
                listOf("dosage_notes", "illness_log_id")) else buildJsonObject {
                put("reminders", rows(mine("reminders").filter { query["category"]?.equals(it.s("category")) ?: true }
                    .sortedBy { it.s("reminder_time") }))
            }
            "hydration" -> if (post) {
                val amount = body.i("amount_ml")?.takeIf { it > 0 } ?: throw Fail(400, "Quantité invalide.")
                insert("water", "logged_at" to now(), "amount_ml" to amount, "container_type" to str("container_type")); ok()
            } else {
                val day = mine("water").filter { it.s("logged_at")!!.startsWith(query["date"] ?: LocalDate.now().toString()) }
                buildJsonObject { put("entries", rows(day)); put("total_ml", day.sumOf { it.i("amount_ml")!! }) }
            }
            "sport" -> if (post) crud("sport", listOf("date", "activity_type", "duration_min", "intensity"), listOf("feeling", "notes"))
            else buildJsonObject { put("sessions", rows(mine("sport").sortedByDescending { it.s("log_date") })) }
            "nutrition" -> if (post) nutrition() else buildJsonObject {
                put("meals", rows(mine("meals").sortedByDescending { it.s("logged_at") }))
                put("cravings", rows(mine("cravings").sortedByDescending { it.s("log_date") }))
            }
            "measurements" -> if (post) {
                val date = need("date")
                val day = mine("measurements").firstOrNull { it.s("log_date") == date }
                when (str("action")) {
                    // A save sets the keys it sends and keeps the day's others.
                    "save" -> (day ?: insert("measurements", "log_date" to date))
                        .putAll(MEASURES.filter { it in body }.associateWith { str(it).json() })
                    "delete" -> day?.let { table("measurements").remove(it) }
                    else -> throw Fail(400, "Action inconnue.")
                }
                ok()
            } else buildJsonObject { put("measurements", rows(mine("measurements").sortedByDescending { it.s("log_date") })) }
            "cycle" -> cycle()
            "scan" -> scan()
            "guide" -> query["slug"]?.let { slug ->
                buildJsonObject { put("article", articles.firstOrNull { it.s("slug") == slug } ?: throw Fail(404, "Article introuvable.")) }
            } ?: buildJsonObject {
                put("articles", JsonArray(articles.map { a -> JsonObject(a.filterKeys { it in listOf("slug", "category", "title") }) }))
            }
            "premium" -> buildJsonObject {
                put("is_premium", account.premiumType != "none")
                put("premium_type", account.premiumType)
                put("stripe_configured", true)
                put("plans", JsonObject(PLANS.mapValues { (_, p) ->
                    buildJsonObject {
                        put("amount", p.first); put("currency", "EUR"); put("interval", p.third); put("interval_count", 1)
                        put("monthly_equivalent", Math.round(p.first / p.second * 100) / 100.0)
                    }
                }))
            }
            else -> throw Fail(404, "Point d'accès inconnu.")
        }

        fun signIn(a: Account, remember: Boolean) {
            for ((name, maxAge) in listOf("soma_session" to 30 * 86400, "soma_remember" to 365 * 86400).take(if (remember) 2 else 1)) {
                val token = UUID.randomUUID().toString()
                sessions[token] = a
                ex.responseHeaders.add("Set-Cookie", "$name=$token; Max-Age=$maxAge; Path=/; HttpOnly")
            }
        }

        fun auth(): JsonObject {
            when (str("action")) {
                "register" -> {
                    val email = need("email").trim().lowercase()
                    val password = need("password")
                    if (accounts.any { it.email == email }) throw Fail(409, "Un compte existe déjà avec cet email.")
                    if (password.length < 8) throw Fail(400, "Le mot de passe doit contenir au moins 8 caractères.")
                    if (password != str("password_confirm")) throw Fail(400, "Les mots de passe ne correspondent pas.")
                    val a = Account(nextId++, email, password, str("username")?.trim()?.ifEmpty { null })
                    accounts += a
                    a.activeProfile = newProfile(a, a.username ?: "Moi")
                    signIn(a, false)
                }
                "login" -> {
                    val a = accounts.firstOrNull { it.email == str("email")?.trim()?.lowercase() && it.password == str("password") }
                        ?: throw Fail(401, "Email ou mot de passe incorrect.")
                    signIn(a, body.s("remember") == "true")
                    return buildJsonObject { put("ok", true); put("pin_required", a.pin != null) }
                }
                "pin_verify" -> if (account.pin == null || str("pin") != account.pin) throw Fail(403, "Code PIN incorrect.")
                "logout" -> {
                    tokens.forEach { sessions.remove(it) }
                    listOf("soma_session", "soma_remember").forEach { ex.responseHeaders.add("Set-Cookie", "$it=; Max-Age=0; Path=/") }
                }
                else -> throw Fail(400, "Action inconnue.")
            }
            return ok()
        }

        fun newProfile(a: Account, label: String): Int = nextId++.also { id ->
            a.profiles += mutableMapOf("id" to id, "label" to label, "avg_cycle_length" to 28, "avg_period_length" to 5,
                "tracking_mode" to "cycle", "goals" to null, "is_default" to a.profiles.isEmpty(), "created_at" to now())
                .mapValuesTo(mutableMapOf()) { it.value.json() }
        }

        fun profileAction(): JsonObject {
            val a = account
            when (str("action")) {
                "create_profile" -> return ok(newProfile(a, need("label")))
                "switch_profile" -> a.activeProfile = a.profiles.firstOrNull { it.i("id") == body.i("profile_id") }?.i("id")
                    ?: throw Fail(404, "Profil introuvable.")
                "update_cycle_settings" -> listOf("avg_cycle_length", "avg_period_length", "tracking_mode")
                    .forEach { k -> body[k]?.let { profile[k] = it } }
                "update_notification_settings" -> listOf("period_reminder", "ovulation_reminder", "hydration_reminder")
                    .forEach { k -> body[k]?.let { a.settings[k] = it } }
                "set_pin" -> a.pin = str("pin")?.takeIf { it.matches(Regex("\\d{4,6}")) }
                    ?: throw Fail(400, "Le code PIN doit contenir 4 à 6 chiffres.")
                "remove_pin" -> a.pin = null
                "finish_onboarding" -> {
                    a.onboarded = true
                    profile["goals"] = JsonPrimitive((body["goals"] ?: JsonArray(emptyList())).toString())
                    str("period_date")?.let { addCycle(it, null) }
                }
                else -> throw Fail(400, "Action inconnue.")
            }
            return ok()
        }

        fun saveJournal(): JsonObject {
            val date = need("date")
            fun dayRow(name: String) = mine(name).firstOrNull { it.s("log_date") == date } ?: insert(name, "log_date" to date)
            when {
                "symptoms" in body -> {
                    table("symptoms").removeAll { it.i("profile_id") == profileId && it.s("log_date") == date }
                    body["symptoms"]!!.jsonObject.forEach { (key, severity) ->
                        insert("symptoms", "log_date" to date, "symptom_key" to key, "severity" to severity.jsonPrimitive.int)
                    }
                }
                "notes" in body -> dayRow("notes")["notes"] = body["notes"]!!
                "energy_level" in body || "stress_level" in body ->
                    listOf("energy_level", "stress_level").forEach { k -> body[k]?.let { dayRow("moods")[k] = it } }
                else -> dayRow("moods")["mood_key"] = body["mood_key"] ?: JsonNull
            }
            return ok()
        }

        /** create/update/delete/toggle on [name]; the body's "date" is the row's log_date. */
        fun crud(name: String, required: List<String>, optional: List<String>): JsonObject {
            val write = str("action") == "create" || str("action") == "update"
            if (write) required.forEach { need(it) }
            val row = when (str("action")) {
                "create" -> insert(name, "created_at" to now()).also { if (name == "reminders") it["is_active"] = JsonPrimitive(1) }
                "update" -> owned(name, id())
                "toggle" -> owned(name, id()).also { it["is_active"] = JsonPrimitive(if (body.i("is_active") == 0) 0 else 1) }
                "delete" -> owned(name, id()).also { table(name).remove(it) }
                else -> throw Fail(400, "Action inconnue.")
            }
            if (write) (required + optional).forEach { row[if (it == "date") "log_date" else it] = body[it] ?: JsonNull }
            return ok()
        }

        fun nutrition(): JsonObject {
            when (str("action")) {
                "meal" -> insert("meals", "logged_at" to (str("logged_at") ?: now()), "meal_type" to need("meal_type"),
                    "description" to need("description"))
                "craving" -> insert("cravings", "log_date" to (str("date") ?: LocalDate.now().toString()),
                    "craving_type" to need("craving_type"), "notes" to str("notes"))
                "delete_meal" -> table("meals").remove(owned("meals", id()))
                "delete_craving" -> table("cravings").remove(owned("cravings", id()))
                else -> throw Fail(400, "Action inconnue.")
            }
            return ok()
        }

        fun addCycle(start: String, end: String?) {
            if (mine("cycles").none { it.s("start_date") == start }) insert("cycles", "start_date" to start, "end_date" to end, "created_at" to now())
        }

        fun cycle(): JsonObject {
            if (post) {
                when (str("action")) {
                    "start_period" -> addCycle(need("date").also(LocalDate::parse), null)
                    "end_period" -> {
                        val end = need("date").also(LocalDate::parse)
                        val open = mine("cycles").filter { it.s("end_date") == null && it.s("start_date")!! <= end }
                        (open.maxByOrNull { it.s("start_date")!! } ?: throw Fail(400, "Aucunes règles en cours."))["end_date"] = JsonPrimitive(end)
                    }
                    "add_cycle" -> addCycle(need("start_date").also(LocalDate::parse), date("end_date"))
                    "update_cycle" -> owned("cycles", id()).let { c ->
                        date("start_date")?.let { c["start_date"] = JsonPrimitive(it) }
                        if ("end_date" in body) c["end_date"] = date("end_date").json()
                    }
                    "delete_cycle" -> table("cycles").remove(owned("cycles", id()))
                    "log_day" -> {
                        val date = need("date").also(LocalDate::parse)
                        val day = mine("days").firstOrNull { it.s("log_date") == date } ?: insert("days", "log_date" to date)
                        DAY_FIELDS.forEach { k -> body.s(k)?.let { day[k] = JsonPrimitive(it) } }
                    }
                    else -> throw Fail(400, "Action inconnue.")
                }
                return ok()
            }
            val starts = mine("cycles").sortedBy { it.s("start_date") }
            val cycles = starts.mapIndexed { n, c ->
                val start = LocalDate.parse(c.s("start_date"))
                JsonObject(c + mapOf(
                    "cycle_length" to starts.getOrNull(n + 1)?.let { ChronoUnit.DAYS.between(start, LocalDate.parse(it.s("start_date"))) }.json(),
                    "period_length" to c.s("end_date")?.let { ChronoUnit.DAYS.between(start, LocalDate.parse(it)) + 1 }.json(),
                ))
            }.reversed()
            val month = query["month"] ?: YearMonth.now().toString()
            return buildJsonObject {
                put("cycles", JsonArray(cycles))
                put("predictions", starts.lastOrNull()?.let { LocalDate.parse(it.s("start_date")) }?.let { last ->
                    val next = last.plusDays(profile.i("avg_cycle_length")!!.toLong())
                    val ovulation = next.minusDays(14)
                    buildJsonObject {
                        put("last_period_start", "$last")
                        put("next_period_start", "$next")
                        put("next_period_end", "${next.plusDays(profile.i("avg_period_length")!! - 1L)}")
                        put("ovulation_date", "$ovulation")
                        put("fertile_start", "${ovulation.minusDays(5)}")
                        put("fertile_end", "${ovulation.plusDays(1)}")
                    }
                } ?: JsonNull)
                put("days", JsonObject(mine("days").filter { it.s("log_date")!!.startsWith("$month-") }
                    .associate { it.s("log_date")!! to JsonObject(it) }))
            }
        }

        fun scan(): JsonObject {
            if (post) {
                if (str("action") != "delete") throw Fail(400, "Action inconnue.")
                table("scans").remove(owned("scans", id()))
                return ok()
            }
            val barcode = query["barcode"]
                ?: return buildJsonObject { put("products", rows(mine("scans").sortedByDescending { it.i("id") })) }
            val p = products.firstOrNull { it.s("barcode") == barcode } ?: throw Fail(404, "Produit introuvable.")
            val image = "${baseUrl}img/$barcode.svg"
            table("scans").removeAll { it.i("profile_id") == profileId && it.s("barcode") == barcode }
            insert("scans", "barcode" to barcode, "product_name" to p["product_name"], "category" to p["category"], "score" to p["score"],
                "endocrine_disruptors_json" to p["endocrine_flags"].toString(), "allergens_json" to p["allergens"].toString(),
                "ingredients_text" to p["ingredients_text"], "brands" to p["brands"], "image_url" to image, "scanned_at" to now())
            return JsonObject(p + ("image_url" to JsonPrimitive(image)))
        }
    }

    private fun me(a: Account) = buildJsonObject {
        put("user", buildJsonObject {
            put("id", a.id); put("email", a.email); put("username", a.username)
            put("is_premium", a.premiumType != "none"); put("premium_type", a.premiumType)
            put("has_pin", a.pin != null); put("onboarding_completed", a.onboarded); put("created_at", a.createdAt)
        })
        put("profiles", rows(a.profiles))
        put("active_profile_id", a.activeProfile)
        put("notification_settings", JsonObject(a.settings))
    }

    private companion object {
        /** plan -> (price in euros, months it covers, billing interval); a lifetime purchase is spread over two years. */
        val PLANS = mapOf("yearly" to Triple(39.99, 12, "year"), "monthly" to Triple(4.99, 1, "month"), "lifetime" to Triple(89.99, 24, null))
        val MEASURES = listOf("weight_kg", "waist_cm", "hips_cm", "chest_cm", "thigh_cm", "arm_cm")
        val DAY_FIELDS = listOf("flow_level", "cervical_mucus", "cervix_firmness", "cervix_opening", "ovulation_test_result",
            "basal_temperature", "pregnancy_test_result", "notes")
    }
}

/** Starts the stand-in on the port given as first argument (a free one when absent) and keeps serving. */
fun main(args: Array<String>) {
    println("Soma backend stand-in on " + SomaBackendStub().start(args.firstOrNull()?.toInt() ?: 0).baseUrl)
}
