#!/bin/bash
# Build step: unpacks the AndroidX AARs (their classes into target/classes), links the app's
# resources with theirs through Debian's aapt, writes R and packs target/resources.ap_.
set -e
FRAMEWORK="$1"
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=""; pkgs="com.umeng.umzid"
for a in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    # aapt 1 does not read <id name="x"/> in values
    [ -d "$d/res" ] && grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g'
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != com.umeng.message.push ] && pkgs="$pkgs:$p"
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
