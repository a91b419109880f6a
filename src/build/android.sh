#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar
# (the support library) and target/test-aar (Robolectric's), puts their classes
# on the main and test class paths, and links the app's resources with theirs
# through Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail
res=()
for aar in target/aar/*.aar target/test-aar/*.aar; do
    dir=${aar%.aar}
    classes=target/classes
    [[ $aar == target/test-aar/* ]] && classes=target/test-classes
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
