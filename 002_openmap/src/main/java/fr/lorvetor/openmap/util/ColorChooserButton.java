package fr.lorvetor.openmap.util;

import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.util.ColorFactory;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button which when clicked on pops a color chooser and set the button color to the
 * selected Color.
 *  
 */
public class ColorChooserButton extends ColorButton implements ActionListener
{

    public ColorChooserButton( Color color )
    {
        super( color );
        addActionListener( this );
    }

    /**
     * Every click opens the chooser; the chosen color replaces the background, and a null result
     * leaves it unchanged.
     */
    public void actionPerformed( ActionEvent ae )
    {
        Color c;
        try
        {
            // The chooser starts from the button text parsed as a color, not from the current
            // background.
            c = ColorFactory.parseColor( getText(), /*doIntegers=*/true );
        }
        catch ( NumberFormatException nbe )
        {
            // if the color is unparsable the color chooser starts from clear
            c = OMColor.clear;
        }

        Color newColor = ThemaMapColorChooser.showDialog( this, "Select color", c );
        // null test is managed automatically by ColorButton
        setColor( newColor );
    }
}
