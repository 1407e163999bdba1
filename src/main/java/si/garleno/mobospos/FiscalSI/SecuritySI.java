/*
 * Supplies the signing and TLS pieces for the fiscal requests, built around one Android KeyChain
 * entry whose alias UtilFiscalSI keeps in shared preferences. getCertData pulls the private key
 * and leaf certificate for that alias into a CertData holding subject, issuer, serial and a tax
 * number. getSignedToken signs a JSON payload with that key into a base64url
 * header.payload.signature string, and calculateZOI signs selected invoice fields and reduces the
 * signature to an MD5 hex string. getSslSocketFactory trusts one bundled CA and presents the same
 * KeyChain entry as client certificate through KeyChainKeyManager. KeyChain lookups can block, so
 * GetCertData runs getCertData off the main thread.
 */
package si.garleno.mobospos.FiscalSI;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

import si.garleno.mobospos.R;
import si.garleno.mobospos.SupportClasses.CommonFunctions;

public class SecuritySI {

    /**
     * Reads certificate data, validates data and return object with it`s details
     *
     * @param context for accessing the KeyChain
     * @return CertData object, or null if failed
     */
    public static FiscalSchemaSI.CertData getCertData(Context context) {
        FiscalSchemaSI.CertData cert = null;

        // Any exception, including KeyChain errors or interruption, ends in the catch and a null
        // result, so callers only need a null check.
        try {
            cert = new FiscalSchemaSI.CertData();
            cert.set_alias(UtilFiscalSI.getFiscalCertificateAlias(context));
            // The alias is read from preferences again for each KeyChain call; an empty or unknown
            // alias makes these lookups return null or throw, and both paths end in a null result.
            cert.set_privateKey(KeyChain.getPrivateKey(context, UtilFiscalSI.getFiscalCertificateAlias(context)));

            X509Certificate[] certChain = KeyChain.getCertificateChain(context, UtilFiscalSI.getFiscalCertificateAlias(context));
            if(certChain != null && certChain.length > 0) {
                // Index 0 is taken as the client's own certificate; the rest of the chain is not
                // examined.
                X509Certificate clientCert = certChain[0];

                if (clientCert.getSubjectDN() != null) {
                    // The DN is split on plain commas with no trimming, so a part matches below
                    // only if it begins exactly with "OU=".
                    List<String> partList = new ArrayList<>(Arrays.asList(clientCert.getSubjectDN().getName().split(Pattern.quote(","))));
                    cert.set_subjectName(clientCert.getSubjectDN().getName());

                    for (String curr : partList) {
                        // Length 11 is "OU=" plus exactly eight characters; "OU=12345678" sets tax
                        // number 12345678, and the break makes the first such part win. With no
                        // match the tax number keeps CertData's default.
                        if (curr != null && curr.startsWith("OU=") && curr.length() == 11) {
                            String taxNumber = curr.replace("OU=", "");
                            if (TextUtils.isDigitsOnly(taxNumber)) {
                                cert.set_tax_number(Integer.parseInt(taxNumber));
                                break;
                            }
                        }
                    }
                }

                // Without a private key nothing can be signed, so the whole result is dropped even
                // though the subject was already filled in.
                if(cert.get_privateKey() != null) {
                    if (clientCert.getIssuerDN() != null) {
                        cert.set_issuerName(clientCert.getIssuerDN().getName());
                    }

                    // The serial is kept as a BigInteger; getSignedToken later writes its decimal
                    // toString into the token header.
                    cert.set_serial(clientCert.getSerialNumber());
                } else {
                    cert = null;
                }
            } else {
                cert = null;
            }
        } catch (Exception e) {
            cert = null;
            CommonFunctions.crashlyticsLog(e, "getCertData");
        }

        return cert;
    }


