#!/bin/bash
# Starts the app in its host (Robolectric) with the API stand-in (stubs/server/ApiServer.java) running,
# and prints what each screen shows; PNGs of the screens land in target/screens.
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
