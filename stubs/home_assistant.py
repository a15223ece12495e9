#!/usr/bin/env python3
# Stand-in for a Home Assistant server with the Frigate add-on behind Supervisor ingress, for running
# and testing the app on a machine without one. It proxies ingress requests to the Frigate stand-in.
# Usage: python3 stubs/home_assistant.py --port 0 --frigate http://127.0.0.1:5000 --data stubs/data.json
# Standard library only; reuses the HTTP/WebSocket helpers from frigate.py (same folder).
import argparse, http.client, json, os, re, secrets, socket, threading
from urllib.parse import parse_qs, urlsplit

from frigate import JsonHandler, WsPeer, parse_cookies, serve, ws_accept

DATA = {}                                  # the "home_assistant" section of the data file
ACCESS_TOKENS, SESSIONS = set(), set()     # issued access tokens / ingress sessions
INGRESS_TOKEN = secrets.token_urlsafe(32)  # fixed for this server run
FRIGATE = ("127.0.0.1", 5000)
LOCK = threading.Lock()
# headers that belong to one hop only (plus ones we recompute) are not forwarded
HOP = {"connection", "keep-alive", "transfer-encoding", "upgrade", "proxy-connection", "te", "trailer",
       "content-length", "host", "cookie", "server", "date"}


def result(cid, value):
    return {"id": cid, "type": "result", "success": True, "result": value}


def error(cid, code, message):
    return {"id": cid, "type": "result", "success": False, "error": {"code": code, "message": message}}


def command(msg):
    """Answer one authenticated WebSocket command."""
    kind, cid = msg.get("type"), msg.get("id")
    if kind == "ping":
        return {"id": cid, "type": "pong"}
    if kind != "supervisor/api":  # includes supervisor/ingress/info and supervisor/ingress/session
        return error(cid, "unknown_command", "Unknown command.")
    endpoint, method = msg.get("endpoint", ""), str(msg.get("method", "get")).lower()
    m = re.fullmatch(r"/addons/([^/]+)/info", endpoint)
    if m and method == "get":
        if m[1] != DATA["addon_slug"]:
            return error(cid, "not_found", f"Addon {m[1]} does not exist")
        return result(cid, {"slug": m[1], "name": "Frigate", "ingress": True,
                            "ingress_url": f"/api/hassio_ingress/{INGRESS_TOKEN}/"})
    if endpoint == "/ingress/session" and method == "post":
        session = secrets.token_hex(32)
        with LOCK:
            SESSIONS.add(session)
        return result(cid, {"session": session})
    return error(cid, "not_found", f"No supervisor endpoint {method.upper()} {endpoint}")


