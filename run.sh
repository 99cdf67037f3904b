#!/usr/bin/env bash
# Starts the game in MicroEmulator. Builds it if needed, runs the stand-in from stubs/ on a free
# local port, points the game's CMWAP gateway at it, and stops the stand-in when the emulator closes.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/game.jad ] || [ -n "$(find src pom.xml -newer target/game.jad)" ]; then
    mvn -B -q package -DskipTests
fi
[ -f target/emulator.cp ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/emulator.cp
rm -f target/stub.log
java stubs/CmwapGateway.java 0 > target/stub.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
until grep -q '^port ' target/stub.log 2>/dev/null; do
    kill -0 $stub 2>/dev/null || { cat target/stub.log; exit 1; }
    sleep 0.2
done
port=$(sed -n 's/^port //p' target/stub.log)
java -Dcmwap.gateway=127.0.0.1:$port -cp "$(cat target/emulator.cp)" org.microemu.app.Main \
    --resizableDevice 240 320 target/game.jad
