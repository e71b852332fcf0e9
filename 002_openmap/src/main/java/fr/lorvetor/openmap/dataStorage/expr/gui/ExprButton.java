/*
 * Makes a small 10-point sans-serif button for inserting expression pieces.
 */
package fr.lorvetor.openmap.dataStorage.expr.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

public class ExprButton extends JButton {

	public ExprButton(String text) {
		super(text);
		setFont(new Font("sansserif", Font.PLAIN, 10));
		setBackground(Color.WHITE);
		setOpaque(false);
	}


}
