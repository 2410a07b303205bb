#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar-files/{main,test}:
#  1. unpacks each AAR to target/aars/<name>; its classes.jar (+ libs/*.jar) go into target/classes
#     (test-only AARs: target/test-classes), so they are on javac's, kotlinc's, kapt's and surefire's class path;
#  2. compiles app + AAR resources with Debian's aapt v1 against API-29 framework-res:
#     R.java for the app package and every AAR package -> target/generated-sources/r
#     the binary resources package Robolectric loads   -> target/resources.ap_
# Usage: android-prepare.sh <basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
x() { # unzip ARCHIVE DEST [patterns...]
  if command -v unzip >/dev/null; then unzip -qq -o "$1" -d "$2" "${@:3}" >/dev/null 2>&1 || [ $? -eq 11 ]
  else mkdir -p "$2" && (cd "$2" && jar xf "$1" "${@:3}"); fi; }
# start from empty output dirs every time (the build is never incremental anyway): stale Hilt/kapt output
# in target/classes would otherwise be on kapt's class path and stop Hilt from generating its components
# (javac's record of what it wrote goes too: else it deletes class files that kotlinc wrote under the same name)
rm -rf "$OUT/aars" "$OUT/classes" "$OUT/test-classes" "$OUT/maven-status"; mkdir -p "$OUT/aars" "$OUT/classes" "$OUT/test-classes"
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for f in "$OUT"/aar-files/$scope/*.aar; do
    [ -e "$f" ] || continue
    d="$OUT/aars/$(basename "$f" .aar)"
    x "$f" "$d" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$dest" -x META-INF/MANIFEST.MF 'META-INF/*.SF' 'META-INF/*.RSA'; done
  done
done
RES="$OUT/aar-res"; GEN="$OUT/generated-sources/r"
rm -rf "$RES" "$GEN"; mkdir -p "$RES" "$GEN"
declare -a S_ARGS=() PKGS=() LEGACY_PKGS=()
# priority: first -S wins; newest libraries first so their attrs/styleables are the ones kept
for d in $(ls -d "$OUT"/aars/*/ | awk '{p=3} /material/{p=0} /androidx|appcompat-[0-9]|activity|core-[0-9]/{if(p>1)p=1} /support|arch/{p=2} {print p" "$0}' | sort | cut -d' ' -f2); do
  name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  case "$name" in com.android.support.*|android.arch.*) [ -n "$pkg" ] && LEGACY_PKGS+=("$pkg");; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$RES/$name"
  S_ARGS+=(-S "$RES/$name")
done
# make the aapt2-era library resources digestible for aapt v1 (see fix-res.py)
printf '%s\0' "${S_ARGS[@]}" | grep -zv '^-S$' | xargs -0 python3 "$BASE/tools/fix-res.py"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -A "$BASE/src/main/assets" -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_" --extra-packages "$EXTRA"
python3 "$BASE/tools/fix-r.py" "$GEN" "$RES/fixes.txt" "${LEGACY_PKGS[@]}"
# the app keeps its own Manifest (permission names) class; aapt would write a second one
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/Manifest.java"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R classes, ${#S_ARGS[@]} library res args, $OUT/resources.ap_"
