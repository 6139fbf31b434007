#!/usr/bin/env bash
# The Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR (direct and transitive) to target/aar/ (test-only
# ones to target/aar-test/). No Android SDK: Debian's aapt2 (package aapt) links the resources
# against Debian's framework-res.apk (package android-framework-res, API 29). Not aapt v1: it
# aborts ("First type is not attr!") unless attr is type 0x01, and the app's anim type is 0x01.
#   1. AAR classes.jar (+ libs/*.jar) -> target/classes (test-only AARs -> target/test-classes)
#   2. assets: src/main/assets + database/*.db built by sqlite3 from src/main/sql/*.sql
#   3. aapt2: app res + every AAR res -> target/android/resources.ap_ (read by Robolectric via
#      com/android/tools/test_config.properties). The app's ids are pinned with --stable-ids
#      to the values in the committed R.java; R.java of the libraries is generated and compiled
#      into target/classes. No R class is generated for the app package.
set -euo pipefail
cd "$(dirname "$0")/.."
PKG=mivetec.zanimljivageografija
R_JAVA=src/main/java/${PKG//.//}/R.java
FW=/usr/share/android-framework-res/framework-res.apk
T=target
OUT=$T/android

# 0. Debian tools, installed when missing (root, or sudo without a password)
need=()
command -v aapt2 >/dev/null || need+=(aapt)
[ -f "$FW" ] || need+=(android-framework-res)
command -v sqlite3 >/dev/null || need+=(sqlite3)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  echo "android-res: installing ${need[*]}"
  SUDO=; [ "$(id -u)" = 0 ] || SUDO="sudo -n"
  $SUDO apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q "${need[@]}" >/dev/null
fi

rm -rf "$OUT"
mkdir -p "$OUT/aar" "$OUT/flat" "$OUT/gen" "$OUT/assets/database" "$T/classes" "$T/test-classes"

# 1. unpack the AARs
shopt -s nullglob
aar_assets=()
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  name=$(basename "$aar" .aar); dir=$OUT/aar/$name
  unzip -qo "$aar" -d "$dir"
  dest=$T/classes; [[ $aar == "$T"/aar-test/* ]] && dest=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$OUT/flat/$name.zip"
  fi
  if [ -d "$dir/assets" ]; then aar_assets+=(-A "$dir/assets"); fi
done

# 2. assets: the prepackaged database
for sql in src/main/sql/*.sql; do
  sqlite3 "$OUT/assets/database/$(basename "$sql" .sql).db" < "$sql"
done

# 3. stable ids from the committed R.java: "pkg:type/name = 0x7f......" (an R field name has
#    '_' where the resource name has '.', e.g. style AppTheme.Title -> R.style.AppTheme_Title;
#    R.java is split after every { ; } first, so one-line classes parse too)
dotted=$(grep -rhoE 'name="[^"]*\.[^"]*"' src/main/res/values* 2>/dev/null | sed -E 's/name="(.*)"/\1/' | sort -u || true)
awk -v pkg="$PKG" -v dotted="$dotted" '
  BEGIN { n = split(dotted, d, "\n"); for (i = 1; i <= n; i++) { k = d[i]; gsub(/\./, "_", k); real[k] = d[i] } }
  /class [A-Za-z_]+[ \t]*\{/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
  type != "styleable" && /int [A-Za-z0-9_]+[ \t]*=[ \t]*0x[0-9a-fA-F]+/ {
    match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
    match($0, /0x[0-9a-fA-F]+/); id = tolower(substr($0, RSTART, RLENGTH))
    if (name in real) name = real[name]
    print pkg ":" type "/" name " = " id
  }' <(sed -E 's/([{};])/\1\n/g' "$R_JAVA") > "$OUT/stable-ids.txt"

# library R classes: one for every package whose R is referenced from an AAR's classes
rpkgs=$(for dir in "$OUT"/aar/*; do [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" '*.class'; done \
        | grep -aoE '(androidx|android/support|com|org|io|net)/[A-Za-z0-9_/]+/R\$[a-z]+' \
        | sed -E 's#/R\$.*##; s#/#.#g' | sort -u | grep -vx "$PKG" || true)
first=$(echo "$rpkgs" | head -1); extra=$(echo "$rpkgs" | tail -n +2 | paste -sd: -)

# libraries as plain inputs (a resource defined twice among them is an error), the app as an
# overlay on top (it may override a library resource)
aapt2 compile --dir src/main/res -o "$OUT/app.zip"
assets=(-A "$OUT/assets" "${aar_assets[@]}")
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
aapt2 link -o "$OUT/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml \
  "$OUT"/flat/*.zip -R "$OUT/app.zip" --auto-add-overlay "${assets[@]}" \
  --stable-ids "$OUT/stable-ids.txt" --output-text-symbols "$OUT/R.txt" \
  --java "$OUT/gen" --custom-package "$first" ${extra:+--extra-packages "$extra"} --non-final-ids

# every id of the committed R.java must be the one in the linked table (R.txt: "int type name 0x..")
awk '$1 == "int" && $2 != "styleable" { print $2 "/" $3 " = " $4 }' "$OUT/R.txt" > "$OUT/table-ids.txt"
sed -E "s#^$PKG:##; s#\.#_#g" "$OUT/stable-ids.txt" > "$OUT/r-java-ids.txt"
unused=0
while read -r line; do
  if grep -q "^${line%% =*} = " "$OUT/table-ids.txt"; then
    echo "android-res: R.java has $line, the resource table: $(grep "^${line%% =*} = " "$OUT/table-ids.txt")"; exit 1
  fi
  unused=$((unused + 1))
done < <(grep -vxF -f "$OUT/table-ids.txt" "$OUT/r-java-ids.txt" || true)
# R.java also lists names that only the original layouts and services used (dimens, achievements)
echo "android-res: $unused names of R.java have no resource"

javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$OUT/gen" -name R.java)
echo "android-res: $(ls "$T"/aar/*.aar "$T"/aar-test/*.aar | wc -l) AARs, R for: $(echo $rpkgs)"
