#!/usr/bin/env bash
# Starts the app as its users start it, with Robolectric as its host: the stand-in for its servers
# (stubs/), then ZendanorNextApp and MainActivity (src/test/java/ru/zendanor/next/Launch.kt), which
# waits for the home screen, prints its texts and writes target/screenshots/home.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PID=$(bash stubs/start.sh | tail -n 1)
trap 'kill "$PID"' EXIT
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
