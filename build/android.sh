#!/usr/bin/env bash
# The Android part of the build, run by Maven before compiling (target folder as $1):
# 1. unpacks each AAR that Maven copied to aar-files/, and puts its classes on the class path;
# 2. links the app's resources with every AAR's res/ in one aapt run, so that remotecontrol.host.R
#    and each library's R share one set of ids, and writes the resource apk and the
#    test_config.properties that Robolectric reads;
# 3. builds the stand-ins of the app's JNI libraries (stubs/native/*.c) into native/.
set -euo pipefail
target="$(cd "$1" && pwd)"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/native"

args=(-S "$base/src/main/res")
packages=()
for file in "$target"/aar-files/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
    rm -rf "$aar" && mkdir -p "$aar"
    (cd "$aar" && "$jdk/bin/jar" xf "$file")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$target/classes" && "$jdk/bin/jar" xf "$jar")
    done
    rm -rf "$target/classes/META-INF"
    # aapt reads ids in their long form only
    find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  # material's resources need layouts (constraint, coordinator) that the app leaves out: its
  # classes compile, its resources stay unlinked
  if [ "$(basename "$aar")" != material ] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=remotecontrol.host
PROPS

for src in "$base"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$src" \
    -o "$target/native/lib$(basename "$src" .c).so" -lcrypto
done
