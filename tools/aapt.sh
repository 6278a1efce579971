#!/usr/bin/env bash
# Unpacks each AAR dependency (classes into target/classes, res/ for aapt) and runs Debian's
# aapt over the app's and the libraries' resources, writing R for every package and the
# resource table Robolectric loads.
set -euo pipefail
target=$1 aapt=$2 framework=$3
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/aar-x"
# The app's R is also written for the maker's library packages whose code the build holds.
res_args=() pkgs=(flyme.support.v7.res flyme.support.v7.appcompat com.meizu.common com.meizu.update.facade)
[ -d stubs/res ] && res_args+=(-S stubs/res)
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && unzip -qo "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
"$aapt" package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
