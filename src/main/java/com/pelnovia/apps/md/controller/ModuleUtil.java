/*
 * Loads images packaged as resources next to this class, returning null instead of failing when
 * the resource is absent.
 */
package com.pelnovia.apps.md.controller;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

/**
 * A public utility library for typical feature module operations
 */
public final class ModuleUtil {
    /**
     * Class.getResource resolves the name relative to this class's package unless it starts with
     * "/". The Toolkit image may load lazily.
     */
    public static final Image getImage(String imageRsrcName) throws IOException {
        URL url = ModuleUtil.class.getResource(imageRsrcName);
        if(url!=null) {
            return Toolkit.getDefaultToolkit().getImage(url);
        } else {
            return null;
        }
    }
}
