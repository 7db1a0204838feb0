#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied to target/libs/main and
# target/libs/test, puts their classes and the plain jars on the class path (target/classes, target/test-classes),
# and builds target/resources.ap_ with Debian's aapt, with the R classes of the library packages only: the
# project's own R.java stays as written, and res/values/public.xml pins its ids.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p $out
  for lib in $t/libs/$scope/*; do
    jars=$lib
    if [[ $lib == *.aar ]]; then
      aar=$t/aar/$(basename $lib .aar)
      rm -rf $aar && mkdir -p $aar && unzip -qo $lib -d $aar
      jars=$(ls $aar/classes.jar $aar/libs/*.jar 2>/dev/null || true)
    fi
    for jar in $jars; do unzip -qo $jar -d $out -x module-info.class 'META-INF/versions/*'; done
  done
done

rm -rf $t/res $t/gen && mkdir -p $t/res $t/gen
res=() packages=()
for aar in $t/aar/*/; do
  name=$(basename $aar)
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml | head -1))
  [ -d $aar/res ] || continue
  cp -r $aar/res $t/res/$name && res+=(-S $t/res/$name)
done
# aapt 1 reads the API 29 framework: give it the aapt2 id syntax and the API 31 attribute in its own terms.
grep -rlE '<id name=|android:lStar' $t/res | xargs -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' \
  -e 's#android:lStar#android_lStar#g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework -S src/main/res "${res[@]}" \
  -F $t/resources.ap_ -J $t/gen --custom-package androidx.core \
  --extra-packages $(printf '%s\n' "${packages[@]}" | grep -vx androidx.core | sort -u | paste -sd:)
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
