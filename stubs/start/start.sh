#!/usr/bin/env bash
# Builds the app and runs the start (stub.start.AppStart): commands from standard input, output to
# standard output. From anywhere: bash stubs/start/start.sh
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/start-classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" stub.start.AppStart
