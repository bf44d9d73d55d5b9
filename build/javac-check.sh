#!/usr/bin/env bash
# Compile-checks the named Java files against the full class path, with the whole tree on -sourcepath.
# For developers; the build itself is Maven's. Uses the lead's build folder /tmp/build-lead for AAR classes and R.
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
b=${CHECK_BUILD:-/tmp/build-lead}
out=$(mktemp -d)
cp="$b/classes:$(cat /tmp/cp.txt)"
javac -nowarn -proc:none -Xmaxerrs 2000 -d "$out" -cp "$cp" \
  -sourcepath "$root/src/main/java:$root/stubs/java:$root/stubs/backend/java:$b/generated-sources/r" "$@" 2>&1 | grep -v "^Note:"
rm -rf "$out"
