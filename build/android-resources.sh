#!/bin/bash
# Unpacks the AARs that Maven copied (classes onto the class path, res for aapt) and makes the R
# classes and the resource package Robolectric loads, with Debian's aapt.
# Usage: android-resources.sh <build dir> <framework-res.apk>
set -e
B=$1; FW=$2
mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
unpack() { # aar, class dir
  local d="$B/aar/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    # aapt v1 doesn't read three aapt2 idioms: patch the unpacked copy
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    fi
  fi
  [ -f "$d/classes.jar" ] && { unzip -qqo "$d/classes.jar" -d "$2" 2>/dev/null || [ $? -eq 1 ]; }
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
S=(); P=com.uber.baselibrary:com.netease.nim.uikit:carbon
for a in "$B"/aars/*.aar; do
  unpack "$a" "$B/classes"
  d="$B/aar/$(basename "$a" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S+=(-S "$d/res")
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for a in "$B"/aars-test/*.aar; do unpack "$a" "$B/test-classes"; done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${S[@]}" "${A[@]}" --custom-package com.milavex --extra-packages "$P" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
# The app keeps its own com.milavex.Manifest
rm -f "$B/generated-sources/r/com/milavex/Manifest.java"
