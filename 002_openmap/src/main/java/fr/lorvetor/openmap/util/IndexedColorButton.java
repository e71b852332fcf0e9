/*
 * A ColorButton that also stores an int index, set once by the constructor.
 */
package fr.lorvetor.openmap.util;

import java.awt.Color;

public class IndexedColorButton extends ColorButton {
    private int index=-1;

    public IndexedColorButton(Color color,int index) {
	super(color);
	this.index=index;
    }

    public int getIndex() {
	return index;
    }
}
