#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources) after copy-dependencies has put the AARs in
# target/aars/main (compile scope) and target/aars/all (test scope too).
#  - unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
#    target/test-classes), before the project's own classes are compiled over them;
#  - links the app's and the AARs' resources with Debian's aapt into target/resources.ap_,
#    and writes the libraries' R classes to target/generated-sources/r (the committed R.java
#    stays the app's R);
#  - writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
work="$target/aar"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=() asset_args=() packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$target/aars/main/$name.aar" ]; then out="$target/classes"; else out="$target/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
  done
  [ -f "$target/aars/main/$name.aar" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
rm "$target/generated-sources/r/com/aldeza/app/yunzhan/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.aldeza.app.yunzhan
EOF
