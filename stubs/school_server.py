#!/usr/bin/env python3
"""Stand-in for the school's web server, which can't be had here: it answers
the app's calls from the JSON files and images in its data dir, reading them
on each request (so editing them changes what the app sees), and prints each
request it serves. "{base}" in the JSON files becomes this server's address.

Usage: python3 stubs/school_server.py [DATA_DIR] [PORT]
(defaults: the data/ folder beside this script, and 8080)
"""
import json
import mimetypes
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DEFAULT_DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
DATA_DIR = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else DEFAULT_DATA)
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8080
BASE = f"http://localhost:{PORT}/"
TOKENS_LOCK = threading.Lock()


def load(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.loads(f.read().replace("{base}", BASE))


def fields(text):
    return {key: values[0] for key, values in parse_qs(text).items()}


def reply(status, obj):
    return status, json.dumps(obj).encode("utf-8"), "application/json"


def failure(status, message):
    return reply(status, {"error": True, "message": message})


def version(form):
    school = load("school.json")
    return reply(200, {"error": False, "status_code": "200", "school": {
        "version_code": school["version_code"], "description": school["description"]}})


def login(form):
    for student in load("students.json"):
        if (student["username"], student["password"]) == (form.get("username"), form.get("password")):
            keys = ("api_token", "full_name", "image", "routine")
            return reply(200, {"error": False, "student": {key: student[key] for key in keys}})
    return failure(401, "Wrong username or password.")


CALLS = {
    ("GET", "notice"): lambda form: reply(200, load("notices.json")),
    ("GET", "version"): version,
    ("GET", "event"): lambda form: reply(200, load("events.json")),
    ("POST", "token"): lambda form: reply(200, {"error": False, "message": "Token received"})
        if form.get("token") else failure(400, "No token."),
    ("POST", "student/login"): login,
}


def save_token(api_token, token):
    if api_token not in [student["api_token"] for student in load("students.json")]:
        return failure(401, "Unknown api token.")
    path = os.path.join(DATA_DIR, "tokens.json")
    with TOKENS_LOCK:
        tokens = {}
        if os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                tokens = json.load(f)
        tokens[api_token] = token
        with open(path, "w", encoding="utf-8") as f:
            json.dump(tokens, f, indent=2)
    return reply(200, {"error": False, "message": "Token saved"})


def image(name):
    path = os.path.join(DATA_DIR, "images", name)
    if name != os.path.basename(name) or name.startswith(".") or not os.path.isfile(path):
        return failure(404, "Not found.")
    with open(path, "rb") as f:
        return 200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream"


def answer(method, path, query, form):
    if method == "GET" and path.startswith("images/"):
        return image(path[len("images/"):])
    if method == "POST" and path == "student/token":
        return save_token(query.get("api_token"), form.get("token", ""))
    call = CALLS.get((method, path))
    if call is None:
        return failure(404, "Not found.")
    if query.get("api_key") != load("school.json")["api_key"]:
        return failure(401, "Invalid api key.")
    return call(form)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def serve(self, method):
        url = urlsplit(self.path)
        form = {}
        if method == "POST":
            length = int(self.headers.get("Content-Length") or 0)
            form = fields(self.rfile.read(length).decode("utf-8"))
        try:
            status, body, content_type = answer(method, unquote(url.path).lstrip("/"), fields(url.query), form)
        except (OSError, ValueError, KeyError) as e:  # a data file that can't be read or parsed
            status, body, content_type = failure(500, f"Server error: {e}")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        shown = "".join(f" {key}={value}" for key, value in form.items())
        print(f"{method} {self.path} -> {status}{shown}", flush=True)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print(f"School server stand-in on {BASE} (data: {DATA_DIR})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
