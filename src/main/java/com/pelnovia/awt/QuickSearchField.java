/*
 * Text field for quick searches whose SearchFieldBorder draws a search icon and a cancel icon and
 * answers hit tests for them. Releasing the mouse over the cancel icon clears the text, and
 * releasing it over the search icon opens the optional popup menu at the click point. Escape
 * clears the text while the field has focus. A document listener shows the border's cancel icon
 * only while there is text, and paintComponent draws gray placeholder text when the field is
 * unfocused and blank.
 */
package com.pelnovia.awt;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.view.gui.SearchFieldBorder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/// @brief Search text field with a search icon, a cancel icon and placeholder text
///
/// Clicking the search icon shows the optional popup menu; clicking the cancel
/// icon or pressing Escape clears the entry.


@SuppressWarnings("serial")
public class QuickSearchField extends JTextField {

	@Override
	public String toString() {
		// Includes the current text, so the string changes as the user types.
		return "Quick Search: " + getText();
	}	//	toString ()

	public QuickSearchField() {
		super("", 20);



		setPlaceholderText("Search...");
		// border is already set here, because field initializers run after super returns and
		// before the rest of this body.
		setBorder(border);


		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				Point p = e.getPoint();
				// Both hit tests are taken before cancelEntry runs and changes the text.
				boolean isCancel = border.isOverCancel ( p, QuickSearchField.this );
				boolean isSearch = border.isOverSearch ( p, QuickSearchField.this );
				if (isCancel) {
					border.setCancelIconPressed(true);
					cancelEntry ();
					repaint();
				} else {
					border.setCancelIconPressed(false);
				}
				if(isSearch) {
					border.setSearchIconPressed(true);
					// JPopupMenu.show does not block, so the pressed flag set above is cleared
					// right after and ends false whether or not a menu is shown.
					if ( popupMenu != null )
						popupMenu.show(e.getComponent(), p.x, p.y);
					border.setSearchIconPressed(false);
				} else {
					border.setSearchIconPressed(false);
				}
				repaint();
			}
			@Override
			public void mousePressed(MouseEvent e) {
				int x = e.getX();
				int y = e.getY();
				border.setSearchIconPressed(searchIconBounds.contains(x, y));
				border.setCancelIconPressed(cancelIconBounds.contains(x, y));
				if(border.isCancelIconPressed()) {
					setSelectionStart(0);
					setSelectionEnd(getText().length());
				}
				repaint();
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int x = e.getX();
				int y = e.getY();
				if(searchIconBounds.contains(x, y) || (cancelIconBounds.contains(x, y) && getText().length() > 0)) {
					setCursor(DEFAULT_CURSOR);
				} else {
					setCursor(TEXT_CURSOR);
				}
			}
		});
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				border.setCancelVisible ( true );
				repaint ();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				// Only hides the cancel icon once the document is empty; partial deletions leave
				// it shown.
				if (e.getDocument().getLength() <= 0) {
					border.setCancelVisible(false);
				}
				repaint ();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				// Attribute changes do not alter the length, so visibility is recomputed from it
				// rather than forced on.
				border.setCancelVisible ( e.getDocument().getLength() > 0 );
				repaint ();
			}
		});

		// WHEN_FOCUSED means Escape clears the field only while it owns focus.
		registerKeyboardAction( actionEvent -> cancelEntry() ,
                                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0) ,
                                JComponent.WHEN_FOCUSED);
		setOpaque(true);
	}

	private SearchFieldBorder border = new SearchFieldBorder();

	private final static Cursor TEXT_CURSOR = new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR);
	private final static Cursor DEFAULT_CURSOR = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR);

	private Rectangle searchIconBounds = new Rectangle();
	private Rectangle cancelIconBounds = new Rectangle();

	@Override
	public void paintComponent(Graphics g) {
		// The border is painted first, under the field's own content and the placeholder.
		paintBorder(g);
		super.paintComponent(g);

		String txt = placeholderText;
		if (StringUtils.isBlank(txt))
			return;
		// The placeholder shows only when the field is unfocused and blank, so it disappears as
		// soon as the field gains focus.
		if ( !hasFocus () && StringUtils.isBlank(getText()) ) {
			Insets insets = border.getBorderInsets(this, new Insets(0, 0, 0, 0));
			g.setFont(getFont());
			g.setColor(Color.gray);
			// The baseline sits above the bottom inset by the font descent, so descenders stay
			// clear of the inset; for example, height 24, bottom inset 4 and descent 3 put the
			// baseline at y 17.
			g.drawString(txt, insets.left, getHeight() - insets.bottom - g.getFontMetrics().getDescent());
			// Restores the foreground so later painting does not inherit the gray.
			g.setColor(getForeground());
		}
	}

	private String placeholderText = null;
	public String getPlaceholderText() {
		return placeholderText;
	}
	public void setPlaceholderText(String newEmptyText) {
		placeholderText = newEmptyText;
		repaint();
	}

	private JPopupMenu popupMenu;
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
	public static final String PROP_POPUP_MENU = "popupMenu";
	public void setPopupMenu(JPopupMenu value) {
		JPopupMenu oldValue = popupMenu;
		popupMenu = value;
		// Listeners registered for PROP_POPUP_MENU hear each change with the old and new menu.
		firePropertyChange(PROP_POPUP_MENU, oldValue, value);
	}

    private void cancelEntry() {
		// setText fires the document listener, which hides the cancel icon once the text is empty.
		setText("");
		border.setCancelIconPressed(false);
		repaint();
	}

	/**
	 * Sets the {@link Color} used to display the border outside the
	 * {@link QuickSearchField}.
	 * 
	 * @param value
	 *            the new border color
	 */
	public void setOuterBackground(final Color value) {
		if (border != null)
			border.setOuterColor(value);

	}

}
