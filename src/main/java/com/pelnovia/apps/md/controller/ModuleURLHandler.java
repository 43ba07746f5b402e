/*
 * Resolves URLs of a custom extension-loader protocol into streams read through the class loader
 * of a feature module that is already loaded. openConnection accepts only that protocol and builds
 * a connection whose constructor does all the lookup work. The constructor splits the URL path at
 * "!/" into a module file and a resource path, then scans the application's loaded modules for an
 * FMClassLoader backed by that same file. connect does nothing, and getInputStream reads the
 * resource through the matched loader.
 */
package com.pelnovia.apps.md.controller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.Charset;

/**
 * A special converter for converting 'moneydanceextloader://' URLs into connections to the extensions from
 * which they might originate
 */
public class ModuleURLHandler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        // The protocol is compared case-insensitively; any other protocol is rejected with a
        // MalformedURLException.
        if(u.getProtocol().equalsIgnoreCase("moneydanceextloader"))
            return new ModuleURLConnection(u);
        throw new MalformedURLException("Unrecognized module URL protocol: "+u.getProtocol());
    }

    private class ModuleURLConnection extends URLConnection {
        private ModuleLoader.FMClassLoader fmLoader;
        private String resourcePath;

        /**
         * Construction fails if the application's main object is unset, if "!/" is missing, or if
         * no module matches. For example, the path "file:/ext/a%20b.mxt!/img/icon.png" gives the
         * module file "/ext/a b.mxt" and the resource "img/icon.png".
         */
        ModuleURLConnection(URL u) throws IOException {
            super(u);
            Main main = Main.mainObj;
            if(main==null) {
                throw new IOException("Attempting to load module URL "+u+" but Pelnovia isn't loaded");
            }
            String pathInfo = u.getPath();
            int delimIdx = pathInfo.indexOf("!/");
            if(delimIdx<0) {
                throw new MalformedURLException("Invalid Pelnovia Extension Resource URL: "+u.getPath());
            }
            String filePath = pathInfo.substring(0, delimIdx);
            if(filePath.startsWith("file:")) {
                filePath = filePath.substring("file:".length());
            }
            File modFile = new File(URLDecoder.decode(filePath, Charset.defaultCharset()));
            // Skipping both characters of "!/" leaves the resource path without a leading slash,
            // which is the form ClassLoader resource names use.
            String resourcePath = pathInfo.substring(delimIdx+2);

            for(FeatureModule fm : main.getLoadedModules()) {
                ClassLoader cl = fm.getClass().getClassLoader();
                // File.equals compares pathnames, not resolved files, so the decoded path must be
                // written the same way as the loader's backing file.
                if(cl instanceof ModuleLoader.FMClassLoader fmLoader && modFile.equals(fmLoader.getBackingFile())) {
                    this.fmLoader = fmLoader;
                    this.resourcePath = resourcePath;
                    // The first module whose loader matches wins.
                    break;
                }
            }
            if(this.fmLoader==null) {
                throw new MalformedURLException("Unable to locate module loader for URI "+u.toString());
            }
        }

        /**
         * The loader was already located in the constructor, so there is nothing left to open
         * here.
         */
        @Override
        public void connect() throws IOException {
            // no-op
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return fmLoader.getResourceAsStream(resourcePath);
        }
    }
}
