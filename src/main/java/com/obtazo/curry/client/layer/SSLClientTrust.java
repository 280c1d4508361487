/*
 * Builds, once per process, the TLS socket factory used by the SSL string layer. The factory
 * accepts server certificates trusted either by a key store packaged as a raw resource or by the
 * platform's default trust store, and times out handshakes after 30 seconds. The first factory
 * built is cached and returned to every later caller.
 */
package com.obtazo.curry.client.layer;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.support.annotation.NonNull;

import com.obtazo.curry.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.SocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;

enum SSLClientTrust {
    INSTANCE;

    /**
     * Holds the single factory; it stays null until a getSocketFactory call succeeds.
     */
    private final AtomicReference<SocketFactory> socketFactoryRef = new AtomicReference<>();

    /**
     * Two threads may both build a factory on first use, but compareAndSet stores only the first
     * and both return the stored one, so callers share one instance.
     */
    public SocketFactory getSocketFactory(Context context) {
        if (socketFactoryRef.get() == null) {
            SocketFactory socketFactory = createSocketFactory(context);
            socketFactoryRef.compareAndSet(null, socketFactory);
        }
        return socketFactoryRef.get();
    }

    @NonNull
    private SocketFactory createSocketFactory(Context context) {
        try {
            // getDefault with 30 * 1000 sets a 30 second handshake timeout; the cast is needed to
            // call setTrustManagers.
            SSLCertificateSocketFactory sf = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(30 * 1000);
            KeyStore ks = loadSelfSignedCertificateKeyStore(context);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Initialised with the packaged key store, so these managers accept chains anchored at
            // its certificates.
            tmf.init(ks);


            TrustManager[] selfSignedTrustManagers = tmf.getTrustManagers();

            // Chain the self-signed trust managers with the built-in ones
            sf.setTrustManagers(new TrustManager[]{new ChainSelfX509TrustManager(selfSignedTrustManagers)});
            return sf;
        } catch (CertificateException e) {
            throw new IllegalStateException("CertificateException", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("NoSuchAlgorithmException", e);
        } catch (KeyStoreException e) {
            throw new IllegalStateException("KeyStoreException", e);
        } catch (IOException e) {
            throw new IllegalStateException("IOException ", e);
        }
    }

    @NonNull
    private KeyStore loadSelfSignedCertificateKeyStore(Context context) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // The raw resource must be in BKS format and open with the password below.
        KeyStore ks = KeyStore.getInstance("BKS");
        char[] password = "curry_client_auth_store_password".toCharArray();
        InputStream keyStoreInputStream = null;
        try {
            keyStoreInputStream = context.getResources().openRawResource(R.raw.curry_client_auth_key_store);
            ks.load(keyStoreInputStream, password);
        } finally {
            // Closes the resource stream whether or not loading succeeded; closeQuietly ignores a
            // null stream and close errors.
            IOUtils.closeQuietly(keyStoreInputStream);
        }
        return ks;
    }

    /**
     * Combines two groups of trust managers: one built from the packaged key store and one from
     * the platform default store.
     */
    private static class ChainSelfX509TrustManager implements X509TrustManager {

        private final List<X509TrustManager> selfSignedTrustManagers;
        private final List<X509TrustManager> builtInTrustManagers;
        private final X509Certificate[] allIssuers;

        public ChainSelfX509TrustManager(TrustManager[] originalSelfSignedTrustManagers) throws NoSuchAlgorithmException, KeyStoreException {
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory builtinTmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            builtinTmf.init((KeyStore) null);
            TrustManager[] builtinTrustManagers = builtinTmf.getTrustManagers();
            builtInTrustManagers = new ArrayList<>();
            // Only X509TrustManager entries are kept from each array; any others are dropped.
            for (TrustManager tm : builtinTrustManagers) {
                if (tm instanceof X509TrustManager) {
                    builtInTrustManagers.add((X509TrustManager) tm);
                }
            }

            selfSignedTrustManagers = new ArrayList<>();
            for (TrustManager tm : originalSelfSignedTrustManagers) {
                if (tm instanceof X509TrustManager) {
                    selfSignedTrustManagers.add((X509TrustManager) tm);
                }
            }

            // The set removes certificates listed by both groups, so getAcceptedIssuers reports
            // each issuer once.
            Set<X509Certificate> allIssuerSet = new HashSet<X509Certificate>();

            for (X509TrustManager tm : builtInTrustManagers) {
                allIssuerSet.addAll(Arrays.asList(tm.getAcceptedIssuers()));
            }

            for (X509TrustManager tm : selfSignedTrustManagers) {
                allIssuerSet.addAll(Arrays.asList(tm.getAcceptedIssuers()));
            }
            allIssuers = allIssuerSet.toArray(new X509Certificate[0]);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Client chains are checked only against the built-in managers, and each of them must
            // accept.
            for (X509TrustManager defaultX509TrustManager : builtInTrustManagers) {
                defaultX509TrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Server chains go to the packaged managers first; if any of them throws, every
            // built-in manager must accept instead, and a built-in failure propagates to the
            // caller.
            try {
                for (X509TrustManager selfSignedTrustManager : selfSignedTrustManagers) {
                    selfSignedTrustManager.checkServerTrusted(chain, authType);
                }
            } catch (CertificateException e) {
                for (X509TrustManager defaultX509TrustManager : builtInTrustManagers) {
                    defaultX509TrustManager.checkServerTrusted(chain, authType);
                }
            }
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return allIssuers;
        }
    }
}
