package fr.lorvetor.openmap.dataStorage.expr.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.expr.ExprManagement;
import fr.lorvetor.openmap.dataStorage.expr.Function;
import fr.lorvetor.openmap.dataStorage.expr.FunctionDescription;
import fr.lorvetor.openmap.dataStorage.expr.FunctionDescriptionList;
import fr.lorvetor.openmap.gui.RefreshableJList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.HorizontalThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel will display the editor to create an expression. It basically includes a ExpressionPanel with additional buttons and lists to select the parts of the expression.
 */
public class EditorPanel extends JPanel
{

  /*
   * There are 2 lists of fields (i.e. the columns of the underlying dataStorage) and 2 lists of geometries for 2 dataStorages (the second ones are null if there is only one dataStorage to consider)
   */
  protected RefreshableJList fieldsList, geoList, fieldsList2, geoList2;
  
  /*
   * The Expression panel displaying the edited expression
   */
  protected ExpressionPanel exprPanel;
  
  protected JTextField fieldColumnName; 


  /**
   * A null ds2 means single-dataStorage mode: names get no prefix, the second pair of lists is
   * never created, and the lists are wider.
   */
  protected DataStorage ds1, ds2;
  protected ExpressionPanelListener epl;
  Dimension scdim;

  /**
   * Creates an editor for the given expression management.
   * 
   * @param ec the expression management providing the dataStorages and listening to the ExpressionPanel
   * @param execButtonPanel the optionnal panel to display buttons. Can eventually be null.
   */
	public EditorPanel(ExprManagement ec, JComponent execButtonPanel){
    this(ec.getDS0(),ec.getDS1(),ec,execButtonPanel);
	}
	
  


	public EditorPanel(DataStorage ds1, DataStorage ds2,  ExpressionPanelListener epl, JComponent execButtonPanel){
    this.ds1 = ds1;
    this.ds2 = ds2;
		this.epl = epl;
    // Lists are 200 pixels wide with one storage and 150 with two, so four lists take roughly the
    // room of two.
    scdim = new Dimension(ds2==null ? 200 : 150,165);

    setLayout(new BorderLayout());
		// With two storages, names are qualified as "DS1." or "DS2." so the expression can tell
		// which storage a column belongs to.
		String prefix1 = (ds2 != null ? "DS1." : "");
		String prefix2 = (ds2 != null ? "DS2." : "");

    // When the storage is missing, not ready, or has no table model, the list is still created
    // with null names. A later refresh can fill it.
    fieldsList = createRefreshableFieldList((ds1 != null && ds1.isReady() && ds1.getDefaultDataTableModel() != null) ? ds1.getDefaultDataTableModel().getDataColumnNames() : null, prefix1);
    geoList = createRefreshableFieldList((ds1 != null && ds1.isReady() && ds1.getDefaultDataTableModel() != null) ? ds1.getDefaultDataTableModel().getOMColumnNames() : null, prefix1);
    if(ds2 != null){
      fieldsList2 = createRefreshableFieldList((ds2.isReady() && ds2.getDefaultDataTableModel() != null) ? ds2.getDefaultDataTableModel().getDataColumnNames() : null, prefix2);
      geoList2 = createRefreshableFieldList((ds2.isReady() && ds2.getDefaultDataTableModel() != null) ? ds2.getDefaultDataTableModel().getOMColumnNames() : null, prefix2);
    }

		// Buttons to append functions to the expression. Buttons are disposed in tabs corresponding to the category of the function
		JTabbedPane panButtons = new JTabbedPane();
    for(final FunctionDescriptionList l : Function.getDescriptions()){
	    JPanel panCat = new JPanel();
	    ComponentSizer.fixComponentSize(panCat, new Dimension(425,150));
	    panButtons.addTab(l.getCategory(), panCat);
    	for(final FunctionDescription f : l){
    		JButton b = new ExprButton(f.getName());
    		b.addActionListener(new ActionListener(){
		    		public void actionPerformed(ActionEvent arg0){
		    			// The function name and its pattern are padded with a space on each side
		    			// so they do not run into the text around them.
		    			exprPanel.appendText(" "+f.getName()+f.getPattern()+" ");
				  }
		    });
        panCat.add(b);
        ComponentSizer.fixComponentSize(b, new Dimension(95,20));
        b.setToolTipText(f.getDoc());
      }
    }

		// All the components are added to a panel
		JPanel editorPan = new JPanel();
		I18n i18n = Environment.getI18n();
		editorPan.add(createAttributeListPanel(fieldsList, i18n.get(this,"dataColumns","Data columns")));
		editorPan.add(createAttributeListPanel(geoList, i18n.get(this,"geometryColumns","Geometry columns")));
    if(ds2 != null){
		  editorPan.add(createAttributeListPanel(fieldsList2, i18n.get(this,"dataColumns","Data columns")));
		  editorPan.add(createAttributeListPanel(geoList2, i18n.get(this,"geometryColumns","Geometry columns")));
    }
		editorPan.add(panButtons);


		// A title bar is added, enabling to collapse the list of fields and functions
    ThematicConfPanel panel = new HorizontalThematicConfPanel(Environment.getI18n().get(EditorPanel.class, "editor", "Editor Help"), false);
    panel.setContent(editorPan);
    // The help area starts collapsed, leaving the expression panel as the main visible part.
    panel.collapse();
    panel.setButtonColor(new Color(221, 228, 221, 255));
		

    JPanel wrapPanel = new JPanel();
    wrapPanel.add(Box.createHorizontalStrut(10));
    wrapPanel.add(panel);
    wrapPanel.add(Box.createHorizontalStrut(10));

    add(wrapPanel, BorderLayout.CENTER);

		// exprPanel is assigned only here, after all the listeners above are created. Those
		// listeners read the field when they fire, so they always see this panel.
		exprPanel = new ExpressionPanel(epl,3,execButtonPanel);
    add(exprPanel,BorderLayout.SOUTH);

	}

