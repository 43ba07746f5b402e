/*
 * Evaluates the trimmed search text as arithmetic and shows the result, prefixed with "=", in an
 * enlarged bold label under a title. textWasUpdated answers false when the text does not look like
 * a formula, fails to parse, or gives NaN or infinity. In each of those cases the helper has
 * nothing to show. goneAway blanks the label again.
 */
package com.pelnovia.apps.md.view.gui.quickhelper;

import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.view.HelperWindow;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.awt.GridC;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the result of arithmetic typed into the search field, such as "12.50*3 + 4", with
 * + - * x / ^ and parentheses, using the decimal character of the preferences.
 */
public class CalculatorQuickHelper extends QuickHelper {

  private final JPanel panel = new JPanel(new GridBagLayout());
  private final JLabel resultLabel = new JLabel(" ", JLabel.RIGHT);

  public CalculatorQuickHelper(PelnoviaGUI mdGUI, HelperWindow helperWindow) {
    super(mdGUI, helperWindow);
    // Bold, and four points larger than the label's default font size.
    resultLabel.setFont(resultLabel.getFont().deriveFont(Font.BOLD, resultLabel.getFont().getSize2D() + 4f));
    panel.setOpaque(false);
    panel.add(helperWindow.getTitlePanel(mdGUI.strings().getString("calculator", "Calculator")),
              GridC.getc(0, 0).wx(1).fillx());
    panel.add(resultLabel, GridC.getc(0, 1).wx(1).fillx().insets(6, 10, 8, 10));
  }

  @Override
  public boolean textWasUpdated(String searchText) {
    if (searchText == null) {
      return false;
    }
    String expr = searchText.trim();
    // This check runs first, so plain search words are never handed to the parser.
    if (!StringUtils.looksLikeFormula(expr)) {
      return false;
    }
    char dec = mdGUI.getPreferences().getDecimalChar();
    double value;
    // Any parse failure just means there is no result to show.
    try {
      value = StringUtils.parseFormula(expr, dec);
    } catch (Exception e) {
      return false;
    }
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return false;
    }
    // This is the only place the label changes before goneAway, so a false answer leaves the last
    // result in it.
    resultLabel.setText("= " + format(value, dec));
    return true;
  }

  /** The value with up to eight decimals and thousands grouping, in the preferences' style. */
  private String format(double value, char dec) {
    // For example, with ',' as the decimal character and '.' as the separator, 1234.5 gives
    // "1.234,5" and 2/3 gives "0,66666667".
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setDecimalSeparator(dec);
    symbols.setGroupingSeparator(mdGUI.getPreferences().getThousandsSeparator());
    // The minus sign is fixed, so it does not depend on the default locale's symbols.
    symbols.setMinusSign('-');
    return new DecimalFormat("#,##0.########", symbols).format(value);
  }

  @Override
  public Component getHelperUI() {
    return panel;
  }

  @Override
  public void goneAway() {
    resultLabel.setText(" ");
  }

}
