package com.pelnovia.apps.md.controller.olb;

import com.pelnovia.apps.md.controller.Main;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the program's own HTTPS client (an outside HTTPS stack). It does one plain
 * HTTP/1.1 exchange per connection ("Connection: close") over a TLS socket from HttpsHelper, so
 * the proxy preferences apply: the request is sent when the response is first asked for, and
 * the body is read by Content-Length, chunks, or to the end of the stream. No redirects, no
 * caching, no keep-alive. Used by HttpsURLConnectionImpl.
 */
public class HTTPURLConnectionHelper {

    private final HttpsURLConnection owner;
    private final URL url;
    private final Proxy proxy;
    private String method = "GET";
    /**
     * Property names are case-insensitive, so "user-agent" replaces "User-Agent". Headers go out
     * in this sorted order.
     */
    private final Map<String, List<String>> requestProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private ByteArrayOutputStream requestBody = null;

    private Socket socket = null;
    private int responseCode = -1;
    private String statusLine = null;
    private String responseMessage = null;
    private final List<String[]> responseHeaders = new ArrayList<>();
    private InputStream responseBody = null;

    /**
     * @param factory the factory the connection was opened through
     * @param owner the connection this helper works for; its timeouts and doOutput apply
     * @param proxy the proxy asked for, or null to use the proxy preferences
     */
    public HTTPURLConnectionHelper(MoneybotURLStreamHandlerFactory factory, HttpsURLConnection owner, URL url, Proxy proxy) {
        this.owner = owner;
        this.url = url;
        this.proxy = proxy;
    }

    public URL getURL() {
        return url;
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public String getRequestMethod() {
        return method;
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    public boolean usingProxy() {
        // This reports only the proxy passed in. With null it is false, whatever the proxy
        // preferences say.
        return proxy != null && proxy.type() != Proxy.Type.DIRECT;
    }

    /** The TLS socket of the connection, or null before it is connected. */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Set replaces every earlier value of the property, while add appends one. Each value is sent
     * as its own header line.
     */
    public void setRequestProperty(String property, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        requestProperties.put(property, values);
    }

    public void addRequestProperty(String property, String value) {
        requestProperties.computeIfAbsent(property, k -> new ArrayList<>()).add(value);
    }

    /** The last value set or added for the property, or null. */
    public String getRequestProperty(String property) {
        List<String> values = requestProperties.get(property);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** Opens the TLS connection to the URL's host, through the given proxy if there is one. */
    public void connect() throws IOException {
        // Calling connect again does nothing once a socket exists.
        if (socket != null) {
            return;
        }
        String host = url.getHost();
        // A URL with no port uses its scheme's default.
        int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
        HttpsHelper https = getHttpsHelper();
        if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
            InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
            // For an HTTP proxy, a tunnel is opened through the proxy and then wrapped in TLS to
            // the target host.
            Socket tunnel = https.getProxyConnection(host, port, proxyAddress.getHostString(), proxyAddress.getPort(), null, null);
            socket = https.getSSLSocket(host, port, tunnel);
        } else if (proxy != null && proxy.type() == Proxy.Type.SOCKS) {
            Socket tcp = new Socket(proxy);
            // An unresolved address lets the SOCKS proxy look up the host name. The owner's
            // connect timeout applies only on this path.
            tcp.connect(InetSocketAddress.createUnresolved(host, port), owner.getConnectTimeout());
            socket = https.getSSLSocket(host, port, tcp);
        } else {
            socket = https.getSSLSocket(host, port);
        }
        // A read timeout of zero leaves the socket as it is. Otherwise the timeout covers reading
        // both the head and the body.
        if (owner.getReadTimeout() > 0) {
            socket.setSoTimeout(owner.getReadTimeout());
        }
    }

    /** The program's HttpsHelper (with its proxy preferences), or a plain one without a program. */
    private static HttpsHelper getHttpsHelper() {
        // Without a running program, or one without a helper, a new HttpsHelper2 is used.
        Main main = Main.mainObj;
        if (main != null && main.getHttpsHelper() != null) {
            return main.getHttpsHelper();
        }
        return new HttpsHelper2();
    }

    public int getResponseCode() throws IOException {
        exchange();
        return responseCode;
    }

    public String getResponseMessage() throws IOException {
        exchange();
        return responseMessage;
    }

    /** The last value of the response header, or null (also when the request failed). */
    public String getHeaderField(String key) {
        // A failed request is swallowed here and gives null. When a header is repeated, the last
        // one wins.
        if (!exchangeQuietly() || key == null) {
            return null;
        }
        String value = null;
        for (String[] header : responseHeaders) {
            if (header[0].equalsIgnoreCase(key)) {
                value = header[1];
            }
        }
        return value;
    }

    /** The response headers; the status line is under the null key. */
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (!exchangeQuietly()) {
            return fields;
        }
        // As in HttpURLConnection, the status line sits under the null key and comes first. Names
        // keep the server's case, and lookups in this map are case-sensitive.
        fields.put(null, Collections.singletonList(statusLine));
        for (String[] header : responseHeaders) {
            fields.computeIfAbsent(header[0], k -> new ArrayList<>()).add(header[1]);
        }
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            entry.setValue(Collections.unmodifiableList(entry.getValue()));
        }
        return Collections.unmodifiableMap(fields);
    }

