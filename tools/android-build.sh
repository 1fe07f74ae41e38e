#!/usr/bin/env bash
# The Android steps that Maven lacks, run by the pom at generate-sources:
# unpacks the AARs' classes onto the class paths (Robolectric's test-only ones onto the test class path),
# runs Debian's aapt over the app's and the AARs' resources into R.java and target/resources.ap_,
# and writes the config that tells Robolectric where the app's manifest and resources are.
set -euo pipefail
repo=$1
cd "$(dirname "$0")/.."
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/generated-sources/r" "$t/resources.ap_"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

app=" $(tr ':' ' ' < "$t/aars-app.txt") "
res=() packages=()
for aar in $(tr ':' ' ' < "$t/aars-test.txt"); do
    dir=$t/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    [[ $app == *" $aar "* ]] && out=$t/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
    done
    if [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then
        # aapt1 reads no aapt2 shorthand <id name="x"/>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Framework attrs newer than Debian's framework-res (API 29), pinned to their ids in android-all
android_all=$repo/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
attrs=$t/android-attrs
mkdir -p "$attrs/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$attrs/AndroidManifest.xml"
{
    echo '<resources>'
    for name in lStar; do
        id=$(javap -cp "$android_all" -constants 'android.R$attr' | sed -n "s/.* $name = \([0-9]*\);/\1/p")
        printf '<attr name="%s" format="float"/><public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
    done
    echo '</resources>'
} > "$attrs/res/values/attrs.xml"
aapt package -f -x -M "$attrs/AndroidManifest.xml" -S "$attrs/res" -I "$framework" -F "$attrs/android-attrs.apk"

aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" -I "$attrs/android-attrs.apk" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" 2>&1 | grep -v 'is beyond type entryCount' || true
[ -f "$t/resources.ap_" ]

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.solrivo.jinrui
PROPS
