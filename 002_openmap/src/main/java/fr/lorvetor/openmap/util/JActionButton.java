/*
 * A button that listens to itself, so each click only prints a message to standard error unless a
 * subclass overrides actionPerformed.
 */
package fr.lorvetor.openmap.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class JActionButton extends JButton implements ActionListener {
    public JActionButton(String name) {
	super(name);
	addActionListener(this);
    }

    public JActionButton() {
	this("Go");
    }

    public void actionPerformed(ActionEvent e) {
	System.err.println("JActionButton, wait...");
    }
}
