#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, links the
# app's and the AARs' resources with Debian's aapt2 against the API 29 framework, generates R and
# writes Robolectric's test config. Usage: build-android.sh <build directory>
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/android
mkdir -p "$work/libs" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

# Each AAR once: classes (and libs/*.jar) unpacked, resources compiled, package noted.
unpack() { # aar, classes dir
    local aar=$1 dest=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$work/libs/$name
    [ -f "$dir/.done" ] && return 0
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    fi
    touch "$dir/.done"
}
for aar in "$out"/aars/main/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/aars/test/*.aar; do
    [ -f "$out/aars/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

# Link the main AARs' resources first (in a fixed order) and the app's last.
links=()
packages=()
for aar in "$out"/aars/main/*.aar; do
    dir=$work/libs/$(basename "$aar" .aar)
    [ -f "$dir/res.zip" ] && links+=(-R "$dir/res.zip")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$work/app.zip"
aapt2 compile --dir "$top/src/main/res" -o "$work/app.zip"
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt2 link -o "$work/resources.ap_" -I "$framework" --manifest "$top/src/main/AndroidManifest.xml" \
    --auto-add-overlay "${links[@]}" -R "$work/app.zip" --java "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=com.lorsanor.mpgtracker
EOF
