#!/usr/bin/env bash
# Android resource step of the plain-Maven build. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied every AAR to target/aar (compile scope) and
# target/aar-test (test scope, e.g. androidx.test:monitor from Robolectric).
#  1. installs Debian's aapt, android-framework-res and unzip when missing;
#  2. unzips each AAR, patches two aapt2-only idioms in its res/values, and unzips its
#     classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes);
#  3. runs aapt once over the app's res/ (and assets/) plus every AAR's res/ (as overlays) writing
#     target/resources.ap_ (compiled resources + binary manifest; Robolectric reads it) and
#     R.java for the app package and for every AAR package (--extra-packages) into
#     target/generated-sources/r. Skipped when no input changed since the last run.
# Usage: aapt.sh <project basedir> <build directory>
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
target=${2:-$base/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29 framework resources

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "[aapt.sh] installing Debian packages aapt android-framework-res unzip"
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  export DEBIAN_FRONTEND=noninteractive
  $sudo apt-get install -y -q aapt android-framework-res unzip >/dev/null \
    || { $sudo apt-get update -q >/dev/null && $sudo apt-get install -y -q aapt android-framework-res unzip >/dev/null; }
fi

# --- 1. unpack AARs; library classes go next to the app's (or test) classes ------------------
unpack() { # <dir holding *.aar> <class output dir>
  [ -d "$1" ] || return 0
  mkdir -p "$2/.aar-stamps"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar} name=$(basename "${aar%.aar}") sig=$(cksum < "$aar")
    if [ "$(cat "$dir/.unpacked" 2>/dev/null)" != "$sig" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      # aapt2-only idioms that aapt 1 rejects: <id name=".."/> (lifecycle 2.3, savedstate 1.1)
      # and a format="" on a framework attr inside a declare-styleable (constraintlayout 2.1)
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"( */>|></id>)#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      fi
      echo "$sig" > "$dir/.unpacked"
    fi
    if [ "$(cat "$2/.aar-stamps/$name" 2>/dev/null)" != "$sig" ]; then
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
      done
      echo "$sig" > "$2/.aar-stamps/$name"
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

# --- 2. one aapt run over app res + all library res ------------------------------------------
apk=$target/resources.ap_ gen=$target/generated-sources/r
if [ -f "$apk" ] && [ -d "$gen" ] && \
   [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$target/aar" $(ls -d "$base/src/main/assets" 2>/dev/null) -type f -newer "$apk" -print -quit)" ]; then
  exit 0   # up to date: keep R.java untouched so javac need not recompile
fi
args=(-S "$base/src/main/res")   # first -S wins; libraries are overlays after it
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
pkgs=()
for dir in "$target"/aar/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  # an AAR with resources (non-empty R.txt) has code that uses its own <package>.R
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$apk"
echo "[aapt.sh] wrote $apk and R.java for the app + ${#pkgs[@]} library packages"
