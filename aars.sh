#!/usr/bin/env bash
# Makes the AARs that Maven copied to target/aar usable without the Android Gradle plugin:
# their classes go into target/classes, and Debian's aapt makes R for our package and each
# library's (target/gen) and the resource package Robolectric loads (target/res.ap_).
set -e
cd "$(dirname "$0")/target"
mkdir -p aars gen
res=() packages=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F res.ap_
