#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# runs Debian's aapt over the app's and the AARs' resources: R.java for the app, for each
# library package and for tamil.tv.live, plus the resources package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $target/classes $target/test-aar-classes $target/generated-sources/r $target/aar-unpacked
res_args=(-S src/main/res)
packages=tamil.tv.live
seen=" "
for aar in $(ls $target/aars/*/*.aar | sort); do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        */test/*) classes=$target/test-aar-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$classes" = "$target/test-aar-classes" ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        sum=$(cd "$dir/res" && find . -type f | sort | xargs cat | md5sum | cut -d' ' -f1)
        case "$seen" in *" $sum "*) ;; *) seen="$seen$sum "; res_args+=(-S "$dir/res") ;; esac
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case ":$packages:" in *":$package:"*) ;; *) packages="$packages:$package" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    "${res_args[@]}" -A src/main/assets -J $target/generated-sources/r \
    -F $target/resources.ap_ --extra-packages "$packages"
mkdir -p $target/classes/com/android/tools
cat > $target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.jalretor.india
PROPS
