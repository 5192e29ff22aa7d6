#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes) and packages the app's res with every
# library's res through Debian's aapt, making R and the resource apk that Robolectric reads.
set -euo pipefail
T=${1:-target}
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/native"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 refuses a format on android: attributes inside styleables, and forward @id/ references
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"#<attr name="\1"#g' \
      -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' -e 's#<id name=#<item type="id" name=#g' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# OpenCV's desktop natives, under the name the app loads
arch=$(uname -m); case $arch in aarch64|arm64) dir=ARMv8;; *) dir=x86_64;; esac
unzip -qo "$T/opencv/opencv.jar" "nu/pattern/opencv/linux/$dir/*" -d "$X/opencv"
cp "$X"/opencv/nu/pattern/opencv/linux/$dir/*.so "$T/native/libopencv_java4.so"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -0 tflite \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.apk"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.apk")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath src/main/assets)
android_custom_package=com.dalrarel.colorizememories
PROPS
