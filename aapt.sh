#!/bin/bash
# Android resources for the Maven build: unpacks the AARs (classes into target/classes, res/ as overlays),
# then one aapt run makes R.java (app, library R packages the code imports, AAR packages) and resources.ap_.
# usage: aapt.sh <basedir> <targetdir>
set -euo pipefail
B=$1; T=$2
X=$T/aar-x; GEN=$T/generated-sources/r
mkdir -p "$X" "$T/classes"
# unpack only when an AAR is newer than the last unpack (or on a clean build)
if [ ! -e "$X/.stamp" ] || [ -n "$(find "$T/aars" -name '*.aar' -newer "$X/.stamp" 2>/dev/null)" ] \
   || [ ! -d "$T/classes/android" ]; then
  rm -rf "$X"; mkdir -p "$X"
  for f in "$T"/aars/*.aar; do
    [ -e "$f" ] || continue
    d=$X/$(basename "$f" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
    done
  done
  rm -rf "$T/classes/META-INF"
  touch "$X/.stamp"
fi
S=(); PKGS=(com.quarador.bjjt_lib com.quarador.qqandweixin com.quarador.kckpsignature)
for d in "$X"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
A=(); if [ -d "$B/src/main/assets" ]; then A=(-A "$B/src/main/assets"); fi
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${S[@]}" \
  "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_"
