#!/usr/bin/env bash
# Build step before javac (called by the pom): unpacks the AARs that Maven copied to target/aar,
# makes the app's and every library's R with aapt, packs target/resources.ap_ and builds libkeys.so.
# Usage: scripts/prepare-android.sh JAVA_HOME
set -euo pipefail
java_home=${1:-$JAVA_HOME}
[ -f "$java_home/include/jni.h" ] || java_home=$(dirname "$java_home")
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p $t/classes $t/test-libs $t/native $t/generated-sources/aapt
res_args=() packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
    # aapt v1 does not know the <id name="x"/> shorthand
    find "$dir" -path '*/res/values*' -name '*.xml' -exec \
      sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $t/aar-test/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $t/aar-test-classes.jar
  unzip -q -o $t/aar-test-classes.jar -d $t/test-libs -x 'META-INF/*'
done

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $framework --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/aapt -F $t/resources.ap_

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o $t/native/libkeys.so src/main/c/keys.c
