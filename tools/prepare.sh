#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml):
#  1. copies the sources named in build-sources.txt into target/build-src,
#  2. unpacks each AAR's classes into target/classes (test AARs: target/test-classes) and its res,
#  3. makes R for the app and every package in tools/r-packages.txt with Debian's aapt, and the
#     resource APK that Robolectric reads (named in test_config.properties).
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$root/target}
list=${BUILD_SOURCES:-$root/build-sources.txt}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# 1. sources of the build list
rm -rf "$t/build-src"; mkdir -p "$t/build-src"
{ grep -vE '^\s*(#|$)' "$list" || true; } | (cd "$root/src/main/java" && xargs -r cp --parents -t "$t/build-src")

# 2. AARs
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d=$t/aar/$name
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      [ -d "$d/res" ] && python3 "$root/tools/fix-aar-res.py" "$d/res"
    fi
    mkdir -p "$2"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
      # Kotlin finds a library's top-level functions (core-ktx's toUri ...) through its module file
      [ -f "$j" ] && unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
    done
  done
}
# no class of an earlier build may stand in for a source that left the list
rm -rf "$t/classes" "$t/test-classes" "$t/maven-status" # javac deletes the classes it listed there before, Kotlin's too
unpack "$t/aars/main" "$t/classes"
mkdir -p "$t/aars/test"
for a in "$t/aars/all"/*.aar; do
  [ -e "$a" ] && [ ! -e "$t/aars/main/$(basename "$a")" ] && cp "$a" "$t/aars/test/"
done
unpack "$t/aars/test" "$t/test-classes"

# 3. R and the resource APK
res_args=(-S "$root/src/main/res")
[ -d "$root/src/main/assets" ] && res_args+=(-A "$root/src/main/assets")
for d in "$t"/aar/*/res; do
  name=$(basename "$(dirname "$d")")
  # the old support library's res clash with AndroidX's; its R gets AndroidX's ids of the same names
  case $name in com.android.support.*|android.arch.*) continue ;; esac
  [ -e "$t/aars/main/$name.aar" ] && res_args+=(-S "$d")
done
extra=$(grep -vE '^\s*(#|$)' "$root/tools/r-packages.txt" | paste -sd: -)
for d in "$t"/aar/*; do # each library's own R, as its classes expect
  name=$(basename "$d")
  [ -e "$t/aars/main/$name.aar" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra="$extra:$p"
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$fw" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" >"$t/aapt.log" 2>&1 \
  || { grep -v 'nothing matches overlay' "$t/aapt.log" >&2; exit 1; }
python3 "$root/tools/make-r.py" "$t/generated-sources/r" org.lansaza.wallpaper ${extra//:/ }
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=org.lansaza.wallpaper
P
