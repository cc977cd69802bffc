#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res for aapt) and runs Debian's aapt,
# which makes the R classes and the resource apk that Robolectric loads. Called by the pom.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

unpack() { # $1 aar dir, $2 class output
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF/"*.kotlin_module 2>/dev/null || true
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/test-aar" "$t/test-classes"

# aapt v1 rejects some newer syntax in the libraries' res: mend the unpacked copies.
for d in "$t"/aar-unpacked/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  find "$d" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
done

# the app's res first, then dependents before their dependencies
order="material lottie recyclerview-fastscroll glide okhttp3-integration gifdecoder appcompat appcompat-resources fragment activity"
res=(-S "$base/src/main/res"); pkgs="com.prisario.audio"
add() {
  local d=$1
  [ -d "$d/res" ] && res+=(-S "$d/res")
  local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  return 0
}
done_list=" "
for n in $order; do
  for d in "$t"/aar-unpacked/"$n"-[0-9]*; do [ -d "$d" ] && add "$d" && done_list="$done_list$d "; done
done
for d in "$t"/aar-unpacked/*; do
  case "$done_list" in *" $d "*) ;; *) add "$d" ;; esac
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" \
  --custom-package mix.music.djing.remix.song --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
