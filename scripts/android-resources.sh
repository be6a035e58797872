#!/bin/bash
# Unpacks the support library AARs (their classes go to target/classes, their res folders
# to aapt) and runs aapt to make R for the app and every AAR package, and resources.ap_.
# The optional argument is the output folder (default target).
set -e
T=target
OUT=${1:-$T}
mkdir -p $T/classes $OUT/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -f "$d/.unpacked" ]; then
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        if [ -f "$d/classes.jar" ]; then
            unzip -qqo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
        fi
        touch "$d/.unpacked"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f --auto-add-overlay -m -J $OUT/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$EXTRA" -F $OUT/resources.ap_
