#!/usr/bin/env bash
# android-res.sh <basedir> <build dir>: AAR classes, aapt's R and resources apk, test_config, KAE.
set -euo pipefail
BASE=$1 OUT=$2

EXP=$OUT/aar GEN=$OUT/generated-sources/r CLASSES=$OUT/classes
rm -rf "$EXP" "$GEN"; mkdir -p "$EXP" "$GEN" "$CLASSES" "$OUT/test-classes/com/android/tools"

RES=() PKGS=()
for aar in "$OUT"/aars/*.aar; do
  d=$EXP/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not understand aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  # every library that had an R class at its own build time needs one at ours
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" \
  --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$OUT/resources.ap_"
echo "android_resource_apk=$OUT/resources.ap_" > "$OUT/test-classes/com/android/tools/test_config.properties"

java "$BASE/tools/Unshade.java" "$OUT/kae/kae-shaded.jar" "$OUT/kae/kotlin-android-extensions-unshaded.jar"
