#!/usr/bin/env bash
# Developer helper: finds the smallest exclude list for the tree as it is now. It builds a private copy
# with every exclude dropped (but the library copies that stay out), then keeps out each file that fails,
# round by round, until the build compiles. Prints the first round's failing files (the roots) to
# /tmp/settle-roots.txt with their errors in /tmp/settle-roots.log; with --write it puts the final list
# into pom.xml; with --add it starts from the pom's list and only adds to it (and writes it).
# Usage: build/settle.sh [--write|--add]   (SETTLE_DEST=dir: another private copy)
set -u
top=$(cd "$(dirname "$0")/.." && pwd)
dest=${SETTLE_DEST:-/tmp/try-settle}
keep='kotlin/collections|androidx/transition|b/e/b/y/o|app/res/c.java'
mkdir -p "$dest"
find "$dest" -mindepth 1 -maxdepth 1 ! -name target -exec rm -rf {} +
(cd "$top" && tar cf - --exclude=./target --exclude=./.git .) | (cd "$dest" && tar xf -)
cd "$dest"
# --add: start from the pom's list as it is (only adds files); else from the library copies alone
pattern="$keep"; [ "${1:-}" = --add ] && pattern='[^<]+'
grep -oE "<exclude>($pattern)[^<]*</exclude>" pom.xml | sed -E 's#</?exclude>##g' > excluded.txt
setlist() {
  python3 - "$1" <<'PY'
import re, sys
files = [l.strip() for l in open(sys.argv[1]) if l.strip()]
s = open('pom.xml').read()
m = re.search(r'(<!-- THE LIST[^\n]*\n\s*<excludes>)(.*?)(\s*</excludes>)', s, re.S)
s = s[:m.start(2)] + ''.join('\n                    <exclude>%s</exclude>' % f for f in files) + s[m.end(2):]
open('pom.xml', 'w').write(s)
PY
}
for round in $(seq 1 30); do
  setlist excluded.txt
  rm -rf target/classes target/test-classes
  mvn -B -o -q compile > build.log 2>&1
  grep -oE "target/src/[^:]*\.(kt|java)" build.log | sed 's#.*target/src/##' | sort -u > failing.txt
  [ "$round" = 1 ] && { cp failing.txt /tmp/settle-roots.txt; grep -E "ERROR|^e:" build.log > /tmp/settle-roots.log; }
  n=$(wc -l < failing.txt)
  echo "round $round: $n failing"
  if [ "$n" = 0 ]; then
    grep -q "BUILD FAILURE\|ERROR" build.log && { echo "build fails outside the sources:"; tail -20 build.log; exit 1; }
    break
  fi
  cat failing.txt >> excluded.txt; sort -u -o excluded.txt excluded.txt
done
echo "excluded: $(wc -l < excluded.txt) files"
if [ "${1:-}" = --write ] || [ "${1:-}" = --add ]; then
  cd "$top" && cp "$dest/excluded.txt" /tmp/settle-excluded.txt && setlist /tmp/settle-excluded.txt && echo "pom.xml updated"
fi
