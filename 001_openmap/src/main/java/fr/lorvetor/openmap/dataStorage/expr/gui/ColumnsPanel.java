/*
 * Builds a vertical panel that shows one editor row per column of a JoinDataStorage, each row with
 * a delete button, and an "add column" button at the bottom. Both buttons change the join's column
 * list directly and then call refresh, which rebuilds every row from that list, so the panel
 * always mirrors getColumns() after a change.
 */
package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;

import fr.lorvetor.openmap.dataStorage.expr.Column;
import fr.lorvetor.openmap.dataStorage.expr.JoinDataStorage;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel displaying all the columns used in a computed dataStorage 
 *
 */
public class ColumnsPanel extends JPanel
{

  protected JoinDataStorage joinDS;

  public ColumnsPanel(JoinDataStorage joinDS){
    this.joinDS = joinDS;
    // joinDS must be assigned before this call, because refresh reads its column list.
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    refresh();
    setBorder(BorderFactory.createTitledBorder(Environment.getI18n().get(this,"title","Columns")));
  }


  private JComponent createColumnGUI(final Column col){
    JPanel comp = new JPanel();
    // The null argument gives a column editor with no execution button panel.
    ColumnPanel columnPanel = col.getGUI(null); 
    columnPanel.refresh();
    comp.add(columnPanel);
    JButton bRemoveCol = new JButton(Util.loadIcon("Delete10.png"));
    bRemoveCol.setToolTipText(Environment.getI18n().get(ColumnsPanel.class,"deleteColumn.tooltip","Delete the column"));
    ComponentSizer.fixComponentSize(bRemoveCol,new Dimension(13,13));
    comp.add(bRemoveCol);


    bRemoveCol.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        if (JOptionPane.showConfirmDialog((JButton)event.getSource(),Environment.getI18n().get(ColumnsPanel.class,"deleteColunm","Do you really want to delete the column?"),Environment.getI18n().get(ColumnsPanel.class,"warning","Warning"),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
          // The column is removed by the reference captured when the row was built, then all rows
          // are rebuilt.
          joinDS.getColumns().remove(col);
          refresh();
        }
      }
    });
    return comp;
  }

  public void refresh(){
    // Clearing first keeps repeated refreshes from stacking duplicate rows and add buttons.
    removeAll();
    for(Column col : joinDS.getColumns()) add(createColumnGUI(col));

    JButton bAddCol = new JButton(Environment.getI18n().get(this,"addColumn","Add a Column"));
    bAddCol.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        joinDS.getColumns().add(new Column(joinDS));
        refresh();        
      }
    });
    JPanel bAddColWrap = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    bAddColWrap.add(bAddCol);
    add(bAddColWrap);

    // The children were replaced after the panel was shown, so updateUI is called to have Swing
    // display the new rows.
    updateUI();
  }

}
