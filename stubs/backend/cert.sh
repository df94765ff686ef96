#!/usr/bin/env bash
# Makes the backend stand-in's certificate (for every host name in stubs/backend/hosts) and a trust
# store holding it, for the JVM that runs the app: OUTDIR/keystore.p12, OUTDIR/truststore.p12; and the
# JVM's hosts file OUTDIR/hosts, which the stand-in rewrites with the address it listens on.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1
mkdir -p "$out"
[ -f "$out/hosts" ] || cp "$here/hosts" "$out/hosts"
[ -f "$out/truststore.p12" ] && exit 0
san=$(awk '!/^#/ && NF == 2 { printf "%sdns:%s", sep, $2; sep = "," }' "$here/hosts"),ip:127.0.0.1
keytool -genkeypair -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" -ext "san=$san" >/dev/null 2>&1
keytool -exportcert -keystore "$out/keystore.p12" -storepass changeit -alias backend -file "$out/backend.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit \
  -alias backend -file "$out/backend.cer" >/dev/null 2>&1
