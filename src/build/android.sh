#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar
# (the support library) and target/test-aar (Robolectric's), puts their classes
# on the main and test class paths, and links the app's resources with the
# support library's through Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail

# Unpacks AAR $1 into a folder of its own and its classes into folder $2
unpack() {
    rm -rf "${1%.aar}"
    unzip -qo "$1" -d "${1%.aar}"
    if [ -f "${1%.aar}/classes.jar" ]; then
        unzip -qo "${1%.aar}/classes.jar" -d "$2"
    fi
}

res=()
for aar in target/aar/*.aar; do
    unpack "$aar" target/classes
    if [ -d "${aar%.aar}/res" ]; then
        res+=(-S "${aar%.aar}/res")
    fi
done
for aar in target/test-aar/*.aar; do
    unpack "$aar" target/test-classes
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
