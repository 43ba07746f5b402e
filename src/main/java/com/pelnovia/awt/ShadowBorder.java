/*
 * Paints a soft drop shadow as nested one-pixel lines and arcs, using a ramp of colors darkened
 * from the background behind the component. paintBorder first calls initShades, which finds the
 * background to match and rebuilds the shade array only when that color changes. It then fills the
 * inset margins with the background and draws the left, right, bottom and top edges from the
 * darkest shade outward. It finishes with the four rounded corners. The insets set the margin
 * sizes, and the shade count sets how far the shadow spreads.
 */
package com.pelnovia.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;

/// Border that draws a shaded shadow with rounded corners around its component

public class ShadowBorder extends AbstractBorder {
    private Image top = null, topLeft = null, topRight = null, left = null, right = null, bottomLeft = null, bottom = null, bottomRight = null;

    /**
     * Sizes of the four margins; the shadow lines are drawn inside them, next to the component's
     * edge.
     */
    private Insets insets;
    /**
     * Ramp of colors from the background at index 0 to the darkest at the end; initShades may
     * replace it with a shorter array.
     */
    private Color[] shades = new Color[10];
    /**
     * Background the shades were last built from; a different color triggers a rebuild.
     */
    private Color bgColor = null;
    private int topLeftHeight = 0;
    private int topRightHeight = 0;

    public ShadowBorder() {
        // Default margins are 1 pixel on top and 10 on the other sides.
        this(1, 10, 10, 10);
    }

    public ShadowBorder(int top, int left, int bottom, int right) {
        insets = new Insets(top, left, bottom, right);
    }

    public ShadowBorder(Insets insets) {
        this(insets.top, insets.left, insets.bottom, insets.right);
    }

    /**
     * Returns a copy of this Border's current Insets.
     * @param c the component the border belongs to
     * @return a copy of the insets.
     */
    @Override
	public Insets getBorderInsets(Component c) {
        // Returns a clone so callers cannot alter this border's own insets.
        return (Insets)insets.clone();
    }

    @Override
	public Insets getBorderInsets(Component c, Insets aInset) {
        // Fills and returns the caller's object, avoiding a new Insets per call.
        aInset.bottom = insets.bottom;
        aInset.top = insets.top;
        aInset.left = insets.left;
        aInset.right = insets.right;
        return aInset;
    }

    /**
     * Override {@link AbstractBorder#isBorderOpaque} and tell the caller that our border
     * is not opaque.
     *
     * @return false.
     */
    @Override
	public boolean isBorderOpaque() { return false; }

    private final boolean initShades(Component comp) {
        Color c = null;
        Component parent = comp.getParent();
        // Climbs past non-opaque Swing ancestors, taking the background at each step, so the
        // shadow matches what shows behind the component.
        while (parent != null && (parent instanceof JComponent) && !((JComponent)parent).isOpaque()) {
            parent = parent.getParent();
            c = parent.getBackground();
        }
        // When no transparent ancestor was passed, the direct parent's background is used, or the
        // component's own when it has no parent.
        if (c == null) {
            if (parent == null)
                c = comp.getBackground();
            else
                c = parent.getBackground();
        }
        if (c == null)
            return false;
        // Apple look-and-feel background colors are replaced by white
        if (c.getClass().getName().startsWith("apple.laf"))
            c = Color.white;
        if (bgColor == null || !c.equals(bgColor)) {
            bgColor = c;
            // create the shades using the background color
            int r_inc = c.getRed() / 20;
            int g_inc = c.getGreen() / 20;
            int b_inc = c.getBlue() / 20;
            int num_shades = 0;
            for (int i=0; i < shades.length; i++) {
                num_shades++;
                shades[i] = c;
                c = new Color( Math.max(0,c.getRed()-r_inc), Math.max(0, c.getGreen()-g_inc), Math.max(0, c.getBlue()-b_inc) );
                if (c.getRGB() == 0xffffff)
                    break;
            }
            // Shrinks the array when the loop stopped early, so later loops see only filled
            // entries.
            if (num_shades < shades.length) {
                Color[] new_shades = new Color[num_shades];
                System.arraycopy(shades, 0, new_shades, 0, num_shades);
                shades = new_shades;
            }
            return true;
        }
        return true;
    }

