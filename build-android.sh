#!/bin/sh
# Build steps Maven has no plugin for: R and the resource apk from Debian's aapt, the classes of
# the AAR dependencies, and the config that tells Robolectric where the app's resources are.
set -e
base="$1"; target="$2"; framework="$3"
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools" "$base/src/main/assets"
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -A "$base/src/main/assets" -I "$framework" -F "$target/resources.ap_"
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dest="$target/classes"
    case "$(basename "$aar")" in androidx.test.*) dest="$target/test-classes" ;; esac
    tmp="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$tmp" && mkdir -p "$tmp"
    unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || continue
    unzip -q -o "$tmp/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.aceband.jyou
PROPS
