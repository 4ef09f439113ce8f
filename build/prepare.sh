#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies onto the class path,
# compiles the resources with Debian's aapt2 into R classes and a resource apk, and writes the
# config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"

for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$T/classes"; case "$name" in monitor-*|espresso-*) out="$T/test-classes" ;; esac
  dir="$T/aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -n "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    python3 build/fixres.py "$dir/res"
    "$AAPT2" compile --dir "$dir/res" -o "$dir/res.zip"
  fi
  touch "$dir/.done"
done

# every AAR with resources is linked in, with its own R class (navigation-common keeps the R class
# that the project holds); the app's resources come last so that they override
res_args=(); pkgs=()
for dir in "$T"/aar/*/; do
  [ -f "$dir/res.zip" ] || continue
  res_args+=(-R "$dir/res.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != androidx.navigation.common ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$T/generated-sources/r" "$T/app-res.zip"; mkdir -p "$T/generated-sources/r"
"$AAPT2" compile --dir "${RES:-src/main/res}" -o "$T/app-res.zip"
"$AAPT2" link -o "$T/resources.apk" -I "$FRAMEWORK" --manifest "${MANIFEST:-src/main/AndroidManifest.xml}" \
  --auto-add-overlay "${res_args[@]}" -R "$T/app-res.zip" -A src/main/assets \
  --java "$T/generated-sources/r" --extra-packages "$extra" --no-version-vectors
# framework-res (API 29) has no android:lStar, so fixres.py left it out of core's ColorStateListItem;
# core's code still reads that index: it reads the library's own lStar in its place
grep -rl 'ColorStateListItem_lStar=' "$T/generated-sources/r" | xargs sed -i \
  's/^\( *public static final int \)ColorStateListItem_lStar=\([0-9]*\);/&\n\1ColorStateListItem_android_lStar=\2;/'

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$T/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.quateza.thieme.viamedici
PROPS
