#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes R for the app and every Android library,
# the resource package that Robolectric loads, and puts each library's classes on the class path.
# Usage: android-resources.sh <project dir> <framework-res.apk>
set -euo pipefail
base=$1; framework=$2
target=$base/target
aars=$target/aars
res=$target/aar-res
gen=$target/generated-sources/r
rm -rf "$res" "$gen"; rm -rf "$target/android-classes"; mkdir -p "$res" "$gen" "$target/classes" "$target/android-classes" "$target/test-classes/com/android/tools"

rm -rf "$aars"; mkdir -p "$aars"
for aar in "$target"/aar-files/*.aar; do unzip -qo "$aar" -d "$aars/$(basename "$aar" .aar)"; done
args=(); packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/android-classes" -x 'META-INF/*' >/dev/null; fi
  # Kotlin finds a library's top-level functions (lifecycleScope, ...) through its .kotlin_module
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/android-classes" >/dev/null 2>&1 || true; fi
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/android-classes" -x 'META-INF/*' >/dev/null; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$res/$name"
    # aapt (v1) refuses two forms that newer library values files hold
    find "$res/$name" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    args+=(-S "$res/$name")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# javac and the tests read them from the output folder
cp -alf "$target/android-classes/." "$target/classes/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -I "$framework" -J "$gen" -F "$target/app.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=by.dramebex.app
PROPS
