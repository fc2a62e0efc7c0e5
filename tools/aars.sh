#!/usr/bin/env bash
# Makes the AARs usable by a plain Maven build (run by exec-maven-plugin in generate-sources):
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs);
#  2. links the app's and all AARs' resources with aapt (v1) into target/resources.ap_ and generates every R class
#     (com.sydetia.soma.R plus one per AAR package), compiled straight into target/classes;
#  3. writes com/android/tools/test_config.properties so Robolectric (default binary resource mode) finds them.
# Usage: aars.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK(to link against)
set -euo pipefail
base=$1 t=$2 android_jar=$3
manifest=$base/src/main/AndroidManifest.xml
# the resource APK only serves Robolectric: link it with the test manifest (app manifest + test-only activities) if any
test_manifest=$base/src/test/AndroidManifest.xml
[ -f "$test_manifest" ] || test_manifest=$manifest
app_pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)

uz() { unzip -qo "$@" || [ $? = 11 ]; } # 11: a named entry is absent
unpack() { # $1 = file with ':'-separated AAR paths, $2 = where the classes go
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' <"$1"); do
    # target/aars/<last part of groupId>.<artifactId>-<version>, from the local repository's layout
    d=$t/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)
    if [ -f "$d/.done" ]; then continue; fi
    mkdir -p "$d"
    uz "$aar" -d "$d" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'R.txt' 'res/*' 2>/dev/null
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then uz "$j" -d "$2"; fi
    done
    # aapt v1 does not know the <id name=".."/> tag of newer AARs
    if [ -d "$d/res" ]; then
      { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0 -r sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g'
    fi
    # Debian's framework-res.apk (API 29), linked against, lacks android:lStar (API 31)
    if [ -d "$d/res" ]; then
      { grep -rlZ 'name="android:lStar"' "$d/res" || true; } | xargs -0 -r sed -i '/name="android:lStar"/d'
    fi
    touch "$d/.done"
  done
}
mkdir -p "$t/classes" "$t/test-classes"
unpack "$t/aars-main.txt" "$t/classes"
unpack "$t/aars-test.txt" "$t/test-classes"

# resources: the app's first (aapt v1: the first -S wins), then every AAR's
res_args=()
if [ -d "$base/src/main/res" ]; then res_args+=(-S "$base/src/main/res"); fi
for d in "$t"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
pkgs=$(cat "$t"/aars/*/AndroidManifest.xml 2>/dev/null | grep -o 'package="[^"]*"' | cut -d'"' -f2 | sort -u | grep -vx "$app_pkg" | paste -sd: -)
gen=$t/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$test_manifest" -I "$android_jar" "${res_args[@]}" \
  -J "$gen" --extra-packages "$pkgs" -F "$t/resources.ap_"
find "$gen" -name R.java > "$t/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$t/classes" @"$t/r-sources.txt"

# Robolectric: where the merged manifest and the resource APK are
mkdir -p "$t/test-classes/com/android/tools"
cat >"$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$test_manifest
android_resource_apk=$t/resources.ap_
android_custom_package=$app_pkg
P
