package com.pelnovia.awt;

import com.zaltaria.util.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class JRateField 
  extends JTextField
{

  private char dec;
  private FontMetrics fm = null;
  private boolean shortRatesEnabled = false;
  private double defaultRate = 1.0;
  private boolean allowBlank = false;

  public JRateField(char decimalChar) {
    this(8, decimalChar);
  }
  
  public JRateField(int cols, char decimalChar) {
    super(cols);
    this.dec = decimalChar;
    this.setHorizontalAlignment(JTextField.LEFT);

    this.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent evt) {
        selectAll();
      }
      public void focusLost(FocusEvent evt) {
        // Blank text is left as is only when blanks are allowed. Otherwise the value is
        // reformatted, and a blank becomes 0.
        if(!allowBlank || getText().trim().length()>0) {
          setValue(getValue());
        }
      }
    });
  }

  /**
   * Specify whether a component can be left blank.  We don't attempt
   * to format if the text component is blank.  The formatting will
   * not happen until the user puts something into the field.
   * Defaults to false.
   */
  public void setAllowBlank(boolean allowBlankField) {
    this.allowBlank = allowBlankField;
  }
  
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public Dimension getMinimumSize() {
      Dimension dim = super.getMinimumSize();
      if (fm == null) {
        Font f = getFont();
        if (f != null) 
          fm = getFontMetrics(f);
      }
      int strWidth = (fm == null ? 35 : fm.stringWidth("88888888888"));
      dim.width = Math.max(dim.width, strWidth);
      return dim;
  }

  public void updateUI() {
      fm = null;
      super.updateUI();
  }

  public void setShortRatesEnabled(boolean enabled) { shortRatesEnabled = enabled; }

  /** change the decimal separator character used in the numeric formatting
      preserves the value of the rate while changing the decimal character */
  public void setDecimalCharacter(char decimalChar) {
    if(this.dec==decimalChar) return;
    // The rate is read with the old separator before the switch, so its value survives the change.
    boolean changeNum = !allowBlank || this.getText().trim().length()>0;
    double rate = getValue();
    this.dec=decimalChar;
    if(changeNum) {
      setValue(rate);
    }
  }
  /** set the default value that is used if the user enters an invalid value */
  public void setDefaultValue(double newDefault) {
    defaultRate = newDefault;
  }

  /* format and set the value */
  public void setValue(double val) {
    if(this.shortRatesEnabled) {
      super.setText(StringUtils.formatShortRate(val, dec));
    } else {
      super.setText(StringUtils.formatRate(val, dec));
    }
    // The caret goes back to 0 so the start of the number stays visible.
    setCaretPosition(0);
  }

  public void setText(String sval) {
    if(allowBlank && sval.trim().length()<=0) {
      super.setText(sval);
    } else {
      // Invalid input is replaced by defaultRate and then reformatted.
      setValue(StringUtils.parseRate(sval, defaultRate, dec));
    }
  }

  public String getText() {
    String rawText = super.getText();
    if(allowBlank && rawText.trim().length()==0) {
      return rawText;
    }
    // Returns the reformatted value, not the raw typed text.
    return StringUtils.formatRate(getValue(), dec);
  }

  /* get the value stored in the textfield.
     note that if the field is blank the value is 0 */
  public double getValue() {
    // Blank text gives 0.0, not defaultRate.
    return parseValue(super.getText());
  }
  public double parseValue(String text ) {
    text = text.trim();
    if(text.length()<=0) return 0.0; 
    return StringUtils.parseRate(text, defaultRate, dec);
  }

}
