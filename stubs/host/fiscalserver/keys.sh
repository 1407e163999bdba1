#!/bin/sh
# Makes the stand-in's test PKI (run in this directory): CA, server cert for 127.0.0.1, client cert with the tax number OU first.
set -e; P=changeit; K="keytool -storetype PKCS12 -storepass $P -keyalg RSA -keysize 2048 -validity 20000 -startdate 2020/01/01"
rm -f ca.p12 server.p12 client.p12 ca.pem
$K -genkeypair -keystore ca.p12 -alias ca -dname "CN=Test Fiscal CA, O=Test, C=SI" -ext bc:c
keytool -exportcert -rfc -keystore ca.p12 -storepass $P -alias ca -file ca.pem
for n in server client; do
  if [ $n = server ]; then D="CN=127.0.0.1, O=Test, C=SI"; E="-ext san=ip:127.0.0.1,dns:localhost"; else D="OU=12345678, CN=Test Client, O=Test, C=SI"; E=""; fi
  $K -genkeypair -keystore $n.p12 -alias $n -dname "$D"
  keytool -certreq -keystore $n.p12 -storepass $P -alias $n | keytool -gencert -keystore ca.p12 -storepass $P -alias ca -validity 20000 -startdate 2020/01/01 $E -rfc > $n.pem
  keytool -importcert -noprompt -keystore $n.p12 -storepass $P -alias ca -file ca.pem
  keytool -importcert -keystore $n.p12 -storepass $P -alias $n -file $n.pem; rm $n.pem
done
