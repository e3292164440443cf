/*
 * Supplies TLS sockets to Apache HttpClient from its own SSLContext. That context is built from
 * the platform's default trust managers, while the KeyStore given to the constructor only reaches
 * the superclass. createSocket and connectSocket hand out sockets from that context. connectSocket
 * binds and connects them using the timeouts in HttpParams. Both the layered createSocket and
 * connectSocket run the superclass hostname verifier before returning a socket.
 */
package com.dalrivia.sdk.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SSLSocketFactoryEx extends SSLSocketFactory {

    /**
     * This field initialiser runs before the constructor body, so a missing TLS provider surfaces
     * as the constructor's NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {

        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        tmf.init((KeyStore) null);
        TrustManager[] tms = tmf.getTrustManagers();
        // With no key managers, no client certificate is offered; the null SecureRandom selects
        // the default source.
        sslContext.init(null, tms, null);

    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // verify throws when the certificate does not match host, so the caller never receives a
        // mismatched socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }


    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    private SSLContext getSSLContext() throws IOException {
        return this.sslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {

        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A supplied socket must already be an SSLSocket; null gets a fresh, unconnected one from
        // createSocket().
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
        // The socket is bound only when a local address or port is given; a negative port becomes
        // 0, which lets the OS pick one.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0)
                localPort = 0; // indicates "any"
            InetSocketAddress isa = new InetSocketAddress(localAddress,
                    localPort);
            sslsock.bind(isa);
        }
        // connTimeout 0 means connect waits without limit, and the read timeout is applied only
        // after the connection is made.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        try {
            getHostnameVerifier().verify(host, sslsock);
        } catch (IOException e) {
            try {
                sslsock.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        return sslsock;

    }

    @Override
    public boolean equals(Object obj) {
        // All instances compare equal, and hashCode returns one class-wide value to stay
        // consistent with this.
        return ((obj != null) && obj.getClass().equals(SSLSocketFactoryEx.class));
    }


    @Override
    public int hashCode() {
        return SSLSocketFactoryEx.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

}
