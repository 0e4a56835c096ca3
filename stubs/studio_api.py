#!/usr/bin/env python3
"""Stand-in for the studio's web API, which cannot be had here: serves the app's
calls from studio_data.json (changes are kept in memory alone) and its images from media/.

    python3 stubs/studio_api.py [port] [data file]

It listens on 127.0.0.1, port 8080 by default (0 takes a free one), and prints the port first."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, 'media')
PROFILE = ('student_name', 'address', 'mobile', 'age', 'dob')


def without_password(member):
    return {key: value for key, value in member.items() if key != 'password'}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind='application/json'):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        try:
            params = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        except ValueError:
            params = {}
        call, _, item = self.path.strip('/').partition('/')
        members = self.server.data['members']
        if call == 'login':
            rows = [without_password(m) for m in members
                    if m['username'] == params.get('username') and m['password'] == params.get('password')]
        elif call == 'update_profile':
            rows = [m for m in members if m['student_id'] == params.get('student_id')]
            for member in rows:
                member.update({key: params[key] for key in PROFILE if key in params})
            rows = [without_password(m) for m in rows]
        elif call in ('get_news_details', 'get_notification_details'):
            items = self.server.data['news' if call == 'get_news_details' else 'notifications']
            media = 'http://%s/media/' % self.headers['Host']
            rows = [dict(i, image=media + i['image']) for i in items if i['id'] == item]
        else:
            return self.send(404, b'{}')
        self.send(200, json.dumps({'error': 0 if rows else 1, 'data': rows}).encode())

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(MEDIA, name)
        if not self.path.startswith('/media/') or not os.path.isfile(path):
            return self.send(404, b'', 'text/plain')
        with open(path, 'rb') as image:
            self.send(200, image.read(), 'image/png')


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, 'studio_data.json')) as data:
        server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
        server.data = json.load(data)
    print(server.server_port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
