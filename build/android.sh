#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries onto the class paths,
# makes R.java and the resource package with Debian's aapt, and makes the stand-in's HTTPS key.
# Usage: build/android.sh <framework-res.apk>
set -euo pipefail
framework="$1"
t=target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
for f in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$t/aar/$n"
  unzip -qo "$f" -d "$t/aar/$n"
  case "$f" in */test-aars/*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"
  done
  [ -d "$t/aar/$n/res" ] && [[ "$f" != */test-aars/* ]] && res+=(-S "$t/aar/$n/res")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
if [ ! -f "$t/stub.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=registry.example -ext SAN=dns:app-server.example,dns:files.example,dns:laporan.example,dns:pesan.example,dns:pesduk.example,dns:portal.example,dns:registry.example,dns:server.example,dns:service.example -storetype PKCS12 \
    -keystore "$t/stub.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
