#!/usr/bin/env bash
# Many AndroidX POMs name AAR-only dependencies without <type>aar</type>, so Maven asks for an
# X.jar that does not exist. This fetches each such artifact as an AAR and writes the AAR's
# classes.jar as X.jar beside it in the local repository. Run before the Maven build.
set -uo pipefail
cd "$(dirname "$0")/.."
repo="${MAVEN_REPO:-$HOME/.m2/repository}"
for pass in 1 2 3 4 5 6; do
  missing=$(mvn -B dependency:resolve -DincludeScope=test 2>&1 | tr ' ,' '\n\n' | grep -oE '^[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+$' | sort -u)
  # dependency:resolve names one failure at a time in some versions; also read "Could not find artifact" lines
  [ -z "$missing" ] && break
  for coord in $missing; do
    IFS=: read -r g a _ v <<<"$coord"
    dir="$repo/${g//.//}/$a/$v"
    [ -f "$dir/$a-$v.jar" ] && continue
    mvn -q -B dependency:get -Dtransitive=false -Dartifact="$g:$a:$v:aar" >/dev/null 2>&1 || { echo "no aar for $coord"; continue; }
    tmp=$(mktemp -d)
    if unzip -q -o "$dir/$a-$v.aar" classes.jar -d "$tmp" 2>/dev/null; then
      mv "$tmp/classes.jar" "$dir/$a-$v.jar"
    else # an AAR without classes
      (cd "$tmp" && mkdir -p e && jar cf "$dir/$a-$v.jar" -C e .)
    fi
    rm -rf "$tmp"
    echo "jar from aar: $coord"
  done
done
