#!/bin/bash
# Links the app's and the AARs' resources with Debian's aapt and writes the R classes
# and the Robolectric test config (shared/android-build.md).
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
T="${1:-$ROOT/target}"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$ROOT/src/main/assets"
RES_ARGS=()
PKGS=()
for f in "$T"/aar-files/*.aar; do
  name="$(basename "$f" .aar)"
  d="$T/aar/$name"
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    if [ -d "$d/res" ]; then
      for x in $(grep -rl '<id name=' "$d/res" || true); do
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$x"
      done
    fi
  fi
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
EXTRA="$(IFS=:; echo "${PKGS[*]}")"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  -A "$ROOT/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.example.hmo.bns
PROPS
