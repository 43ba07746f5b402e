/*
 * Gives an HttpsURLConnection whose request setup, connecting, response headers and streams are
 * forwarded to one HTTPURLConnectionHelper, which the constructor builds from the handler factory,
 * this connection, the URL and the proxy. The superclass is kept in step only for the request
 * method. Local certificates are reported as null. The cipher suite and server certificates come
 * from the SSLSession of the helper's socket, so those calls need the helper to hold a connected
 * SSLSocket.
 */
package com.pelnovia.apps.md.controller.olb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class HttpsURLConnectionImpl extends HttpsURLConnection {

  private final HTTPURLConnectionHelper helper;

  public HttpsURLConnectionImpl(URL url, Proxy proxy, MoneybotURLStreamHandlerFactory handler) {
    super(url);

    this.helper = new HTTPURLConnectionHelper(handler, this, url, proxy);
  }

  @Override
  public URL getURL() {
    // helper is null until the constructor assigns it after super(url) returns, so a call made
    // before then falls back to the URL held by the superclass.
    return helper == null ? super.getURL() : helper.getURL();
  }

  @Override
  public void setRequestMethod(String method) throws ProtocolException {
    // The superclass call runs first so that an invalid method, or a change after connecting,
    // throws ProtocolException before the helper records it.
    super.setRequestMethod(method);
    helper.setRequestMethod(method);
  }

  @Override
  public String getRequestMethod() {
    // The method comes from the helper, so getRequestMethod reflects what the helper will send.
    return helper.getRequestMethod();
  }

  @Override
  public void disconnect() {
    helper.disconnect();
  }

  @Override
  public boolean usingProxy() {
    return helper.usingProxy();
  }

  @Override
  public String getCipherSuite() {
    // This reads the SSL session of the helper's socket, so it needs a connected SSLSocket;
    // before connect there is no socket to read.
    return ((SSLSocket)helper.getSocket()).getSession().getCipherSuite();
  }

  @Override
  public Certificate[] getLocalCertificates() {
    // Local certificates are never reported; callers always get null.
    return null;
  }

  @Override
  public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
    // Needs the same connected SSLSocket as getCipherSuite, and the session throws
    // SSLPeerUnverifiedException when the peer was not verified.
    return ((SSLSocket)helper.getSocket()).getSession().getPeerCertificates();
  }

  @Override
  public void setRequestProperty(String property, String val) {
    helper.setRequestProperty(property, val);
  }

  @Override
  public void addRequestProperty(String property, String val) {
    helper.addRequestProperty(property, val);
  }

  @Override
  public String getRequestProperty(String propertyName) {
    return helper.getRequestProperty(propertyName);
  }

  @Override
  public synchronized void connect() throws IOException {
    helper.connect();
  }

  @Override
  public int getResponseCode() throws IOException {
    return helper.getResponseCode();
  }

  @Override
  public String getResponseMessage() throws IOException {
    return helper.getResponseMessage();
  }

  @Override
  public String getHeaderField(String key) {
    return helper.getHeaderField(key);
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    return helper.getHeaderFields();
  }

  @Override
  public String getHeaderFieldKey(int i) {
    return helper.getHeaderFieldKey(i);
  }

  @Override
  public String getHeaderField(int i) {
    return helper.getHeaderField(i);
  }

  @Override
  public String getContentType() {
    return helper.getContentType();
  }

  @Override
  public synchronized OutputStream getOutputStream() throws IOException {
    return helper.getOutputStream();
  }

  @Override
  public synchronized InputStream getErrorStream() {
    return helper.getErrorStream();
  }

  @Override
  public synchronized InputStream getInputStream() throws IOException {
    return helper.getInputStream();
  }
}
