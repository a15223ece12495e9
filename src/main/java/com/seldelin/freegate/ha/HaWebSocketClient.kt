/*
 * Runs one blocking exchange over the Home Assistant WebSocket API to obtain an ingress session
 * for an add-on. createSession opens the socket, and its listener pushes every incoming frame,
 * close or failure into a queue. A Conversation reads that queue in strict order: the auth
 * handshake first, then an optional ingress-path lookup, then session creation, all under a single
 * shared deadline. Problems inside the conversation surface as exceptions, which createSession
 * maps to a Result, and the socket is closed on every path.
 */
package com.seldelin.freegate.ha

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException
import org.json.JSONObject

/**
 * Opens one `/api/websocket` connection, authenticates, asks the Supervisor
 * for the add-on's `ingress_url` and starts an ingress session. Never persists
 * anything itself: the caller decides what to keep of the outcome.
 */
internal class HaWebSocketClient(
    private val client: OkHttpClient,
    private val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
) {
    /**
     * [origin] is the `scheme://host[:port]` of the base URL, with no path.
     * With [needIngressPath] set to `false` the `ingress_url` lookup is skipped.
     */
    fun createSession(
        origin: String,
        accessToken: String,
        slug: String,
        needIngressPath: Boolean,
    ): Result {
        // The queue hands frames from OkHttp's listener thread to the calling thread, which blocks
        // on it until the deadline, so createSession can block for up to timeoutMs.
        val events = LinkedBlockingQueue<Event>()
        val request = Request.Builder()
            .url(webSocketUrl(origin))
            .header("User-Agent", USER_AGENT)
            .tag(HaInternalRequest::class.java, HaInternalRequest)
            .build()
        val socket = client.newWebSocket(request, QueueListener(events))
        // The deadline is computed once and covers the whole exchange, not each message. With the
        // 15000 ms default, if authentication takes 14 s, the later commands share the remaining
        // second.
        val conversation = Conversation(socket, events, System.currentTimeMillis() + timeoutMs)
        return try {
            conversation.authenticate(accessToken)
            // Order matters here: the server speaks first with auth_required, so authentication
            // must precede any command.
            val ingressPath = if (needIngressPath) conversation.ingressPath(slug) else null
            Result.Success(ingressPath, conversation.session(slug))
        } catch (e: AuthRejected) {
            Result.AuthInvalid
        } catch (e: ConversationFailed) {
            Result.Failed(e.message.orEmpty())
        } finally {
            // The socket is closed with code 1000 on success and on the mapped failures alike; any
            // other exception, such as an interrupt while waiting on the queue, still propagates
            // after the close.
            socket.close(NORMAL_CLOSURE, null)
        }
    }

    private class Conversation(
        private val socket: WebSocket,
        private val events: LinkedBlockingQueue<Event>,
        private val deadlineMs: Long,
    ) {
        /**
         * Ids start at 1 and grow with every command, including a legacy retry. For example, the
         * ingress lookup sends id 1, a fallback after unknown_command sends id 2, and the session
         * command then sends id 3.
         */
        private var nextId = 1

        fun authenticate(accessToken: String) {
            expectType("auth_required")
            send(JSONObject().put("type", "auth").put("access_token", accessToken))
            // Exactly one message is read after sending the token, and any type other than the two
            // known answers ends the conversation.
            when (val type = next().optString("type")) {
                "auth_ok" -> Unit
                "auth_invalid" -> throw AuthRejected()
                else -> throw ConversationFailed("Unexpected auth answer: $type")
            }
        }

        fun ingressPath(slug: String): String {
            val result = commandWithFallback(
                primary = JSONObject().put("type", "supervisor/ingress/info").put("slug", slug),
                legacy = JSONObject().put("type", "supervisor/api")
                    .put("endpoint", "/addons/$slug/info")
                    .put("method", "get"),
            )
            // The isNull check rejects an explicit JSON null, which optString would otherwise turn
            // into a non-empty string.
            val ingressUrl = result.optString("ingress_url").takeIf {
                it.isNotEmpty() && !result.isNull("ingress_url")
            } ?: throw ConversationFailed("Add-on $slug has no ingress URL")
            // For example, an ingress_url of "api/ingress/x" or "/api/ingress/x/" both become
            // "/api/ingress/x/".
            return normalizeIngressPath(ingressUrl)
        }

        fun session(slug: String): String {
            val result = commandWithFallback(
                primary = JSONObject().put("type", "supervisor/ingress/session").put("slug", slug),
                legacy = JSONObject().put("type", "supervisor/api")
                    .put("endpoint", "/ingress/session")
                    .put("method", "post"),
            )
            return result.optString("session").takeIf { it.isNotEmpty() }
                ?: throw ConversationFailed("No session in ingress answer")
        }

        /**
         * Falls back to the legacy `supervisor/api` endpoint *only* when the
         * proxy does not know the new command — every other failure is
         * reported as-is rather than retried on the old API.
         */
        private fun commandWithFallback(primary: JSONObject, legacy: JSONObject): JSONObject =
            try {
                command(primary)
            } catch (e: CommandError) {
                // Only unknown_command triggers the legacy call. Other errors are reported with
                // the primary command type as a prefix.
                if (e.code != "unknown_command") {
                    throw ConversationFailed("${primary.optString("type")}: ${e.message}")
                }
                try {
                    command(legacy)
                } catch (e: CommandError) {
                    throw ConversationFailed("supervisor/api: ${e.message}")
                }
            }

        private fun command(payload: JSONObject): JSONObject {
            // put adds the id to the caller's JSONObject in place before it is serialized.
            val id = nextId++
            send(payload.put("id", id))
            while (true) {
                val event = next()
                // Events, results for other ids and stray frames are skipped, and each wait still
                // draws on the shared deadline, so this loop ends through next() throwing once
                // time runs out.
                if (event.optString("type") != "result" || event.optInt("id") != id) continue
                if (!event.optBoolean("success")) {
                    val error = event.optJSONObject("error")
                    throw CommandError(
                        code = error?.optString("code").orEmpty(),
                        message = error?.optString("message").orEmpty(),
                    )
                }
                // A successful answer without a result object yields an empty object, so
                // ingressPath and session then fail with their own missing-field messages.
                return event.optJSONObject("result") ?: JSONObject()
            }
        }

        private fun expectType(type: String) {
            val actual = next().optString("type")
            if (actual != type) throw ConversationFailed("Expected $type, got $actual")
        }

        private fun send(json: JSONObject) {
            // OkHttp's send returns false when it will not enqueue the frame, for example once the
            // socket is closing or closed.
            if (!socket.send(json.toString())) throw ConversationFailed("WebSocket closed")
        }

        private fun next(): JSONObject {
            val remainingMs = deadlineMs - System.currentTimeMillis()
            // Once the deadline has passed, the queue is not polled at all, and a timed-out poll
            // also yields null.
            val event = if (remainingMs > 0) events.poll(remainingMs, TimeUnit.MILLISECONDS) else null
            (event as? Event.Message)?.text?.let { text ->
                return parseOrNull(text) ?: throw ConversationFailed("Malformed message")
            }
            // Reached for a Closed event or for null, which is reported as a timeout.
            throw ConversationFailed((event as? Event.Closed)?.reason ?: "Timed out")
        }

        private fun parseOrNull(text: String): JSONObject? =
            try {
                JSONObject(text)
            } catch (_: JSONException) {
                null
            }
    }

    /** A command the proxy answered with `success: false`. */
    private class CommandError(val code: String, message: String) : Exception(message)

    /**
     * The listener emits only these two kinds of event, the only ones next() distinguishes.
     */
    private interface Event {
        data class Message(val text: String) : Event
        data class Closed(val reason: String) : Event
    }

    private class QueueListener(private val events: LinkedBlockingQueue<Event>) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            events.put(Event.Message(text))
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // The server's close reason text is dropped, and only the numeric code is kept.
            events.put(Event.Closed("Closed $code"))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // A failed handshake with a response gives a reason like "HTTP 401: " followed by the
            // exception message, or the exception's class name when it has no message.
            val status = response?.code?.let { "HTTP $it: " } ?: ""
            events.put(Event.Closed(status + (t.message ?: t.javaClass.simpleName)))
        }
    }

    sealed interface Result {
        data class Success(val ingressPath: String?, val session: String) : Result {
            // The session is left out so it never ends up in logs.
            override fun toString(): String = "Success(ingressPath=$ingressPath)"
        }
        data class Failed(val reason: String) : Result
        data object AuthInvalid : Result
    }

    private class ConversationFailed(message: String) : Exception(message)

    /**
     * Kept apart from ConversationFailed so that a rejected token maps to AuthInvalid rather than
     * to a generic Failed.
     */
    private class AuthRejected : Exception()

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 15_000L
        private const val NORMAL_CLOSURE = 1000
        private const val USER_AGENT = "Phylax/1.0 HomeAssistant"

        internal fun webSocketUrl(origin: String): String {
            val pathless = when {
                origin.startsWith("https://") -> "wss://" + origin.removePrefix("https://")
                else -> "ws://" + origin.removePrefix("http://")
            }
            return "$pathless/api/websocket"
        }

        /** Makes the path lead and trail with exactly one slash. */
        internal fun normalizeIngressPath(path: String): String =
            "/" + path.trim('/') + "/"
    }
}
