package fr.lorvetor.openmap.event;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;

/**
 * Every GUI modification made to a specific thematic parameter is transmitted
 * to a centralized pool. This pool then notifies every graphic objects
 * concerned by this parameter of the modification. This interface describes
 * the objects capable of receiving such informations.
 */

public interface RefreshableGUI {
    
    /**
     * Notify an element of the GUI that an object attribute has changed. This
     * method is called from a global pool when called to by one of the other
     * GUI elements.
     *
     * @param dsi, the DataStorageIterator
     *            the element that contains the data we want to obtains
     */
    public void refreshGUI(DataStorageIterator dsi);
}
