/*
 * Resolves the application's Swing fonts from ordered candidate family lists, user preferences and
 * the look-and-feel's label font, then writes them into the UIManager defaults. getSingleton
 * builds one shared instance, preferring the event dispatch thread. The constructor sets platform
 * candidate lists, registers a bundled code font, builds fixed-size defaults and then forces a
 * full refresh. Each refresh puts preferred names in front of copies of the lists, resolves every
 * public font through buildFont, recomputes the cached FontMetrics and resizes UI font keys from
 * their remembered original sizes.
 */
package com.pelnovia.apps.md.view.gui;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.controller.UserPreferences;
import com.pelnovia.util.Platform;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class MDFonts
{
	// cross platform default names - which are checked before the default family name on the platform
	private List <String> FONT_NAMES;
	/**
	 * Candidate families for the monospaced font, tried in order; macOS replaces this list.
	 */
	private List <String> MONO_FONT_NAMES;
    /**
     * Candidate families for code text; "Hack" can resolve through the bundled font that the
     * constructor registers.
     */
    private List <String> CODE_FONT_NAMES;

	// print font names
	private List<String> PRINT_FONT_NAMES;

	/**
	 * Main family at two points above the system size plus the user increment; headerMetrics is
	 * measured from it.
	 */
	public Font header;
	
	public FontMetrics headerMetrics;
	
	/**
	 * Look-and-feel label font read at construction; it gives the base size for most fonts and is
	 * the fallback when no candidate resolves.
	 */
	public Font defaultSystemFont;
	
	public LineMetrics defaultSystemMetrics;

	/** The default font. */
	public Font defaultText;
	
	public FontMetrics defaultMetrics;

	/** The smaller version of the default font. */
	public Font mini;

	/**
	 * Main family one point below the system size plus the user increment.
	 */
	public Font calendarTitle;
	
	public Font mono;
	
	public FontMetrics monoMetrics;

	/**
	 * The four *Default fonts are built once in the constructor at the system size, with no
	 * preference or increment, and are never rebuilt by a refresh.
	 */
	public Font monoDefault;

	public Font defaultTextDefault;

	public Font printDefault;

	public Font codeDefault;
	
	/** The font used for printing. */
	public Font print;

	public Font code;

	/**
	 * Main family one point below the system size plus the user increment.
	 */
	public Font register;
	
    public FontMetrics registerMetrics;

	/**
	 * Fixed at 32 points; the user increment is not applied.
	 */
	public Font reportTitle;
	
    public FontMetrics reportTitleMetrics;

	/**
	 * Built last in a refresh, so updateFonts treats a non-null value as proof that fonts exist.
	 */
	public Font detailTitle;

    public FontMetrics detailTitleMetrics;

    public Font reportHeader;
	
    /**
     * Size of each UI key at its first update, so every later increment starts from this base
     * instead of compounding.
     */
    private Hashtable <String,Integer> origFontSizeTable = new Hashtable<>();
    
	private static MDFonts singleton = null;
	private static Object singletonLock = new Object();
	/**
	 * Returns the shared instance; a caller off the dispatch thread waits while it is created on
	 * that thread, and creates it locally if that wait fails.
	 */
	public static MDFonts getSingleton() {
	    if (singleton==null) {
	        if (!SwingUtilities.isEventDispatchThread()) {
	            try {
	                // Create the instance on the dispatch thread, so the lock is never held while
	                // waiting for that thread.
	                SwingUtilities.invokeAndWait(() -> getSingleton());
	            } catch (InterruptedException | InvocationTargetException e) {
	                e.printStackTrace();
	            }
	        }
	        synchronized (singletonLock) {
	            if (singleton==null) {
	                singleton = new MDFonts();
	            }
            }
	    }
        // Does nothing once the constructor's forced refresh has set detailTitle.
        singleton.updateFonts(false);
	    return singleton;
	}
	
	public MDFonts()
	{
		// Needs a look and feel that supplies Label.font, since its size and metrics are read at
		// once.
		defaultSystemFont = UIManager.getFont("Label.font");
		// Line metrics use no transform, with antialiasing and fractional metrics turned on.
		defaultSystemMetrics = defaultSystemFont.getLineMetrics("hello", 
		        new FontRenderContext(null, true, true));

		FONT_NAMES = List.of("Dialog");
		MONO_FONT_NAMES = List.of("Monospaced");
		CODE_FONT_NAMES = List.of("Hack", "Monospaced");
		PRINT_FONT_NAMES = List.of("Helvetica", "Dialog");
		
		// Platform-specific preferred font names
        if (Platform.isMac()) {
            FONT_NAMES = List.of("SF Pro Display", "SF Display", "Helvetica Neue", "Helvetica", "Lucida Grande", "Dialog");
            MONO_FONT_NAMES = List.of("Menlo", "Monaco", "Monospaced");
        } else if (Platform.isWindows()) {
            MONO_FONT_NAMES = List.of("Monospaced");
        }
        
		// Register the bundled code font so it can be resolved by name
		registerBundledFont("fonts/Hack-Regular.ttf");

		// Built with a zero increment, so these keep the plain system size whatever the user
		// preference.
		defaultTextDefault = buildFont(defaultSystemFont.getSize2D(), FONT_NAMES, 0);
		monoDefault = buildFont(defaultSystemFont.getSize2D(), MONO_FONT_NAMES, 0);
        printDefault = buildFont(defaultSystemFont.getSize2D(), PRINT_FONT_NAMES, 0);
        codeDefault = buildFont(defaultSystemFont.getSize2D(), CODE_FONT_NAMES, 0);
		
		// The forced refresh fills every public font and metric before the constructor returns.
		updateFonts(true);
	}

	/**
	 * Registers a classpath TrueType font with the local graphics environment and returns its
	 * family; any exception while reading or registering is reported and yields null.
	 */
	private String registerBundledFont(String fontResourcePath) {
	    try (InputStream is = getClass().getClassLoader().getResourceAsStream(fontResourcePath)) {
	        Font customNumericFont = Font.createFont(Font.TRUETYPE_FONT, is);
	        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        ge.registerFont(customNumericFont);
            return customNumericFont==null ? null : customNumericFont.getFamily();
	    } catch (Exception e) {
            System.err.println("Unable to load bundled font: "+e);
            if (Main.DEBUG) {
                e.printStackTrace(System.err);
            }
            return null;
	    }
	}
	
	/**
	 * Registers a bundled TrueType font and puts its font name first in fontNames; the list must
	 * be mutable, and a missing resource only logs a message.
	 */
	private void loadAndRegisterFonts(String fontPath, List<String> fontNames)
	{
		try (InputStream is = getClass().getClassLoader().getResourceAsStream(fontPath))
		{
			if (is != null) {
				Font f = Font.createFont(Font.TRUETYPE_FONT, is);
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				ge.registerFont(f);
				if (fontNames != null) {
					fontNames.add(0, f.getFontName());
				}
			} else {
				System.err.println("Unable to find bundled font resource: " + fontPath);
			}
		}
		catch (Exception e)
		{
			System.err.println("Unable to find bundled font resource: " + fontPath);
		}
	}

	/**
	 * Returns the first candidate that resolves to a real family, sized to defaultSize plus
	 * sizeIncrement, or defaultSystemFont when none does.
	 */
	private Font buildFont(float defaultSize, List <String> fontNames, int sizeIncrement) {
		Font f = null;

		for (String name: fontNames) {
			if (name == null) {
				continue;
			}
			// Size is rounded in the descriptor: 13.4 becomes "Menlo-13".
			String fontDescriptor = name+"-"+Math.round(defaultSize);
			// Font.decode does not return null for an unknown name but falls back to the logical
			// Dialog font, so such a result is skipped and the next name is tried.
			f = Font.decode(fontDescriptor);
			// A request such as "Menlo-13" on a system without Menlo comes back with family Dialog
			// but name Menlo, so it is dropped; "Dialog-13" itself is kept.
			if (f != null && Font.DIALOG.equals(f.getFamily()) && !Font.DIALOG.equalsIgnoreCase(f.getName())) {
				f = null;
				continue;
			}
			if (Main.DEBUG) {
				System.err.println("loaded font "+f+" from descriptor: "+fontDescriptor);
			}
			
			// Use derivation to update the size, because Font.decode() just
			// creates a font object with the exact name matching
			if (f != null && sizeIncrement!=0) {
			    // The derived size uses the unrounded default: 13.4 with increment 2 gives 15.4;
			    // with increment 0 the rounded descriptor size stays.
			    Font sizedFont = f.deriveFont(defaultSize+sizeIncrement);
			    if (sizedFont!=null) {
			        f = sizedFont;
			    }
			}
			
			if (f != null) {
				break;
			}
		}
		
		// OK, give up and use the default
		if (f == null) {
			// The fallback keeps the system font's own size and ignores defaultSize and the
			// increment.
			f = defaultSystemFont;
		}

		return f;
	}

	private boolean printedInitialization = false;
	
	/**
	 * Treats an empty value or the text "null" in any case as no preference, so nothing is put in
	 * front of the candidate list.
	 */
	private static String fixFontValue(String fontPreferenceValue) {
		if (StringUtils.isEmpty(fontPreferenceValue)) {
			return null;
		}
		if(fontPreferenceValue.equalsIgnoreCase("null")) {
			return null;
		}
		return fontPreferenceValue;
	}

    /**
     * Without forceRefresh this returns early once fonts are built; otherwise it rebuilds on the
     * dispatch thread, falling back to the current thread if the hand-off fails.
     */
    public void updateFonts(boolean forceRefresh) {
        if (!forceRefresh && detailTitle!=null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            internalUpdateFonts();
        } else {
            System.err.println("Font initialisation attempted from non-UI thread. Hopping over to dispatch thread...");
            try {
                SwingUtilities.invokeAndWait(() -> internalUpdateFonts());
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
                System.err.println("Unable to initialise fonts in event dispatch thread. Will try on current thread.");
                internalUpdateFonts();
            }
        }
    }
    
	private void internalUpdateFonts()
	{
        // Force the metrics to be recomputed
	    metricsExpire = 0;

	    int sizeIncrement = 0;
	    
	    // Works on copies so preferred names put in front never pile up in the shared lists across
	    // refreshes.
	    List<String> mainNames = new ArrayList<>(FONT_NAMES);
	    List<String> printNames = new ArrayList<>(PRINT_FONT_NAMES);
	    List<String> monoNames = new ArrayList<>(MONO_FONT_NAMES);
        List<String> codeNames = new ArrayList<>(CODE_FONT_NAMES);
	    // Stays 0 when there is no main object, so the print font is then requested at size 0.
	    int printFontSize = 0;
	    
		Main m = Main.mainObj;
		if(m != null)
		{
			UserPreferences prefs = m.getPreferences();

			// Main font
			String mainFontName = fixFontValue(prefs.getSetting("main_font", null));
			if (mainFontName != null) {
				mainNames.add(0, mainFontName);
			}

			// Print font
			String printFontName = fixFontValue(prefs.getSetting("print.font_name", null));
            if (printFontName!=null) {
                printNames.add(0, printFontName);
            }
            
            // The print size comes from its own preference and is independent of the GUI
            // increment.
            printFontSize = prefs.getIntSetting("print.font_size", defaultSystemFont.getSize());

            // Monospace font
			String monoFontName = fixFontValue(prefs.getSetting("mono_font", null));
            if (monoFontName!=null) {
                monoNames.add(0, monoFontName);
            }

            // Code font
            String codeFontName = fixFontValue(prefs.getSetting("code_font", null));
            if (codeFontName!=null) {
                codeNames.add(0, codeFontName);
            }
			
			// SIZE
			sizeIncrement = prefs.getIntSetting("gui.font_increment", 0);
		}

		// The resolved candidate lists and fonts are logged only on the first refresh of this
		// instance.
		boolean printInitialization = !printedInitialization;
		printedInitialization = true;
        if (printInitialization) {
            System.err.println("Initializing fonts:");
            System.err.println("  default: "+List.of(mainNames));
            System.err.println("  printing: "+List.of(printNames));
            System.err.println("  monospaced: "+List.of(monoNames));
            System.err.println("  coding: "+List.of(codeNames));
        }
		
        defaultText = buildFont(defaultSystemFont.getSize2D(), mainNames, sizeIncrement);
        // The print font gets no user increment; its size comes only from the print preference.
        print = buildFont(printFontSize, printNames, 0);

		mono = buildFont(defaultSystemFont.getSize2D(), monoNames, sizeIncrement);
		// Derived from the resolved default font, so mini is always two points smaller than
		// defaultText.
		mini = defaultText.deriveFont(defaultText.getSize2D()-2);

		code = buildFont(defaultSystemFont.getSize2D(), codeNames, sizeIncrement);

		header = buildFont(defaultSystemFont.getSize2D(), mainNames, sizeIncrement + 2);
		register = buildFont(defaultSystemFont.getSize2D(), mainNames, sizeIncrement - 1);		
		reportTitle = buildFont(32, mainNames, 0);
		calendarTitle = buildFont(defaultSystemFont.getSize2D(), mainNames, sizeIncrement - 1);
        reportHeader = buildFont(defaultSystemFont.getSize2D(), mainNames, sizeIncrement - 2);
		detailTitle = buildFont(defaultSystemFont.getSize2D()+2, mainNames, sizeIncrement);

		// metricsExpire was reset above, so this always recomputes through a temporary Canvas.
		updateMetricsIfNecessary(null);
		
		if (printInitialization) {
		    System.err.println("fonts resolved:"+
					"\n default: "+fontDesc(defaultText)+
					"\n mono: "+fontDesc(mono)+
					"\n coding: "+fontDesc(code)+
					"\n print: "+fontDesc(print)+
					"\n header: "+fontDesc(header)+
					"\n register: "+fontDesc(register)+
					"\n reportTitle: "+fontDesc(reportTitle)+
					"\n calendarTitle: "+fontDesc(calendarTitle)+
					"\n reportHeader: "+fontDesc(reportHeader)+
					"\n detailTitle: "+fontDesc(detailTitle));
		}
			
		// Each listed key takes its current family and style, with its remembered base size plus
		// the increment.
		for (String propName: FONT_PROPERTIES) {
            updateFontSize(propName, sizeIncrement, defaultSystemFont.getSize(), mainNames);
		}

        // Runs after the per-key sizing, so on most platforms every key still holding a
        // FontUIResource, including those just sized, ends up as defaultText.
        registerDefaultFont(defaultText);

        // Menu keys are resized after the default font is written, so they keep their own sized
        // fonts; on macOS they are left untouched.
        if (!Platform.isMac()) {
            for (String propName: List.of("MenuBar.font",
                    "Menu.font",
                    "MenuItem.font",
                    "MenuItem.acceleratorFont"
                    )) {
                updateFontSize(propName, sizeIncrement, defaultSystemFont.getSize(), mainNames);
            }
        }
	}

	/**
     * @param newFont font to set as the defaults in the UI
     */
	private void registerDefaultFont(Font newFont) {

	    // Leave the defaults alone on 32-bit Intel
	    if (Platform.architecture().equals(Platform.Architecture.intel32)) {
            return;
	    }
	    
        // Replaces the value of every defaults key whose value is a FontUIResource; other keys and
        // non-font values keep their values.
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                UIManager.put(key, newFont);
            }
	    }
    }

    /**
     * For example "Dialog:13.0:style0"; style 1 is bold and 2 italic.
     */
    private static String fontDesc(Font f) {
	    if (f==null) {
	        return "null";
	    }
	    return f.getName()+":"+f.getSize2D()+":style"+f.getStyle();
    }

	/**
	 * Registers a font resource for the given UI key
	 */
	private void registerFont(String fontTypeLabel, Font f) {
		// Stores a UI resource copy with the same name, style and whole-point size.
		UIManager.put(fontTypeLabel, new FontUIResource(f.getName(), f.getStyle(), f.getSize()));
	}
	
	/**
	 * UI default keys resized on every refresh; menu keys are handled separately because macOS
	 * skips them.
	 */
	private static final List <String> FONT_PROPERTIES = List.of(
	            "Panel.font",
	            "Button.font",
	            "ToggleButton.font",
	            "RadioButton.font",
	            "PopupMenu.font",
	            "Label.font",
	            "List.font",
	            "ComboBox.font",
	            "CheckBox.font",
	            "TextField.font",
	            "PasswordField.font",
	            "TextArea.font",
	            "TextPane.font",
	            "EditorPane.font",
	            "ScrollPane.font",
	            "TabbedPane.font",
	            "Table.font",
	            "TableHeader.font",
	            "TitledBorder.font",
	            "ToolBar.font",
	            "ToolTip.font",
	            "Tree.font",
	            "ProgressBar.font",
	            "OptionPane.font",
	            "ColorChooser.font",
	            "InternalFrame.titleFont"
	            );

	/** Updates the size of a single UI font property */
    private void updateFontSize(String fontID, int fontIncrement, int defaultSize, List<String> fontNames) {
        // retrieve the current font
        Object obj = UIManager.get(fontID);
        // A key with no font value gets a font built from the main candidates at the system size.
        Font f = (obj instanceof Font) ? (Font)obj : buildFont(defaultSize, fontNames, 0);

        // The first update records the system size, not the key's current size; later increments
        // start from that value, e.g. base 13 with increment 2 gives 15, then increment -1 gives
        // 12.
        Integer origSize = origFontSizeTable.get(fontID);
        if (origSize == null) {
            origSize = defaultSize;
            origFontSizeTable.put(fontID, origSize);
        }

        Font newF = new FontUIResource(f.getName(), f.getStyle(), origSize+fontIncrement);
        registerFont(fontID, newF);
        // The UIManager value ends as newF after both writes.
        UIManager.put(fontID, newF);
    }
	
	/**
	 * Static, so every instance shares one expiry time; 0 forces the next call to recompute.
	 */
	private static long metricsExpire = 0;

    /**
     * Refreshes the six cached metrics unless the last refresh is still valid, measuring with g
     * when one is given and with a temporary Canvas otherwise.
     */
    public void updateMetricsIfNecessary(Graphics g) {
        if (metricsExpire > System.currentTimeMillis()) {
            return;
        }
        
        synchronized(this) {
            if (g==null) {
                Canvas canvas = new Canvas();
    	        monoMetrics = canvas.getFontMetrics(mono);
    	        defaultMetrics = canvas.getFontMetrics(defaultText);
    	        headerMetrics = canvas.getFontMetrics(header);
    	        registerMetrics = canvas.getFontMetrics(register);
    	        reportTitleMetrics = canvas.getFontMetrics(reportTitle);
    	        detailTitleMetrics = canvas.getFontMetrics(detailTitle);
                // Canvas-based metrics are kept for 3 seconds only, so one measured with a real
                // Graphics soon replaces them.
                metricsExpire = System.currentTimeMillis() + 3000;
            } else {
                monoMetrics = g.getFontMetrics(mono);
                defaultMetrics = g.getFontMetrics(defaultText);
                headerMetrics = g.getFontMetrics(header);
                registerMetrics = g.getFontMetrics(register);
                reportTitleMetrics = g.getFontMetrics(reportTitle);
                detailTitleMetrics = g.getFontMetrics(detailTitle);
                // Metrics taken from a real Graphics are kept for 60 seconds.
                metricsExpire = System.currentTimeMillis() + 60000;
            }
        }
    }
}
