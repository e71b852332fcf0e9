package fr.lorvetor.openmap.util;

import java.awt.Font;

import javax.swing.JButton;

/**
 * A button which text is displayed in a font associated to the button.
 */
public class FontButton extends JButton
{

    private Font associatedFont;

    public FontButton( Font font )
    {
        // A null font falls back to Arial bold 12.
        setAssociatedFont( font != null ? font : new Font( "Arial", Font.BOLD, 12 ) );
    }

    public void setAssociatedFont( Font font )
    {
        associatedFont = font;
        // The button text is always drawn at 12 points; the label shows the real size, e.g. "Arial
        // [20]".
        setFont( associatedFont.deriveFont( 12f ) );
        setText( associatedFont.getName() + " [" + font.getSize() + "]" );
    }

    public Font getAssociatedFont()
    {
        return associatedFont;
    }
}
