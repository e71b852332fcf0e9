/*
 * A check-box menu item that shows or hides one MovableBox: checking it externalizes the box at
 * point (1,1), and unchecking it runs hideBox. setBox must be called before the user toggles the
 * item, and setCheckSelected is the call that attaches the listener.
 */
package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.gui.dnd.MovableBox;

import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

public class DisplayMenuItem extends JCheckBoxMenuItem implements ItemListener{
    
    
    protected MovableBox box;
    
    public DisplayMenuItem(String title) {
        super(title);
    }
    
    public void setCheckSelected(boolean b) {
        setSelected(b);
        updateUI();
        // The listener is registered after setSelected, so on the first call the initial state set
        // here does not reach itemStateChanged.
        addItemListener(this);
    }
    
    public void setBox(MovableBox b) {
        box = b;
    }
    
    
    public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) { 
                    // externalize
                    
                    box.externalize(new Point(1,1));

                } else {
                    // close
                    hideBox();
                }
                
    }
        
        
    public void hideBox() {
        if (!box.isExternalized()) {
            box.externalize(new Point(1,1));
        } 
        box.closeParent();
                    
        box.getParentBoxContainer().removeElement(box);
        box.setExternalized(false);
        box.setHidden(true);
        box.hideEmptyTargets();

    }
}
