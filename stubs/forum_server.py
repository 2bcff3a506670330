#!/usr/bin/env python3
"""Stand-in for the forum's XML-RPC server, which can't be had here; not the real forum.

Serves login, get_conversations and new_conversation on 127.0.0.1 for the users and
conversations of a JSON file: python3 forum_server.py DATA.json [PORT]. Port 0 (the default)
takes a free one; the port is printed on the first line. A login sets a session cookie that
new_conversation needs. Text goes both ways as base64.
"""
import datetime
import json
import secrets
import sys
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer


class Handler(SimpleXMLRPCRequestHandler):
    def do_POST(self):
        cookie = self.headers.get('Cookie', '')
        self.server.session = cookie.split('session=')[1].split(';')[0] if 'session=' in cookie else None
        self.server.new_session = None
        super().do_POST()

    def end_headers(self):
        if self.server.new_session:
            self.send_header('Set-Cookie', 'session=' + self.server.new_session)
        super().end_headers()


class Forum:
    def __init__(self, server, data):
        self.server = server
        self.users = {user['id']: user for user in data['users']}
        self.conversations = data['conversations']
        self.sessions = {}

    def answer(self, ok, text=''):
        return {'result': ok, 'result_text': text.encode()}

    def login(self, login_name, password):
        for user in self.users.values():
            if user['username'] == login_name.decode() and user['password'] == password.decode():
                self.server.new_session = secrets.token_hex(8)
                self.sessions[self.server.new_session] = user['id']
                return self.answer(True)
        return self.answer(False, 'Wrong user name or password')

    def get_conversations(self, start_num, last_num):
        if last_num < start_num:
            return self.answer(False, 'last_num is before start_num')
        rows = []
        for conv in self.conversations[start_num:last_num + 1]:
            rows.append({'conv_id': conv['id'], 'conv_subject': conv['subject'].encode(),
                         'start_user_id': conv['author'],
                         'last_conv_time': datetime.datetime.fromisoformat(conv['time']),
                         'participants': {uid: {'username': self.users[uid]['username'].encode(),
                                                'icon_url': self.users[uid].get('icon_url', '')}
                                          for uid in conv['participants']}})
        answer = self.answer(True)
        answer['list'] = rows
        return answer

    def new_conversation(self, user_names, subject, text_body):
        author = self.sessions.get(self.server.session)
        if author is None:
            return self.answer(False, 'Please sign in first')
        names = {user['username']: uid for uid, user in self.users.items()}
        recipients = [names.get(name.decode()) for name in user_names]
        if None in recipients or not user_names:
            return self.answer(False, 'No such user')
        self.conversations.insert(0, {'id': str(len(self.conversations) + 1), 'subject': subject.decode(),
                                      'author': author, 'participants': [author] + recipients,
                                      'time': datetime.datetime.now().isoformat(timespec='seconds'),
                                      'body': text_body.decode()})
        return self.answer(True)


if __name__ == '__main__':
    server = SimpleXMLRPCServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler,
                                logRequests=False, use_builtin_types=True)
    with open(sys.argv[1]) as data:
        server.register_instance(Forum(server, json.load(data)))
    print(server.server_address[1], flush=True)
    server.serve_forever()
