#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, from the project root.
# Inputs (written by maven-dependency-plugin:build-classpath in initialize):
#   target/aar-main.txt  ':'-separated .aar paths of compile/runtime scope, in POM order
#   target/aar-test.txt  the same for test scope (all scopes; main ones are skipped)
# Env: JETIFIER_CP  class path holding jetifier-processor (antrun's plugin class path)
# Does: unpack every AAR (jetifying the two still on android.support), put their classes.jar
# into target/classes (test-scope AARs: target/test-classes), run aapt for the app's R
# (ie.welvitec.welvitec_android + the white-label build's ie.welvitec.fd17747) and the binary
# resources apk Robolectric loads, then RGen.java for the R of the library packages whose code
# uses one.
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail

APP_PACKAGE=ie.welvitec.welvitec_android
EXTRA_APP_PACKAGES=ie.welvitec.fd17747
MIN_SDK=21
TARGET_SDK=34
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
# material-dialogs and materialprogressbar still use android.support (Gradle's enableJetifier)
JETIFY=(core-0.9.6.0.aar library-1.4.2.aar)
# library packages whose classes read their R
LIB_R_PACKAGES=(androidx.appcompat androidx.appcompat.resources androidx.cardview androidx.coordinatorlayout
  androidx.core androidx.fragment androidx.recyclerview androidx.transition androidx.viewpager2
  com.afollestad.materialdialogs com.facebook.shimmer com.google.android.material me.zhanghai.android.materialprogressbar)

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

# 1. jetify
JET_ARGS=()
for aar in "${MAIN[@]}"; do
  case " ${JETIFY[*]} " in *" $(basename "$aar") "*) JET_ARGS+=("$aar" "$T/jetified/$(basename "$aar")") ;; esac
done
echo "jetifying: ${JETIFY[*]}"
java -cp "$JETIFIER_CP" build-tools/Jetify.java "${JET_ARGS[@]}"

# 2. unpack, in POM order (dependents before their dependencies: aapt's -S precedence), and put
#    the library classes onto the compile/test class path
unpack() {  # $1 aar, $2 dest dir
  rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"
}
i=0; DIRS=()
for aar in "${MAIN[@]}"; do
  i=$((i+1)); d=$AARS/$(printf '%03d' $i)-$(basename "$aar" .aar); DIRS+=("$d")
  j=$T/jetified/$(basename "$aar"); [ -f "$j" ] && aar=$j
  unpack "$aar" "$d"
  unzip -q -o "$d/classes.jar" -d $T/classes
done
rm -f $T/classes/META-INF/MANIFEST.MF
i=0
for aar in "${TEST[@]}"; do
  i=$((i+1)); d=$AARS/test-$(printf '%03d' $i)-$(basename "$aar" .aar)
  unpack "$aar" "$d"
  unzip -q -o "$d/classes.jar" -d $T/test-classes
done

# 3. each library package whose code uses an R class gets an R with the symbols of its own
#    R.txt, non-final (as AGP makes them), valued from the app's table (step 5).
LIB_R=(); RES_ARGS=()
for d in "${DIRS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case " ${LIB_R_PACKAGES[*]} " in *" $pkg "*) LIB_R+=("$pkg=$d/R.txt") ;; esac
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
done

# 4. aapt: the app's R (final ids; also for the second app package) + the resources apk
aapt package -f -m --auto-add-overlay \
  --min-sdk-version $MIN_SDK --target-sdk-version $TARGET_SDK \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package $APP_PACKAGE --extra-packages $EXTRA_APP_PACKAGES \
  -J "$R_OUT" --output-text-symbols $T \
  -F "$APK_DIR/resources.ap_"

# 5. library R classes
java build-tools/RGen.java $T/R.txt "$R_OUT" "${LIB_R[@]}"
echo "R classes: $(find "$R_OUT" -name R.java | sed "s#$R_OUT/##; s#/R.java##; s#/#.#g" | sort | tr '\n' ' ')"
echo "resources apk: $APK_DIR/resources.ap_"
