#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path) and makes R with Debian's aapt.
set -euo pipefail
framework="$1"
out=target/aar-unpacked
rm -rf "$out" && mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=() pkgs=()
unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar); dir="$out/$name"
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
}
for aar in target/aars/compile/*.aar; do
  unpack "$aar" target/classes
  dir="$out/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in target/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" target/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$framework" -J target/generated-sources/r -F target/resources.ap_
