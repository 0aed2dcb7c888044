#!/bin/bash
# Builds R.java and the resource apk with Debian's aapt, unpacks the AARs' classes.jar into the class output (Maven puts no AAR on a class path),
# and tells Robolectric where the manifest and resources are. Usage: tools/aapt.sh BUILD_DIR
set -e
out=$1
aars=$out/aars
res=() pkgs=()
for a in "$aars"/*.aar; do
  mkdir -p "${a%.aar}" && (cd "${a%.aar}" && jar xf "$a" classes.jar AndroidManifest.xml res)
done
# aapt 1 reads <id name=".."/> only in its <item type="id"> form
find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
(IFS=:; aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs[*]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_")
mkdir -p "$out/classes"
for j in "$aars"/*/classes.jar; do (cd "$out/classes" && jar xf "$j"); done
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.veltebex.job
PROPS
