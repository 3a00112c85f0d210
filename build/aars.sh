#!/usr/bin/env bash
# Unpacks the aar dependencies (classes into target/classes, res/ for aapt), has Debian's aapt make R
# and target/resources.ap_ from src/main/res and the aars' res, and writes Robolectric's test_config.
# Usage (from exec-maven-plugin, in the project directory): aars.sh <aar paths joined by ':'>
set -euo pipefail
base=$(pwd)
target="$base/target"
work="$target/aars"
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
IFS=':' read -ra aars <<< "${1:-}"
for aar in "${aars[@]}"; do
    [ -f "$aar" ] || continue
    dir="$work/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -q -o "$jar")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ixdarel.android.esd
PROPS
