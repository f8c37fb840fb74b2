#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (target/classes; androidx.test monitor into target/test-classes) and runs Debian's aapt once to
# make com.caldadex.R, each library's own R and the resource package that Robolectric loads.
# Called by pom.xml (phase generate-sources) as: android-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1; out=$2
aars=$out/aars; unpacked=$out/aar-unpacked
mkdir -p "$unpacked" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir"
  fi
  target=$out/classes
  case $name in androidx.test.*) target=$out/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target" || [ $? -eq 11 ]; fi
  done
  case $name in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
# The chat UI kit's own R (com.netease.nim.uikit.R) is made from the same res/.
extra=${extra:+$extra:}com.netease.nim.uikit
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
