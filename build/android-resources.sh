#!/usr/bin/env bash
# Runs at generate-sources (see pom.xml): what the Android Gradle plugin would do for this build.
# 1. Unpacks the classes of every AAR on the class path into target/classes (the Kotlin compiler
#    and Surefire read that folder; they cannot read an .aar).
# 2. Makes R for the app and for each library with resources, with Debian's aapt against
#    framework-res.apk, and compiles it into target/classes.
# 3. Writes the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
work=$target/android
classes=$target/classes
mkdir -p "$work" "$classes" "$target/test-classes/com/android/tools"
frameworkRes=/usr/share/android-framework-res/framework-res.apk

stamp=$work/classpath.stamp
if ! cmp -s "$target/classpath.txt" "$stamp" || [ ! -f "$classes/.aars-unpacked" ]; then
  rm -rf "$work/aars"; mkdir -p "$work/aars"
  tr ':' '\n' < "$target/classpath.txt" | while read -r entry || [ -n "$entry" ]; do
    aar=""
    case "$entry" in
      *.aar) aar=$entry; unpackClasses=1 ;;
      *.jar) [ -f "${entry%.jar}.aar" ] && aar=${entry%.jar}.aar; unpackClasses=0 ;;
    esac
    [ -n "$aar" ] || continue
    name=$(basename "${aar%.aar}")
    dir=$work/aars/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' R.txt AndroidManifest.xml 'classes.jar' 'libs/*' -d "$dir" 2>/dev/null || true
    if [ "$unpackClasses" = 1 ]; then
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$classes"
      done
    fi
    rm -rf "$dir/classes.jar" "$dir/libs"
    # aapt v1 reads neither <id name="x"/> nor attributes newer than framework-res (API 29).
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
        -e '/<attr name="android:lStar"/d'
    fi
  done
  cp "$target/classpath.txt" "$stamp"
  touch "$classes/.aars-unpacked"
fi

resArgs=()
packages=()
for dir in "$work"/aars/*/; do
  [ -d "$dir/res" ] && resArgs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

gen=$work/gen
rm -rf "$gen"; mkdir -p "$gen" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resArgs[@]}" \
  -A "$base/src/main/assets" -I "$frameworkRes" -J "$gen" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
find "$gen" -name R.java > "$work/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$classes" @"$work/r-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=uz.meduza.anime
PROPS
