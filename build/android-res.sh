#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin at generate-sources).
#  1. unpack the AARs that maven-dependency-plugin copied to target/aar/{main,test}
#  2. make their res/ digestible by Debian's aapt 1 (v10)
#  3. aapt: R.java for the app package + every library package with resources, and resources.ap_
#  4. put the AARs' classes.jar (and libs/*.jar) contents on the class path:
#     main AARs -> target/classes, test-only AARs -> target/test-classes
# Usage: android-res.sh <app-package>   (cwd = project basedir)
set -euo pipefail
APP_PKG=${1:?app package}
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"); fi
}

rm -rf "$T/aar-unpacked" "$T/generated-sources/aapt"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes"

S_ARGS=(); PKGS=()
for scope in main test; do
  [ -d "$T/aar/$scope" ] || continue
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d="$T/aar-unpacked/$name"
    extract "$aar" "$d"
    dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
    [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$dest"; done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt2-only syntax -> aapt1 syntax
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>##g'
      S_ARGS+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
PKGS+=(com.mobile.auth)  # the app's own second R class (com.mobile.auth.R), same names as dz.astock.shiji.R
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --custom-package "$APP_PKG" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/aapt" --output-text-symbols "$T" -F "$T/resources.ap_"

# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar (API 31 attr that
# API 29's framework-res lacks and that was dropped above): alias it to the app-level lStar.
for r in $(grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/aapt" || true); do
  grep -q 'ColorStateListItem_android_lStar' "$r" && continue
  sed -i -E 's#^([[:space:]]*)public static final int ColorStateListItem_lStar ?= ?([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$r"
done
echo "aapt: R for $APP_PKG ${EXTRA:+and $EXTRA}; $(ls "$T/aar/main" 2>/dev/null | wc -l) main AARs, $(ls "$T/aar/test" 2>/dev/null | wc -l) test AARs"
