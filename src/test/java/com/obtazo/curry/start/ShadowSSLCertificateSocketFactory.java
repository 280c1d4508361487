package com.obtazo.curry.start;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The host's part of android.net.SSLCertificateSocketFactory (registered in robolectric.properties),
 * not part of the app. Robolectric's JVM has no "AndroidOpenSSL" provider, so the platform class
 * falls back to the JVM's default factory, dropping the trust managers it was given, and then fails
 * casting the JVM's socket to Android's OpenSSLSocketImpl. Here the factory's TLS context is the
 * JVM's, with the key and trust managers set on it, and createSocket(host, port) checks the
 * hostname with the platform's verifyHostname as before; only the handshake timeout is not set.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

	@RealObject
	private SSLCertificateSocketFactory realFactory;

	@Implementation
	protected SSLSocketFactory makeSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, trustManagers, null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Socket createSocket(String host, int port) throws IOException {
		SSLSocketFactory delegate = ReflectionHelpers.callInstanceMethod(realFactory, "getDelegate");
		Socket socket = delegate.createSocket(host, port);
		if (ReflectionHelpers.<Boolean>getField(realFactory, "mSecure")) {
			SSLCertificateSocketFactory.verifyHostname(socket, host);
		}
		return socket;
	}
}
