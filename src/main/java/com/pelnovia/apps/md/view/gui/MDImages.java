package com.pelnovia.apps.md.view.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The program's icons, loaded by name from the class path and kept once loaded. A name is a
 * resource path when it starts with "/", else a file in the icons folder, with ".png" added when
 * it has no extension. A name with no image gives a blank (transparent) placeholder icon.
 */
public class MDImages {

  /**
   * Resource path, so it must begin with "/" and is resolved from the class-path root.
   */
  private static final String ICON_DIR = "/com/pelnovia/apps/md/view/gui/icons/";
  private static final int PLACEHOLDER_SIZE = 16;

  private static MDImages singleton = null;

  private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
  private final Map<String, ImageIcon> tintedIcons = new HashMap<String, ImageIcon>();

  public static synchronized MDImages getSingletonImages() {
    if (singleton == null) {
      singleton = new MDImages();
    }
    return singleton;
  }

  private MDImages() {
  }

  /** The icon of the given name, or a blank placeholder if there is no such image. */
  public synchronized Icon getIcon(String name) {
    ImageIcon icon = icons.get(name);
    if (icon == null) {
      URL url = findImage(name);
      if (url != null) {
        icon = new ImageIcon(url);
      }
      // A URL whose image cannot be read gives an icon whose width is -1, so a failed load also
      // becomes the placeholder.
      if (icon == null || icon.getIconWidth() <= 0) {
        icon = new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
      }
      // Placeholders are cached as well, so a missing name is looked up only once.
      icons.put(name, icon);
    }
    return icon;
  }

  /**
   * The icon of the given name drawn in one colour: every pixel takes the colour and keeps its
   * own transparency, so a glyph takes the colour of the theme.
   */
  public synchronized Icon getIconWithColor(String name, Color color) {
    if (color == null) {
      return getIcon(name);
    }
    // The colour's ARGB is part of the key, so each colour keeps its own copy. For example, "x" in
    // opaque red is "x#ffff0000".
    String key = name + "#" + Integer.toHexString(color.getRGB());
    ImageIcon tinted = tintedIcons.get(key);
    if (tinted == null) {
      ImageIcon plain = (ImageIcon)getIcon(name);
      Image img = plain.getImage();
      int w = plain.getIconWidth();
      int h = plain.getIconHeight();
      BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = buf.createGraphics();
      // Drawing into an ARGB buffer lets getRGB read an alpha value whatever the source image's
      // type.
      g.drawImage(img, 0, 0, null);
      g.dispose();
      int rgb = color.getRGB() & 0x00ffffff;
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
          // The unsigned shift keeps the alpha in 0..255, and it is scaled by the colour's alpha.
          // For example, 255 with a colour alpha of 128 gives 128.
          int alpha = (buf.getRGB(x, y) >>> 24) * color.getAlpha() / 255;
          buf.setRGB(x, y, (alpha << 24) | rgb);
        }
      }
      tinted = new ImageIcon(buf);
      tintedIcons.put(key, tinted);
    }
    return tinted;
  }

  private URL findImage(String name) {
    if (name == null || name.length() == 0) {
      return null;
    }
    String path = name.startsWith("/") ? name : ICON_DIR + name;
    URL url = MDImages.class.getResource(path);
    // ".png" is tried only when the last path segment has no dot, so "/a/b.c" is never tried as
    // "/a/b.c.png".
    if (url == null && path.lastIndexOf('.') <= path.lastIndexOf('/')) {
      url = MDImages.class.getResource(path + ".png");
    }
    return url;
  }

}
