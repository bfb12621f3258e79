#!/usr/bin/env bash
# Run by the Maven build (generate-sources) with the target folder as its argument.
# Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go into
# target/classes, their res folders and manifest packages go to aapt, which makes the main R
# (non-final ids), the test R and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-x/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

common=(package -f -m --auto-add-overlay -I "$framework" --extra-packages "$extra")

mkdir -p "$target/generated-sources/r" "$target/generated-test-sources/r"
aapt "${common[@]}" --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -J "$target/generated-sources/r"
aapt "${common[@]}" -M src/test/AndroidManifest.xml -S src/test/res -S src/main/res \
  "${res_args[@]}" -A src/main/assets -J "$target/generated-test-sources/r" -F "$target/test.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/test/AndroidManifest.xml
android_resource_apk=$target/test.ap_
android_custom_package=com.rentatro.apollo
EOF
