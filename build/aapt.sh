#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their res to aapt.
# Then one aapt run makes R for the app (com.pritevo.anycam and com.pritevo.anycam.v12) and every AAR's package,
# and the resource package that Robolectric reads (target/resources.ap_, named in test_config.properties).
set -e
base="$1"; target="$2"; framework="$3"
aars="$target/aars"; gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res"); packages="com.pritevo.anycam.v12"
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -s "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -f "$target/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" --custom-package com.pritevo.anycam \
  --extra-packages "$packages" -F "$target/resources.ap_" 2>&1 | grep -v "^warning\|^\s*$" || true
[ -f "$target/resources.ap_" ] && [ -f "$gen/com/pritevo/anycam/R.java" ] || { echo "aapt failed"; exit 1; }
# Manifest.java of com.pritevo.anycam is checked in: aapt must not add a second one.
rm -f "$gen/com/pritevo/anycam/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.pritevo.anycam
PROPS
