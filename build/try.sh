#!/usr/bin/env bash
# Developer helper: compiles (or runs a maven goal on) a private copy of the work tree, so that
# several people can build side by side without sharing target/.  Usage: build/try.sh NAME [mvn args...]
set -u
name=${1:?name}; shift
top=$(cd "$(dirname "$0")/.." && pwd)
dest=/tmp/try-$name
mkdir -p "$dest"
find "$dest" -mindepth 1 -maxdepth 1 ! -name target -exec rm -rf {} +
(cd "$top" && tar cf - --exclude=./target --exclude=./.git .) | (cd "$dest" && tar xf -)
rm -rf "$dest/target/classes" "$dest/target/test-classes"
cd "$dest" && mvn -B ${TRY_ONLINE:+-U} $([ -z "${TRY_ONLINE:-}" ] && echo -o) -q "${@:-compile}" 2>&1 | grep -vE '^\[INFO\]|^WARNING|^\[WARNING\]' | sed "s#$dest/target/src/#src/main/java/ or stubs/java/ #"
