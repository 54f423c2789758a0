#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks every AAR that Maven copied, puts their classes on the class
# folders, and has Debian's aapt make R for the app and every library package, and the resource apk.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar folder, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aars/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
    return 0
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-classes"

res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/*/; do
    case "$dir" in *androidx.test*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
