#!/usr/bin/env bash
# Makes the stand-in back end's self-signed certificate, naming every host of stubs/server/hosts,
# and a trust store holding it for the test JVM.
set -euo pipefail
cd "$(dirname "$0")/.."
ks=target/stub-keystore.p12; ts=target/stub-trust.p12
[ -f "$ks" ] && [ -f "$ts" ] && [ "$ts" -nt stubs/server/hosts ] && exit 0
rm -f "$ks" "$ts"
san=$(grep -v '^#' stubs/server/hosts | tr -s ' \t' '\n' | grep -E '^[a-z]' | sort -u | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example \
  -ext "SAN=$san" -keystore "$ks" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$ks" -storepass changeit -rfc -file target/stub.pem >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file target/stub.pem -keystore "$ts" -storetype PKCS12 \
  -storepass changeit >/dev/null 2>&1
