/*
 * A single-selection list backed by a DefaultListModel whose entries init can replace at any time.
 * While the model is cleared and refilled, the selection listeners are detached so they are not
 * notified of intermediate changes, and the finally block reattaches them in their original order.
 */
package fr.lorvetor.openmap.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class RefreshableJList extends JList {

    public RefreshableJList(ListSelectionListener listSelectionListener, String[] names) {
        super();
        addListSelectionListener(listSelectionListener);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // init casts the model to DefaultListModel, so the model must stay of that type.
        setModel(new DefaultListModel());
        init(names);
    }

    /**
     * If names is null, the model has already been emptied when the loop throws
     * NullPointerException; a message is printed and the list stays empty. Listeners are restored
     * in every case.
     */
    public void init(String[] names) {
        List<ListSelectionListener> actionListeners = new ArrayList<ListSelectionListener>();
        try {
            for (ListSelectionListener al : this.getListSelectionListeners()) {
                removeListSelectionListener(al);
                actionListeners.add(al);
            }

            DefaultListModel model = (DefaultListModel) getModel();
            model.removeAllElements();
            for (String s : names) {
                model.addElement(s);
            }
        } catch (NullPointerException ex) {
            System.err.println("Data Column Name List is unavailable");
        } catch (ArrayIndexOutOfBoundsException ofb) {
            System.err.println("Empty Data Column Name List");
        } finally {
            for (ListSelectionListener al : actionListeners) {
                addListSelectionListener(al);
            }
        }

        // Refreshes the look after the contents change.
        updateUI();
    }
}
