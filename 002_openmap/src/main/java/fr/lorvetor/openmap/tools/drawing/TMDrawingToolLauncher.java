/*
 * Turns each registered loader into a "Create a ..." menu item. Clicking one selects that creation
 * type, then sends the launcher's own actionPerformed a "CREATE" command, as the launcher's create
 * button would. New graphics default to line type 1.
 */
package fr.lorvetor.openmap.tools.drawing;

import com.bbn.openmap.tools.drawing.DrawingToolRequestor;
import com.bbn.openmap.tools.drawing.OMDrawingToolLauncher;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

public class TMDrawingToolLauncher extends OMDrawingToolLauncher {

   public TMDrawingToolLauncher() {
      // straight line type
      defaultGraphicAttributes.setLineType(1);
   }

   public void setCurrentRequestor(DrawingToolRequestor r) {
      // Assigns the field directly, with no other side effects in this method.
      currentRequestor = r;
   }

   public List<Component> getContextualMenu() {

      ArrayList<Component> components = new ArrayList<Component>();

      for (LoaderHolder lh : loaders) {
         // A final copy is needed so the anonymous listener can capture this loader's name.
         final String pName = lh.prettyName;
         JMenuItem item = new JMenuItem("Create a " + pName);

         components.add(item);
         item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setCurrentCreation(pName);
               // Keeps the source and id of the menu event but replaces its command with "CREATE".
               ActionEvent actionCreate = new ActionEvent(ae.getSource(), ae.getID(), "CREATE");
               TMDrawingToolLauncher.this.actionPerformed(actionCreate);
            }
         });
      }

      return components;
   }

}
