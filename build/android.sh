#!/bin/sh
# The Android build steps that Maven has no plugin for, run by the pom at generate-sources:
# unpack the AARs, pack resources and assets with Debian's aapt (writing the R classes), and
# compile the native libraries for this machine into target/native.
# Arguments: target dir, framework-res.apk, java.home, local Maven repository.
set -e
T=$1; FW=$2; JH=$3; REPO=$4

# AARs: unpack each; those with resources take part in the resource table and get an R class.
RES=""; PKGS=""
for f in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -s "$d/R.txt" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I "$FW" -J "$T/generated-sources/r" \
  --extra-packages "com.selverel.libs.facedetector:com.selverel.libs.widget$PKGS" \
  -F "$T/resources.ap_"

# Native libraries.
N=$T/native; mkdir -p "$N"
case $(uname -m) in aarch64|arm64) CV=ARMv8;; *) CV=x86_64;; esac
unzip -qo -j "$REPO/org/openpnp/opencv/3.4.2-2/opencv-3.4.2-2.jar" "nu/pattern/opencv/linux/$CV/libopencv_java342.so" -d "$N"
mv -f "$N/libopencv_java342.so" "$N/libopencv_java3.so"
CC="gcc -shared -fPIC -O2 -Wall -I$JH/include -I$JH/include/linux"
# The app's own library, under the name HairColorJNI loads.
APP=$(sed -n 's/.*smartLoadLibrary("\([^"]*\)").*/\1/p' src/main/java/com/selverel/myshadecore/nativelink/HairColorJNI.java)
[ -z "$(ls src/main/jni/*.c 2>/dev/null)" ] || $CC -o "$N/lib$APP.so" src/main/jni/*.c -lm
# Stand-ins for the vendor's libraries: one folder each under stubs/jni.
for d in stubs/jni/*/; do
  [ -d "$d" ] || continue
  $CC -o "$N/lib$(basename "$d").so" "$d"*.c -lm
done
