#!/usr/bin/env bash
# Stands in for: the app's XMPP server (its hosts come from ServerConfig2; the `krypto.server`
# setting points them at this machine). Runs Debian's prosody on localhost:5222 with the MUC
# component conference.localhost, STARTTLS offered with a self-signed certificate ($DIR/$DOMAIN.crt;
# the app's connection requires TLS, tests trust the certificate), plain authentication and
# in-band registration (the API
# stand-in, stubs/api, creates each account it hands out that way). Writes its config to a temp
# folder and starts prosody in the background; does nothing when port 5222 already answers.
# Usage: stubs/xmpp/prosody.sh [start|stop]
set -e
DIR="${KRYPTO_PROSODY_DIR:-${TMPDIR:-/tmp}/krypto-prosody}"
DOMAIN="${KRYPTO_XMPP_DOMAIN:-localhost}"
HERE="$(cd "$(dirname "$0")" && pwd)"

if [ "$1" = "stop" ]; then
    [ -f "$DIR/prosody.pid" ] && kill "$(cat "$DIR/prosody.pid")" && rm -f "$DIR/prosody.pid"
    exit 0
fi

answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if answers; then
    # ours already runs; else it is the package's own service (TLS required, no registration)
    if [ -f "$DIR/prosody.pid" ] && kill -0 "$(cat "$DIR/prosody.pid")" 2>/dev/null; then
        exit 0
    fi
    service prosody stop > /dev/null 2>&1 || true
    sleep 1
fi

mkdir -p "$DIR/data"
if [ ! -f "$DIR/$DOMAIN.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$DOMAIN" \
        -addext "subjectAltName=DNS:$DOMAIN" -keyout "$DIR/$DOMAIN.key" -out "$DIR/$DOMAIN.crt" 2> /dev/null
fi
cat > "$DIR/prosody.cfg.lua" <<CFG
run_as_root = true
plugin_paths = { "$HERE" }
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
log = { info = "$DIR/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "register"; "ping"; "vcard"; "private"; "blocklist"; "time"; "version"; "posix"; "server_account" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
ssl = { certificate = "$DIR/$DOMAIN.crt"; key = "$DIR/$DOMAIN.key"; }
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
VirtualHost "$DOMAIN"
Component "conference.$DOMAIN" "muc"
    restrict_room_creation = false
CFG

prosody --config "$DIR/prosody.cfg.lua" -D
i=0
until answers; do
    i=$((i + 1))
    if [ $i -gt 50 ]; then echo "prosody did not start, see $DIR/prosody.log" >&2; exit 1; fi
    sleep 0.2
done
