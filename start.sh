#!/bin/sh
# Starts the app on this machine: the stand-ins (stubs/) as processes, then the manifest's launcher
# under Robolectric (stubs/test/java/stubs/AppHost.java) with the app's log on the console.
# Usage: sh start.sh [seconds]   (without seconds it runs until stopped with Ctrl-C)
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile
trap 'kill $web $cloud 2>/dev/null' EXIT
trap 'exit 130' INT TERM
java -cp target/test-classes stubs.WebServer &
web=$!
java -cp target/test-classes stubs.CloudServer &
cloud=$!
sleep 1
mvn -B surefire:test -Dtest=AppHost -Dhost.seconds="${1:-0}"
