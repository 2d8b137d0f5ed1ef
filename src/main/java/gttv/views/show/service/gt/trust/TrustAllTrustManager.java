/*
 * X509TrustManager whose checks all delegate to the platform's default trust manager, plus a
 * static trustAll that installs it process-wide for HttpsURLConnection. trustAll sets a default
 * hostname verifier that logs and defers to the platform verifier. It then builds a TLS SSLContext
 * from one shared instance of this class and makes that context's socket factory the default. The
 * delegate is looked up lazily and cached in a static field, and isClientTrusted and
 * isServerTrusted turn the throwing checks into booleans.
 */
package gttv.views.show.service.gt.trust;

import android.annotation.SuppressLint;

import gttv.views.show.util.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@SuppressLint("TrustAllX509TrustManager")
public class TrustAllTrustManager implements X509TrustManager
{
    public static final String TAG = TrustAllTrustManager.class.getSimpleName();
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    /**
     * Captured when the class is initialised, before trustAll replaces the default, so the
     * installed verifier delegates to the platform verifier and not to itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private static TrustManager[] trustManagers;

    private static X509TrustManager defaultTrustManager;

    // Installs a default hostname verifier and SSL socket factory that check servers against the platform defaults
    @SuppressLint("BadHostnameVerifier")
    public static void trustAll()
    {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
        {

            @Override
            public boolean verify(String hostname, SSLSession session)
            {
                Logger.logInfo(TAG, "HostnameVerifier = " + hostname);
                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
            }
        });

        // Created once and reused, so repeated trustAll calls share one instance.
        if (trustManagers == null)
        {
            trustManagers = new TrustManager[]{new TrustAllTrustManager()};
        }

        SSLContext sc = null;
        try
        {
            sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. If getInstance fails, sc
            // stays null and the default socket factory is left as it was.
            sc.init(null, trustManagers, new SecureRandom());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (sc != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * Synchronized so that concurrent first checks build the delegate only once. A null KeyStore
     * initialises the factory with the system's default trust store, and the first
     * X509TrustManager it returns is cached for the life of the process.
     */
    private static synchronized X509TrustManager getDefaultTrustManager() throws CertificateException
    {
        if (defaultTrustManager == null)
        {
            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers())
                {
                    if (tm instanceof X509TrustManager)
                    {
                        defaultTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            }
            catch (GeneralSecurityException e)
            {
                throw new CertificateException(e);
            }
            if (defaultTrustManager == null)
                throw new CertificateException("No X509TrustManager available");
        }
        return defaultTrustManager;
    }

    private static String authTypeOf(X509Certificate[] chain)
    {
        // Derives the auth type from the leaf certificate's key algorithm, e.g. "RSA" for an RSA
        // key; a null or empty chain gives "".
        return (chain != null && chain.length > 0) ? chain[0].getPublicKey().getAlgorithm() : "";
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        getDefaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        getDefaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        try
        {
            return getDefaultTrustManager().getAcceptedIssuers();
        }
        catch (CertificateException e)
        {
            // The interface method allows no checked exception, so an unavailable delegate yields
            // an empty issuer list.
            return EMPTY_CERTIFICATES;
        }
    }

    /**
     * Returns false instead of throwing. RuntimeException is caught as well because
     * X509TrustManager checks throw IllegalArgumentException for a null or empty chain or auth
     * type, and authTypeOf yields "" for an empty chain; isServerTrusted follows the same pattern.
     */
    public boolean isClientTrusted(X509Certificate[] chain)
    {
        try
        {
            checkClientTrusted(chain, authTypeOf(chain));
            return true;
        }
        catch (CertificateException | RuntimeException e)
        {
            return false;
        }
    }

    public boolean isServerTrusted(X509Certificate[] chain)
    {
        try
        {
            checkServerTrusted(chain, authTypeOf(chain));
            return true;
        }
        catch (CertificateException | RuntimeException e)
        {
            return false;
        }
    }
}
