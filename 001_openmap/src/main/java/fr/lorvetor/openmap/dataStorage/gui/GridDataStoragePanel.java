/*
 * Builds a Swing form that edits a GridDataStorage in place. It holds a combo box for the centroid
 * geometry column, spinners for latitude and longitude resolution and a name field, then a table
 * with one row per data column, then a bottom bar with a rectangular-grid checkbox and an execute
 * control. The combo box, spinners and checkbox write straight back to gridDS from their
 * listeners, while each table row uses radio-button actions and a combo box created from the
 * storage itself. The constructor must create geometryList and panResolution before calling
 * buildTopPanel, which places them, and must initialise the storage's attribute map before the
 * rows query hasAttributeType. Subclasses extend the form by overriding buildTopPanel.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.GridDataStorage;
import fr.lorvetor.openmap.dataStorage.PivotDataStorage;
import fr.lorvetor.openmap.dataStorage.PivotDataStorage.AttributeType;
import fr.lorvetor.openmap.gui.component.JComponentCellEditor;
import fr.lorvetor.openmap.gui.component.JComponentCellRenderer;
import fr.lorvetor.openmap.gui.component.JComponentTable;
import fr.lorvetor.openmap.gui.component.JComponentTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This panel is used to configure a grid data storage obtained by aggregating the base data storage.
 * 
 * It allows to configure the grid meshes (resolution) and the kind of models of attributes of the base data storage.
 * 
 * This panel is link with a {@link GridDataStorage}.
 *
 */
public class GridDataStoragePanel extends JPanel {

    /**
     * Shared translation lookup; each label and tooltip below passes an English default along with
     * its key.
     */
    protected I18n i18n = Environment.getI18n();
    /**
     * Set by buildTopPanel; holds the geometry chooser, the resolution panel and the name panel.
     */
    protected JPanel topPanel;
    /**
     * Built in the constructor before buildTopPanel runs, because buildTopPanel adds it to the top
     * panel.
     */
    protected JPanel panResolution;
    /**
     * Lists the storage's OM column names; its listener turns the selected index back into a real
     * column name.
     */
    protected JComboBox<String> geometryList;
    /**
     * The edited storage, read by the listeners and by buildTopPanel and buildBottomPanel, all of
     * which run after it is assigned.
     */
    protected GridDataStorage gridDS;
    /**
     * Created in buildTopPanel; no listener in this class copies its text into gridDS, and the
     * text is read through getGridGeometryName.
     */
    protected JTextField fieldName;
    
    /**
     * 
     * @param ds the associated grid data storage.
     */
    public GridDataStoragePanel(GridDataStorage ds){
    	// Delegates with the aggregate function column shown.
    	this(ds, true);
    }
    
