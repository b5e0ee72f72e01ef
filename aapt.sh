#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) with the project basedir as $1.
# 1. unzips every AAR that maven-dependency-plugin copied to target/aar/*.aar into target/aar/<name>/
#    and puts its classes (classes.jar, libs/*.jar) into target/classes
# 2. runs aapt: R.java for the app and for each AAR's package, and a resources apk for Robolectric
# 3. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
set -euo pipefail
B=${1:-.}; T=$B/target; M=$B/src/main
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: run ./setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S "$M/res"); pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}/
  if [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    # aapt v1 does not know the aapt2 shorthand <id name="x"/> that newer AARs use
    find "$d" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
    done
  fi
  if [ -d "${d}res" ]; then
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$M/assets" ] && assets=(-A "$M/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$M/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$M/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$M/AndroidManifest.xml" | head -1)
P
