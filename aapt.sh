#!/usr/bin/env bash
# Android resources and AARs for a Maven build, with Debian's aapt (v1) and no Android SDK.
# Run by exec-maven-plugin (phase generate-sources) in the project folder, after
# maven-dependency-plugin:build-classpath wrote target/aars-main.txt (compile + runtime AARs)
# and target/aars-all.txt (test AARs too): ':'-separated paths into the local repository.
#  - unzips each AAR to target/aar/<artifact>-<version>/
#  - its classes.jar (and libs/*.jar) into target/classes, or target/test-classes for test-only AARs
#  - copies its res/ to target/aar-res/<artifact>-<version>/, rewriting what aapt v1 with the
#    API 29 framework cannot read
#  - one aapt run: R.java for the app and for each library package -> target/generated-sources/r,
#    compiled resources + binary manifest -> target/resources.ap_ (Robolectric binary resources)
set -euo pipefail
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

main_aars=":$(cat "$T/aars-main.txt"):"
res_args=(-S src/main/res)   # the app first: the first -S wins, later ones are overlays
pkgs=()
IFS=: read -r -a all_aars < "$T/aars-all.txt" || true   # (no final newline)
for aar in "${all_aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$T/classes"; case "$main_aars" in *":$aar:"*) ;; *) dest="$T/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  # an R class for every library that has resources (R.txt not empty)
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
  [ -d "$dir/res" ] || continue
  out="$T/aar-res/$name"
  cp -r "$dir/res" "$out"
  # aapt v1 knows the framework of API 29 only: resources for API 30+
  # (values-v31, values-night-v31, color-v31, ...) go
  find "$out" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  # <macro name="x">v</macro> (aapt2 only; material >= 1.7): inline each @macro/x, drop the macros
  sed -n 's|^ *<macro name="\([^"]*\)">\(.*\)</macro> *$|s#@macro/\1\\([<"]\\)#\2\\1#g|p' \
    "$out"/values*/*.xml > "$out.macros.sed" 2>/dev/null || true
  # and in every XML file:
  #  - android:lStar (API 31) in androidx.core's attrs and color state lists: drop
  #  - <id name="x"/> (aapt2 syntax) -> <item type="id" name="x"/>
  #  - <attr format=".." name="android:x"/> in a declare-styleable (constraintlayout): drop the format
  #  - <dimen name="x">30%</dimen> (material): aapt v1 takes a fraction only as <item type="dimen">
  find "$out" -name '*.xml' -exec sed -i -f "$out.macros.sed" \
    -e '/^ *<macro name=/d' \
    -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' \
    -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g' {} +
  #  - "@id/x" in a layout before the "@+id/x" that defines it (material): aapt v1 wants "@+id/x"
  find "$out" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res_args+=(-S "$out")
done

# the app's own packages whose code names an R of their own package
pkgs+=(sk.dorvaro.ccalcpluss sk.dorvaro.ccalc.objects sk.dorvaro.cookieconsent com.ixnotro
  com.zenrolio.foundation.android com.zenrolio.foundation.android.userinteraction
  com.zenrolio.foundation.android.userinteraction.component com.zenrolio.foundation.android.userinteraction.dialog
  com.zenrolio.foundation.android.userinteraction.preference com.zenrolio.foundation.android.userinteraction.purchase
  com.zenrolio.foundation.android.userinteraction.rating
  com.zenrolio.foundation.advertising.admob com.zenrolio.foundation.advertising.inhouse)

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -F "$T/resources.ap_"

for r in $(find "$T/generated-sources/r" -name R.java); do
  # aapt's R.java is 80% javadoc (2.4 MB per package here): without it compiling is much faster
  awk '/\/\*/{c=1} c==0{print} /\*\//{c=0}' "$r" > "$r.tmp"
  # androidx.core (>= 1.7) reads R.styleable.ColorStateListItem_android_lStar, dropped above:
  # let it read app:lStar, as core itself does below API 31
  sed 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
    "$r.tmp" > "$r"
  rm "$r.tmp"
done
