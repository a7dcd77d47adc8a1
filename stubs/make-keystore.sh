#!/usr/bin/env bash
# Makes the backend stand-in's self-signed certificate (naming every host in stubs/hosts) and a
# truststore holding it, for the test JVM. Run by the pom (generate-test-resources).
set -euo pipefail
T=target
PASS=changeit
mkdir -p "$T"
[ -f "$T/stub-server.p12" ] && [ -f "$T/stub-truststore.p12" ] && [ "$T/stub-server.p12" -nt stubs/hosts ] && exit 0
rm -f "$T/stub-server.p12" "$T/stub-server.cer" "$T/stub-truststore.p12"
san=$(grep -v '^#' stubs/hosts | awk 'NF >= 2 {print "dns:" $2}' | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "SAN=$san" -keystore "$T/stub-server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias stub -keystore "$T/stub-server.p12" -storepass "$PASS" -file "$T/stub-server.cer"
keytool -importcert -noprompt -alias stub -file "$T/stub-server.cer" \
  -keystore "$T/stub-truststore.p12" -storetype PKCS12 -storepass "$PASS"