    /**
     * For given JSON string, returns signed token, which can be sent to eFi webservice
     *
     * @param jsonString string to be signed as payload in a JWS token
     * @param cert certificate object used for creating token
     * @return the token string which can be sent to eFi webservice
     */
    public static String getSignedToken(String jsonString, FiscalSchemaSI.CertData cert) {
        // Stays null when cert is null or any step throws (encoding, missing serial or key,
        // signing); exceptions are logged, not rethrown.
        String token = null;

        if(cert != null) {
            try {
                // LinkedHashMap keeps insertion order, so the header JSON always lists alg,
                // subject_name, issuer_name and serial in that order.
                LinkedHashMap<String, String> header = new LinkedHashMap<>();
                header.put("alg", "RS256");
                header.put("subject_name", cert.get_subjectName());
                header.put("issuer_name", cert.get_issuerName());
                header.put("serial", cert.get_serial().toString());

                String headerJson = new GsonBuilder().disableHtmlEscaping().create().toJson(header);

                LinkedList<String> partList = new LinkedList<>();
                String partHeader = base64UrlEncode(headerJson.getBytes("UTF-8"));
                partList.add(partHeader);

                String partPayload = base64UrlEncode(jsonString.getBytes("UTF-8"));
                partList.add(partPayload);

                // The signed bytes are the text "header.payload", the two base64url parts joined
                // by one dot.
                byte[] bytesToSign = TextUtils.join(".", partList).getBytes("UTF-8");

                Signature podpis = Signature.getInstance("SHA256withRSA");
                podpis.initSign(cert.get_privateKey());
                podpis.update(bytesToSign);
                // SHA256withRSA is the algorithm the header names as RS256; the raw signature
                // bytes are base64url encoded like the other two parts.
                String partSignature = base64UrlEncode(podpis.sign());

                partList.add(partSignature);

                // Joining all three parts gives header.payload.signature; the returned value is
                // whatever FiscalSchemaSI.Token's toString produces from it.
                String signed = TextUtils.join(".", partList);
                FiscalSchemaSI.Token tokenSecure = new FiscalSchemaSI.Token(signed);
                token = tokenSecure.toString();
            }
            catch(Exception e) {
                CommonFunctions.crashlyticsLog(e, "getSignedToken");
            }
        }

        return token;
    }


    /**
     * Inspects the encoded token and returns the payload part
     *
     * @param encodedToken the encoded token string
     * @return the payload of this token
     */
    public static String getPayload(String encodedToken) {
        // split takes a regex, so the dot is quoted; an unquoted "." would match every character.
        // At least three parts are needed, else indexing throws. Only the payload is decoded;
        // header and signature are not checked.
        String[] partList = encodedToken.split(Pattern.quote("."));

        String partHeader = partList[0];
        String partPayload = partList[1];
        String partSignature = partList[2];

        return base64UrlDecode(partPayload);
    }


