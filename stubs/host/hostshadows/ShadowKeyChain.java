// Stand-in for Android's KeyChain (system certificate store), which Robolectric lacks: serves the keys in fiscalserver/client.p12.
package hostshadows;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import fiscalserver.FiscalServer;

/** Installed certificates are the key entries of client.p12 (alias "client"). */
@Implements(KeyChain.class)
public class ShadowKeyChain {
    /** The alias the user "picks" in the chooser; null means the user cancelled. */
    public static String chosenAlias = "client";

    @Resetter
    public static void reset() {
        chosenAlias = "client";
    }

    @Implementation
    protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
            Principal[] issuers, String host, int port, String alias) {
        // The callback runs at once on the caller's thread, with no chooser shown and every filter
        // argument ignored, whereas the platform shows a chooser and answers asynchronously.
        response.alias(chosenAlias);
    }

    @Implementation
    protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
            Principal[] issuers, Uri uri, String alias) {
        response.alias(chosenAlias);
    }

    @Implementation
    protected static PrivateKey getPrivateKey(Context context, String alias) throws Exception {
        // There is no main-thread check here, whereas the platform KeyChain throws
        // IllegalStateException when this is called from the main thread.
        KeyStore ks = store();
        return ks.isKeyEntry(alias) ? (PrivateKey) ks.getKey(alias, FiscalServer.PASSWORD) : null;
    }

    @Implementation
    protected static X509Certificate[] getCertificateChain(Context context, String alias) throws Exception {
        KeyStore ks = store();
        Certificate[] chain = ks.isKeyEntry(alias) ? ks.getCertificateChain(alias) : null;
        return chain == null ? null : Arrays.copyOf(chain, chain.length, X509Certificate[].class);
    }

    private static KeyStore store() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(FiscalServer.DIR + "client.p12")) {
            ks.load(in, FiscalServer.PASSWORD);
        }
        return ks;
    }
}
