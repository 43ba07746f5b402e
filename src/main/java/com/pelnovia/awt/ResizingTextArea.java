package com.pelnovia.awt;

import com.zaltaria.util.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextArea;

/// Text area whose preferred size follows its text, keeping a bounded
/// width-to-height ratio and a maximum width.

public class ResizingTextArea extends JTextArea {
	/**
	 * % of AR violation that can wrap on a new line (for orphans)
	 */
	private static final double WRAP_PERCENT = 0.1;
	/**
	 * # of spaces for a tab char (!)
	 */
	public final static int TAB_SIZE = 3;
	/**
	 * maximum allowable width to height ratio
	 */
	private static final double MAX_ASPECT_RATIO = 12;
	/**
	 * maximum width for the text area
	 */
	private static final int MAX_WIDTH = 960;

	/**
	 * The split pattern accepts the platform separator or a bare "\n"; on Windows this is
	 * "\r\n|\n".
	 */
	public static final String NEWLINE = System.getProperty("line.separator", "\n");
	public static final String LINEEND_REGEX = NEWLINE + "|\n";

	private static final double MIN_CHAR_WIDTH = 10;
	private static final double MIN_LINE_HEIGHT = 16;

	public ResizingTextArea() {}

	@Override
	public Dimension getPreferredSize () {
		return calculatePreferredSize();
	}

	@Override
	public Dimension getMinimumSize () {
		// Minimum equals preferred so layouts never squeeze the area below its computed text size.
		return getPreferredSize();
	}

	private Dimension calculatePreferredSize() {
		// Track new height and width in terms of UNTRUNCATED text
		String text = getText();
		// Blank text, including only whitespace, falls back to the JTextArea default size.
		if (StringUtils.isBlank(text)) {
			// handle corner case by returning SUPER's preferred size
			return super.getPreferredSize();
		}

		// get an array (of size == number of lines in the document)
		String[] lines = text.split(LINEEND_REGEX);

		// calculate the length of each line IN PIXELS for use later
		//   (saves a *lot* of double-calculation below)
		double[] lineWidths = new double[lines.length];

		Font font = this.getFont();
		FontMetrics fontMetrics = this.getFontMetrics(font);
		int fontHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();

		Rectangle2D textRect = getInitialTextRect(font, lines, fontHeight, lineWidths);

		// Before starting any heavy-lifting, see if existing width allocation is well-proportioned
		Dimension prefSize = isCurrentSizeSufficient(lineWidths, fontHeight);
		// A current size that already holds the wrapped text is kept, so the area does not jump as
		// it is laid out again.
		if (prefSize != null) {
			return prefSize;
		}

		double height = textRect.getHeight();
		double width = textRect.getWidth();
		double aspect = width / height;
		// this tracks the largest "orphan" tail (to justify adding 1 line to fit a short tail)
		double orphanTail = 0;

		// Each pass wraps over-wide lines to the cap; the cap grows with the new height, up to
		// MAX_WIDTH. E.g. 1 line 1200 px wide, 16 px high: cap is min(192, 960) = 192.
		while (aspect > MAX_ASPECT_RATIO) {
			// calculate how many lines, assume they use max width IF SUFFICIENT
			// to comply with MAX_ASPECT_RATIO... (but cap at max defined width)
			double currentCap = Math.min(height * MAX_ASPECT_RATIO, MAX_WIDTH);
			// calculate HIGHEST width (if just that line exceeded the current CAP)
			double maxWidth = 0;

			// add a line to the height for every line that wraps
			for (int index = 0; index < lineWidths.length; index++) {
				if (lineWidths[index] > currentCap) {
					// how much of the line extends beyond the cap (in pixels)
					double diff = lineWidths[index] - currentCap;
					// Approximates the wrapped line as the longer of its two pieces, e.g. 300 px
					// at cap 200 leaves max(100, 200) = 200.
					lineWidths[index] = Math.max(diff, lineWidths[index] - diff);
					// if width is oversize, then the height will grow at least 1 line
					height += fontHeight;
					// update max-allowed width based on new height (and inherent AR)
					currentCap = Math.min(height * MAX_ASPECT_RATIO, MAX_WIDTH);
					// If this "orphan" is expected to fit on a undersize line,
					//   keep track of its width in pixels for possible later justification
					if (diff <= (currentCap * WRAP_PERCENT)) {
						// Only short leftovers, at most 10% of the cap, count as orphans; the
						// widest one may later widen the box to avoid an extra line.
						orphanTail = Math.max(orphanTail, diff);
					}
				}
				maxWidth = Math.max(lineWidths[index], maxWidth);
			}

			// update aspect ratio to be compared against MAX_ASPECT_RATIO on next pass
			aspect = maxWidth / height;
			width = maxWidth;
		}
		if (width > MAX_WIDTH) {
			// Any width still over MAX_WIDTH adds one line per whole MAX_WIDTH, e.g. 2100 px adds
			// 2 lines and clamps to 960.
			double extraLines = Math.floor(width / MAX_WIDTH);
			height += (fontHeight * extraLines);
			width = MAX_WIDTH;
		}

		// The orphan widening is applied only while the result stays under MAX_WIDTH.
		if (width + orphanTail < MAX_WIDTH) {
			width += orphanTail;
		}

		return new Dimension((int) width, (int) height);
	}

