#!/usr/bin/env bash
# Starts the app under Robolectric and prints its screen: build/start.sh [Activity] [key=value,...]
cd "$(dirname "$0")/.."
args="-Dstart.activity=${1:-} -Dstart.extras=${2:-}"
# Robolectric's native graphics ship for x86_64 only: the PNG is made there.
[ "$(uname -m)" = x86_64 ] && args="$args -Drobolectric.graphicsMode=NATIVE"
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.args="$args"
