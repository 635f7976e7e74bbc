#!/bin/bash
# Puts the unpacked AARs' classes on the class path (the build's classes folder), links the app's
# resources with theirs through Debian's aapt into R.java and a resource apk, and writes the
# config by which Robolectric finds them.
set -e
T="$1"
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

for aar in "$T"/aar-files/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] && continue
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    # This aapt predates the <id name=".."/> shorthand of later AARs.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' {} +
done

STAMP="$T/classes/.aar-classes"
if [ ! -f "$STAMP" ] || [ -n "$(find "$T/aar" -name classes.jar -newer "$STAMP")" ]; then
    for jar in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$T/classes" && jar xf "$jar")
    done
    touch "$STAMP"
fi

RES=(-S src/main/res)
PACKAGES=""
for dir in "$T"/aar/*/; do
    [ -d "$dir/res" ] || continue
    RES+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PACKAGES="$PACKAGES:$pkg"
done

aapt package -f -m --auto-add-overlay -0 aac \
    -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "${PACKAGES#:}"

BASE="$(pwd)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.xy.weather.thunder
PROPS
