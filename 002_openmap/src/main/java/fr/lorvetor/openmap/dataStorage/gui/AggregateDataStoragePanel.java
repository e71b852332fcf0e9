/*
 * Builds a settings panel for an AggregateDataStorage with two tables of live Swing widgets. The
 * first table has one row per data column, and the second has one row per geometry column. In each
 * row the user marks the column as discarded, as a criterion or as a statistic, and picks an
 * aggregate function. The storage's attribute hash maps are seeded from the column names before
 * the rows are built, and every radio button action and combo box is created as an inner object of
 * that same storage (ds.new ...). Clicking Validate rebuilds the storage's attribute lists from
 * both hash maps and then calls initialize. The wrapped storage's own GUI is shown below the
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class AggregateDataStoragePanel extends JPanel {
	protected I18n i18n = Environment.getI18n();
	/**
	 * Kept as a field so the Validate listener can still reach the storage after the constructor
	 * has returned.
	 */
	protected AggregateDataStorage aggDS;

	public AggregateDataStoragePanel(AggregateDataStorage ds) {
		aggDS = ds;
		/* Create the GUI */
		Box gridPanel = Box.createVerticalBox();
		{
			// The tables are not placed in scroll panes, so each table header is added to this box
			// by hand just above its table.
			Box tablePanel = Box.createVerticalBox();

				// **********************************
				// Construction des attributs
				String[] attributesNames = ds.getDataStorage()
						.getDefaultDataTableModel().getDataColumnNames();
				/* Initialize the Attribute Hashmap */
				ds.initAttributesHashMapFromLists(attributesNames);

				// **********************************
				// construction du tableau à partir des attributs récupérés
				String criteriaToolTipText = i18n.get(this, "criteria", 3,
						"Lead to one row per criteria value");
				String statisticsToolTipText = i18n.get(this, "statistics", 3,
						"The statistics values aggregated with each criteria group");
				String discardToolTipText = i18n.get(this, "discard", 3,
						"The discarded attributes");
				String aggregateFunctionToolTipText = i18n.get(this,
						"aggregateFunction", 3,
						"The aggregate function applied to the statistic attribute");

				String[] attributeColumnNames = {
						i18n.get(PivotDataStorage.class, "attributes",
								"Attributes"),
						i18n.get(PivotDataStorage.class, "discard", "Discard"),
						i18n.get(PivotDataStorage.class, "criteria", "Criteria"),
						i18n.get(PivotDataStorage.class, "statistics",
								"Statistics"),
						i18n.get(PivotDataStorage.class, "aggregateFunction",
								"Aggregate Function") };

				// One row per attribute name and five columns: name, discard, criteria, statistics
				// and aggregate function. For example, three attributes give a 3 x 5 grid, and the
				// loop below fills every cell with setValueAt.
				Object[][] attributeData = new Object[attributesNames.length][attributeColumnNames.length];

				JComponentTableModel attributeModel = new JComponentTableModel(
						attributeData, attributeColumnNames);

				JComponentTable table = new JComponentTable(attributeModel);

				table.setRowHeight(25);
				table.setBackground(new Color(238, 238, 238));
				// Registered for JComponent so that cells holding radio buttons and combo boxes
				// are painted by JComponentCellRenderer and edited by JComponentCellEditor, which
				// is set just below.
				table.setDefaultRenderer(JComponent.class,
						new JComponentCellRenderer());

				DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
				// Column 0 holds only the plain attribute name and gets a centred default renderer
				// instead.
				TableColumn attributeCol = table.getColumnModel().getColumn(0);
				attributeCol.setCellRenderer(renderer);
				table.setDefaultEditor(JComponent.class,
						new JComponentCellEditor());

				// Remplissage du tableau avec les différents attributs
				int index = 0;
				// The combo box is created before the radio buttons because each RBAction is given
				// that combo box and the table.
				for (String name : attributesNames) {
					table.setValueAt(name, index, 0);
					/* AggregateFunction */
					JComboBox cb = ds.new AggregateFunctionComboBox(name);
					cb.setToolTipText(aggregateFunctionToolTipText);

					table.setValueAt(cb, index, 4);

					// The aggregate function only matters for statistics, so the box starts
					// enabled only when the attribute's current type is STATISTIC.
					cb.setEnabled(ds.hasAttributeType(name,
							PivotDataStorage.AttributeType.STATISTIC));

					// Buttons
					ButtonGroup attributeRBGroup = new ButtonGroup();
					// The ButtonGroup makes the three choices in a row mutually exclusive. Each
					// button's initial state mirrors the type the storage already holds for the
					// attribute, so a row may start with no button selected.
					JRadioButton rb1 = new JRadioButton(ds.new RBAction(name,
							PivotDataStorage.AttributeType.DISCARD, cb, table));
					rb1.setToolTipText(discardToolTipText);
					rb1.setVerticalAlignment(SwingConstants.CENTER);
					rb1.setSelected(ds.hasAttributeType(name,
							PivotDataStorage.AttributeType.DISCARD));
					attributeRBGroup.add(rb1);
					table.setValueAt(rb1, index, 1);

					JRadioButton rb2 = new JRadioButton(ds.new RBAction(name,
							PivotDataStorage.AttributeType.CRITERIA, cb, table));
					rb2.setToolTipText(criteriaToolTipText);
					rb2.setSelected(ds.hasAttributeType(name,
							PivotDataStorage.AttributeType.CRITERIA));
					attributeRBGroup.add(rb2);
					table.setValueAt(rb2, index, 2);

					JRadioButton rb3 = new JRadioButton(ds.new RBAction(name,
							PivotDataStorage.AttributeType.STATISTIC, cb,
							table));
					rb3.setToolTipText(statisticsToolTipText);
					rb3.setSelected(ds.hasAttributeType(name,
							PivotDataStorage.AttributeType.STATISTIC));
					attributeRBGroup.add(rb3);
					table.setValueAt(rb3, index, 3);
					// The row index advances once per name, which keeps it in step with the rows
					// of attributeData.
					index++;
				}

				// **********************************
				// Construction des attributs géométriques
				String[] geometryAttributesNames = ds.getDataStorage()
						.getDefaultDataTableModel().getOMColumnNames();
				/* Initialize the Attribute Hashmap */
				ds.initGeometryAttributesHashMapFromLists(geometryAttributesNames);

				// **********************************
				// construction du tableau à partir des attributs géométriques
				// récupérés
				String geometryDiscardToolTipText = i18n.get(this, "discard", 3,
						"The discarded attributes");
				String geometryToolTipText = i18n.get(this, "geometry", 3,
						"The geometries to be aggregated");
				String geometryAggregateFunctionToolTipText = i18n.get(this,
						"geometryAggregateFunction", 3,
						"The aggregate function applied to the geometry");
				String parameterToolTipText = i18n.get(this, "parameter", 3,
						"The column used as a second parameter");

				String[] geometryColumnNames = {
						i18n.get(PivotDataStorage.class, "attributes",
								"Attributes"),
						i18n.get(PivotDataStorage.class, "discard", "Discard"),
						i18n.get(PivotDataStorage.class, "geometry", "Geometry"),
						i18n.get(PivotDataStorage.class, "aggregateFunction",
								"Aggregate Function"),
						i18n.get(PivotDataStorage.class, "parameter",
								"Parameter") };

				// This table has the same shape, but with columns name, discard, geometry,
				// aggregate function and parameter, and each row offers only two radio buttons.
				Object[][] geometryData = new Object[geometryAttributesNames.length][geometryColumnNames.length];

				JComponentTableModel geometryModel = new JComponentTableModel(
						geometryData, geometryColumnNames);

				JTable geometryTable = new JComponentTable(geometryModel);

				geometryTable.setRowHeight(25);
				geometryTable.setBackground(new Color(238, 238, 238));
				geometryTable.setDefaultRenderer(JComponent.class,
						new JComponentCellRenderer());

				DefaultTableCellRenderer geometryRenderer = new DefaultTableCellRenderer();
				geometryRenderer.setHorizontalAlignment(SwingConstants.CENTER);
				TableColumn geometryCol = geometryTable.getColumnModel()
						.getColumn(0);
				geometryCol.setCellRenderer(geometryRenderer);
				geometryTable.setDefaultEditor(JComponent.class,
						new JComponentCellEditor());

				// Remplissage du tableau avec les différents attributs
				// géométriques
				int geometryIndex = 0;
				for (String name : geometryAttributesNames) {
					geometryTable.setValueAt(name, geometryIndex, 0);

					// Parameter (initialized before GeometryAggregateFunction
					// because it is needed by the
					// GeometryAggregateFunctionComboBox)
					JComboBox cbParameter = ds.new ParameterComboBox(name);
					cbParameter.setToolTipText(parameterToolTipText);
					geometryTable.setValueAt(cbParameter, geometryIndex, 4);

					// The parameter box is enabled only when the storage reports that the current
					// geometry function needs a second parameter.
					cbParameter.setEnabled(ds
							.geometryAggregateFunctionNeedsSecondParameter(name));

					/* GeometryAggregateFunction */
					JComboBox cb = ds.new GeometryAggregateFunctionComboBox(
							name, cbParameter);
					cb.setToolTipText(geometryAggregateFunctionToolTipText);
					geometryTable.setValueAt(cb, geometryIndex, 3);

					// The geometry function box starts enabled only for geometries whose current
					// type is STATISTIC.
					cb.setEnabled(ds.hasGeometryAttributeType(name,
							PivotDataStorage.AttributeType.STATISTIC));

					// Buttons
					ButtonGroup attributeRBGroup = new ButtonGroup();
					JRadioButton rb1 = new JRadioButton(
							ds.new RBGeometryAction(
									name,
									PivotDataStorage.AttributeType.DISCARD, cb,
									geometryTable));
					rb1.setToolTipText(geometryDiscardToolTipText);
					rb1.setVerticalAlignment(SwingConstants.CENTER);
					rb1.setSelected(ds.hasGeometryAttributeType(name,
							PivotDataStorage.AttributeType.DISCARD));
					attributeRBGroup.add(rb1);
					geometryTable.setValueAt(rb1, geometryIndex, 1);

					// The "Geometry" column button assigns the STATISTIC type to the geometry
					// column.
					JRadioButton rb2 = new JRadioButton(
							ds.new RBGeometryAction(
									name,
									PivotDataStorage.AttributeType.STATISTIC,
									cb, geometryTable));
					rb2.setToolTipText(geometryToolTipText);
					rb2.setSelected(ds.hasGeometryAttributeType(name,
							PivotDataStorage.AttributeType.STATISTIC));
					attributeRBGroup.add(rb2);
					geometryTable.setValueAt(rb2, geometryIndex, 2);

					geometryIndex++;
				}

				JButton validateButton = new JButton(i18n.get(this,
						"validate", "Validate"));
				// The order matters here: both attribute lists are rebuilt from the hash maps
				// first, and only then does initialize run on them.
				validateButton.addActionListener(new ActionListener() {
					/**
					 * Appelé lors du clic, applique les choix faits par
					 * l'utilisateur
					 */
					@Override
					public void actionPerformed(ActionEvent e) {

						/* Initialize the attribute lists from the Hashmaps */
						aggDS.initAttributesListsFromHashMap();
						aggDS.initGeometryAttributesListsFromHashMap();

						aggDS.initialize();
					}
				});

				JPanel validWrap = new JPanel();
				validWrap.add(validateButton);

				tablePanel.add(table.getTableHeader());
				tablePanel.add(table);
				tablePanel.add(Box.createRigidArea(new Dimension(200, 20)));
				tablePanel.add(geometryTable.getTableHeader());
				tablePanel.add(geometryTable);
				tablePanel.add(validWrap);

			Box panel = Box.createVerticalBox();
			panel.add(tablePanel);
			// The wrapped data storage's own panel is stacked below the two tables.
			panel.add(ds.getDataStorage().getGUI());
			table.setFillsViewportHeight(true);
			table.updateUI();
			geometryTable.setFillsViewportHeight(true);
			geometryTable.updateUI();
			gridPanel.add(panel);
		}

		// Construction de l'interface graphique
		JPanel wrapPanel = new JPanel();
		wrapPanel.add(gridPanel);
		// The whole content is wrapped in a titled border with a localized name.
		wrapPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this,
				"name", "Aggregate")));
		add(wrapPanel);
	}

}
