#!/usr/bin/env python3
# Stand-in for a Frigate NVR server, for running and testing the app on a machine without one.
# Usage: python3 stubs/frigate.py --port 0 --data stubs/data.json
# Everything it answers is computed from the request and the data file. Standard library only.
# /ws pushes a `reviews` message for each review added with POST /stub/reviews, and an `update` of
# an existing one when the body names its `id` (new `zones`/`objects`); it also pushes a `stats`
# message, computed as /api/stats is, to each client when it connects and every 15 seconds.
# The WebSocket / PNG / serving helpers below are reused by home_assistant.py.
import argparse, base64, hashlib, json, os, re, secrets, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"

# ---------------------------------------------------------------- shared helpers

def parse_cookies(header):
    """'a=1; b=2' -> {'a': '1', 'b': '2'}"""
    pairs = (p.strip().split("=", 1) for p in (header or "").split(";") if "=" in p)
    return {k.strip(): v.strip() for k, v in pairs}


def png(width, height, rgb):
    """Encode a solid-colour RGB PNG with a lighter horizontal band (so it is not uniform)."""
    light = bytes(min(255, c + 80) for c in rgb)
    row, band = b"\0" + bytes(rgb) * width, b"\0" + light * width
    raw = b"".join(band if height * 2 // 3 <= y < height * 5 // 6 else row for y in range(height))

    def chunk(kind, data):
        return struct.pack("!I", len(data)) + kind + data + struct.pack("!I", zlib.crc32(kind + data))
    ihdr = struct.pack("!IIBBBBB", width, height, 8, 2, 0, 0, 0)  # 8-bit truecolour
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr) + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b"")


def colour(name):
    """A stable mid-range colour derived from a name."""
    d = hashlib.md5(name.encode()).digest()
    return tuple(40 + d[i] % 136 for i in range(3))


def ws_accept(handler):
    """Complete an RFC 6455 server handshake on a BaseHTTPRequestHandler; False if not an upgrade."""
    key = handler.headers.get("Sec-WebSocket-Key")
    if handler.headers.get("Upgrade", "").lower() != "websocket" or not key:
        handler.send_json(400, {"message": "Expected a WebSocket upgrade"})
        return False
    accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
    handler.send_response(101, "Switching Protocols")
    handler.send_header("Upgrade", "websocket")
    handler.send_header("Connection", "Upgrade")
    handler.send_header("Sec-WebSocket-Accept", accept)
    handler.end_headers()
    handler.close_connection = True  # after the WebSocket ends, the TCP connection ends too
    return True


def ws_frame(payload, opcode=1, mask=False):
    """Build one final frame. Servers send unmasked frames; clients (mask=True) masked ones."""
    payload = payload.encode() if isinstance(payload, str) else payload
    n, mbit = len(payload), 0x80 if mask else 0
    head = bytes([0x80 | opcode])
    if n < 126:
        head += bytes([mbit | n])
    elif n < 65536:
        head += bytes([mbit | 126]) + struct.pack("!H", n)
    else:
        head += bytes([mbit | 127]) + struct.pack("!Q", n)
    if mask:
        key = secrets.token_bytes(4)
        head += key
        payload = bytes(b ^ key[i % 4] for i, b in enumerate(payload))
    return head + payload


def ws_recv(rfile):
    """Read one message -> (opcode, payload bytes). Joins fragments; EOF reads as a close (8)."""
    data, op = b"", None
    while True:
        head = rfile.read(2)
        if len(head) < 2:
            return 8, b""
        fin, opcode, masked, n = head[0] & 0x80, head[0] & 0x0F, head[1] & 0x80, head[1] & 0x7F
        if n == 126:
            n = struct.unpack("!H", rfile.read(2))[0]
        elif n == 127:
            n = struct.unpack("!Q", rfile.read(8))[0]
        key = rfile.read(4) if masked else b""
        chunk = rfile.read(n)
        if masked:
            chunk = bytes(b ^ key[i % 4] for i, b in enumerate(chunk))
        if opcode >= 8:  # control frames (close/ping/pong) stand alone
            return opcode, chunk
        data, op = data + chunk, op if opcode == 0 else opcode
        if fin:
            return op, data