    /** The key of the nth header; the 0th is the status line, which has no key. */
    public String getHeaderFieldKey(int n) {
        // Header positions count from 1, because position 0 is the status line.
        if (!exchangeQuietly() || n <= 0 || n > responseHeaders.size()) {
            return null;
        }
        return responseHeaders.get(n - 1)[0];
    }

    /** The value of the nth header; the 0th is the status line. */
    public String getHeaderField(int n) {
        if (!exchangeQuietly() || n < 0 || n > responseHeaders.size()) {
            return null;
        }
        return n == 0 ? statusLine : responseHeaders.get(n - 1)[1];
    }

    public String getContentType() {
        return getHeaderField("Content-Type");
    }

    /** The request body, sent when the response is asked for; a GET becomes a POST. */
    public OutputStream getOutputStream() throws IOException {
        // The body is buffered in memory, so Content-Length is known when it is sent. The same
        // buffer is returned on each call, so writes add up. Only GET is changed to POST.
        if (responseCode >= 0) {
            throw new ProtocolException("Cannot write the request body after the response has been read");
        }
        if (!owner.getDoOutput()) {
            throw new ProtocolException("cannot write to a URLConnection if doOutput=false - call setDoOutput(true)");
        }
        if (method.equals("GET")) {
            method = "POST";
        }
        if (requestBody == null) {
            requestBody = new ByteArrayOutputStream();
        }
        return requestBody;
    }

    /** The body of an error response (code 400 and up), or null. */
    public InputStream getErrorStream() {
        // This does not start the request. It gives null before the response is read and for codes
        // under 400.
        return responseCode >= 400 ? responseBody : null;
    }

    public InputStream getInputStream() throws IOException {
        exchange();
        // 404 and 410 raise FileNotFoundException, as HttpURLConnection does.
        if (responseCode == 404 || responseCode == 410) {
            throw new FileNotFoundException(url.toString());
        }
        if (responseCode >= 400) {
            throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
        }
        return responseBody;
    }

