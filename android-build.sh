#!/usr/bin/env bash
# Android part of an app module's build, run by Maven at generate-sources (see pom.xml):
# puts the unpacked AARs' classes on the class path, makes R for the app and the AARs with
# Debian's aapt, packs the resources into target/app.ap_ and writes Robolectric's test config.
# Usage: android-build.sh MODULE_DIR APP_PACKAGE FRAMEWORK_RES_APK BUILD_DIR
set -euo pipefail
mod=$1 pkg=$2 fw=$3 t=$4
gen=$t/generated-sources/aapt
rm -rf "$gen" "$t/aar-res" "$t/assets"
mkdir -p "$gen" "$t/aar-res" "$t/classes" "$t/assets" "$t/test-classes/com/android/tools"

res=() extra=()
for aar in "$t"/aar/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar) d="$t/aar/$name/"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes"
    done
  fi
  # Kotlin finds a library's top-level functions (coil.load ...) through its .kotlin_module.
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/aar-res/$name"
    # aapt v1 knows neither <id name=".."/> nor android:lStar (API 31).
    find "$t/aar-res/$name" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#[[:space:]]*android:lStar="[^"]*"##g' -e '/android:lStar/d' {} +
    res+=(-S "$t/aar-res/$name")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# The player ships the helper app, built by this same script in 002_bzh, as an asset.
[ -d "$mod/src/main/assets" ] && cp -r "$mod/src/main/assets/." "$t/assets/"
helper="$mod/../002_bzh/target/app.ap_"
[ "$pkg" = bzh.fluxtv.player ] && [ -f "$helper" ] && cp "$helper" "$t/assets/fluxtv-home-helper.apk"

packages=$(IFS=:; echo "${extra[*]:-}")
aapt package -f -m -M "$mod/src/main/AndroidManifest.xml" -S "$mod/src/main/res" "${res[@]}" \
  --auto-add-overlay ${packages:+--extra-packages "$packages"} -I "$fw" -J "$gen" \
  -A "$t/assets" -F "$t/app.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$mod/src/main/AndroidManifest.xml")
android_resource_apk=$(realpath "$t/app.ap_")
android_custom_package=$pkg
PROPS
