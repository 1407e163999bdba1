package si.garleno.mobospos.SupportClasses;

import android.content.Context;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory for the company web service over HTTPS. It trusts the platform's CAs only, because
 * it becomes the process-wide default and other HTTPS calls (VIES) must keep working.
 */
public class MyTrustManagerFactory {

    public MyTrustManagerFactory() {
    }

    public SSLSocketFactory getSSLSocketFactory(Context context) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
