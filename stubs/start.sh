#!/usr/bin/env bash
# Starts the stand-in for the app's servers (stubs/StandIn.java), for local runs and tests.
# Makes, when missing, in stubs/run/: server.p12 (self-signed key, SAN = the hosts below), server.crt,
# truststore.jks (just that certificate, password "changeit") and hosts (for -Djdk.net.hosts.file).
# Links, on every start, update-base.apk with Debian's aapt: the manifest of package ru.zendanor.next with
# data/update.json's versionCode and versionName, on which StandIn.java builds the update's APKs.
# Then starts the stand-in in the background (log: stubs/run/stand-in.log), waits until it answers
# and prints its PID on the last line of stdout. Stop it with: kill <PID>
set -euo pipefail
D=$(cd "$(dirname "$0")" && pwd)
R=$D/run
mkdir -p "$R"
HOSTS="catalog.example media.example library.example auth.example portal.example tv.provider.example
 api.example sync-host.example messages.example updates.example uploads.example image.media.example
 mc2.media.example cdn1.media.example tv.network.example archive.example video.example tech.example"
SAN=$(printf 'dns:%s,' $HOSTS)
SAN=${SAN%,}
if [ ! -f "$R/truststore.jks" ] || [ ! -f "$R/server.p12" ] || [ "$(cat "$R/san" 2>/dev/null)" != "$SAN" ]; then
  rm -f "$R/server.p12" "$R/server.crt" "$R/truststore.jks"
  {
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$SAN" \
      -keystore "$R/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stand-in -keystore "$R/server.p12" -storepass changeit -rfc -file "$R/server.crt"
    keytool -importcert -noprompt -alias stand-in -file "$R/server.crt" -keystore "$R/truststore.jks" -storetype JKS -storepass changeit
  } >"$R/keytool.log" 2>&1
  echo "$SAN" >"$R/san"
fi
HOSTS_FILE=$(printf '# made by stubs/start.sh: every host of the stand-in -> 127.0.0.1 (no DNS fallback)\n127.0.0.1 localhost %s\n127.0.0.1 %s\n' \
  "$(hostname)" "$(echo $HOSTS)")
[ "$(cat "$R/hosts" 2>/dev/null)" = "$HOSTS_FILE" ] || echo "$HOSTS_FILE" >"$R/hosts"

FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
U=$(cat "$D/data/update.json")
mkdir -p "$R/update-base"
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="ru.zendanor.next"\n android:versionCode="%s" android:versionName="%s"><application /></manifest>\n' \
  "$(sed -n 's/.*"versionCode": *\([0-9]*\).*/\1/p' <<<"$U")" "$(sed -n 's/.*"versionName": *"\([^"]*\)".*/\1/p' <<<"$U")" \
  >"$R/update-base/AndroidManifest.xml"
aapt package -f -M "$R/update-base/AndroidManifest.xml" -I "$FW" -F "$R/update-base.apk" >"$R/aapt.log" 2>&1 \
  || { echo "aapt could not link $R/update-base.apk (needs aapt and $FW); see $R/aapt.log" >&2; exit 1; }

answers() { # one plain HTTP request to the catalog through bash's /dev/tcp
  exec 3<>/dev/tcp/127.0.0.1/80 && printf 'GET /public/genres HTTP/1.0\r\nHost: catalog.example\r\n\r\n' >&3 && [[ $(timeout 5 cat <&3) == 'HTTP/1.1 200'* ]]
}
if (answers) 2>/dev/null; then
  echo "something already answers on 127.0.0.1:80 (a running stand-in? its PID: $(cat "$R/stand-in.pid" 2>/dev/null))" >&2
  exit 1
fi
nohup java -Djava.awt.headless=true "$D/StandIn.java" "$D" >"$R/stand-in.log" 2>&1 </dev/null &
PID=$!
for _ in $(seq 1 300); do
  if grep -q ' stand-in up' "$R/stand-in.log" && (answers) 2>/dev/null; then echo "$PID" >"$R/stand-in.pid"; echo "$PID"; exit 0; fi
  kill -0 "$PID" 2>/dev/null || break
  sleep 0.1
done
echo "the stand-in did not start; the end of $R/stand-in.log:" >&2
tail -n 20 "$R/stand-in.log" >&2
kill "$PID" 2>/dev/null || true
exit 1
