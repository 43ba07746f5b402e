package com.pelnovia.apps.md.controller.olb;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the online-banking TLS stack (an outside HTTPS stack): plain JSSE with the JVM's
 * trusted certificates and host name checking, over the direct or proxy connection that
 * HttpsHelper makes.
 */
public class HttpsHelper2 extends HttpsHelper {

    public HttpsHelper2() {
    }

    /** A TLS socket to host:port, through the proxy of the preferences if one is set. */
    public Socket getSSLSocket(String host, int port) throws IOException {
        return getSSLSocket(host, port, getProxyConnection(host, port));
    }

    /** A TLS socket to host:port over the given connected socket; the handshake is done. */
    public Socket getSSLSocket(String host, int port, Socket tcp_socket) throws IOException {
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // Passing true closes tcp_socket when the TLS socket is closed. Passing host, not the
        // proxy's address, makes the server name and the host check use the real server.
        SSLSocket socket = (SSLSocket) factory.createSocket(tcp_socket, host, port, true);
        SSLParameters params = socket.getSSLParameters();
        // "HTTPS" checking fails the handshake when the certificate does not name host.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(params);
        // A certificate or host name failure throws here, not at the first read or write.
        socket.startHandshake();
        return socket;
    }
}
