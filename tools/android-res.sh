#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that Maven copied into target/,
# puts their classes on the class path, and runs Debian's aapt (v1) over the app's resources and
# the libraries' ones. Output: target/generated-sources/r (R classes) and target/resources.ap_
# (the compiled resources that Robolectric loads).
set -euo pipefail
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/res-app" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

# Unpacks each AAR of folder $1; its classes go to $2.
unpack() {
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
  done
  return 0
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

# The app's resources: aapt v1 has no navigation type, so graphs are compiled as xml.
cp -r "$base/src/main/res" "$t/res-app"
if [ -d "$t/res-app/navigation" ]; then
  mkdir -p "$t/res-app/xml"
  mv "$t/res-app/navigation/"* "$t/res-app/xml/"
  rmdir "$t/res-app/navigation"
fi
find "$t/res-app" -name '*.xml' -exec sed -i 's/@navigation\//@xml\//g' {} +

# Library resources: the forms aapt v1 rejects are rewritten.
res_dirs=(-S "$t/res-app")
packages=()
for dir in "$t"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  res_dirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# The app's own library package (com.lanvetor.shared_hms_iap) gets an R class too.
packages+=(com.lanvetor.shared_hms_iap)

# aapt v1 rejects forward @id references: every id is declared up front.
mkdir -p "$t/res-app/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$t/res-app" "$t"/aar/*/res 2>/dev/null \
    | sed -E 's/@\+?id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$t/res-app/values/generated_ids.xml"

aapt package -f -m --auto-add-overlay \
  -I "$framework" \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_dirs[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"
