package com.pelnovia.apps.md.controller.olb;

import com.pelnovia.apps.md.controller.ModuleURLHandler;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Stand-in for the program's web traffic handling (an outside HTTPS stack): the JVM-wide
 * URLStreamHandlerFactory. It serves the extension-loader scheme that ModuleURLHandler reads
 * (resources inside extension archives) and, when initialised with handleHttps, "https:" URLs through
 * HttpsURLConnectionImpl, which connects through HttpsHelper and so honours the proxy
 * preferences. Every other protocol keeps the JDK's own handler.
 */
public class MoneybotURLStreamHandlerFactory implements URLStreamHandlerFactory {

    /**
     * Read and written only inside the synchronized initialize.
     */
    private static MoneybotURLStreamHandlerFactory factory = null;

    /**
     * Volatile because initialize may change it on another thread while the JVM is asking for
     * handlers.
     */
    private volatile boolean handleHttps;

    private MoneybotURLStreamHandlerFactory(boolean handleHttps) {
        this.handleHttps = handleHttps;
    }

    /**
     * Installs the factory for the JVM. The JVM takes only one factory, so a second call only
     * updates handleHttps (which applies to https URLs the JVM has not yet made a handler for).
     */
    public static synchronized void initialize(boolean handleHttps) {
        if (factory != null) {
            factory.handleHttps = handleHttps;
            return;
        }
        factory = new MoneybotURLStreamHandlerFactory(handleHttps);
        try {
            // This throws an Error if the JVM already has a factory. The field stays set, so later
            // calls only change the flag of a factory the JVM never asks.
            URL.setURLStreamHandlerFactory(factory);
        } catch (Error e) {
            System.err.println("Unable to install the URL stream handler factory: " + e);
        }
    }

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ("moneydanceextloader".equalsIgnoreCase(protocol)) {
            return new ModuleURLHandler();
        }
        if (handleHttps && "https".equalsIgnoreCase(protocol)) {
            return new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, null);
                }

                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    return new HttpsURLConnectionImpl(u, p, MoneybotURLStreamHandlerFactory.this);
                }

                protected int getDefaultPort() {
                    // The port used when an https URL names none.
                    return 443;
                }
            };
        }
        // Null makes the JVM use its own handler for this protocol.
        return null;
    }
}
