#!/usr/bin/env bash
# The start: builds the app, starts the stand-in server and runs the app from LauncherActivity under
# Robolectric (src/test/java/dz/astock/shiji/AppStart.java), printing each screen's title and texts.
# Where Robolectric's native graphics loads (x86_64), it also writes target/screens/*.png.
# Extra arguments go to Maven, e.g. -Dstart.taps=privacy_confirm,skip_id
# The stand-in runs on the real clock here (the tests fix it with -Dstandin.clock=2026-12-11T16:30:00).
set -euo pipefail
cd "$(dirname "$0")/.."
png=()
[ "$(uname -m)" = x86_64 ] && png=(-Drobolectric.graphicsMode=NATIVE -Dstart.png=true)
exec mvn -B -q test -Dtest=AppStart -Dstandin.clock= -Dsurefire.failIfNoSpecifiedTests=false "${png[@]}" "$@"