    /**
     * 
     * @param ds the associated grid data storage
     * @param withAggregateFunctionChooser whether the aggregate function column is shown
     */
    public GridDataStoragePanel(GridDataStorage ds, boolean withAggregateFunctionChooser) {
    	// Assigned first because buildTopPanel, which subclasses may override, runs later in this
    	// constructor and reads gridDS.
    	gridDS = ds;
    	// main panel (vertical box)
    	Box gridPanel = Box.createVerticalBox();

    	// data storage geometry 
    	try {
    		// A combo box built from items starts on the first one, so storing the first name when
    		// none is set keeps display and storage in agreement. This happens before the listener
    		// is attached, so it triggers no write-back.
    		geometryList = new JComboBox<String>(ds.getDataStorage().getDefaultDataTableModel().getOMColumnNames());
    		// An empty or null geometry column name counts as unset.
    		if ("".equals(ds.getGeometryColumnName()) || ds.getGeometryColumnName() == null) {
    			ds.setGeometryColumnName(ds.getDataStorage().getDefaultDataTableModel().getOMColumnNames()[0]);
    		} else {
    			// Otherwise the stored name is looked up and selected, again before the listener
    			// exists.
    			geometryList.setSelectedIndex(ds.getDataStorage().getDefaultDataTableModel().getIndexForOMColumnName(ds.getGeometryColumnName()));
    		}
    	} catch (NullPointerException ex) {
    		// no geometry
    		geometryList = new JComboBox<>();
    	} catch (ArrayIndexOutOfBoundsException e) {
    		// geometry column name list is empty
    		System.err.println("Geometry Column Name List is empty");
    		// Either failure leaves an empty chooser and skips the geometry setup above.
    		geometryList = new JComboBox<>();
    	}
    	// Each user selection maps the combo index back through getRealOMColumnName and stores the
    	// result as the geometry column. An out-of-range index is swallowed, leaving the previous
    	// name in place.
    	geometryList.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			try {
    				int index = ((JComboBox)e.getSource()).getSelectedIndex();
    				gridDS.setGeometryColumnName(gridDS.getDataStorage().getDefaultDataTableModel().getRealOMColumnName(index));
    			} catch (ArrayIndexOutOfBoundsException ex) {
    				// do nothing
    			}
    		}
    	});
    	
        // grid resolutions
    	panResolution = new JPanel();
        
        // latitude resolution
        panResolution.add(new JLabel(i18n.get(GridDataStoragePanel.class, "latitudeResolution", "Latitude Resolution:")));
        // SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside 0
        // to 180, so the storage's latitude resolution must lie in that range; each step is 1.0.
        final JSpinner latitudeResolutionField = new JSpinner(new SpinnerNumberModel(ds.getLatitudeResolution(), 0.0, 180.0, 1.0));
        latitudeResolutionField.addChangeListener(new ChangeListener() { 
        	
        	@Override
        	public void stateChanged(ChangeEvent e) {
        		// The model holds Double values, which are narrowed to float for the storage; for
        		// example, 2.5 is stored as 2.5f.
        		gridDS.setLatitudeResolution(((Double)latitudeResolutionField.getValue()).floatValue());
        	} 
        }); 
        
        latitudeResolutionField.setToolTipText(i18n.get(GridDataStoragePanel.class, "latitudeResolution", 3, "Latitude Resolution"));
        panResolution.add(latitudeResolutionField);
        
        // longitude resolution
        panResolution.add(new JLabel(i18n.get(GridDataStoragePanel.class, "longitudeResolution", "Longitude Resolution")));
        // Same 0 to 180 range and step of 1.0 as latitude.
        final JSpinner longitudeResolutionField = new JSpinner(new SpinnerNumberModel(ds.getLongitudeResolution(), 0.0, 180.0, 1.0));
        longitudeResolutionField.addChangeListener(new ChangeListener() { 
        	@Override
        	public void stateChanged(ChangeEvent e) {
        		gridDS.setLongitudeResolution(((Double)longitudeResolutionField.getValue()).floatValue());
        	}
        }); 
        longitudeResolutionField.setToolTipText(i18n.get(this, "longitudeResolution", 3, "Longitude resolution"));
        panResolution.add(longitudeResolutionField);
        
        // Must come after geometryList and panResolution exist, because the top panel adds them. A
        // subclass override also runs here, before that subclass's constructor body.
        gridPanel.add(buildTopPanel());
        
        // attribute panel (vertical box)
        Box tablePanel = Box.createVerticalBox();
    	// Fallback for when the storage or its default table model is missing: a single row with a
    	// blank attribute name.
    	String[] attributesNames = {""};
    	if (ds != null && ds.getDataStorage() != null && ds.getDataStorage().getDefaultDataTableModel() != null) {
    		attributesNames = ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames();
    	}
        
        // Called before the row loop, which asks ds for each name's attribute type.
        ds.initAttributesHashMapFromLists(attributesNames);
        
        // tool tips for radio buttons
        String criteriaToolTipText = i18n.get(PivotDataStorage.class, "criteria", 3, "Lead to one row per criteria value");
        String statisticsToolTipText = i18n.get(PivotDataStorage.class, "statistics", 3, "The statistics values aggregated at each mesh");
        String discardToolTipText = i18n.get(PivotDataStorage.class, "discard", 3, "The discarded attributes");
        String aggregateFunctionToolTipText = i18n.get(PivotDataStorage.class, "aggregateFunction", 3, "The aggregate function applied to the statistic attribute");

        // Header order fixes the column indices used below: 0 name, 1 discard, 2 criteria, 3
        // statistics, 4 aggregate function.
        String[] columnNamesWithAggregateFunction = {
        		i18n.get(PivotDataStorage.class, "attributes", "Attributes"),
        		i18n.get(PivotDataStorage.class, "discard", "Discard"), 
        		i18n.get(PivotDataStorage.class, "criteria", "Criteria"),
        		i18n.get(PivotDataStorage.class, "statistics", "Statistics"),
        		i18n.get(PivotDataStorage.class, "aggregateFunction", "Aggregate Function")
        	};
        // Same headers without the aggregate function, so the table has four columns and index 4
        // is never written.
        String[] columnNamesWithoutAggregateFunction = {
        		i18n.get(PivotDataStorage.class, "attributes", "Attributes"),
        		i18n.get(PivotDataStorage.class, "discard", "Discard"), 
        		i18n.get(PivotDataStorage.class, "criteria", "Criteria"),
        		i18n.get(PivotDataStorage.class, "statistics", "Statistics")
        	};
        
        // as JComonent defined model
        Object[][] data = new Object[attributesNames.length][withAggregateFunctionChooser ? columnNamesWithAggregateFunction.length : columnNamesWithoutAggregateFunction.length];
        JComponentTableModel model = new JComponentTableModel(data, withAggregateFunctionChooser ? columnNamesWithAggregateFunction :columnNamesWithoutAggregateFunction);
        JComponentTable table = new JComponentTable(model);
        // table design
        table.setRowHeight(25);
        table.setBackground(new Color(238, 238, 238));
    	table.setDefaultRenderer(JComponent.class, new JComponentCellRenderer());//Default renderer is overriden to display JComponent
       
		// Plain centred renderer for column 0, which holds attribute name strings rather than
		// components.
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumn col1 = (table.getColumnModel().getColumn(0));
		col1.setCellRenderer(renderer);   
		   
    	table.setDefaultEditor(JComponent.class, new JComponentCellEditor());//Default Editor is overridden to allow JComponent editing

        // Row counter kept in step with the for-each over attributesNames.
        int index = 0;
        // one row per attribute
        for ( String name : attributesNames ){

        	// the first cell holds the attribute name
        	table.setValueAt(name, index, 0);
        	// aggregate function
        	JComboBox cb = ds.new AggregateFunctionComboBox(name);
        	cb.setToolTipText(aggregateFunctionToolTipText);
        	// The combo box starts enabled only for attributes already typed as statistics. It is
        	// built even when its column is hidden, because each radio button action receives it.
        	cb.setEnabled(ds.hasAttributeType(name, AttributeType.STATISTIC));
        	
        	if (withAggregateFunctionChooser) {
	        	table.setValueAt(cb, index,4);
        	}
        	
        	// discard button group 
        	final ButtonGroup attributeRBGroup = new ButtonGroup();   
        	// The three buttons share one ButtonGroup, so a row has at most one of discard,
        	// criteria or statistics selected. Initial selection mirrors the storage, so a name
        	// with none of these types starts with no button on. Each RBAction gets the name, its
        	// type, this row's combo box and the table.
        	JRadioButton rb1 = new JRadioButton(ds.new RBAction(name, AttributeType.DISCARD, cb, table));// NOSONAR
        	rb1.setToolTipText(discardToolTipText);
        	rb1.setVerticalAlignment(SwingConstants.CENTER);
        	rb1.setSelected(ds.hasAttributeType(name, AttributeType.DISCARD));
        	attributeRBGroup.add(rb1);
        	table.setValueAt(rb1, index,1);

        	JRadioButton rb2 = new JRadioButton(ds.new RBAction(name, AttributeType.CRITERIA, cb, table));// NOSONAR
        	rb2.setToolTipText(criteriaToolTipText);
        	rb2.setSelected(ds.hasAttributeType(name, AttributeType.CRITERIA));
        	attributeRBGroup.add(rb2);
        	table.setValueAt(rb2, index,2);
        	
        	JRadioButton rb3 = new JRadioButton(ds.new RBAction(name, AttributeType.STATISTIC, cb, table));// NOSONAR
        	rb3.setToolTipText(statisticsToolTipText);
        	rb3.setSelected(ds.hasAttributeType(name, AttributeType.STATISTIC));
        	attributeRBGroup.add(rb3);
        	table.setValueAt(rb3, index,3);
        	
        	index++;
        }
        
        
        // A JTable installs its own header only inside a JScrollPane, so here the header is placed
        // above the table by hand.
        tablePanel.add(table.getTableHeader()); // the table header is added separately 
        tablePanel.add(table);
        tablePanel.add(buildBottomPanel());
        
        // Refreshes the table's UI delegate once all cells are filled.
        table.updateUI();
        
        gridPanel.add(tablePanel);
        
        // The whole vertical box becomes this panel's content.
        add(gridPanel);
    }
    
    /**
     * Build the bottom panel.
     * 
     * @return the bottom panel
     */
    protected JComponent buildBottomPanel() {
    	
    	 // triggers exection of process
        ExecuteControlPanel ecp = new ExecuteControlPanel(gridDS);   
    
        // completeRectangularGrid checkbox
        final JCheckBox completeRectangularGridCB = new JCheckBox(i18n.get(GridDataStoragePanel.class, "completeRectangularGrid", "Complete the grid to be rectangular"));
        completeRectangularGridCB.setToolTipText(i18n.get(GridDataStoragePanel.class, "completeRectangularGrid.tooltip", "Add mesh without data so that the whole grid is a full rectangle"));
        // The checkbox starts from the storage's current flag, and its item listener writes each
        // toggle back.
        completeRectangularGridCB.setSelected(gridDS.getCompleteRectangularGrid());
        // add listener 
        completeRectangularGridCB.addItemListener( new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent ie) {
        		gridDS.setCompleteRectangularGrid(completeRectangularGridCB.isSelected());
        	}
        });
       
        // Place the execute button in a separate panel to keep them grouped
        JPanel validWrap = new JPanel();
        // ExecuteControlPanel is given the same gridDS that the other controls edit.
        validWrap.add(ecp);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        // The checkbox sits at the west edge and the execute controls take the centre.
        bottomPanel.add(completeRectangularGridCB, BorderLayout.WEST);
        bottomPanel.add(validWrap, BorderLayout.CENTER);
        
        return bottomPanel;
    }
    
     
    /**
     * Returns the name field's current text, which starts from the storage's grid geometry column
     * name and is not pushed into gridDS by this class.
     */
    public String getGridGeometryName() {
        return fieldName.getText();
    }
    
    /**
     * Build the top panel.
     * 
     * @return the top panel
     */
    protected JComponent buildTopPanel() {
    	 // top panel
        topPanel = new JPanel();
        
        // centroid geometry column
        topPanel.add(new JLabel(i18n.get(GridDataStoragePanel.class, "centroid", "Centroid used:")));
        // geometryList is built by the constructor before this method is called; adding it here
        // places it in the top panel.
        topPanel.add(geometryList);
        
        // grid resolution
        topPanel.add(panResolution);
        
        // grid name 
        final JPanel namePanel = new JPanel();
        namePanel.add(new JLabel(i18n.get(GridDataStoragePanel.class, "gridnamelabel", "Name")));
        // Pre-filled with the storage's grid geometry column name, 15 columns wide.
        fieldName = new JTextField(gridDS.getGridGeometryColumnName(), 15);
        fieldName.setToolTipText(i18n.get(GridDataStoragePanel.class, "gridnamelabel", 3, "Name of the grid created geometry"));
        namePanel.add(fieldName);
        topPanel.add(namePanel);
        
        return topPanel;
    }
    
}
