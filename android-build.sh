#!/usr/bin/env bash
# Makes what Maven can't, before javac runs: the AARs' classes (in target/classes) and their R
# (made by Debian's aapt), the resources file and settings that Robolectric reads, and the payment
# stand-in's certificate with the hosts file that points the service's host name at this machine.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/classes"; fi
    if [ -d "$dir/res" ]; then
        # This aapt takes neither <id name="x"/> nor the framework's lStar, which it doesn't know.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.rensarex
PROPERTIES

if [ ! -f "$t/truststore.jks" ]; then
    keytool -genkeypair -keystore "$t/payment-service.jks" -storepass changeit -alias payment-service \
        -keyalg RSA -validity 3650 -dname CN=csp.credomatic.com -ext SAN=dns:csp.credomatic.com
    keytool -exportcert -keystore "$t/payment-service.jks" -storepass changeit -alias payment-service \
        -file "$t/payment-service.cer"
    keytool -importcert -noprompt -keystore "$t/truststore.jks" -storepass changeit -alias payment-service \
        -file "$t/payment-service.cer"
fi
echo "127.0.0.1 csp.credomatic.com" > "$t/hosts"
