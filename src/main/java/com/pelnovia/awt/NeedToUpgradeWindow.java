package com.pelnovia.awt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/// @brief Dialog to inform the user that a newer version is available


@SuppressWarnings("serial")
public class NeedToUpgradeWindow extends JDialog implements ActionListener
{

	// State
	JButton okButton;

	// Constructor

	/**
	 * create the dialog
	 * @param parent - Frame from whence we came
	 * @param message - text shown in the message area
	 * @param thisVersion - currently running version
	 * @param newVersion - latest available version
	 * @param newFeatures - features of the new version, one label each
	 */
	public NeedToUpgradeWindow(
		Frame parent,
		String message,
		String thisVersion,
		String newVersion,
		String[] newFeatures)
	{
		// Modal dialog: setVisible(true) blocks the caller until OK or a window close hides it
		// again.
		super(parent, "Upgrade Alert!", true);

		// Creates the native peer before layout so that AwtUtil.setupWindow below can size and
		// place the window from real metrics.
		addNotify();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		setBackground(Color.white);

		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.CENTER;

		c.weightx = 1.0;

		JLabel label = new JLabel("You are running version: " + thisVersion, SwingConstants.LEFT);
		label.setForeground(Color.red);
		gridbag.setConstraints(label, c);
		getContentPane().add(label);
		c.gridy++;

		label = new JLabel("The latest version is " + newVersion, SwingConstants.LEFT);
		label.setForeground(Color.red);
		gridbag.setConstraints(label, c);
		getContentPane().add(label);
		c.gridy++;

		// Only the message area gets vertical weight, so extra height goes to it and the labels
		// above and below stay their natural size.
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		JTextArea messageArea = new JTextArea(5, 50);
		messageArea.setText(message);
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		gridbag.setConstraints(messageArea, c);
		getContentPane().add(messageArea);
		// With an empty feature array the heading is skipped as well as the list; a null array
		// throws here.
		if (newFeatures.length > 0)
		{
			c.gridy++;
			c.fill = GridBagConstraints.HORIZONTAL;
			label = new JLabel("New Features Include: ", SwingConstants.CENTER);
			// If the Serif font cannot be set, the label keeps its default font rather than
			// failing the dialog.
			try
			{
				label.setFont(new Font("Serif", Font.BOLD, 14));
			}
			catch (Exception e) {}
			gridbag.setConstraints(label, c);
			getContentPane().add(label);
			for (int i = 0; i < newFeatures.length; i++)
			{
				c.gridy++;
				label = new JLabel("--> " + newFeatures[i], SwingConstants.LEFT);
				gridbag.setConstraints(label, c);
				getContentPane().add(label);
			}
		}

		c.gridy++;
		okButton = new JButton("OK");
		gridbag.setConstraints(okButton, c);
		getContentPane().add(okButton);

		okButton.addActionListener(this);

		// Window events must be enabled or processEvent never sees WINDOW_CLOSING.
		enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);

		AwtUtil.setupWindow(this, parent);
	} // NeedToUpgradeWindow

	// Methods

	/**
	 * go visible, or remove
	 * @param val - true = visible
	 */
	@Override
	public void setVisible(boolean val)
	{
		// Two beeps 100 ms apart draw attention on show; hiding is silent.
		if (val)
		{
			getToolkit().beep();
			try
			{
				Thread.currentThread().sleep(100);
			}
			catch (Exception e) {}
			getToolkit().beep();
		}
		super.setVisible(val);
	} // setVisible

	/**
	 * in case OS sends close message
	 * @param e - the event
	 */
	@Override
	public void processEvent(AWTEvent e)
	{
		// Hides on close, then still passes the event on so normal close handling runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			setVisible(false);
		super.processEvent(e);
	} // processEvent

	/**
	 * invoked on click of the "OK" button
	 * @param e - the click event
	 */
	 @Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
			setVisible(false);
	}
	
} // NeedToUpgradeWindow
