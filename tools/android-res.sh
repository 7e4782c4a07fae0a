#!/usr/bin/env bash
# Android glue for a plain-Maven build. Run by maven-antrun-plugin in the `initialize` phase, after
# maven-dependency-plugin copied the AARs to target/aar/{main,test}. It
#   1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#      target/test-classes (test); META-INF/*.kotlin_module files get a per-AAR name so none is lost,
#   2. links app + library resources with aapt 1 into target/android/resources.ap_, assigning the ids
#      pinned in src/main/res/values/public.xml, and writes R.java for every library package
#      (not for the app package, whose R.java is hand-kept in src/main/java),
#   3. compiles those library R classes with javac straight into target/classes / target/test-classes,
#   4. writes a merged AndroidManifest.xml (app + library <application> children) for Robolectric,
#   5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

X=$T/aar/x
A=$T/android
# Start from empty class folders every time: kapt must not see stale app classes.
rm -rf "$X" "$A" "$T/classes" "$T/test-classes"
mkdir -p "$X" "$A/gen" "$A/assets" "$T/classes" "$T/test-classes/com/android/tools"

# Public android:attr names of the API 29 framework-res.apk that aapt links against.
fw_attrs=$T/aar/fw-attrs.txt
aapt dump resources "$FW" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z0-9_]+' \
  | sed 's|.*android:attr/||' | sort -u > "$fw_attrs"

res_args=(-S src/main/res)
main_pkgs=()
test_pkgs=()
lib_apps=()
for scope in main test; do
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar)
    d=$X/$scope/$n
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d" -x "jni/*" || [ $? = 11 ]   # native libraries are of no use on the JVM
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # exit code 11 = "an -x pattern matched nothing", harmless
      unzip -qo "$j" -d "$out" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]
      mkdir -p "$out/META-INF"
      i=0
      for km in $(unzip -Z1 "$j" | grep '^META-INF/.*\.kotlin_module$' || true); do
        unzip -p "$j" "$km" > "$out/META-INF/$n-$i.kotlin_module"
        i=$((i + 1))
      done
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
    if [ -d "$d/res" ]; then
      # AAPT2-only shorthand that aapt 1 rejects: <id name="x"/> means <item type="id" name="x"/>
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      # Styleables naming framework attrs newer than API 29 (androidx.core: android:lStar, API 31):
      # declare a local attr android_X instead, so R.styleable.Foo_android_X still exists (it just
      # never matches, as on an old device).
      for a in $(grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "$d/res" | sed 's/.*android://;s/"//' | sort -u | comm -23 - "$fw_attrs"); do
        grep -rl "<attr name=\"android:$a\"" "$d/res" | xargs sed -i -E "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"float\"/>#g"
      done
      res_args+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -s "$d/R.txt" ]; then
      if [ "$scope" = main ]; then main_pkgs+=("$pkg"); else test_pkgs+=("$pkg"); fi
    fi
    lib_apps+=("$d/AndroidManifest.xml")
  done
done

[ -d src/main/assets ] && cp -r src/main/assets/. "$A/assets/"   # app assets win over library ones

# aapt 1 cannot read the android-all jar, so link against Debian's framework-res.apk (API 29).
# -J writes R.java for the manifest package and every --extra-packages package; all share one table.
extra=$(IFS=:; echo "${main_pkgs[*]}:${test_pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FW" \
  -A "$A/assets" -F "$A/resources.ap_" -J "$A/gen" --extra-packages "$extra" \
  --min-sdk-version 21 --target-sdk-version 34

# The app's own R.java stays hand-kept: check aapt agreed with every id in it, then drop aapt's copy.
app_r_dir=$A/gen/$(echo "$APP_PKG" | tr . /)
hand_r=src/main/java/$(echo "$APP_PKG" | tr . /)/R.java
if [ -f "$hand_r" ]; then
  bad=0
  while read -r cls name id; do
    got=$(awk -v c="$cls" -v n="$name" '
      $0 ~ "class " c " " {inside=1} inside && $0 ~ "}" && $0 !~ "=" {inside=0}
      inside && $0 ~ "int " n "=" {sub(/.*=/, ""); sub(/;.*/, ""); print; exit}' "$app_r_dir/R.java")
    if [ -z "$got" ] || [ $((got)) -ne "$id" ]; then
      echo "R id mismatch: R.$cls.$name hand=$id aapt=${got:-missing}" >&2; bad=1
    fi
  done < <(awk '/static final class/ {c=$5} /public static int [A-Za-z_0-9]+ = [0-9]+/ {n=$4; v=$6; sub(/;.*/, "", v); print c, n, v}' "$hand_r")
  [ "$bad" = 0 ] || exit 1
fi
rm -rf "$app_r_dir"

# Compile library R classes directly into the class folders (they depend on nothing).
r_java_files() { for p in "$@"; do echo "$A/gen/$(echo "$p" | tr . /)/R.java"; done; }
mapfile -t main_r < <(r_java_files "${main_pkgs[@]}" | sort -u)
javac -nowarn -d "$T/classes" "${main_r[@]}"
if [ ${#test_pkgs[@]} -gt 0 ]; then
  mapfile -t test_r < <(r_java_files "${test_pkgs[@]}" | sort -u)
  javac -nowarn -d "$T/test-classes" "${test_r[@]}"
fi

# Merged manifest for Robolectric: the app's manifest plus the <application> children of every
# library manifest, with ${applicationId} filled in (a much simplified AGP manifest merger).
perl -0777 -e '
  my ($app, $pkg, @libs) = @ARGV;
  open my $fh, "<", $app or die; my $m = <$fh>;
  my (@order, %el);
  for my $f (@libs) {
    open my $lh, "<", $f or next; my $l = <$lh>;
    $l =~ s/<!--.*?-->//gs;
    next unless $l =~ m{<application[^>]*?(?<!/)>(.*?)</application>}s;
    my $body = $1; $body =~ s/\$\{applicationId\}/$pkg/g;
    while ($body =~ m{(<(activity|activity-alias|provider|service|receiver|meta-data|uses-library|property)\b(?:[^>]*?/>|.*?</\2>))}gs) {
      my $e = $1; my ($name) = $e =~ /android:name="([^"]+)"/;
      if (exists $el{$name}) {            # same component twice (tools:node="merge"): merge children
        my ($inner) = $e =~ m{^<[^>]*?(?<!/)>(.*)</\w[\w-]*>$}s;
        next unless defined $inner;
        if ($el{$name} =~ m{/>$}) { my ($tag) = $el{$name} =~ /^<([\w-]+)/; $el{$name} =~ s{\s*/>$}{>\n        </$tag>}s; }
        $el{$name} =~ s{(</[\w-]+>)$}{$inner$1}s;
      } else { push @order, $name; $el{$name} = $e; }
    }
  }
  my $extra = join "", map { "\n        $el{$_}" } @order;
  $m =~ s{</application>}{$extra\n    </application>}s;
  $m =~ s{<manifest }{<manifest xmlns:tools="http://schemas.android.com/tools" }s unless $m =~ /xmlns:tools/;
  print $m;
' src/main/AndroidManifest.xml "$APP_PKG" "${lib_apps[@]}" > "$A/AndroidManifest.xml"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$A/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$A/assets
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res: ${#main_pkgs[@]} main + ${#test_pkgs[@]} test library R packages, $(unzip -l "$A/resources.ap_" | tail -1 | awk '{print $2}') files in resources.ap_"
