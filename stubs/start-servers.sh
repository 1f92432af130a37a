#!/usr/bin/env bash
# Replacement of the app's servers for local runs: (re)starts the backend replacement (stubs/backend, HTTPS on
# 127.0.0.1:443) and Debian's prosody (stubs/xmpp, XMPP on 127.0.0.1:5222) in the background.
#   stubs/start-servers.sh          build the backend if needed, make stubs/run/ (hosts, key store, trust store),
#                                   start both, wait for ports 443 and 5222, write and print their PIDs
#   stubs/start-servers.sh stop     end both by their PIDs (stubs/run/*.pid)
# The app's JVM then runs with -Djdk.net.hosts.file=stubs/run/hosts -Djavax.net.ssl.trustStore=stubs/run/trust.p12
# -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12.
# Needs (Debian): openjdk-17-jdk-headless (java, keytool), maven, prosody, tesseract-ocr tesseract-ocr-eng
# tesseract-ocr-chi-sim. Every generated file goes to stubs/run/. Logs: stubs/run/backend.log, stubs/run/prosody.log.
set -euo pipefail
STUBS=$(cd "$(dirname "$0")" && pwd)
RUN=$STUBS/run
PASS=changeit

stop_pid() { # name: ends the process whose PID start wrote, if it is still the one started (command line check)
    local f=$RUN/$1.pid pid mark
    [ -f "$f" ] || return 0
    pid=$(cat "$f")
    mark=$([ "$1" = backend ] && echo stubserver.Backend || echo prosody.cfg.lua)
    if kill -0 "$pid" 2>/dev/null && tr '\0' ' ' <"/proc/$pid/cmdline" 2>/dev/null | grep -q "$mark"; then
        kill "$pid" 2>/dev/null || true
        for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid" 2>/dev/null || true
        echo "stopped $1 (pid $pid)"
    fi
    rm -f "$f"
}

if [ "${1:-}" = stop ]; then
    stop_pid backend
    stop_pid xmpp
    exit 0
fi
[ -z "${1:-}" ] || { echo "usage: $0 [stop]" >&2; exit 2; }

for tool in java keytool mvn prosody; do
    command -v "$tool" >/dev/null || { echo "$tool is missing (apt-get install openjdk-17-jdk-headless maven prosody)" >&2; exit 1; }
done
command -v tesseract >/dev/null || echo "warning: tesseract is missing: card OCR will answer errorcode 0 (apt-get install tesseract-ocr tesseract-ocr-eng tesseract-ocr-chi-sim)" >&2

# a restart ends what a previous start left running
stop_pid backend
stop_pid xmpp
mkdir -p "$RUN"

# 1. the backend, rebuilt when a file of its module is newer than the last build
BUILD=$RUN/backend-build
if [ ! -f "$BUILD/.built" ] || [ -n "$(find "$STUBS/backend" -type f -newer "$BUILD/.built" | head -1)" ]; then
    echo "building the backend ..."
    mvn -B -q -o -f "$STUBS/backend/pom.xml" package >"$RUN/build.log" 2>&1 \
        || mvn -B -q -f "$STUBS/backend/pom.xml" package >"$RUN/build.log" 2>&1 \
        || { cat "$RUN/build.log" >&2; echo "backend build failed" >&2; exit 1; }
    touch "$BUILD/.built"
fi

# 2. hosts file, key store with every host name as a SAN, trust store (PKCS12, password changeit)
NAMES=$(grep -v '^#' "$STUBS/hosts" | awk 'NF >= 2 { print $2 }')
{ grep -v '^#' "$STUBS/hosts"
  echo "127.0.0.1 localhost"
  echo "127.0.0.1 $(hostname)"     # InetAddress.getLocalHost() needs it
} >"$RUN/hosts"
rm -f "$RUN/server.p12" "$RUN/server.crt" "$RUN/trust.p12"
SAN=$(for n in $NAMES; do printf 'dns:%s,' "$n"; done)dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=cards.example" -ext "SAN=$SAN" \
    -keystore "$RUN/server.p12" -storetype PKCS12 -storepass "$PASS" -noprompt 2>/dev/null
keytool -exportcert -alias server -keystore "$RUN/server.p12" -storepass "$PASS" -rfc -file "$RUN/server.crt" 2>/dev/null
keytool -importcert -alias server -file "$RUN/server.crt" -keystore "$RUN/trust.p12" -storetype PKCS12 \
    -storepass "$PASS" -noprompt 2>/dev/null

# 3. both servers, each in its own session so that they outlive this script; each writes its own PID
#    (setsid may fork, so the PID is taken inside, before exec)
for port in 443 5222 5347; do
    if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then echo "port $port is already in use" >&2; exit 1; fi
done
SECRET=$(od -An -tx1 -N16 /dev/urandom | tr -d ' \n')
rm -rf "$RUN/prosody" "$RUN/data" "$RUN/xmpp.pid" "$RUN/backend.pid"
mkdir -p "$RUN/prosody" "$RUN/data"
export STUB_XMPP_DIR=$STUBS/xmpp STUB_RUN_DIR=$RUN STUB_COMPONENT_SECRET=$SECRET
setsid sh -c 'echo $$ >"$0"; exec "$@"' "$RUN/xmpp.pid" \
    prosody -F --config "$STUBS/xmpp/prosody.cfg.lua" </dev/null >"$RUN/prosody.log" 2>&1 &
setsid sh -c 'echo $$ >"$0"; exec "$@"' "$RUN/backend.pid" \
    java -Djava.awt.headless=true -Dfile.encoding=UTF-8 -Dsun.stdout.encoding=UTF-8 \
    -cp "$BUILD/classes:$(cat "$BUILD/classpath.txt")" stubserver.Backend \
    port=443 keystore="$RUN/server.p12" storepass="$PASS" catalogue="$STUBS/backend/catalogue.json" \
    static="$STUBS/backend/static" data="$RUN/data" componentport=5347 </dev/null >"$RUN/backend.log" 2>&1 &
for _ in $(seq 50); do [ -s "$RUN/xmpp.pid" ] && [ -s "$RUN/backend.pid" ] && break; sleep 0.1; done

wait_port() { # port seconds name log
    local deadline=$(( $(date +%s) + $2 )) pid
    pid=$(cat "$RUN/$3.pid")
    until (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; do
        if ! kill -0 "$pid" 2>/dev/null || [ "$(date +%s)" -ge "$deadline" ]; then
            echo "$3 did not come up on port $1; its log:" >&2
            tail -n 40 "$RUN/$4" >&2 || true
            "$0" stop >&2
            exit 1
        fi
        sleep 0.1
    done
}
wait_port 5222 30 xmpp prosody.log
wait_port 443 60 backend backend.log
echo "prosody (XMPP 127.0.0.1:5222) pid $(cat "$RUN/xmpp.pid")"
echo "backend (HTTPS 127.0.0.1:443) pid $(cat "$RUN/backend.pid")"