    /**
     * For given invoice data returns the ZOI code
     *
     * @param invoice the invoice payload data
     * @param cert certificate object used for creating token
     * @return the ZOI string
     */
    public static String calculateZOI(FiscalSchemaSI.InvoiceType invoice, FiscalSchemaSI.CertData cert) {
        // The fields are concatenated with no separators: tax number, reformatted issue time,
        // invoice number, premise ID, device ID, amount. Tax 12345678, number "15", premise "P1",
        // device "D1" and amount 12.50 give "12345678" + time + "15P1D112.50".
        String vmesni_rezultat = String.valueOf(invoice.TaxNumber);

        String IssueDateTime = null;
        try {
            // The yyyy-MM-ddTHH:mm:ss input is parsed and rewritten as dd.MM.yyyy HH:mm:ss;
            // Locale.US keeps digits and separators fixed whatever the device locale.
            IssueDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(invoice.IssueDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        vmesni_rezultat += IssueDateTime;

        String InvoiceNumber = invoice.InvoiceIdentifier.InvoiceNumber;
        vmesni_rezultat += InvoiceNumber;

        String BusinessPremiseID = invoice.InvoiceIdentifier.BusinessPremiseID;
        vmesni_rezultat += BusinessPremiseID;

        String ElectronicDeviceID = invoice.InvoiceIdentifier.ElectronicDeviceID;
        vmesni_rezultat += ElectronicDeviceID;

        // toPlainString avoids exponent notation and keeps scale, so 12.50 stays "12.50" and 1E+3
        // becomes "1000".
        String InvoiceAmount = invoice.InvoiceAmount.toPlainString();
        vmesni_rezultat += InvoiceAmount;

        byte[] podpisano = null;
        try {
            Signature podpis = Signature.getInstance("SHA256withRSA");
            podpis.initSign(cert.get_privateKey());
            podpis.update(vmesni_rezultat.getBytes());
            podpisano = podpis.sign();
        }
        catch(Exception e){
            CommonFunctions.crashlyticsLog(e, "calculateZOI");
        }

        // The result is 32 lowercase hex characters of MD5 over the RSA signature; if signing
        // failed, podpisano is null and getMd5 returns "".
        return getMd5(podpisano);
    }


    /**
     * Prepares ssl socket factory to be used for fiscal service with client certificate authentication
     *
     * @param context for reading resources and accessing the KeyChain
     * @param production whether to use production environment
     *
     * @return the ssl socket factory, or null
     */
    public static SSLSocketFactory getSslSocketFactory(Context context, int production) {
        SSLSocketFactory sf = null;

        try {
            Certificate ca;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream trustCaInput;

            // Only the value 1 selects the production CA resource; any other value, including 0,
            // selects the test CA.
            if (production == 1) {
                trustCaInput = context.getResources().openRawResource(R.raw.tls_fu_gov_si);
            } else {
                trustCaInput = context.getResources().openRawResource(R.raw.test_tls_fu_gov_si);
            }

            try {
                // Only the first certificate in the resource is read; the finally closes the
                // stream even when parsing throws.
                ca = cf.generateCertificate(trustCaInput);
            } finally {
                trustCaInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustKeyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty in-memory store, which must happen before any
            // entry is set; the single CA becomes the only trust anchor, so server chains not
            // leading to it are rejected.
            trustKeyStore.load(null, null);
            trustKeyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustKeyStore);

            KeyManager[] keyManagers = null;
            // With an empty alias no key managers are passed and the handshake offers no client
            // certificate. fromAlias blocks and throws CertificateException when chain or key are
            // missing, which ends in a null factory.
            if(!UtilFiscalSI.getFiscalCertificateAlias(context).isEmpty()) {
                keyManagers = new KeyManager[]{KeyChainKeyManager.fromAlias(context, UtilFiscalSI.getFiscalCertificateAlias(context))};
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes SSLContext use its default randomness source.
            sslContext.init(keyManagers, tmf.getTrustManagers(), null);

            // Callers receive the NoSSLv3SocketFactory wrapper around the context's socket
            // factory, not the factory itself.
            sf = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
        }
        catch(Exception e){
            CommonFunctions.crashlyticsLog(e, "getSslSocketFactory");
            sf = null;
        }

        return sf;
    }


    /**
     * Asynchronous method for reading certificate data
     */
    public static class GetCertData extends AsyncTask<Void, Void, FiscalSchemaSI.CertData> {

        private Context mContext;

        /**
         * Called on the main thread; certData is null whenever reading failed.
         */
        public interface GetCertDataListener {
            void onCertDataReceived(FiscalSchemaSI.CertData certData);
        }

        private GetCertDataListener mGetCertDataListener;

        public GetCertData(Context context, GetCertDataListener getCertDataListener) {
            this.mContext = context;
            this.mGetCertDataListener = getCertDataListener;
        }

        @Override
        protected FiscalSchemaSI.CertData doInBackground(Void... params) {
            // Runs on a worker thread because the KeyChain calls block; getCertData already
            // catches its own exceptions, so failure surfaces as null.
            FiscalSchemaSI.CertData response = null;

            try {
                response = getCertData(mContext);
            } catch (Exception e) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(FiscalSchemaSI.CertData response) {
            // onPostExecute runs on the main thread, so the listener can update UI directly.
            super.onPostExecute(response);

            if (mGetCertDataListener != null) {
                mGetCertDataListener.onCertDataReceived(response);
            }
        }
    }

    private static String base64UrlEncode(byte[] input) {
        // URL_SAFE uses '-' and '_' for '+' and '/', NO_WRAP drops line breaks and NO_PADDING
        // drops '='; two input bytes give three characters instead of four.
        return new String(Base64.encode(input, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    private static String base64UrlDecode(String input) {
        return new String(Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    /**
     * Returns "" for null input or when MD5 is unavailable, else 32 hex characters.
     */
    private static String getMd5(byte[] message) {
        String md5 = "";

        if(message == null) {
            md5 = "";
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(message);
                byte[] messageDigest = md.digest();

                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest) {
                    // Masking with 0xFF turns a signed byte into 0..255: byte -1 gives "ff", byte
                    // 10 gives "a", padded below to "0a".
                    String h = Integer.toHexString(0xFF & aMessageDigest);

                    while (h.length() < 2)
                        h = "0" + h;
                    hexString.append(h);
                }

                md5 = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                CommonFunctions.crashlyticsLog(e, "getMd5");
                md5 = "";
            }
        }

        return md5;
    }

    /**
     * KeyManager implementation that always provides the client certificate chain and
     * private key stored in the KeyChain under a fixed client alias.
     */
    public static class KeyChainKeyManager extends X509ExtendedKeyManager {

        /**
         * Creates a new instance for the given KeyChain client alias.
         * Blocks for retrieving data from KeyChain.
         */
        public static KeyChainKeyManager fromAlias(Context context, String alias)
                throws CertificateException {
            // Both lookups block; KeyChain and interruption errors are rewrapped as
            // CertificateException, and null chain or key also throws, so an instance always holds
            // non-null values.
            X509Certificate[] certificateChain;
            try {
                certificateChain = KeyChain.getCertificateChain(context, alias);
            } catch (KeyChainException | InterruptedException e) {
                throw new CertificateException(e);
            }
            PrivateKey privateKey;
            try {
                privateKey = KeyChain.getPrivateKey(context, alias);
            } catch (KeyChainException | InterruptedException e) {
                throw new CertificateException(e);
            }
            if (certificateChain == null || privateKey == null) {
                throw new CertificateException("Can't access certificate from keystore");
            }
            return new KeyChainKeyManager(alias, certificateChain, privateKey);
        }

        private final String mClientAlias;
        private final X509Certificate[] mCertificateChain;
        private final PrivateKey mPrivateKey;

        private KeyChainKeyManager(
                String clientAlias,
                X509Certificate[] certificateChain,
                PrivateKey privateKey) {
            this.mClientAlias = clientAlias;
            this.mCertificateChain = certificateChain;
            this.mPrivateKey = privateKey;
        }

        @Override
        public String chooseClientAlias(
                String[] keyType, Principal[] issuers, Socket socket) {
            // Returns the stored alias whatever key types or issuers the server requests.
            return mClientAlias;
        }

        @Override
        public String chooseServerAlias(
                String keyType, Principal[] issuers, Socket socket) {
            // Returns null because this manager never provides a server identity.
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            // The alias argument is ignored; the same chain is always returned, matching
            // chooseClientAlias, which only yields mClientAlias.
            return mCertificateChain;
        }

        @Override
        public String[] getClientAliases(
                String keyType, Principal[] issuers) {
            // No aliases are listed; the handshake picks the alias only through chooseClientAlias.
            return new String[0];
        }

        @Override
        public String[] getServerAliases(
                String keyType, Principal[] issuers) {
            return new String[0];
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return mPrivateKey;
        }
    }
}
