#!/usr/bin/env bash
# Makes R (for the app and each AAR's own package) and target/resources.ap_ with aapt, unpacks
# each AAR's classes into target/classes, and points Robolectric at the manifest and resources.
# Maven runs it in generate-sources (pom.xml); the AARs were copied to target/aar in initialize.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=() PKGS=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    if [ -d "$d/res" ]; then
        S+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} \
    -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
