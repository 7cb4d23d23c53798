#!/usr/bin/env bash
# Unpacks the support aars onto the classpath and makes R and resources.ap_ with aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/r
res=() pkgs=()
for aar in $(tr ':' ' ' < $T/aars-test.txt); do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -o -q "$aar" -d "$d"
    out=$T/test-classes
    if grep -q "$aar" $T/aars-main.txt; then
        out=$T/classes
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
    [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -d $out
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tool.auto.recorder_apps.callrecorder
PROPS
