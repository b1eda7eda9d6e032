#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of each unpacked AAR on the
# class path (target/classes), rewrites the aapt2-only forms in the AARs' resources that aapt v1
# rejects, and compiles the app's and the AARs' resources with aapt into R classes and the
# resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r

for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done

res_args=(-S src/main/res)
packages=com.app.autocallrecorder:com.q4u.autodelete:com.ironsource.sdk.mediation:com.appnext:com.appnext.nativeads:com.facebook:com.applovin.mediation.adapters.facebook
for aar in $T/aar/*/; do
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.classes-done" ]; then
    unzip -qo "$aar/classes.jar" -d $T/classes -x 'META-INF/*'
    for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $T/classes -x 'META-INF/*'; done
    touch "$aar/.classes-done"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    if [ ! -f "$aar/.res-done" ]; then
      find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$aar/res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      touch "$aar/.res-done"
    fi
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A src/main/assets \
  -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages"