class HomeAssistant(JsonHandler):
    def do_GET(self): self.route()
    def do_POST(self): self.route()
    def do_PUT(self): self.route()
    def do_PATCH(self): self.route()
    def do_DELETE(self): self.route()

    def route(self):
        path = urlsplit(self.path).path
        if path.startswith("/api/hassio_ingress/"):
            return self.ingress()
        if self.command == "POST" and path == "/auth/token":
            return self.token()
        self.read_body()
        if self.command == "GET" and path == "/api/websocket":
            return self.websocket()
        if self.command == "GET" and path.strip("/") in (DATA["addon_slug"], "hassio/ingress/" + DATA["addon_slug"]):
            page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Home Assistant – Frigate panel"
                    "</title></head><body><h1>Home Assistant – Frigate panel</h1>"
                    f"<iframe src=\"/api/hassio_ingress/{INGRESS_TOKEN}/\"></iframe></body></html>")
            return self.send_body(200, page.encode(), "text/html; charset=utf-8")
        self.send_json(404, {"message": "Not found"})

    def token(self):
        form = {k: v[-1] for k, v in parse_qs(self.read_body().decode("utf-8", "replace")).items()}
        if form.get("grant_type") != "refresh_token":
            return self.send_json(400, {"error": "unsupported_grant_type"})
        if form.get("refresh_token") != DATA["refresh_token"]:
            return self.send_json(400, {"error": "invalid_grant", "error_description": "Invalid refresh token"})
        token = secrets.token_hex(32)
        with LOCK:
            ACCESS_TOKENS.add(token)
        self.send_json(200, {"access_token": token, "expires_in": 1800, "token_type": "Bearer"})

    def websocket(self):
        if not ws_accept(self):
            return
        peer, state = WsPeer(self.wfile), {"authed": False}
        peer.send_json({"type": "auth_required", "ha_version": "2024.12.0"})

        def on_text(text):
            try:
                msg = json.loads(text)
            except ValueError:
                return None
            if not isinstance(msg, dict):
                return None
            if state["authed"]:
                return peer.send_json(command(msg))
            if msg.get("type") == "auth" and msg.get("access_token") in ACCESS_TOKENS:
                state["authed"] = True
                return peer.send_json({"type": "auth_ok", "ha_version": "2024.12.0"})
            peer.send_json({"type": "auth_invalid", "message": "Invalid access token"})
            return False  # close
        self.ws_loop(peer, on_text)

    def ingress(self):
        url = urlsplit(self.path)
        parts = url.path.split("/", 4)  # ['', 'api', 'hassio_ingress', token, rest]
        target = "/" + (parts[4] if len(parts) > 4 else "") + ("?" + url.query if url.query else "")
        cookies = parse_cookies(self.headers.get("Cookie"))
        body = self.read_body()
        if parts[3] != INGRESS_TOKEN or cookies.pop("ingress_session", None) not in SESSIONS:
            return self.send_json(401, {"message": "Unauthorized"})
        headers = [(k, v) for k, v in self.headers.items() if k.lower() not in HOP]
        headers.append(("X-Ingress-Path", f"/api/hassio_ingress/{INGRESS_TOKEN}"))
        if cookies:
            headers.append(("Cookie", "; ".join(f"{k}={v}" for k, v in cookies.items())))
        if self.headers.get("Upgrade", "").lower() == "websocket":
            return self.pipe_websocket(target, headers)
        try:
            conn = http.client.HTTPConnection(*FRIGATE, timeout=30)
            conn.putrequest(self.command, target, skip_accept_encoding=True)
            for k, v in headers:
                conn.putheader(k, v)
            conn.putheader("Content-Length", str(len(body)))
            conn.endheaders(body)
            resp = conn.getresponse()
            data, resp_headers = resp.read(), resp.getheaders()
            conn.close()
        except OSError as e:
            return self.send_json(502, {"message": f"Frigate unreachable: {e}"})
        self.send_body(resp.status, data, resp.getheader("Content-Type", "application/octet-stream"),
                       [(k, v) for k, v in resp_headers if k.lower() not in HOP | {"content-type"}])

    def pipe_websocket(self, target, headers):
        """Send the rewritten upgrade request to Frigate, then copy bytes both ways until one side closes."""
        try:
            upstream = socket.create_connection(FRIGATE, timeout=10)
            upstream.settimeout(None)
        except OSError as e:
            return self.send_json(502, {"message": f"Frigate unreachable: {e}"})
        self.close_connection = True
        lines = [f"GET {target} HTTP/1.1", f"Host: {FRIGATE[0]}:{FRIGATE[1]}", "Upgrade: websocket",
                 "Connection: Upgrade"] + [f"{k}: {v}" for k, v in headers]
        upstream.sendall(("\r\n".join(lines) + "\r\n\r\n").encode("latin-1"))

        def downstream():
            try:
                while chunk := upstream.recv(65536):
                    self.connection.sendall(chunk)
            except OSError:
                pass
            finally:
                close_both()

        def close_both():
            for s in (upstream, self.connection):
                try:
                    s.shutdown(socket.SHUT_RDWR)
                except OSError:
                    pass
        thread = threading.Thread(target=downstream, daemon=True)
        thread.start()
        try:
            while chunk := self.rfile.read1(65536):  # read1 also drains bytes already buffered
                upstream.sendall(chunk)
        except (OSError, ValueError):
            pass
        close_both()
        thread.join(5)
        upstream.close()


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Home Assistant (Supervisor ingress) stand-in")
    ap.add_argument("--port", type=int, default=8123, help="0 picks a free port")
    ap.add_argument("--frigate", default="http://127.0.0.1:5000", help="base URL of the Frigate stand-in")
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    DATA.update(json.load(open(args.data))["home_assistant"])
    f = urlsplit(args.frigate)
    FRIGATE = (f.hostname or "127.0.0.1", f.port or 80)
    serve(HomeAssistant, args.port)
