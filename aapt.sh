#!/bin/bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aar (main) and
# target/test-aar (tests), puts their classes on the class paths, and links the app's resources with
# the main AARs' ones through Debian's aapt into R.java (the app's and the libraries' packages) and
# target/app.ap_, the resource package that Robolectric reads.
set -e
cd target
res=() packages=()
for aar in aar/*.aar test-aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    classes=classes && [ "${aar%%/*}" = test-aar ] && classes=test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
    if [ "$classes" = classes ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
