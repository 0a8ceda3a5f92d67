#!/usr/bin/env bash
# Runs the given command with the stub web-service server (StubServer.java, beside this file) up
# on 127.0.0.1:443, then stops the server and exits with the command's status. The first run makes
# the server's key store and the trust store the test JVM is given (see pom.xml's argLine).
set -u
here=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$here/server.p12" ] || [ ! -f "$here/truststore.p12" ]; then
  rm -f "$here/server.p12" "$here/truststore.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub web services" \
    -ext "SAN=dns:webservices.appservice.example,dns:api.catalog-service.example,dns:webservices.mobileapp.example,dns:config-service.example" \
    -keystore "$here/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit || exit 1
  keytool -exportcert -rfc -alias stub -keystore "$here/server.p12" -storepass changeit -file "$here/server.crt" || exit 1
  keytool -importcert -noprompt -alias stub -file "$here/server.crt" \
    -keystore "$here/truststore.p12" -storetype PKCS12 -storepass changeit || exit 1
fi
log="$here/server.log"
java -Dstub.dir="$here" "$here/StubServer.java" "$here/server.p12" > "$log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 1 120); do
  grep -q "Stub web services on" "$log" && break
  kill -0 $pid 2>/dev/null || { echo "stub server did not start:"; cat "$log"; exit 1; }
  sleep 0.5
done
"$@"
