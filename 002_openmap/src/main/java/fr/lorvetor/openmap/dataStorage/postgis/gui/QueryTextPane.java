/*
 * Text pane using a PostgisDocument, installed before the text is set so the initial text is
 * highlighted.
 */
package fr.lorvetor.openmap.dataStorage.postgis.gui;

import javax.swing.JTextPane;

public class QueryTextPane extends JTextPane {

	public QueryTextPane(String text) {
		setStyledDocument(new PostgisDocument(this));
		setText(text);
	}

}
