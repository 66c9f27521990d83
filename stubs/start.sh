#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server.py) on 127.0.0.1:443 for tests and runs. Idempotent.
# Makes under target/stub/ a self-signed certificate for both hosts, a trust store holding it and a
# hosts file mapping the hosts to 127.0.0.1, then writes target/stub/jvm.properties with the JVM
# flags (stub.jvm.flags=...) that point the app at this machine.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
STATE="$ROOT/target/stub"
HOSTS="www.examprep.example www.exam-service.example"
PASS=changeit

if [ "$(id -u)" != 0 ]; then
    echo "stubs/start.sh: the stand-in listens on port 443, which needs root; run as root." >&2
    exit 1
fi
mkdir -p "$STATE"
cd "$STATE"

if [ ! -s cert.pem ] || [ ! -s key.pem ] || [ ! -s truststore.p12 ]; then
    rm -f cert.pem key.pem truststore.p12
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout key.pem -out cert.pem \
        -subj "/CN=www.examprep.example" \
        -addext "subjectAltName=DNS:www.examprep.example,DNS:www.exam-service.example" 2>/dev/null
    keytool -importcert -noprompt -alias stub -file cert.pem -keystore truststore.p12 \
        -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
fi
printf '127.0.0.1 %s\n127.0.0.1 localhost\n' "$HOSTS" > hosts

# True when a stand-in answers on 443 with the current certificate.
answering() {
    python3 - "$STATE/cert.pem" <<'EOF' >/dev/null 2>&1
import http.client, socket, ssl, sys
context = ssl.create_default_context(cafile=sys.argv[1])
conn = http.client.HTTPSConnection('www.examprep.example', 443, context=context, timeout=3)
conn.sock = context.wrap_socket(socket.create_connection(('127.0.0.1', 443), 3),
                                server_hostname='www.examprep.example')
conn.request('POST', '/mobile_query.php', 'location=usage',
              {'Content-Type': 'application/x-www-form-urlencoded'})
assert b'"flag"' in conn.getresponse().read()
EOF
}

if ! answering; then
    if [ -s server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
        kill "$(cat server.pid)"; sleep 1
    fi
    setsid nohup python3 "$ROOT/stubs/server.py" "$STATE" >> server.log 2>&1 < /dev/null &
    echo $! > server.pid
    for _ in $(seq 50); do answering && break; sleep 0.2; done
    if ! answering; then
        echo "stubs/start.sh: the stand-in did not answer on 127.0.0.1:443; see $STATE/server.log" >&2
        exit 1
    fi
fi

echo "stub.jvm.flags=-Djdk.net.hosts.file=$STATE/hosts -Djavax.net.ssl.trustStore=$STATE/truststore.p12" \
    "-Djavax.net.ssl.trustStorePassword=$PASS" > jvm.properties
echo "stand-in answering on https://www.examprep.example (127.0.0.1:443); flags in $STATE/jvm.properties"
