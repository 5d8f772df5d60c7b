#!/usr/bin/env bash
# Android resources and AAR classes for the Maven build. Run by maven-antrun-plugin in
# generate-sources, after maven-dependency-plugin copied the AAR files to
# target/aar/main (compile scope) and target/aar/test (test-only, e.g. androidx.test:monitor).
#  - unpacks each main AAR to target/aar/main/<name>/, its classes.jar (+ libs/*.jar) into
#    target/classes; test-only AARs' classes into target/test-classes;
#  - runs aapt over src/main/res then every AAR's res/ (first -S wins on duplicates),
#    writing R.java for the app package and for each AAR package whose code uses its own
#    R class into target/generated-sources/r, and resources (+ src/main/assets) into
#    target/resources.ap_;
#  - writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail
base=${1:?basedir}
out=${2:?build directory}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
manifest="$base/src/main/AndroidManifest.xml"

# -n: never overwrite, so an app class compiled earlier is not replaced by a library copy;
# unzip exits 1 on mere warnings (e.g. an empty jar)
unjar() { unzip -q -n "$1" -d "$2" || [ $? -eq 1 ]; }
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

gen="$out/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"

res_dirs=()
packages=()
shopt -s nullglob
for aar in "$out"/aar/main/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unjar "$jar" "$out/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  # AARs ship no R classes; their code reads <package>.R$... fields at run time
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -acF "${pkg//.//}/R\$" >/dev/null; then
    packages+=("$pkg")
  fi
done
for aar in "$out"/aar/test/*.aar; do
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*' -d "$tmp" || true
  for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unjar "$jar" "$out/test-classes"; fi
  done
  rm -rf "$tmp"
done

args=(package -f -m --auto-add-overlay -M "$manifest" -I "$framework"
      -J "$gen" -F "$out/resources.ap_")
if [ -d "$base/src/main/res" ]; then args+=(-S "$base/src/main/res"); fi
args+=("${res_dirs[@]}")
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi
"$aapt" "${args[@]}"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(manifest_package "$manifest")
EOF