class WsPeer:
    """Thread-safe sender for one WebSocket connection."""
    def __init__(self, wfile):
        self.wfile, self.lock = wfile, threading.Lock()

    def send(self, payload, opcode=1):
        with self.lock:
            self.wfile.write(ws_frame(payload, opcode))

    def send_json(self, obj):
        self.send(json.dumps(obj))


class JsonHandler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # keep-alive; every response carries Content-Length

    def send_body(self, code, body, ctype, headers=()):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, code, obj, headers=()):
        self.send_body(code, json.dumps(obj).encode(), "application/json", headers)

    def read_body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def read_json(self):
        try:
            obj = json.loads(self.read_body() or b"{}")
            return obj if isinstance(obj, dict) else None
        except ValueError:
            return None

    def ws_loop(self, peer, on_text):
        """Serve an accepted WebSocket: answer pings, echo close, pass text to on_text(str)."""
        try:
            while True:
                op, data = ws_recv(self.rfile)
                if op == 9:
                    peer.send(data, 10)
                elif op == 8:
                    peer.send(data[:2], 8)
                    return
                elif op == 1 and on_text(data.decode("utf-8", "replace")) is False:
                    peer.send(struct.pack("!H", 1000), 8)
                    return
        except (OSError, ValueError, struct.error):
            pass


def serve(handler_cls, port):
    server = ThreadingHTTPServer(("127.0.0.1", port), handler_cls)
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass

# ---------------------------------------------------------------- Frigate state

START = time.time()
DATA = {}          # the "frigate" section of the data file
REVIEWS = []       # review dicts as served
TOKENS = set()     # issued frigate_token cookies
CLIENTS = []       # WsPeer for each open /ws
LOCK = threading.Lock()
STATS_INTERVAL = 15  # seconds between the `stats` pushes on /ws


def make_review(rid, camera, severity, start, objects=(), zones=()):
    return {"id": rid, "camera": camera, "start_time": start, "end_time": start + 10,
            "severity": severity, "has_been_reviewed": False,
            "thumb_path": f"/media/frigate/clips/review/thumb-{camera}-{rid}.webp",
            "data": {"objects": list(objects), "zones": list(zones), "sub_labels": [],
                     "audio": [], "detections": [rid]}}


def load(path):
    DATA.update(json.load(open(path))["frigate"])
    for r in DATA.get("reviews", []):
        REVIEWS.append(make_review(r["id"], r["camera"], r["severity"], START - r.get("seconds_ago", 0),
                                   r.get("objects", []), r.get("zones", [])))


def stats():
    s = DATA["stats"]
    return {"cpu_usages": {"frigate.full_system": {"cpu": str(s["cpu"]), "mem": str(s["memory"])}},
            "gpu_usages": {"gpu0": {"gpu": f"{s['gpu']}%", "mem": "-%"}},
            "detectors": {name: {"inference_speed": ms, "pid": i + 1}
                          for i, (name, ms) in enumerate(s["detectors"].items())},
            "cameras": {name: {"camera_fps": c["fps"], "process_fps": c["fps"], "detection_fps": c["fps"] / 2}
                        for name, c in DATA["cameras"].items()},
            "service": {"uptime": int(s.get("uptime_offset", 0) + time.time() - START),
                        "version": DATA["version"]}}


def push_stats():
    while True:
        time.sleep(STATS_INTERVAL)
        broadcast("stats", stats())


def broadcast(topic, payload):
    msg = json.dumps({"topic": topic, "payload": json.dumps(payload)})
    for peer in list(CLIENTS):
        try:
            peer.send(msg)
        except OSError:
            drop(peer)


def drop(peer):
    with LOCK:
        if peer in CLIENTS:
            CLIENTS.remove(peer)


