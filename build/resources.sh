#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after the AARs were copied to target/aars:
# unpack AARs (classes.jar -> target/classes, res -> target/aar/<name>/res), build target/assets
# (src/main/assets + encrypted src/main/plain JSON), one aapt call (R.java + target/resources.ap_),
# and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk APP=com.gallatec.benten.wassce
MANIFEST=$PWD/src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "resources.sh: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r"
res=() pkgs=()
shopt -s nullglob
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar) d=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d" && unzip -q -o "$aar" -d "$d" && touch "$d/.stamp"
    rm -f "$T/classes/.aar-$n"
  fi
  if [ -f "$d/classes.jar" ] && [ ! -f "$T/classes/.aar-$n" ]; then
    unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' && touch "$T/classes/.aar-$n"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  # androidx.core's attrs clash with support-compat's; test AARs are not the app's: package only
  case "$n" in androidx.core.core-*|androidx.test.*) ;; *) res+=(-S "$d/res") ;; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -e '' -e "$APP" | sort -u | paste -sd: -)

rm -rf "$T/assets" && mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -R src/main/assets/. "$T/assets/"
# DES/ECB/PKCS5 raw bytes; key = first 8 bytes of the string literal NAME in FILE (as DESKeySpec)
encrypt() {  # plain-json  key-file  key-name  asset-path
  [ -f "$1" ] || return 0
  local key hex out=$T/assets/$4
  key=$(sed -n "s/.*\b$3\s*=\s*\"\([^\"]*\)\".*/\1/p" "$2" | head -n 1)
  [ "$(printf '%s' "$key" | wc -c)" -ge 8 ] || { echo "resources.sh: no key $3 in $2" >&2; exit 1; }
  hex=$(printf '%s' "$key" | head -c 8 | od -An -tx1 | tr -d ' \n')
  mkdir -p "$(dirname "$out")"
  openssl enc -des-ecb -K "$hex" -nosalt -provider legacy -provider default -in "$1" -out "$out" 2>/dev/null && return
  cat > "$T/DesEncrypt.java" <<'JAVA'
import java.nio.file.*; import javax.crypto.*; import javax.crypto.spec.*;
public class DesEncrypt { public static void main(String[] a) throws Exception {
  byte[] k = new byte[8]; for (int i = 0; i < 8; i++) k[i] = (byte) Integer.parseInt(a[0].substring(2 * i, 2 * i + 2), 16);
  Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
  c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
  Files.write(Paths.get(a[2]), c.doFinal(Files.readAllBytes(Paths.get(a[1])))); } }
JAVA
  java "$T/DesEncrypt.java" "$hex" "$1" "$out"
}
encrypt src/main/plain/mconf.json src/main/java/com/qualera/gen/CryptoUtils.java defaultKey res/mconf.tdl
encrypt src/main/plain/duc.json src/main/java/com/qualera/challenge/ChallengeData.java secret app/duc.txt

mainres=(); [ -d src/main/res ] && mainres=(-S src/main/res)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${mainres[@]}" "${res[@]}" -A "$T/assets" \
  -I "$FW" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$T/resources.ap_" "$MANIFEST" "$APP" > "$T/test-classes/com/android/tools/test_config.properties"