	private Dimension isCurrentSizeSufficient(double[] lineWidths, int fontHeight) {
		// if current width/height are acceptable, return a size based on the current width
		Dimension currentSize = getSize();
		// Corner case (size not initialized yet or size of transparent JComponent)
		if (currentSize.getWidth() < MIN_CHAR_WIDTH || currentSize.getHeight() < MIN_LINE_HEIGHT)
			return null;
		int lineCount = 0;
		for (double lineWidth : lineWidths) {
			// clamp a fractional line count (at least 1 line for each)
			lineCount += Math.ceil(lineWidth / currentSize.getWidth());
		}

		if (fontHeight * lineCount <= currentSize.height) {
			// Fit is "good enough", return current size
			return new Dimension(currentSize.width, fontHeight * lineCount);
		}
		return null;
	}

	private Rectangle2D getInitialTextRect(Font font, String[] lines, double lineHeight, double[] lineWidths) {
		// try to fit all text inside of a square (H x W)) to begin with
		// (get actual bounds of given text)
		double width = 0;
		double height = 0;
		int index = 0;

		Graphics g = getGraphics();
		// Before the component is shown there is no Graphics, so widths are estimated at 10 px per
		// character, at least 10 px per line.
		if (g == null) {
			// No graphics available, estimate from character counts
			width = 0;
			index = 0;
			for (String line : lines) {
				lineWidths[index] = line.length() * MIN_CHAR_WIDTH;
				lineWidths[index] = Math.max(lineWidths[index], MIN_CHAR_WIDTH);
				// track length of the longest line
				width = Math.max(lineWidths[index], width);
				index++;
			}
			return new Rectangle2D.Double(0, 0, width, index * MIN_LINE_HEIGHT);
		} else {
			// Runtime behavior
			FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
			for (String line : lines) {
				if (line.length() > 0) {
					TextLayout textLayout = new TextLayout(line, font, frc);
					double boundsWidth = textLayout.getBounds().getWidth();
					lineWidths[index] = boundsWidth;
					// track length of the longest line
					width = Math.max(boundsWidth, width);
					// while we're at it, update our text rectangle
					// (lineHeight anchors line heights where possible)
					height += Math.max(textLayout.getBounds().getHeight(), lineHeight);
				} else {
					// line is empty, just take up space visually
					lineWidths[index] = MIN_CHAR_WIDTH;
					// just line up lines evenly
					height += lineHeight;
				}
				index++;
			}
		}

		// At least one line tall, so the aspect ratio division never divides by zero.
		return new Rectangle2D.Double(0, 0, width, Math.max(height, lineHeight));
	}
}