class Frigate(JsonHandler):
    def do_GET(self): self.route()
    def do_POST(self): self.route()
    def do_HEAD(self): self.route()

    def route(self):
        url = urlsplit(self.path)
        path, q = url.path, {k: v[-1] for k, v in parse_qs(url.query).items()}
        if self.command == "POST" and path == "/stub/reviews":
            return self.add_review()
        if self.command == "POST" and path == "/api/login":
            return self.login()
        self.read_body()  # drain any body so keep-alive stays in sync
        if DATA["auth"].get("required") and parse_cookies(self.headers.get("Cookie")).get("frigate_token") not in TOKENS:
            return self.send_json(401, {"message": "Unauthorized"})
        if self.command == "POST":
            return self.send_json(404, {"message": "Not found"})
        if path == "/api/config":
            return self.send_json(200, self.config())
        if path == "/api/stats":
            return self.send_json(200, stats())
        if path == "/api/review":
            return self.send_json(200, self.reviews(q))
        if path == "/ws":
            return self.websocket()
        m = re.fullmatch(r"(?:/media/frigate)?/clips/review/thumb-(.+)\.webp", path)
        if m:
            with LOCK:
                review = next((r for r in REVIEWS if f"{r['camera']}-{r['id']}" == m[1]), None)
            if review:
                return self.send_body(200, png(160, 90, colour(review["camera"])), "image/png")
        m = re.fullmatch(r"/api/([^/]+)/latest\.(?:jpg|jpeg|webp|png)", path)
        if m and m[1] in DATA["cameras"]:
            try:
                height = max(1, min(720, int(q.get("height", 360))))
            except ValueError:
                height = 360
            return self.send_body(200, png(round(height * 16 / 9), height, colour(m[1])), "image/png")
        self.send_json(404, {"message": "Not found"})

    def config(self):
        return {"cameras": {name: {"name": name, "enabled": True} for name in DATA["cameras"]},
                "camera_groups": {g: {"cameras": cams, "order": i, "icon": "LuCar"}
                                  for i, (g, cams) in enumerate(DATA["camera_groups"].items())}}

    def reviews(self, q):
        with LOCK:
            items = sorted(REVIEWS, key=lambda r: r["start_time"], reverse=True)
        if q.get("severity"):
            items = [r for r in items if r["severity"] == q["severity"]]
        cams = [c for c in q.get("cameras", "all").split(",") if c]
        if cams and "all" not in cams:
            items = [r for r in items if r["camera"] in cams]
        if q.get("limit", "").isdigit():
            items = items[:int(q["limit"])]
        return items

    def login(self):
        body, auth = self.read_json() or {}, DATA["auth"]
        if body.get("user") != auth["user"] or body.get("password") != auth["password"]:
            return self.send_json(401, {"message": "Login failed"})
        token = secrets.token_hex(16)
        with LOCK:
            TOKENS.add(token)
        self.send_json(200, {"message": "ok"}, [("Set-Cookie", f"frigate_token={token}; Path=/; HttpOnly")])

    def add_review(self):
        body = self.read_json()
        if body is not None and "id" in body:
            return self.update_review(body)
        if body is None or body.get("camera") not in DATA["cameras"]:
            return self.send_json(400, {"message": "Unknown camera"})
        if body.get("severity") not in ("alert", "detection"):
            return self.send_json(400, {"message": "severity must be alert or detection"})
        now = time.time()
        review = make_review(f"{now:.6f}-{secrets.token_hex(3)}", body["camera"], body["severity"], now,
                             body.get("objects", []), body.get("zones", []))
        with LOCK:
            REVIEWS.append(review)
        broadcast("reviews", {"type": "new", "before": review, "after": review})
        self.send_json(200, review)

    def update_review(self, body):
        with LOCK:
            review = next((r for r in REVIEWS if r["id"] == body["id"]), None)
            if review:
                before = json.loads(json.dumps(review))
                review["data"].update({k: list(body[k]) for k in ("zones", "objects") if k in body})
        if not review:
            return self.send_json(404, {"message": "Unknown review"})
        broadcast("reviews", {"type": "update", "before": before, "after": review})
        self.send_json(200, review)

    def websocket(self):
        if not ws_accept(self):
            return
        peer = WsPeer(self.wfile)
        with LOCK:
            CLIENTS.append(peer)
        try:
            peer.send_json({"topic": "stats", "payload": json.dumps(stats())})
            self.ws_loop(peer, lambda text: None)  # client messages (e.g. subscriptions) are ignored
        finally:
            drop(peer)


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Frigate NVR stand-in")
    ap.add_argument("--port", type=int, default=5000, help="0 picks a free port")
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    load(args.data)
    threading.Thread(target=push_stats, daemon=True).start()
    serve(Frigate, args.port)
