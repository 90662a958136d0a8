#!/bin/sh
# Stand-in for the app's backend TLS set-up: makes the key stores the server stand-in
# (stubs/server) and the app (src/main/assets/hmstub) use. Run from anywhere; needs keytool
# (JDK 11.0.12+/17) and bcprov-jdk18on in ~/.m2 for the BKS trust store.
#
#   CA "HMDoctor Stub CA"  --signs-->  server cert (CN=127.0.0.1, SAN IP:127.0.0.1, DNS:localhost)
#                          --signs-->  client cert (CN=hmdoctor-stub-client)
#
# Output (all with the password below = R.string.keyStorePwd):
#   src/main/assets/hmstub/truststore.bks  BKS, trusted entry "ca": what the app trusts
#   src/main/assets/hmstub/client.p12      PKCS12, key entry "client" (+ chain): the app's client cert
#   stubs/server/server.p12                PKCS12, key entry "server" (+ chain) and trusted entry "ca"
#                                          (used to check a client cert when one is offered)
# The CA's private key is thrown away with the temp dir: re-run this script to re-issue everything.
set -eu

PASS=hmdoctor-stub
DAYS=7300
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
ASSETS="$ROOT/src/main/assets/hmstub"
BCPROV=${BCPROV:-$(ls "$HOME"/.m2/repository/org/bouncycastle/bcprov-jdk18on/1.80/bcprov-jdk18on-1.80.jar)}
# legacy PKCS12 encryption (PBE-SHA1-3DES / RC2, SHA1 MAC): readable by older Android as well
KT="keytool -J-Dkeystore.pkcs12.legacy"

TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
mkdir -p "$ASSETS"

# 1. the CA
$KT -genkeypair -alias ca -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -startdate -2d -validity $DAYS \
    -dname "CN=HMDoctor Stub CA, OU=stubs, O=hmdoctor-stub" -ext bc:c=ca:true,pathlen:0 \
    -ext ku:c=keyCertSign,cRLSign \
    -keystore "$TMP/ca.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS
$KT -exportcert -rfc -alias ca -keystore "$TMP/ca.p12" -storepass $PASS -file "$TMP/ca.pem"

# 2. the server: key pair, request, certificate signed by the CA, chain imported back
$KT -genkeypair -alias server -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -startdate -2d -validity $DAYS \
    -dname "CN=127.0.0.1, OU=stubs, O=hmdoctor-stub" \
    -keystore "$TMP/server.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS
$KT -certreq -alias server -keystore "$TMP/server.p12" -storepass $PASS -file "$TMP/server.csr"
$KT -gencert -alias ca -keystore "$TMP/ca.p12" -storepass $PASS -startdate -2d -validity $DAYS -sigalg SHA256withRSA \
    -infile "$TMP/server.csr" -outfile "$TMP/server.pem" -rfc \
    -ext san=ip:127.0.0.1,dns:localhost -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth
$KT -importcert -noprompt -alias ca -file "$TMP/ca.pem" -keystore "$TMP/server.p12" -storepass $PASS
$KT -importcert -alias server -file "$TMP/server.pem" -keystore "$TMP/server.p12" -storepass $PASS

# 3. the client (the app): same steps, then the CA entry is dropped again (key entry keeps its chain)
$KT -genkeypair -alias client -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -startdate -2d -validity $DAYS \
    -dname "CN=hmdoctor-stub-client, OU=stubs, O=hmdoctor-stub" \
    -keystore "$TMP/client.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS
$KT -certreq -alias client -keystore "$TMP/client.p12" -storepass $PASS -file "$TMP/client.csr"
$KT -gencert -alias ca -keystore "$TMP/ca.p12" -storepass $PASS -startdate -2d -validity $DAYS -sigalg SHA256withRSA \
    -infile "$TMP/client.csr" -outfile "$TMP/client.pem" -rfc \
    -ext ku:c=digitalSignature,keyEncipherment -ext eku=clientAuth
$KT -importcert -noprompt -alias ca -file "$TMP/ca.pem" -keystore "$TMP/client.p12" -storepass $PASS
$KT -importcert -alias client -file "$TMP/client.pem" -keystore "$TMP/client.p12" -storepass $PASS
$KT -delete -alias ca -keystore "$TMP/client.p12" -storepass $PASS

# 4. the app's trust store: BKS holding only the CA
rm -f "$TMP/truststore.bks"
keytool -importcert -noprompt -alias ca -file "$TMP/ca.pem" \
    -keystore "$TMP/truststore.bks" -storetype BKS -storepass $PASS \
    -providerpath "$BCPROV" -provider org.bouncycastle.jce.provider.BouncyCastleProvider

cp "$TMP/truststore.bks" "$TMP/client.p12" "$ASSETS/"
cp "$TMP/server.p12" "$HERE/server.p12"
echo "written: $ASSETS/truststore.bks $ASSETS/client.p12 $HERE/server.p12"
