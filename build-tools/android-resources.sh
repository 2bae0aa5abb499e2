#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, from the project root.
# Inputs (written by maven-dependency-plugin:build-classpath in initialize):
#   target/aar-main.txt  ':'-separated .aar paths of compile/runtime scope, in POM order
#   target/aar-test.txt  the same for test scope (all scopes; main ones are skipped)
# Env: JETIFIER_CP  class path holding jetifier-processor (antrun's plugin class path)
# Does: unpack every AAR (jetifying those still on android.support), put their classes.jar
# (+ libs/*.jar) into target/classes (test-scope AARs: target/test-classes), run aapt for
# the app's R (ie.welvitec.welvitec_android + the white-label build's ie.welvitec.fd17747) and the binary resources apk Robolectric
# loads, then RGen.java for the R of every library package whose code uses one.
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail

APP_PACKAGE=ie.welvitec.welvitec_android
EXTRA_APP_PACKAGES=ie.welvitec.fd17747
MIN_SDK=21
TARGET_SDK=34
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

T=target
AARS=$T/aars
R_OUT=$T/generated-sources/r
APK_DIR=$T/robolectric

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$AARS" "$R_OUT" "$APK_DIR" "$T/jetified"
mkdir -p "$AARS" "$R_OUT" "$APK_DIR" "$T/classes" "$T/test-classes" "$T/jetified"

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN < <(split $T/aar-main.txt)
mapfile -t TEST < <(split $T/aar-test.txt | grep -vxF -f <(split $T/aar-main.txt) || true)

# 1. unpack, in POM order (dependents before their dependencies: aapt's -S precedence)
unpack() {  # $1 aar, $2 dest dir
  rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"
}
i=0; DIRS=(); JET_ARGS=()
for aar in "${MAIN[@]}"; do
  i=$((i+1)); d=$AARS/$(printf '%03d' $i)-$(basename "$aar" .aar); DIRS+=("$d")
  unpack "$aar" "$d"
  # 2. still on the support library? (what Gradle's enableJetifier would rewrite). AndroidX
  #    itself is skipped, as Gradle does: androidx.core keeps android.support.v4.* AIDL names.
  case "$aar" in */androidx/*|*/com/google/android/material/*) continue ;; esac
  # (no grep -q after a pipe: its early exit kills unzip with SIGPIPE and pipefail turns a match into false)
  if { [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a 'android/support/' >/dev/null; } ||
     { [ -d "$d/res" ] && grep -rqs 'android\.support\.' "$d/res" "$d/AndroidManifest.xml"; }; then
    JET_ARGS+=("$aar" "$T/jetified/$(basename "$d").aar")
  fi
done
if [ ${#JET_ARGS[@]} -gt 0 ]; then
  echo "jetifying: $(printf '%s\n' "${JET_ARGS[@]}" | sed -n '1~2p' | xargs -n1 basename | tr '\n' ' ')"
  java -cp "$JETIFIER_CP" build-tools/Jetify.java "${JET_ARGS[@]}"
  for d in "${DIRS[@]}"; do
    j=$T/jetified/$(basename "$d").aar
    [ -f "$j" ] && unpack "$j" "$d"
  done
fi

# 3. library classes onto the compile/test class path
KMODS=$(mktemp)
for d in "${DIRS[@]}"; do
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -Z1 "$jar" | grep '\.kotlin_module$' >> "$KMODS" || true
    unzip -q -o "$jar" -d $T/classes
  done
done
if dup=$(sort "$KMODS" | uniq -d) && [ -n "$dup" ]; then
  echo "WARNING: .kotlin_module name clash (Kotlin top-level functions may be missed): $dup" >&2
fi
rm -f "$KMODS" $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF
i=0
for aar in "${TEST[@]}"; do
  i=$((i+1)); d=$AARS/test-$(printf '%03d' $i)-$(basename "$aar" .aar)
  unpack "$aar" "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/test-classes
  done
done

# 4. library packages whose code uses an R class: each gets an R with the symbols of its
#    own R.txt, non-final (as AGP makes them), valued from the app's table (step 6).
REFS=$(mktemp)
for d in "${DIRS[@]}"; do
  [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' >> "$REFS" || true
done
LIB_R=(); FULL_R_PKGS=""
RES_ARGS=()
for d in "${DIRS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && grep -qF "${pkg//.//}/R\$" "$REFS"; then
    if [ -s "$d/R.txt" ]; then LIB_R+=("$pkg=$d/R.txt"); else FULL_R_PKGS="$FULL_R_PKGS:$pkg"; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
rm -f "$REFS"

# 5. aapt: the app's R (final ids; also for the second app package) + the resources apk
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  --min-sdk-version $MIN_SDK --target-sdk-version $TARGET_SDK \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package $APP_PACKAGE --extra-packages "$EXTRA_APP_PACKAGES$FULL_R_PKGS" \
  -J "$R_OUT" --output-text-symbols $T \
  -F "$APK_DIR/resources.ap_"

# 6. library R classes
java build-tools/RGen.java $T/R.txt "$R_OUT" "${LIB_R[@]}"
echo "R classes: $(find "$R_OUT" -name R.java | sed "s#$R_OUT/##; s#/R.java##; s#/#.#g" | sort | tr '\n' ' ')"
echo "resources apk: $APK_DIR/resources.ap_"
