/*
 * Opens TCP connections for HTTPS, either directly or tunnelled through an HTTP proxy with a
 * CONNECT request, and leaves the TLS layer to subclasses through getSSLSocket. init stores the
 * Main instance and then calls initHelper. Until init has run, main is null, so getProxyConnection
 * ignores proxy settings and always connects directly. A tunnelled socket is returned with the
 * proxy's reply headers already read, so the next bytes belong to the target host.
 */
package com.pelnovia.apps.md.controller.olb;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.UserPreferences;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class HttpsHelper {
	protected Main main = null;

	public HttpsHelper() {
	}

	/**
	 * Sets main before initHelper runs, so subclass setup can read preferences; final keeps that
	 * order fixed.
	 */
	public final void init(Main main) throws Exception {
		this.main = main;
		initHelper();
	}

 	public void initHelper() throws Exception {
	}
	
 	public abstract Socket getSSLSocket(String host, int port) throws IOException;
    
 	public abstract Socket getSSLSocket(String host, int port, Socket tcp_socket) throws IOException;

    public final Socket getProxyConnection( String host, int port ) throws IOException {
        if ( main != null ) {
            UserPreferences prefs = main.getPreferences();
            // The proxy is used only when net.use_proxy is set. Credentials are filled in only
            // when net.auth_proxy is set; otherwise they stay null and no auth header is sent.
            if ( prefs.getBoolSetting( "net.use_proxy", false ) ) {
                String proxy_host = prefs.getSetting( "net.proxy_host", "127.0.0.1" );
                int proxy_port = prefs.getIntSetting( "net.proxy_port", 80 );
                String proxy_username = null, proxy_password = null;
                if ( prefs.getBoolSetting( "net.auth_proxy", false ) ) {
                    proxy_username = prefs.getSetting( "net.proxy_user", "" );
                    proxy_password = prefs.getSetting( "net.proxy_pass", "" );
                }
                return getProxyConnection( host, port, proxy_host, proxy_port, proxy_username, proxy_password );
            }
        }
        Socket s = new Socket( host, port );
        // Direct sockets time out reads after 120 seconds, while tunnelled ones allow 300 seconds.
        s.setSoTimeout( 120*1000 );
        return s;
    }

    public final Socket getProxyConnection( String host, int port, String proxy_host, int proxy_port,
                                            String username, String password ) throws IOException {
        Socket socket = new Socket(proxy_host, proxy_port);
        socket.setSoTimeout(300*1000);
        OutputStream out = socket.getOutputStream();
        StringBuffer msg = new StringBuffer();
        msg.append( "CONNECT " ).append( host ).append( ':' ).append( port ).append( " HTTP/1.0\r\n" );
        if ( username != null && password != null ) {
            msg.append( "Proxy-Authorization: Basic " ).append( StringUtils.base64Encode( username+":"+password ) ).append( "\r\n" );
        }
        msg.append( "\r\n" );
        out.write( msg.toString().getBytes( StandardCharsets.UTF_8 ) );
        out.flush();
        DataInputStream din = new DataInputStream( socket.getInputStream() );
        // Field 1 of the space-split status line is the code, e.g. "HTTP/1.0 200 Connection
        // established" gives "200"; a non-numeric field makes parseInt throw NumberFormatException
        // rather than the IOException below.
        String status_line = din.readLine();
        StringUtils.fieldIndex( status_line, ' ', 0 ).trim();
        String rc_str = StringUtils.fieldIndex( status_line, ' ', 1 ).trim();
        int response_code = Integer.parseInt( rc_str );
        if ( response_code != 200 ) {
            throw new IOException( "Got error response from proxy: "+status_line );
        }
        // read any additional response headers
        while ( true ) {
            String next_line = din.readLine();
            // Stops at the blank line that ends the headers or at end of stream, leaving the
            // stream at the tunnel's first byte.
            if ( next_line != null && next_line.trim().length() > 0 ) {
                System.err.println( "additional proxy response header: "+next_line );
            } else {
                break;
            }
        }
        return socket;
    }
 	
}
