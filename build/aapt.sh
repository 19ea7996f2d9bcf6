#!/usr/bin/env bash
# Unpacks the AARs onto the class path and compiles the resources with Debian's aapt, which also
# writes R.java for the app and for every library package. Called by Maven (generate-sources).
# $1: the main AARs, $2: every test AAR, each a ':'-separated list from dependency:build-classpath.
set -euo pipefail
IFS=: read -r -a principales < "$1" || true
IFS=: read -r -a pruebas < "$2" || true
destino=target/aar
mkdir -p "$destino" target/classes target/test-classes target/generated-sources/aapt target/aapt
recursos=(-S src/main/res)
paquetes=()
desempacar() { # $1 aar, $2 class output folder
  local dir="$destino/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
  fi
  if [ "$2" = target/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    recursos+=(-S "$dir/res")
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "${principales[@]}"; do desempacar "$aar" target/classes; done
for aar in "${pruebas[@]}"; do
  [[ " ${principales[*]} " == *" $aar "* ]] || desempacar "$aar" target/test-classes
done
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${recursos[@]}" \
  -J target/generated-sources/aapt --extra-packages "$extra" -F target/aapt/resources.ap_
