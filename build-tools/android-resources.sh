#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar/main, target/aar/test), puts their classes on the
# class paths, and runs Debian's aapt over the app's and the libraries' resources: R.java for
# com.privirex.app and each library package, and the resource package that Robolectric reads
# through com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$2
gen=$target/generated-sources/r
unpacked=$target/aar/unpacked
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$unpacked"

res_dirs=()
packages=()

unpack() { # $1: folder of AARs, $2: where their classes go
    local aar rel dir jar
    while IFS= read -r aar; do
        rel=${aar#"$1"/}
        dir=$unpacked/${rel%.aar}
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit 11: the jar holds nothing but META-INF
            [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
        done
        if [ "$2" = "$target/classes" ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_dirs+=(-S "$dir/res")
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done < <(find "$1" -name '*.aar' | sort)
}

unpack "$target/aar/main" "$target/classes"
[ -d "$target/aar/test" ] && unpack "$target/aar/test" "$target/test-classes"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.privirex.app
PROPS
