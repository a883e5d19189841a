#!/usr/bin/env bash
# Unpacks the AAR dependencies: their classes go into target/classes, their res are linked with the app's by aapt,
# which writes R for the app and each library, and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1; base=$(dirname "$target")
mkdir -p "$target/aar-x"; res=(-S "$base/src/main/res"); pkgs=()
for aar in "$target"/aar/*.aar; do
  d="$target/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
