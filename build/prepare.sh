#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class paths, links the app's and the
# AARs' resources with Debian's aapt into R classes and a resource apk for Robolectric, and lays the
# files listed in build/sources.txt out as the one source tree that kotlinc and javac compile.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/sources $T/res-fixed
mkdir -p $T/aar $T/sources $T/classes $T/test-classes $T/res-fixed

# Each AAR: its classes.jar (with META-INF, for Kotlin's module files) into the class dir of its scope.
explode() {  # $1 = class-path file, $2 = class dir
  { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d $T/aar/$name ] && continue
    mkdir -p $T/aar/$name && unzip -qo "$aar" -d $T/aar/$name
    [ -f $T/aar/$name/classes.jar ] && unzip -qo $T/aar/$name/classes.jar -d "$2"
    echo "$2" > $T/aar/$name/.scope
  done
}
explode $T/aar-main.txt $T/classes
explode $T/aar-test.txt $T/test-classes

# The AARs' resources, rewritten into forms that aapt 1 accepts.
res_args=(-S src/main/res)
packages=()
for dir in $T/aar/*/; do
  name=$(basename "$dir")
  [ "$(cat "$dir/.scope")" = "$T/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && packages+=("$pkg")
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" $T/res-fixed/$name
  find $T/res-fixed/$name -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find $T/res-fixed/$name -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res_args+=(-S $T/res-fixed/$name)
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -A src/main/assets -I $FRAMEWORK -J $T/sources -F $T/resources.ap_

# Robolectric finds the resources and the manifest through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mirerio.stagfuel
PROPS

# The listed sources, one tree for both compilers (src/main/java/... and stubs/... keep their package path).
grep -v '^\s*\(#\|$\)' build/sources.txt | while read -r f; do
  rel=${f#src/main/java/}; rel=${rel#stubs/}
  mkdir -p "$T/sources/$(dirname "$rel")"
  ln -sf "$PWD/$f" "$T/sources/$rel"
done

# The stand-in for the native OBD decoder libUgicLib, for System.loadLibrary (tests run with java.library.path=target/native).
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" stubs/native/UgicLib.c -o $T/native/libUgicLib.so
