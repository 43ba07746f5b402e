/*
 * Callback interface told the number of the button that was pressed.
 */
package com.pelnovia.apps.md.view.gui;

public interface OKButtonListener {

    public void buttonPressed(int buttonNumber);

}
