#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase generate-sources).
# Usage: build-android.sh <project.basedir> <project.build.directory> <app package>
# Expects maven-dependency-plugin (copy-dependencies) to have copied the .aar files into
#   <build>/aar/main-files/   (compile/runtime scope)
#   <build>/aar/test-files/   (test-only scope)
# and unpacks each into <build>/aar/{main,test}/<artifactId>-<version>/
# Produces:
#   <build>/classes/...                 classes.jar (+ libs/*.jar) of every main AAR
#   <build>/test-classes/...            classes.jar of every test-only AAR + com/android/tools/test_config.properties
#   <build>/generated-sources/r/...     R.java for the app package and every library package that has resources
#   <build>/android/resources.ap_       resource apk (aapt -F) for Robolectric's binary resource mode
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(cd "$2" && pwd); PKG=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

MANIFEST=$BASE/src/main/AndroidManifest.xml
ANDROID_OUT=$OUT/android
GEN=$OUT/generated-sources/r
rm -rf "$GEN" "$ANDROID_OUT"; mkdir -p "$GEN" "$ANDROID_OUT" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# 0. unpack the AARs
for scope in main test; do
  rm -rf "$OUT/aar/$scope"; mkdir -p "$OUT/aar/$scope"
  for f in "$OUT/aar/$scope-files"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); unzip -qo "$f" -d "$OUT/aar/$scope/$n"
  done
done

# 0b. aapt (v1) rejects a format on a re-declared framework attribute inside a declare-styleable
#     (constraintlayout 2.x: <attr format="float" name="android:alpha"/> -> "already been defined"): drop the format.
find "$OUT"/aar/main/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r perl -pi -e \
  's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g'

# 1. classes of the AARs onto the class path (main -> target/classes, test-only -> target/test-classes)
unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2
  local j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # only .class files: the jars' META-INF (versions, kotlin_module, MANIFEST) would collide in one folder
    unzip -qo "$j" '*.class' -d "$dest" || [ $? -eq 11 ]   # 11 = jar has no .class file
  done
}
for d in "$OUT"/aar/main/*/; do [ -d "$d" ] && unpack_classes "$d" "$OUT/classes"; done
for d in "$OUT"/aar/test/*/; do [ -d "$d" ] && unpack_classes "$d" "$OUT/test-classes"; done

# 2. resource dirs and library packages of the main AARs
RES_ARGS=(-S "$BASE/src/main/res")
EXTRA=()
for d in "$OUT"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # a library whose R.txt is non-empty has an R class its code reads
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA+=("$p")
  fi
done
EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=(); [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

# 3. aapt: R.java for app + libraries, and the resource apk
set -x
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --custom-package "$PKG" --extra-packages "$EXTRA_PKGS" \
  -J "$GEN" -F "$ANDROID_OUT/resources.ap_"
{ set +x; } 2>/dev/null
cp "$MANIFEST" "$ANDROID_OUT/AndroidManifest.xml"

# 4. Robolectric's build-system config (read by org.robolectric.internal.DefaultManifestFactory)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ANDROID_OUT/AndroidManifest.xml
android_resource_apk=$ANDROID_OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "build-android.sh: $(( ${#RES_ARGS[@]} / 2 )) res dirs, extra packages: $EXTRA_PKGS"
