/*
 * A spinner for a double with no bounds and a step of 1, whose text field cannot be typed into, so
 * the value changes only through the arrows.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

// Spinner dont le champ texte n'est pas éditable et sans listeners de changement
class NonEditableJSpinner extends JSpinner
{
	public NonEditableJSpinner(double value)
	{
		super(new SpinnerNumberModel(value, Double.NEGATIVE_INFINITY,
		                             Double.POSITIVE_INFINITY, 1));
		
		( ( DefaultEditor )getEditor()).getTextField().setEditable(false);
  	// Removes every change listener present at this point, including any the editor registered;
  	// listeners added after construction stay.
  	for (ChangeListener cl : getChangeListeners())
		{
  		removeChangeListener(cl);
		}
  	
  	ComponentSizer.fixComponentSize(this, new Dimension(100, 22)); 
	}
}
