/*
 * Holds an X509TrustManager whose two check methods return without throwing and which reports no
 * accepted issuers, plus a static helper that replaces the default SSL socket factory of
 * HttpsURLConnection. The helper caches the platform trust managers in a static field on the first
 * call and reuses them later, but builds a new TLS context on every call. The installed factory
 * applies process-wide to HttpsURLConnection instances created afterwards that set no factory of
 * their own.
 */
package com.obdavex.haokanlive.api;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    private static TrustManager[] trustManagers;
    /**
     * Every getAcceptedIssuers call returns this one shared empty array.
     */
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }

    /**
     * Sets the default SSL socket factory of HttpsURLConnection to one that uses the
     * platform's default certificate validation; host names are checked by the platform's
     * default verifier.
     */
    public static void disableSslVerification() {
        SSLContext sslContext = null;
        try {
            if (trustManagers == null) {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted certificates.
                trustManagerFactory.init((KeyStore) null);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

}