    /**
     * draw the border
     * @param c the component the border belongs to
     * @param g the Graphics object
     */
    @Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        initShades(c);
        // The margins are filled with the background first, and the shade lines are drawn over
        // that fill.
        g.setColor(bgColor);
        // draw margin
        g.fillRect(0,0,width,insets.top);
        g.fillRect(0,0,insets.left,height);
        g.fillRect(0,height-insets.bottom,width,insets.bottom);
        g.fillRect(width-insets.right,0,insets.right,height);
        int lx=0, ly=0, ll=0;
        // draw the left side
        lx = x + insets.left - 1;
        // With the default insets and 10 shades, this gives y + 1 - 1 + 10 - 1, so the side lines
        // start at y + 9.
        ly = y + insets.top - Math.min(insets.top,shades.length) + shades.length - 1;
        ll = y + height;
        // Draws from the darkest shade at the component edge outward, one column per shade, fading
        // toward the background.
        for(int i=shades.length - 1;i >= 0;i--) {
            g.setColor(shades[i]);
            g.drawLine(lx,ly,lx,ll);
            lx--;
        }
        // draw the right side
        lx = x + width - insets.right;
        ll = y + height;
        for(int i=shades.length - 1;i >= 0;i--) {
            g.setColor(shades[i]);
            g.drawLine(lx,ly,lx,ll);
            lx++;
        }
        // draw the bottom
        lx = x + insets.left;
        ly = y + height - insets.bottom;
        ll = x + width - insets.right;
        for(int i=shades.length - 1;i >= 0;i--) {
            g.setColor(shades[i]);
            g.drawLine(lx,ly,ll,ly);
            ly++;
        }
        // draw the top
        lx = x + insets.left;
        // The top loop stops at y, so with a 1-pixel top inset ly starts at y and no top shadow is
        // drawn.
        ly = y + insets.top - 1;
        ll = x + width - insets.right;
        for(int i=shades.length - 1;i >= 0;i--) {
            if (ly <= y)
                break;
            g.setColor(shades[i]);
            g.drawLine(lx,ly,ll,ly);
            ly--;
        }
        // lower left
        Shape oldClip = g.getClip();
        // Each corner draws quarter arcs starting with radius shades.length, then shrinks the
        // radius by one and moves the box one pixel right and down per shade.
        lx = x + insets.left - shades.length;
        ly = y + height - insets.bottom - shades.length - 1;
        ll = shades.length;
        for(int i=0;i < shades.length;i++) {
            g.setColor(shades[i]);
            g.drawArc(lx,ly,ll*2,ll*2,180,90);
            lx++;
            ly++;
            ll--;
        }
        // top left
        ll = shades.length;
        lx = x + Math.max(0,insets.left-ll);
        ly = y + insets.top - Math.min(insets.top,ll);
        // The top corners are clipped to a small box at the margin; with the default insets and 10
        // shades, this box is 9 by 9 pixels at x, y.
        g.clipRect(lx,ly,insets.left-1,ll-1);
        for(int i=0;i < shades.length;i++) {
            g.setColor(shades[i]);
            g.drawArc(lx,ly,ll*2,ll*2,90,90);
            lx++;
            ly++;
            ll--;
        }
        // Restoring the saved clip matters because clipRect only narrows it, and the top right
        // corner sets its own box.
        g.setClip(oldClip);
        // lower right
        lx = x + width - insets.right - shades.length - 1;
        ly = y + height - insets.bottom - shades.length - 1;
        ll = shades.length;
        for(int i=0;i < shades.length;i++) {
            g.setColor(shades[i]);
            g.drawArc(lx,ly,ll*2,ll*2,270,90);
            lx++;
            ly++;
            ll--;
        }
        // top right
        ll = shades.length;
        lx = x + width - insets.right - ll - 1;
        ly = y + insets.top - Math.min(insets.top,ll);
        // The clip box starts where the right margin begins, so the arc stays inside the margin
        // strip.
        g.clipRect(x + width - insets.right,ly,insets.right-1,ll-1);
        for(int i=0;i < shades.length;i++) {
            g.setColor(shades[i]);
            g.drawArc(lx,ly,ll*2,ll*2,0,90);
            lx++;
            ly++;
            ll--;
        }
        g.setClip(oldClip);
    }

    /**
     * Opens one frame with this border and one with a large PaperBorder, each around two labels,
     * so the two can be compared side by side.
     */
    public static void main(String[] argv) {
        JFrame f = new JFrame("shadow border");
        JPanel p = new JPanel(new GridBagLayout());
        p.add(new JLabel("hello"),AwtUtil.getConstraints(0,0,1.0F,1.0F,1,1,true,true));
        p.add(new JLabel("world"),AwtUtil.getConstraints(0,1,1.0F,1.0F,1,1,true,true));
        p.setBorder(new ShadowBorder());
        f.getContentPane().add(p);
        f.setSize(300,300);
        f.setLocation(0,330);
        f.setVisible(true);
        JFrame f1 = new JFrame("paper border");
        JPanel p1 = new JPanel(new GridBagLayout());
        p1.add(new JLabel("hello"),AwtUtil.getConstraints(0,0,1.0F,1.0F,1,1,true,true));
        p1.add(new JLabel("world"),AwtUtil.getConstraints(0,1,1.0F,1.0F,1,1,true,true));
        p1.setBorder(new PaperBorder(true, p1));
        f1.getContentPane().add(p1);
        f1.setSize(300,300);
        f1.setLocation(0,30);
        f1.setVisible(true);
    }
}
