/*
 * Swing button whose color is its background: getColor reads the background back, a null color in
 * the constructor gives a fully transparent background, and setColor ignores null.
 */
package fr.lorvetor.openmap.util;

import java.awt.Color;

import javax.swing.JButton;

/**
 * A button which its color is taken from the button.getBackground()
 */
public class ColorButton extends JButton
{

    private Color color;

    public ColorButton( Color color )
    {
        if ( color != null )
        {
            this.color = color;
            setBackground( color );
        }
        else
            setBackground( new Color( 0, true ) );
    }

    public void setColor( Color color )
    {
        if ( color != null )
            setBackground( color );
    }

    public Color getColor()
    {
        return getBackground();
    }
}
