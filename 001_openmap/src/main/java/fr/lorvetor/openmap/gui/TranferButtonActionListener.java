/*
 * Copies strings from one list to another when an action fires. It copies either the selected
 * entry or every entry, can skip entries the target already holds, and can remove the copied
 * entries from the source. A follow-up listener is then called. The casts require both lists to
 * use a DefaultListModel.
 */
package fr.lorvetor.openmap.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Transfere l'element selectionne (ou tous les elements) d'une liste de
 * String vers une autre, puis notifie le listener eventuel.
 */

class TranferButtonActionListener  implements ActionListener {
	  
	  private JList<String> fromList;
      private JList<String> toList;
      private ActionListener listener;
      private boolean all;
      private boolean removeItemFromFromList;
      private boolean checkForDuplicate;

      public TranferButtonActionListener(JList<String> fromList, 
              JList<String> toList, 
              ActionListener listener, 
              boolean all, 
              boolean removeItemFromFromList, 
              boolean checkForDuplicate) 
      {
    	  this.fromList = fromList;
    	  this.toList = toList;
    	  this.listener = listener;
    	  this.all = all;
    	  this.removeItemFromFromList = removeItemFromFromList;
    	  this.checkForDuplicate = checkForDuplicate;
      }

      /**
       * In all mode the listener is notified even when the source is empty. In single mode, no
       * selection (index -1) returns without notifying. The listener always receives a null event.
       */
      public void actionPerformed(ActionEvent ae) {
          
    	  @SuppressWarnings("unchecked")
          DefaultListModel<String> from = (DefaultListModel<String>) fromList.getModel();
    	  @SuppressWarnings("unchecked")
          DefaultListModel<String> to = (DefaultListModel<String>) toList.getModel();

          if (all) {
              Enumeration<String> e = from.elements();
              while(e.hasMoreElements()) {
            	  String s = e.nextElement();
                  // With duplicate checking, copying ["a", "b"] into ["b"] gives ["b", "a"]. The
                  // source is still cleared completely when removal is enabled, skipped entries
                  // included.
                  if (!checkForDuplicate || !to.contains(s)) {
                      to.addElement(s);
                  }
              }
              if (removeItemFromFromList) {
                  from.clear();
              }
          } else {
              // A selected duplicate is not copied, but it is still removed from the source when
              // removal is enabled.
              int fromIndex = fromList.getSelectedIndex();
              if (fromIndex >= 0 && fromIndex < from.getSize()) {
            	  String s = from.getElementAt(fromIndex);
                  if (!checkForDuplicate || !to.contains(s)) {
                      to.addElement(s);
                  }
                  if (removeItemFromFromList) {
                      from.removeElementAt(fromIndex);
                  }
              } else {
                  return; //Don't send notification
              }
          }
          
          if (listener != null) {
              listener.actionPerformed(null);
          }
      }
      
  }
