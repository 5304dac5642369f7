#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class paths, runs Debian's aapt to make R and the resource package, and tells Robolectric where
# they are. Run by maven-antrun-plugin in generate-sources.
set -euo pipefail
T=target
unpack() { # $1: aar folder, $2: where its classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        x="$1-x/$(basename "$aar" .aar)"
        rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
        for jar in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
    done
    return 0
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

res=(-S src/main/res) packages=()
for x in $T/aar/main-x/*; do
    [ -d "$x/res" ] && res+=(-S "$x/res")
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p $T/generated-sources/aapt $T/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/aapt -F $T/aapt/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=com.jaldedex.CircubandApp
PROPS