  private JPanel createAttributeListPanel(RefreshableJList list, String label){
    JPanel wrapList = new JPanel(new BorderLayout());
    wrapList.add(new JLabel(label), BorderLayout.NORTH);
    JScrollPane scList = new JScrollPane(list);
    ComponentSizer.fixComponentSize(scList, scdim);
    wrapList.add(scList, BorderLayout.CENTER);
    return wrapList;
  }

  /**
   * This method adds an external component to the <code>ExpressionPanel</code>
   * @param c the component to be added
   * @param rank the rank where to add the component
   */
  public void addToExprPanel(Component c, int rank){
    // Callers must wait until construction is complete, because exprPanel does not exist before
    // then.
    exprPanel.add(c,rank);
  }

  /**
   * Enable or disable the expression panel
   * 
   * @param b the state of the panel to put to (enabled or disabled)
   */
  public void setExpressionPanelState(boolean b){
    exprPanel.setState(b);
  }


	/**
	 * Unlike the constructor, this does not check isReady. The second pair of lists is non-null
	 * whenever ds2 is, because the constructor created them.
	 */
	public void refresh(){
    if(ds1 != null && ds1.getDefaultDataTableModel() != null){
      fieldsList.init(ds1.getDefaultDataTableModel().getDataColumnNames());
      geoList.init(ds1.getDefaultDataTableModel().getOMColumnNames());
    }
    if(ds2 != null && ds2.getDefaultDataTableModel() != null){
      fieldsList2.init(ds2.getDefaultDataTableModel().getDataColumnNames());
      geoList2.init(ds2.getDefaultDataTableModel().getOMColumnNames());
    }
    exprPanel.updateExpression();
	}




  /**
   * The prefix is stored on the list itself so that the listener can read it from the event
   * source.
   */
  static class RefreshableJListWithPrefix extends RefreshableJList{
    private String prefix;

    public String getPrefix(){ return prefix; }

    RefreshableJListWithPrefix(ListSelectionListener listSelectionListener, String[] names, String prefix){
      super(listSelectionListener,names);
      this.prefix = prefix;
    }
  }


  /** Create a new JList to display a list of fields.
   * Selecting an item appends it, with the prefix, to the expression.
   *
   * @param columnNames the list of column names
   * @param prefix the prefix put before the selected column name
   * @return the new list.
   */
  private RefreshableJList createRefreshableFieldList(String[] columnNames, String prefix)
  {
    final
    ListSelectionListener fieldsListListSelectionListener = new ListSelectionListener()
    {
       public void valueChanged(ListSelectionEvent lse){
       		// Only adjusting events are handled. Clearing the selection right after appending
       		// allows the same name to be chosen again.
       		if(lse.getValueIsAdjusting()){
            RefreshableJListWithPrefix rList = (RefreshableJListWithPrefix)lse.getSource();
            if (rList.getSelectedValue() != null){
            	exprPanel.appendText(rList.prefix + rList.getSelectedValue().toString(), true);
              rList.clearSelection();
						}
       		}
        }
    };

    // The listener is attached only to lists of this class, which keeps the cast in valueChanged
    // valid.
    return new RefreshableJListWithPrefix(fieldsListListSelectionListener, columnNames, prefix);
  }

}
