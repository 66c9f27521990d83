# Stand-in for the app's backend (mobile_query.php and report.php on www.examprep.example and
# www.exam-service.example), written for tests and runs; started by stubs/start.sh.
# It answers each form's `location` from its input and the data files in stubs/data.
# Billing (pay_listen) always answers unpaid and licence activation (activate) always refuses.
# Usage: python3 server.py STATE_DIR   (STATE_DIR holds cert.pem, key.pem and results.json)
import json
import os
import secrets
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')
STATE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', 'target', 'stub'))
CERT, KEY = os.path.join(STATE, 'cert.pem'), os.path.join(STATE, 'key.pem')
RESULTS = os.path.join(STATE, 'results.json')
lock = threading.Lock()


def read_data(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return f.read() if name.endswith('.html') else json.load(f)


def reply(flag, message, **extra):
    answer = {'flag': flag, 'message': message}
    answer.update(extra)
    return answer


def load_results():
    if not os.path.exists(RESULTS):
        return {}
    with open(RESULTS, encoding='utf-8') as f:
        return json.load(f)


def acknowledge(form):
    kind = 'feedback' if form['location'] == 'feedback' else 'report'
    return reply('1', 'Thank you. Your %s has been received.' % kind)


def price_list(form):
    quantity = form.get('quantity', '').replace(',', '').strip()
    if not quantity.isdigit() or not 0 < int(quantity) < 100000:
        return reply('0', 'You provided an invalid quantity.')
    total = int(quantity) * read_data('prices.json')['unit_price']
    return reply('1', 'The price of %d activation key(s) is NGN %s.' % (int(quantity), format(total, ',')))


def sales(form):
    state, city = form.get('state', '').strip(), form.get('city', '').strip()
    key = state.upper()[:-len(' STATE')] if state.upper().endswith(' STATE') else state.upper()
    outlets = read_data('outlets.json').get(key, {}).get(city.upper(), [])
    if not outlets:
        return reply('0', 'No sales outlet found in %s, %s.' % (city, state))
    lines = ['%d. %s\r\n%s\r\n%s' % (i + 1, o['name'], o['address'], o['phone']) for i, o in enumerate(outlets)]
    return reply('1', 'Sales outlets in %s, %s:\r\n\r\n%s' % (city, state, '\r\n\r\n'.join(lines)))


def pay_card(form):
    ref = secrets.token_hex(6).upper()
    return reply('1', 'Open the payment page to pay for your activation key.',
                 url='https://www.examprep.example/pay?ref=' + ref, ref=ref)


def pay_listen(form):
    # Billing stand-in: no payment is ever made here.
    return reply('1', 'Your payment was not completed.', ak='')


def activate(form):
    # Licence stand-in: no PIN is ever accepted, so no activation key is given.
    return reply('0', 'The PIN you provided is not valid.')


def round_start(form):
    data = json.loads(form['data'])
    # The app counts timeline seconds from 1970-01-01 00:00 in its own (local) time zone.
    start = time.mktime((1970, 1, 1, 0, 0, 0, 0, 1, -1)) + int(data['timeline'])
    if time.time() >= start:
        return reply('1', 'You can start now.')
    when = time.strftime('%Y/%m/%d %I:%M %p', time.localtime(start))
    return reply('0', 'Round %s has not started. It starts at %s.' % (data['round'], when))


def round_result(form):
    data = json.loads(form['data'])
    data['pk'] = form.get('pk', '')
    float(data['total_score']), float(data['total_time'])
    with lock:
        results = load_results()
        results.setdefault(str(int(data['round'])), {})[data['pk']] = data
        os.makedirs(STATE, exist_ok=True)
        with open(RESULTS + '.tmp', 'w', encoding='utf-8') as f:
            json.dump(results, f, indent=1)
        os.replace(RESULTS + '.tmp', RESULTS)
    return reply('1', 'Your result has been received.')


def scoreboard(form):
    last = int(form.get('round', ''))
    if last < 1:
        return reply('0', 'Invalid round.')
    with lock:
        results = load_results()
    boards, ranks = [], []
    for r in range(1, last + 1):
        entries = sorted(results.get(str(r), {}).values(),
                         key=lambda e: (-float(e['total_score']), float(e['total_time'])))
        # The app shows columns 1 to 4; column 0 (the position) is left unshown.
        board = {'No': [], 'Name': [], 'State': [], 'Score': [], 'Time': []}
        for e in entries:
            board['No'].append(str(len(board['No']) + 1))
            seconds = int(float(e['total_time']))
            board['Name'].append(e.get('name', ''))
            board['State'].append(e.get('state', ''))
            board['Score'].append('%g/%g' % (float(e['total_score']), float(e.get('total_mark', 0))))
            board['Time'].append('%d:%02d' % divmod(seconds, 60))
        boards.append(board)
        pks = [e['pk'] for e in entries]
        pk = form.get('pk', '')
        ranks.append('%d of %d' % (pks.index(pk) + 1, len(pks)) if pk in pks else '-')
    return reply('1', 'ok', board_data=json.dumps(boards), rank_data=json.dumps(ranks))


def notification(form):
    return reply('1', read_data('notification.html'))


HANDLERS = {
    'usage': lambda form: reply('1', 'ok'), 'feedback': acknowledge, 'error_report': acknowledge,
    'price_list': price_list, 'sales': sales, 'pay_card': pay_card, 'pay_listen': pay_listen,
    'activate': activate, 'competition_round_start': round_start, 'competition_round_result': round_result,
    'competition_scoreboard': scoreboard, 'competition_notification': notification,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8', 'replace')
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        handler = HANDLERS.get(form.get('location'))
        try:
            answer = handler(form) if handler else reply('0', 'Unknown request.')
        except (KeyError, ValueError, TypeError, AttributeError):
            answer = reply('0', 'Invalid request.')
        out = json.dumps(answer).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)


class Server(ThreadingHTTPServer):
    daemon_threads = True
    context, cert_stamp = None, None

    def tls(self):
        # Reload the certificate when start.sh has made a new one (e.g. after `mvn clean`).
        with lock:
            if os.path.exists(CERT) and os.path.exists(KEY):
                stamp = os.stat(CERT).st_mtime_ns
                if stamp != self.cert_stamp:
                    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
                    context.load_cert_chain(CERT, KEY)
                    self.context, self.cert_stamp = context, stamp
                    with open(os.path.join(STATE, 'server.pid'), 'w') as f:
                        f.write('%d\n' % os.getpid())
            return self.context

    def finish_request(self, request, client_address):
        request.settimeout(30)
        tls_socket = self.tls().wrap_socket(request, server_side=True)
        try:
            self.RequestHandlerClass(tls_socket, client_address, self)
        finally:
            tls_socket.close()


if __name__ == '__main__':
    server = Server(('127.0.0.1', 443), Handler)
    server.tls()
    print('stub server on https://127.0.0.1:443, state in', STATE, flush=True)
    server.serve_forever()
