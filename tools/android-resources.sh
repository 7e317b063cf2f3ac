#!/usr/bin/env bash
# Run by Maven (generate-sources): fetches the Android libraries listed in android-libraries.txt
# (their whole closure: AAR POMs name their AAR dependencies as jars), puts their classes on the
# class path (target/classes), compiles their resources with the app's by Debian's aapt into R
# classes and target/resources.ap_, and tells Robolectric where these are
# (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=(-S src/main/res)
if [ ! -d "$out/aars" ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    while read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < tools/android-libraries.txt
    echo '</dependencies></project>'; } > "$out/libraries-pom.xml"
  mvn -q -B -f "$out/libraries-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=aars
fi
packages=()
for jar in "$out"/aars/*.jar; do unzip -q -o "$jar" -d "$out/classes"; done
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 rejects a format on a redeclared android: attribute
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} + 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" --extra-packages "$extra" \
  -A src/main/assets -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.peldevo.apps.planetdestroy
EOF
