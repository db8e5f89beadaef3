#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt.
# Args: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1; target=$2; framework=$3
classes=$target/classes; test_classes=$target/test-classes; work=$target/aar/unpacked
mkdir -p "$classes" "$test_classes" "$work" "$target/generated-sources/r"
unpack() { # aar dir, class output dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aar/main" "$classes"
unpack "$target/aar/test" "$test_classes"
res_args=()
for lib in appcompat-v7 coordinatorlayout support-compat; do
  res_args+=(-S "$(ls -d "$work"/com.android.support.$lib-*)/res")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat
# The project keeps its own com.renlarix.tools.Manifest.
rm -f "$target/generated-sources/r/com/renlarix/tools/Manifest.java"
