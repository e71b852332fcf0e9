/*
 * Builds a Swing panel for configuring an AggregateDataStorage, with one table for the data
 * columns and one for the geometry columns of its data storage's default table model. Each table
 * row pairs an attribute name with a mutually exclusive group of radio buttons and one or more
 * combo boxes. These controls are inner-class instances created through the storage, so user
 * choices flow straight back into it. The per-attribute maps are initialised from the column names
 * before any control queries them. An ExecuteControlPanel for the same storage sits below both
 * tables.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.AggregateDataStorage;
import fr.lorvetor.openmap.dataStorage.PivotDataStorage;
import fr.lorvetor.openmap.gui.component.JComponentCellEditor;
import fr.lorvetor.openmap.gui.component.JComponentCellRenderer;
import fr.lorvetor.openmap.gui.component.JComponentTable;
import fr.lorvetor.openmap.gui.component.JComponentTableModel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class AggregateDataStoragePanel extends JPanel{

	/**
	 * The same storage as the constructor argument, kept so the ExecuteControlPanel below can be
	 * built against it.
	 */
	protected AggregateDataStorage aggDS;
	
	/**************************************************************************/
	/*              PANEL TO CONFIGURE AGGREGATE DATASTORAGE                  */
	/**************************************************************************/
	
	/**
	 * 
	 * @param	ds
	 * 			the aggregate datastorage to listen to
	 */
	public AggregateDataStoragePanel(AggregateDataStorage ds) {
		
		// Assigned before the null check, so a panel built with a null storage still keeps the
		// field, but gets no child components.
		aggDS = ds;
		
		I18n i18n = Environment.getI18n() ;
		
		Box	gridPanel 		=	Box.createVerticalBox();
		Box	tablePanel 		=	Box.createVerticalBox();
		
		/************************************************************************/
		/*             Here we build the aggregate attributes 					*/
		/*			   selection GUI, to choose types of aggregate attributes   */
		/************************************************************************/
		
		if (ds != null && ds.getDataStorage() != null && ds.getDataStorage().getDefaultDataTableModel() != null) {
			
			// Row count of the first table comes from this array, so two data columns give a 2x5
			// table.
			String[] attributesNames = ds.getDataStorage().getDefaultDataTableModel().getDataColumnNames();
			// Must run before the loop below, because hasAttributeType is asked about every one of
			// these names to preset the radio buttons and combo state.
			ds.initAttributesHashMapFromLists(attributesNames);
			
			String criteriaToolTipText 		 = i18n.get(this, "criteria", 3,"Lead to one row per criteria value");
			String statisticsToolTipText 	 = i18n.get(this, "statistics", 3,"The statistics values aggregated with each criteria group");
			String discardToolTipText  		 = i18n.get(this, "discard", 3,"The discarded attributes");
			String aggregateFunctionToolTipText  = i18n.get(this, "aggregateFunction", 3,"The aggregate function applied to the statistic attribute");
			
			// columns header
			String[] columnNames = {i18n.get(this, "attributes", "Attributes"),
									i18n.get(this, "discard", "Discard"),
									i18n.get(this, "criteria", "Criteria"),
									i18n.get(this, "statistics", "Statistics"),
									i18n.get(this, "aggregateFunction", "Aggregate Function")
									};
			
			// create an empty table of the same size than  the total number of attributes
			Object[][] data = new Object[attributesNames.length][columnNames.length];
			// Columns are fixed at 0 name, 1 discard, 2 criteria, 3 statistics, 4 aggregate
			// function, and the setValueAt calls in the loop rely on that order.
			JComponentTableModel model = new JComponentTableModel(data, columnNames);
			JComponentTable table = new JComponentTable(model);
			
			table.setRowHeight(25); 
	        table.setBackground(new Color(238, 238, 238));
			// JTable picks the renderer and editor registered for JComponent.class for columns the
			// model reports as that class, which lets radio buttons and combo boxes be drawn and
			// clicked inside cells.
			table.setDefaultRenderer(JComponent.class, new JComponentCellRenderer());
			
			
			/* put the groups of radioBoxes and the combo boxes in table */
			
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			// Column 0 holds plain strings, so it gets a centred default renderer instead of the
			// component renderer.
			TableColumn col1 = table.getColumnModel().getColumn(0);
			col1.setCellRenderer(renderer);
			
			table.setDefaultEditor(JComponent.class, new JComponentCellEditor());
	        
			int index = 0;
			for (String name : attributesNames) {
				
				table.setValueAt(name, index, 0);
				
				// The inner-class syntax binds the combo box to ds, so it can read and write that
				// storage's state for this attribute name.
				JComboBox cb = ds.new AggregateFunctionComboBox(name);
				
				cb.setToolTipText(aggregateFunctionToolTipText);
				table.setValueAt(cb, index, 4);
				
				// enable the aggregate functions if the STATISTIC box is selected
				cb.setEnabled(ds.hasAttributeType(name, PivotDataStorage.AttributeType.STATISTIC));
	
				// One group per row makes the three buttons of an attribute exclusive; if more
				// than one type were reported as set, each later setSelected(true) deselects the
				// earlier button.
				ButtonGroup attributeRBGroup = new ButtonGroup();
				
				// Each action receives the row's combo box and the table, so a click can reach the
				// function selector of the same row.
				JRadioButton rb1 = new JRadioButton(ds.new RBAction (name, PivotDataStorage.AttributeType.DISCARD,cb, table));
				rb1.setToolTipText(discardToolTipText);
				rb1.setVerticalAlignment(SwingConstants.CENTER);
				rb1.setSelected(ds.hasAttributeType(name, PivotDataStorage.AttributeType.DISCARD));
				attributeRBGroup.add(rb1);			
				table.setValueAt(rb1, index, 1);
				
				JRadioButton rb2 = new JRadioButton(ds.new RBAction (name, PivotDataStorage.AttributeType.CRITERIA,cb, table));
				rb2.setToolTipText(criteriaToolTipText);
				rb2.setSelected(ds.hasAttributeType(name, PivotDataStorage.AttributeType.CRITERIA));
				attributeRBGroup.add(rb2);			
				table.setValueAt(rb2, index, 2);
				
				JRadioButton rb3 = new JRadioButton(ds.new RBAction (name, PivotDataStorage.AttributeType.STATISTIC,cb, table));
				rb3.setToolTipText(statisticsToolTipText);
				rb3.setSelected(ds.hasAttributeType(name, PivotDataStorage.AttributeType.STATISTIC));
				attributeRBGroup.add(rb3);			
				table.setValueAt(rb3, index, 3);
					
				index++;
			}
			
			/************************************************************************/
			/*             Here we build the Aggregate Geometry selection GUI, to   */
			/*			   choose types of aggregate attributes 					*/
			/************************************************************************/
			String[] geometryAttributesNames = ds.getDataStorage().getDefaultDataTableModel().getOMColumnNames();
			ds.initGeometryAttributesHashMapFromLists(geometryAttributesNames);
			
			String geometryDiscardToolTipText  				= i18n.get(this, "discard", 3,"The discarded attributes");
			String geometryToolTipText  	 				= i18n.get(this, "geometry", 3,"The geometries to be aggregated");
			String geometryAggregateFunctionToolTipText  	= i18n.get(this, "geometryAggregateFunction", 3,"The aggregate function applied to the geometry");
			String parameterToolTipText  					= i18n.get(this, "parameter", 3,"The column used as a second parameter");
			
			// columns header
			String[] geometryColumnNames = {i18n.get(this, "attributes", "Attributes"),
									i18n.get(this, "discard", "Discard"),
									i18n.get(this, "geometry", "Geometry"),
									i18n.get(this, "aggregateFunction", "Aggregate Function"),
									i18n.get(this, "parameter", "Parameter")
									};
			
			// create an empty table of the same size than  the total number of attributes
			Object[][] geometryData = new Object[geometryAttributesNames.length][geometryColumnNames.length];
			JComponentTableModel geometryModel = new JComponentTableModel(geometryData, geometryColumnNames);
			JTable geometryTable = new JComponentTable(geometryModel);
			
			geometryTable.setRowHeight(25);
			geometryTable.setBackground(new Color(238, 238, 238));
			geometryTable.setDefaultRenderer(JComponent.class, new JComponentCellRenderer());
			
			
			/* put the groups of radioBoxes and the combo boxes in table */
			
			DefaultTableCellRenderer geometryRenderer = new DefaultTableCellRenderer();
			geometryRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			TableColumn geometryCol = geometryTable.getColumnModel().getColumn(0);
			geometryCol.setCellRenderer(geometryRenderer);
			
			geometryTable.setDefaultEditor(JComponent.class, new JComponentCellEditor());
	        
			int geometryIndex = 0;
			for (String name : geometryAttributesNames) {
				
				geometryTable.setValueAt(name, geometryIndex, 0);
				
				// Created before the function combo box because that combo box's constructor takes
				// it as an argument.
				JComboBox<String> cbParameter = ds.new ParameterComboBox(name);
				cbParameter.setToolTipText(parameterToolTipText);
				geometryTable.setValueAt(cbParameter, geometryIndex, 4);
				
				// enable the parameter combo if the aggregate function needs a second parameter
				cbParameter.setEnabled(ds.geometryAggregateFunctionNeedsSecondParameter(name));
				
				JComboBox cb = ds.new GeometryAggregateFunctionComboBox(name, cbParameter);
				
				
				cb.setToolTipText(geometryAggregateFunctionToolTipText);
				geometryTable.setValueAt(cb, geometryIndex, 3);
				
				// enable the aggregate functions if the STATISTIC box is selected
				cb.setEnabled(ds.hasGeometryAttributeType(name, PivotDataStorage.AttributeType.STATISTIC));	
	
				ButtonGroup attributeRBGroup = new ButtonGroup();
				
				JRadioButton rb1 = new JRadioButton(ds.new RBGeometryAction (name, PivotDataStorage.AttributeType.DISCARD,cb, geometryTable));
				rb1.setToolTipText(geometryDiscardToolTipText);
				rb1.setVerticalAlignment(SwingConstants.CENTER);
				rb1.setSelected(ds.hasGeometryAttributeType(name, PivotDataStorage.AttributeType.DISCARD));
				attributeRBGroup.add(rb1);			
				geometryTable.setValueAt(rb1, geometryIndex, 1);
				
				// The Geometry column is backed by the STATISTIC attribute type, which is also the
				// type that enables the function combo box of that row.
				JRadioButton rb2 = new JRadioButton(ds.new RBGeometryAction (name, PivotDataStorage.AttributeType.STATISTIC,cb, geometryTable));
				rb2.setToolTipText(geometryToolTipText);
				rb2.setSelected(ds.hasGeometryAttributeType(name, PivotDataStorage.AttributeType.STATISTIC));
				attributeRBGroup.add(rb2);			
				geometryTable.setValueAt(rb2, geometryIndex, 2);
				
				geometryIndex++;
			}
			
			JPanel validWrap = new JPanel();
			
			validWrap.add(new ExecuteControlPanel(aggDS));
				
			// The tables are not inside a scroll pane, so their headers are not added
			// automatically and must be placed in the box by hand, above each table.
			tablePanel.add(table.getTableHeader());
			tablePanel.add(table);
			
			// Fixed spacer separating the data table from the geometry table.
			tablePanel.add(Box.createRigidArea(new Dimension(200,20)));
			tablePanel.add(geometryTable.getTableHeader());
			tablePanel.add(geometryTable);
			
			// The execute controls go last, below both tables.
			tablePanel.add(validWrap);
			
			/* table basic settings */
			
			table.setFillsViewportHeight(true);
			
			table.updateUI();
			
			geometryTable.setFillsViewportHeight(true);
			
			geometryTable.updateUI();
			
			gridPanel.add( tablePanel);
			
			JPanel wrapPanel = new JPanel();
			wrapPanel.add(gridPanel);

			add(wrapPanel);

		}
	}
	
	
}
