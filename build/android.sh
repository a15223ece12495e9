#!/usr/bin/env bash
# Android build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AndroidX AARs
# that maven-dependency-plugin copied, putting their classes beside the app's own (as an APK holds
# them) and the test helpers' beside the tests, then packages the resources with Debian's aapt.
# aapt writes the resource APK that Robolectric loads and the R classes of the library packages;
# the app's own R.java is kept as written, its numbers pinned by res/values/public.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
libs=$target/android-libs
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/assets"
res_args=()
packages=()

# unpack <kind> <class dir> <take resources>
unpack() {
    for lib in "$libs/$1"/*; do
        case $lib in
            *.aar)
                dir=$libs/unpacked/$(basename "$lib" .aar)
                mkdir -p "$dir"
                unzip -qo "$lib" -d "$dir"
                # aapt 1 knows <item type="id">, not the newer <id> shorthand, nor android:lStar (API 31),
                # whose styleable index is pointed at the library's own lStar below.
                [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' \
                    -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
                for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
                done
                if [ "$3" = yes ]; then
                    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
                    [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
                fi
                ;;
            *.jar) unzip -qo "$lib" -d "$2" ;;
        esac
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}

unpack main "$target/classes" yes
unpack test "$target/test-classes" no

rm -rf "$target/generated-sources/aapt"
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
rm "$target/generated-sources/aapt/com/seldelin/freegate/R.java"
find "$target/generated-sources/aapt" -name R.java -exec sed -i \
    's/^\(\s*public static int ColorStateListItem\)_lStar\( = [0-9]*;\)$/&\n\1_android_lStar\2/' {} +

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.seldelin.freegate
PROPS
