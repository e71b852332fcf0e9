package fr.lorvetor.openmap.dataStorage.expr.gui;

import fr.lorvetor.openmap.dataStorage.expr.ExprManagement;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This is a basic GUI for a column using an expression. The only display is the EditorPanel
 * 
 *
 */
public class ExprManagementPanel extends JPanel
{

  protected ExprManagement column;
  protected EditorPanel editorPanel;

  /**
   * Create a new panel to edit properties of an expression management.
   * 
   * @param column the expression management to be edited
   * @param execButtonPanel the optionnal panel to display buttons. Can eventually be null.
   */
  public ExprManagementPanel(ExprManagement column, JComponent execButtonPanel){
    this.column = column;
    setLayout(new BorderLayout());
    // init runs inside this constructor, so an override runs before the subclass constructor body.
    // An override may rely only on the column field set here.
    init(execButtonPanel);
  }


  /**
   * Constructs the GUI (may be overriden by subclasses to change the GUI appearance).
   * 
   * @param execButtonPanel the optionnal panel to display buttons. Can eventually be null.
   */
  protected void init(JComponent execButtonPanel){
    // setExpressionPanelState and refresh both use editorPanel, so an override of init must still
    // call super.init.
    editorPanel = new EditorPanel(column, execButtonPanel);
    add(editorPanel);
  }


  /**
   * Enable or disable the expression panel
   * 
   * @param b the state of the panel to put to (enabled or disabled)
   */
  public void setExpressionPanelState(boolean b){ editorPanel.setExpressionPanelState(b); }

  /**
   * This does nothing by default. Subclasses may override it to display the message.
   */
  public void setErrorMessage(String errmsg){}

  public void refresh(){ editorPanel.refresh(); }


}
