#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res and packages for aapt),
# makes R with Debian's aapt and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/test-config/com/android/tools $t/aar/x
res=(); pkgs=()
for kind in main test; do
  for a in $t/aar/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/x/$(basename "$a" .aar); out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qo "$j" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    done
    [ $kind = main ] || continue
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      pkgs+=("$p")
      case "$(basename "$a")" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res");; esac
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra"
b=$(pwd)
cat > $t/test-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$b/src/main/AndroidManifest.xml
android_merged_resources=$b/src/main/res
android_merged_assets=$b/src/main/assets
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.lorlano.smallstore
P
