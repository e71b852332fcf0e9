package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;

import fr.lorvetor.openmap.dataStorage.expr.Column;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * GUI construction for {@link Column}s. It is a {@link ExprManagementPanel} that display a new field for column naming
 *
 */
public class ColumnPanel extends ExprManagementPanel
{

  /*
   * Field for column naming
   */
  protected JTextField fieldColumnName;

  
  /**
   * Create a new panel to edit properties of a column
   * @param column the column to be edited
   * @param execButtonPanel the optionnal panel to display buttons. Can eventually be null.
   */
  public ColumnPanel(Column column, JComponent execButtonPanel){
    super(column,execButtonPanel);
  }


  @Override
  protected void init(JComponent execButtonPanel){
    super.init(execButtonPanel);

    Box panNewCol = Box.createVerticalBox();
    panNewCol.add(new JLabel(Environment.getI18n().get(column,"nameOfTheNewColumn","New Column")));
    fieldColumnName = new JTextField(10);
    panNewCol.add(fieldColumnName);
    fieldColumnName.setText(((Column)column).getName());
    fieldColumnName.addKeyListener(new KeyListener(){
      public void keyTyped(KeyEvent event){}
      public void keyPressed(KeyEvent event){}
      public void keyReleased(KeyEvent event){
        // The name is checked on every key release. A name already in use shows an error dialog
        // and is not applied.
        if (((Column)column).isAnExistingColumnName(fieldColumnName.getText()))
          JOptionPane.showMessageDialog(fieldColumnName,Environment.getI18n().get(column,"alreadyUsedColumnName","Column name already used"),fieldColumnName.getText(),JOptionPane.ERROR_MESSAGE);
        else {
          int caretPos = fieldColumnName.getCaretPosition();
          // setName returns the name it actually kept, which the field then displays. setText
          // moves the caret, so the previous caret position is restored afterwards to keep it
          // where the user was typing.
          fieldColumnName.setText(((Column)column).setName(fieldColumnName.getText()));
          fieldColumnName.setCaretPosition(caretPos);
        }
      }
    });

    // This must follow super.init, which creates editorPanel. Rank 0 puts the name field first in
    // the expression panel.
    editorPanel.addToExprPanel(panNewCol,0);
    setBorder(BorderFactory.createTitledBorder(Environment.getI18n().get(column,"title","")));
  }


}
