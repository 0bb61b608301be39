# Test stand-in for the practice server: runs a command while the stand-in server is up.
# Usage (from any directory): bash stubs/server/with-server.sh <command> [args...]
# Env STUB_ADDR (default 127.0.0.1): loopback address to bind, so two checkouts can run at once.
# Makes target/server/{hosts,cert.pem,key.pem,truststore.jks} (cert/truststore kept between runs),
# starts server.py on STUB_ADDR:443 with fresh data, runs the command, stops the server and exits
# with the command's status.
set -euo pipefail

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
root="$(cd "$here/../.." && pwd)"
addr="${STUB_ADDR:-127.0.0.1}"
out="$root/target/server"
names="pms.service.example pms.example pms.chargeservice.example api.example charges.example portal.example"

if [ "$#" -eq 0 ]; then
  echo "usage: bash stubs/server/with-server.sh <command> [args...]" >&2
  exit 2
fi
case "$addr" in
  127.*) ;;
  *) echo "STUB_ADDR must be a loopback address (127.x.y.z), got: $addr" >&2; exit 2 ;;
esac

mkdir -p "$out"

# Java's -Djdk.net.hosts.file reads only this file, so localhost is listed too.
{
  for n in $names; do echo "$addr $n"; done
  echo "127.0.0.1 localhost"
} > "$out/hosts"

if [ ! -s "$out/cert.pem" ] || [ ! -s "$out/key.pem" ] || [ ! -s "$out/truststore.jks" ]; then
  rm -f "$out/cert.pem" "$out/key.pem" "$out/truststore.jks"
  san="$(for n in $names; do printf 'DNS:%s,' "$n"; done)"
  if ! msg="$(openssl req -x509 -newkey rsa:2048 -nodes -days 3650 \
      -keyout "$out/key.pem" -out "$out/cert.pem" -subj "/CN=pms.service.example" \
      -addext "subjectAltName=${san%,}" 2>&1)"; then
    echo "openssl could not make the certificate: $msg" >&2; exit 1
  fi
  if ! msg="$(keytool -importcert -noprompt -alias stub-practice-server -file "$out/cert.pem" \
      -keystore "$out/truststore.jks" -storetype JKS -storepass changeit 2>&1)"; then
    rm -f "$out/truststore.jks"
    echo "keytool could not make the truststore: $msg" >&2; exit 1
  fi
fi

# Fresh data on every run.
rm -rf "$out/data.sqlite" "$out/files"

python3 "$here/server.py" --addr "$addr" --port 443 \
  --cert "$out/cert.pem" --key "$out/key.pem" \
  --db "$out/data.sqlite" --files "$out/files" --seed "$here/seed.json" \
  > "$out/server.log" 2>&1 &
server_pid=$!

stop_server() {
  if kill -0 "$server_pid" 2>/dev/null; then
    kill "$server_pid" 2>/dev/null || true
    wait "$server_pid" 2>/dev/null || true
  fi
}
trap stop_server EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

# Wait (at most ~20 s) until this server has bound its port (it logs a line once bound, so
# another process already on the port is not mistaken for it) and the port accepts connections.
up=0
for _ in $(seq 1 100); do
  if ! kill -0 "$server_pid" 2>/dev/null; then break; fi
  if grep -q "stand-in practice server on" "$out/server.log" 2>/dev/null &&
     python3 -c 'import socket,sys; socket.create_connection((sys.argv[1], 443), 0.5).close()' "$addr" 2>/dev/null; then
    up=1; break
  fi
  sleep 0.2
done
if [ "$up" -ne 1 ]; then
  echo "stand-in practice server did not start on $addr:443; log follows:" >&2
  cat "$out/server.log" >&2
  exit 1
fi

status=0
"$@" || status=$?
exit "$status"
