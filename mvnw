#!/bin/sh
# Runs Maven 3.9 (Tycho 4 needs it). On first use it is fetched by its Maven coordinates with the
# machine's own mvn into .maven/, which git ignores.
set -e
root=$(cd "$(dirname "$0")" && pwd)
version=3.9.9
home="$root/.maven/apache-maven-$version"
if [ ! -x "$home/bin/mvn" ]; then
  mkdir -p "$root/.maven"
  (cd "$root/.maven" && mvn -q -B dependency:copy -Dartifact=org.apache.maven:apache-maven:$version:zip:bin \
    -DoutputDirectory=. >&2 && unzip -qo apache-maven-$version-bin.zip && rm apache-maven-$version-bin.zip)
fi
exec "$home/bin/mvn" "$@"
