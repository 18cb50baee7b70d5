#!/usr/bin/env bash
# Unpacks the support-library AARs that maven-dependency-plugin copied to target/aar, puts their
# classes on the class path, makes R (for the app, jp.selmelor and each AAR's package) and the
# resource APK with Debian's aapt, and writes the config through which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=()
packages=jp.selmelor
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Test-only AARs (androidx.test) go on the test class path only.
    case "$(basename "$aar")" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]   # 11: nothing left to extract
    fi
    [ "$out" = "$target/classes" ] || continue
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=jp.selmelor.supporttool
PROPERTIES
