#!/usr/bin/env bash
# Build step that pom.xml runs: unpacks the AARs that Maven copied to target/aar (their classes go
# to target/classes, or target/test-classes for test scope), then links their resources with the
# app's through aapt into target/resources.ap_ and the R classes of every package.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$t/classes; [[ $aar == */test/* ]] && out=$t/test-classes
  unzip -qo "$d/classes.jar" -d "$out" || [ $? = 11 ]
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' -e '/name="android:lStar"/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
# The app's own R.java, with its fixed ids, is in src/main/java.
rm $t/generated-sources/r/com/prisania/android/R.java
