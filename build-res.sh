#!/bin/bash
# usage: build-res.sh <basedir> <target-dir>
set -euo pipefail
BASE="$1"; T="$2"
FWK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-x" "$T/aar-main-classes" "$T/generated-sources/r" "$T/aar-test-classes" "$T/generated-test-resources/robolectric" "$T/merged-assets"
mkdir -p "$T/aar-x" "$T/aar-main-classes" "$T/generated-sources/r" "$T/classes" "$T/aar-test-classes" \
         "$T/generated-test-resources/robolectric/com/android/tools" "$T/merged-assets"

RES_ARGS=()
EXTRA=()
# main aars: classes -> target/classes, res -> aapt overlay, package -> --extra-packages
for aar in "$T"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar)
  d="$T/aar-x/$n"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/aar-main-classes"; fi
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && EXTRA+=("$pkg")
done
# aar classes go to target/classes (so javac sees them and they are on the test class path), minus META-INF
rm -rf "$T/aar-main-classes/META-INF"
cp -a "$T/aar-main-classes/." "$T/classes/"

# test-only aars (androidx.test:monitor etc.): classes -> target/aar-test-classes
for aar in "$T"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar)
  [ -e "$T/aar/main/$n.aar" ] && continue   # already handled as a main aar
  d="$T/aar-x/test-$n"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/aar-test-classes"; fi
done
rm -rf "$T/aar-test-classes/META-INF"

# assets: the app's, then the tests' (Robolectric reads the merged folder)
for a in "$BASE/src/main/assets" "$BASE/src/test/assets"; do
  [ -d "$a" ] && cp -a "$a/." "$T/merged-assets/"
done

EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]}")
echo "build-res.sh: extra packages = $EXTRA_PKGS"

aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$T/merged-assets" \
  --extra-packages "$EXTRA_PKGS" \
  -I "$FWK" \
  -F "$T/resources.ap_"

cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.valtetor.battery
PROPS
echo "build-res.sh: done"
