#!/bin/bash
# Makes the backend stand-in's own certificate: <build dir>/stub-keystore.jks (its key, with every
# host of stubs/hosts plus localhost as subjectAltName) and <build dir>/stub-truststore.jks trusting
# it; both with password "caldadex". Kept when present and newer than stubs/hosts.
set -e
dir=${1:-target}
hosts=$(dirname "$0")/hosts
ks=$dir/stub-keystore.jks
ts=$dir/stub-truststore.jks
pw=caldadex
mkdir -p "$dir"
if [ -f "$ks" ] && [ -f "$ts" ] && [ "$ks" -nt "$hosts" ]; then exit 0; fi
rm -f "$ks" "$ts"
san="dns:localhost"
for h in $(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print $i}' | sort -u); do
  [ "$h" = localhost ] || san="$san,dns:$h"
done
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=$san" -keystore "$ks" -storepass "$pw" -keypass "$pw" >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$ks" -storepass "$pw" -file "$dir/stub.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -keystore "$ts" -storepass "$pw" >/dev/null 2>&1
rm -f "$dir/stub.cer"
echo "stub certificate made in $dir"
