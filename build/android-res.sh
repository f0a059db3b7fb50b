#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the build's classes, resources beside them) and runs
# aapt: R.java for the app and each library package, and the resource package Robolectric loads.
set -euo pipefail
t=${1:-target}
mkdir -p $t/classes $t/aar-classes $t/aar $t/generated-sources/r
res=(-S src/main/res)
pkgs=(link.zhidou.video.call link.zhidou.zdwidget link.zhidou.zdpay link.zhidou.translate.engine)
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$t/aar/$name"; mkdir -p "$t/aar/$name"
  unzip -q -o "$aar" -d "$t/aar/$name" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  [ -f "$t/aar/$name/classes.jar" ] && unzip -q -o "$t/aar/$name/classes.jar" -d $t/aar-classes -x 'META-INF/*'
  if [ -d "$t/aar/$name/res" ]; then
    res+=(-S "$t/aar/$name/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
cp -r $t/aar-classes/. $t/classes/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F $t/resources.ap_
