#!/usr/bin/env bash
# Builds the provider and runs it in Keycloak 18.0.2, with realm "ssi" imported and the Restcorp
# stand-in on localhost (port RESTCORP_PORT, 8089 unless set).
set -euo pipefail
cd "$(dirname "$0")"
port="${RESTCORP_PORT:-8089}"
kc=target/keycloak-18.0.2

mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
if [ ! -d "$kc" ]; then
  mvn -B -q dependency:unpack -Dartifact=org.keycloak:keycloak-quarkus-dist:18.0.2:tar.gz \
    -Dmdep.overWriteReleases=true -DoutputDirectory=target
fi
cp target/ssi-user-federation-*.jar "$kc/providers/"
mkdir -p "$kc/data/import"
sed "s|localhost:8089|localhost:$port|" src/main/realm/ssi-realm.json > "$kc/data/import/ssi-realm.json"

java -cp "target/test-classes:$(cat target/classpath.txt)" restcorp.RestcorpStub "$port" &
stub=$!
trap 'kill $stub' EXIT

KEYCLOAK_ADMIN=admin KEYCLOAK_ADMIN_PASSWORD=admin "$kc/bin/kc.sh" start-dev --import-realm
