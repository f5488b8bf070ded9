#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
shopt -s nullglob
mkdir -p "$1"; target=$(cd "$1" && pwd); framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=(); packages=()
have_core=$(ls "$target/aar" | grep -c '^androidx.core.core-' || true)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/$name
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -q -o "$dir/classes.jar")
  if [ -d "$dir/libs" ]; then for jar in "$dir"/libs/*.jar; do (cd "$target/classes" && unzip -q -o "$jar"); done; fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # support-compat and androidx.core define the same attrs in other formats: keep androidx.core's.
    if [ -d "$dir/res" ] && ! { [ "$have_core" != 0 ] && [[ $name == com.android.support.support-compat-* ]]; }; then
      res_args+=(-S "$dir/res")
    fi
  fi
done
# Test-only AARs (androidx.test's monitor and the like) go to the test classes.
for aar in "$target"/aar-all/*.aar; do
  [ -f "$target/aar/$(basename "$aar")" ] && continue
  dir=$work/test-$(basename "$aar" .aar); mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && (cd "$target/test-classes" && unzip -q -o "$dir/classes.jar")
done

extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=net.talnovo.android.AlAwali
PROPS