    private boolean exchangeQuietly() {
        try {
            exchange();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends the request and reads the response head, once. */
    private synchronized void exchange() throws IOException {
        // The response code is set only after the head has been read, so it also marks the
        // exchange as done.
        if (responseCode >= 0) {
            return;
        }
        connect();
        byte[] body = requestBody == null ? null : requestBody.toByteArray();
        // getFile keeps the query with the path. An empty one is sent as "/".
        String path = url.getFile().isEmpty() ? "/" : url.getFile();
        StringBuilder request = new StringBuilder();
        request.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(url.getHost());
        // The Host line carries a port only when that port is not the scheme's default.
        if (url.getPort() >= 0 && url.getPort() != url.getDefaultPort()) {
            request.append(':').append(url.getPort());
        }
        request.append("\r\n");
        if (getRequestProperty("User-Agent") == null) {
            request.append("User-Agent: ").append(CustomURLStreamHandlerFactory.getDefaultAgent()).append("\r\n");
        }
        for (Map.Entry<String, List<String>> property : requestProperties.entrySet()) {
            String key = property.getKey();
            // Host, Connection and Content-Length are always written by this method, so any set as
            // properties are skipped rather than sent twice.
            if (key.equalsIgnoreCase("Host") || key.equalsIgnoreCase("Connection") || key.equalsIgnoreCase("Content-Length")) {
                continue;
            }
            for (String value : property.getValue()) {
                request.append(key).append(": ").append(value).append("\r\n");
            }
        }
        // Because the connection closes after the response, a body with no length can be read to
        // the end of the stream.
        request.append("Connection: close\r\n");
        // A body that is present but empty still sends "Content-Length: 0".
        if (body != null) {
            request.append("Content-Length: ").append(body.length).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            out.write(body);
        }
        out.flush();

        InputStream in = new BufferedInputStream(socket.getInputStream());
        int code;
        do { // interim (1xx) responses are skipped
            statusLine = readLine(in);
            if (statusLine == null) {
                throw new IOException("No response from " + url);
            }
            // "HTTP/1.1 200 OK" splits into the code "200" and the message "OK". A line with no
            // code raises an index or number error, which becomes an IOException.
            String[] parts = statusLine.split(" ", 3);
            try {
                code = Integer.parseInt(parts[1]);
            } catch (RuntimeException e) {
                throw new IOException("Invalid HTTP status line from " + url + ": " + statusLine);
            }
            responseMessage = parts.length > 2 ? parts[2] : "";
            // Headers are cleared for each status line, so only the final response's headers
            // remain after 1xx responses.
            responseHeaders.clear();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                // Lines with no name before the colon are skipped. Names and values are trimmed.
                if (colon > 0) {
                    responseHeaders.add(new String[]{line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
                }
            }
        } while (code >= 100 && code < 200);

        String transferEncoding = null;
        String contentLength = null;
        for (String[] header : responseHeaders) {
            if (header[0].equalsIgnoreCase("Transfer-Encoding")) transferEncoding = header[1];
            if (header[0].equalsIgnoreCase("Content-Length")) contentLength = header[1];
        }
        // HEAD, 204 and 304 have no body. Chunked encoding takes precedence over Content-Length.
        if (method.equals("HEAD") || code == 204 || code == 304) {
            responseBody = new LimitedInputStream(in, 0);
        } else if (transferEncoding != null && transferEncoding.toLowerCase().contains("chunked")) {
            responseBody = new ChunkedInputStream(in);
        } else if (contentLength != null) {
            responseBody = new LimitedInputStream(in, Long.parseLong(contentLength.trim()));
        } else {
            responseBody = in;
        }
        // This is set last, so the exchange counts as done only after the whole head was read.
        responseCode = code;
    }

    /** Reads a line ending in LF (a CR before it is dropped); null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            line.write(b);
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The next length bytes of a stream. */
    private static class LimitedInputStream extends InputStream {
        private final InputStream in;
        private long remaining;

        LimitedInputStream(InputStream in, long length) {
            this.in = in;
            this.remaining = length;
        }

        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int b = in.read();
            if (b >= 0) {
                remaining--;
            }
            return b;
        }

        public int read(byte[] buf, int off, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            // Reads are capped at the bytes left, so nothing after the body is taken. If the
            // stream ends early, -1 is passed on.
            int n = in.read(buf, off, (int) Math.min(len, remaining));
            if (n > 0) {
                remaining -= n;
            }
            return n;
        }
    }

    /** The data of a chunked body: size lines in hex, each followed by that many bytes. */
    private static class ChunkedInputStream extends InputStream {
        private final InputStream in;
        private long chunkRemaining = 0;
        private boolean finished = false;

        ChunkedInputStream(InputStream in) {
            this.in = in;
        }

        private boolean nextChunk() throws IOException {
            if (finished) {
                return false;
            }
            if (chunkRemaining <= 0) {
                String sizeLine = readLine(in);
                // The CRLF after a chunk's data is read here as an empty line before the next
                // size.
                if (sizeLine != null && sizeLine.isEmpty()) { // the CRLF after the previous chunk
                    sizeLine = readLine(in);
                }
                if (sizeLine == null) {
                    throw new IOException("Chunked response ended early");
                }
                int semicolon = sizeLine.indexOf(';');
                // Extensions after ';' are ignored, so "1a;x=y" is a chunk of 26 bytes.
                chunkRemaining = Long.parseLong((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                // A zero size ends the body. Trailer lines are read up to the empty line and
                // dropped, and then every later read returns -1.
                if (chunkRemaining == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are not kept
                    }
                    finished = true;
                    return false;
                }
            }
            return true;
        }

        public int read() throws IOException {
            if (!nextChunk()) {
                return -1;
            }
            int b = in.read();
            if (b < 0) {
                throw new IOException("Chunked response ended early");
            }
            chunkRemaining--;
            return b;
        }

        public int read(byte[] buf, int off, int len) throws IOException {
            // Zero bytes asked for returns 0 without reading a size line.
            if (len == 0) {
                return 0;
            }
            if (!nextChunk()) {
                return -1;
            }
            // Reads stop at the chunk's end, so the next size line is never returned as data.
            int n = in.read(buf, off, (int) Math.min(len, chunkRemaining));
            if (n < 0) {
                throw new IOException("Chunked response ended early");
            }
            chunkRemaining -= n;
            return n;
        }
    }
}
