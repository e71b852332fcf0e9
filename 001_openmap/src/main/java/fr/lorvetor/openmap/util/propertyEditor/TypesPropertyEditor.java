/*
 * Swing property editor that lets a user choose which CSV columns to load and which data type each
 * one gets. It reads the file, header flag and separator from three other editors registered
 * through addSource, builds a DataTypeImportManager from the preview rows of the separator editor,
 * and shows one row per column (checkbox, name, type combo, format area) plus a list of auto-added
 * columns. The text value is a comma-joined list of percent-encoded names of loaded columns, and
 * column types go into Properties as a class name with an optional "/format". getCustomEditor has
 * to run before setValue or refresh reach the display code, because that code fills the panels and
 * title it creates.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataTypeImportManager.ColumnInfo;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.HorizontalThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TypesPropertyEditor extends DependentPropertyEditor implements PropertyConsumer {

	private SpringLayout importLayout, autoLayout;
	private JPanel importPanel, autoPanel, selectAllPanel;
	private JButton hideShow;

	/**
	 * Names of the dependent properties this editor reads; addSource matches incoming editors
	 * against them.
	 */
	private final String[] sources = {"csv.info", "namesInRow1", "CSVSeparator"};

	/**
	 * Source editors stay null until addSource is called; refresh does nothing while any is
	 * missing.
	 */
	private PropertyEditor fileEditor = null;
	private PropertyEditor separatorEditor = null;
	private PropertyEditor colNameInHeaderEditor = null;

	/**
	 * Last values read from the source editors, which refresh compares against to skip needless
	 * rebuilds.
	 */
	private String file = null;
	private String separator = ",";
	private boolean colNameInHeader = true;

	/**
	 * Column lists last shown; updateAutoCols compares against columnsAutoAdded to avoid
	 * redrawing.
	 */
	private List<ColumnInfo> columnsImport = null;
	private List<ColumnInfo> columnsAutoAdded = null;

	private List<DataType> typesMenuList;
	private DataTypeImportManager tableTypes;

	private ThematicConfPanel tcpanel;
	private Properties properties;

	/**
	 * Shared fallback type; getProperties skips any column whose type has this class, so it also
	 * means "no type chosen".
	 */
	private static final DataType undef = new TUndefined();

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {

		Box box = Box.createVerticalBox();
		Box boxDescr = Box.createHorizontalBox();

		selectAllPanel = new JPanel();
		JCheckBox checkAll = new JCheckBox(Environment.getI18n().get(this, "selectall", "Select all"));
		checkAll.setSelected(true);
		// Row checkboxes are updated with setSelected, which fires no action event, so their own
		// listeners don't run and the load flag is set here directly.
		checkAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				for (int i = 0; i < columnsImport.size(); i++) {
					// each row holds 4 components, the checkbox comes first
					JCheckBox cItem = (JCheckBox) importPanel.getComponent(4 * i);
					cItem.setSelected(checkAll.isSelected());
					tableTypes.setColumnToLoad(i, cItem.isSelected());
				}
			}
		});
		selectAllPanel.add(checkAll);

		importLayout = new SpringLayout();
		importPanel = new JPanel(importLayout);
		autoLayout = new SpringLayout();
		autoPanel = new JPanel(autoLayout);

		box.add(boxDescr);
		box.add(selectAllPanel);
		box.add(importPanel);
		box.add(autoPanel);

		// Collapsed panel whose title holds the column summary written by updateDescription.
		tcpanel = new HorizontalThematicConfPanel(Environment.getI18n().get(this, "noinfo", "..."), false);
		tcpanel.setContent(box);
		tcpanel.collapse();
		tcpanel.setButtonColor(new Color(221, 228, 221, 255));

		updateDescription();

		return tcpanel;
	}

	@Override
	public void setValue(Object value) {
		if (!(value instanceof String)) {
			return;
		}
		updateDataTypeImportManager();
		if (tableTypes == null) {
			return;
		}

		String[] names = ((String) value).split(",");
		for (String encodedColName : names) {
			String colName = LorvetorPropUtils.perCentDecode(encodedColName);
			int j = tableTypes.getColumnIndex(colName);
			tableTypes.setColumnToLoad(j, true);
			if (properties != null) {
				tableTypes.setColumnType(j,
						createDataTypeFromString(
								properties.getProperty(prefix + "." + encodedColName, undef.getClass().getCanonicalName())
						)
				);
			}
		}
		reconstructTypeDisplay();
	}

	@Override
	public String getAsText() {
		if (tableTypes == null) {
			return null;
		}
		StringBuilder res = new StringBuilder();
		for (ColumnInfo c : tableTypes.getImportColumns()) {
			if (c.toLoad) {
				res.append(LorvetorPropUtils.perCentEncode(c.name));
				res.append(",");
			}
		}
		return res.toString();
	}

	@Override
	public String[] getSources() {
		return sources;
	}

	@Override
	public void addSource(String source, PropertyEditor prop) {
		if ("csv.info".equals(source)) {
			fileEditor = prop;
			file = fileEditor.getAsText();
		} else if ("namesInRow1".equals(source)) {
			colNameInHeaderEditor = prop;
			colNameInHeader = Util.isTrue(colNameInHeaderEditor.getAsText());
		} else if ("CSVSeparator".equals(source)) {
			separatorEditor = prop;
			separator = separatorEditor.getAsText();

		}
	}

	@Override
	public PropertyChangeListener getListener() {
		return new ColumnsChangeListener();
	}

	private class ColumnsChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			refresh();
		}
	}

	public void setProperties(Properties props) {
		properties = props;
	}

	@Override
	public void setProperties(String propertyPrefix, Properties props) {
		prefix = propertyPrefix;
		properties = props;
	}

	@Override
	public Properties getProperties(Properties props) {
		String scopedPrefix = PropUtils.getScopedPropertyPrefix(getPropertyPrefix());
		for (ColumnInfo c : tableTypes.getImportColumns()) {
			if (c.toLoad && c.type.getClass() != undef.getClass()) {
				props.put(scopedPrefix + LorvetorPropUtils.perCentEncode(c.name),
						c.type.getClass().getName() + (c.type.getFormat() == null ? "" : "/" + c.type.getFormat()));
			}
		}
		return props;
	}

	@Override
	public Properties getPropertyInfo(Properties props) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Default prefix is a single space, not empty.
	 */
	String prefix = " ";

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		prefix = propertyPrefix;
	}

	@Override
	public String getPropertyPrefix() {
		return prefix;
	}

	/**
	 * Runs only when all three sources exist with non-null text and at least one differs from the
	 * cached value; the rebuild then discards the user's earlier column choices.
	 */
	public void refresh() {
		if (fileEditor == null || fileEditor.getAsText() == null) {
			return;
		}
		if (colNameInHeaderEditor == null || colNameInHeaderEditor.getAsText() == null) {
			return;
		}
		if (separatorEditor == null || separatorEditor.getAsText() == null) {
			return;
		}
		if (fileEditor.getAsText().equals(file)
				&& separatorEditor.getAsText().equals(separator)
				&& Util.isTrue(colNameInHeaderEditor.getAsText()) == colNameInHeader) {
			return;
		}
		file = fileEditor.getAsText();
		colNameInHeader = Util.isTrue(colNameInHeaderEditor.getAsText());
		separator = separatorEditor.getAsText();

		updateDataTypeImportManager();
		reconstructTypeDisplay();
	}

	/**
	 * Widths and x offsets of the four row columns (checkbox, name, type, format), each offset
	 * being the previous offset plus width plus a 2-pixel gap: 0+28+2=30, 30+178+2=210,
	 * 210+128+2=340. Rows are 28 high with a 29-pixel step, so a panel is 340+78+2=420 wide.
	 */
	private int[] colSize = new int[]{28, 178, 128, 78};
	private int[] colPos = new int[]{0, 30, 210, 340};

	private void updateAutoCols() {
		if (tableTypes == null) {
			return;
		}
		// List equality compares element by element, so an unchanged set of auto-added columns
		// skips the redraw.
		if (columnsAutoAdded != null && columnsAutoAdded.equals(tableTypes.getAutoAdddedColumns())) {
			return;
		}
		columnsAutoAdded = tableTypes.getAutoAdddedColumns();

		autoPanel.removeAll();
		int i;
		for (i = 0; i < columnsAutoAdded.size(); i++) {
			JLabel colName = new JLabel(columnsAutoAdded.get(i).name);
			JLabel colType = new JLabel(columnsAutoAdded.get(i).type.toString());

			autoPanel.add(colName);
			setPosAndSize(autoLayout, colName, colPos[1], i * 29, colSize[1], 28);

			autoPanel.add(colType);
			setPosAndSize(autoLayout, colType, colPos[2], i * 29, colSize[2], 28);

		}
		// Panel height is 29 times the number of rows, e.g. 58 for two auto-added columns.
		setPosAndSize(autoLayout, autoPanel, 0, 0, colPos[3] + colSize[3] + 2, 29 * i);

		autoPanel.revalidate();
		updateDescription();
	}

	private void updateDescription() {
		I18n i18n = Environment.getI18n();
		String text = "";
		// Example: 3 import columns and 1 auto-added column give "3 columns (+ 1 geometry)".
		// Counts below 2, zero included, pick the singular key, whose fallback text is still the
		// plural word.
		if (columnsImport != null && columnsAutoAdded != null && !columnsImport.isEmpty()) {
			String format = "%d " + i18n.get(this, columnsImport.size() < 2 ? "column" : "columns", "columns")
					+ " (+ %d "
					+ i18n.get(this, columnsAutoAdded.size() < 2 ? "geometry" : "geometries", "geometries") + ")";
			text = String.format(format, columnsImport.size(), columnsAutoAdded.size());

		} else {
			text = i18n.get(this, "noColumnsDetected", "No columns detected");
		}
		tcpanel.setName(text);
	}

	/**
	 * Shows in bold, via an HTML label, the types that the column's preview contents can be parsed
	 * as; membership uses DataType equality.
	 */
	class UsableCellRenderer implements ListCellRenderer<DataType> {

		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		List<DataType> usableDataTypes;

		public UsableCellRenderer(List<DataType> usableDataTypes) {
			this.usableDataTypes = usableDataTypes;
		}

		@Override
		public Component getListCellRendererComponent(
				JList<? extends DataType> list, DataType value, int index,
				boolean isSelected, boolean cellHasFocus) {
			String label = value.toString();
			if (usableDataTypes.contains(value)) {
				label = "<html><b>" + label + "</b></html>";
			}
			return defaultRenderer.getListCellRendererComponent(
					list, label, index, isSelected, cellHasFocus);
		}
	}

	private void reconstructTypeDisplay() {
		if (tableTypes == null) {
			return;
		}

		// An empty file path leaves the current rows in place.
		if (fileEditor.getAsText().isEmpty()) {
			return;
		}

		columnsImport = tableTypes.getImportColumns();
		refreshAvailableTypes();

		importPanel.removeAll();
		List<String[]> previewData = ((RadioButtonPropertyEditor) separatorEditor).getPreviewData();
		for (int i = 0; i < columnsImport.size(); i++) {
			JCheckBox cb = new JCheckBox();
			JLabel colName = new JLabel(columnsImport.get(i).name);
			// Usable types come from this column's preview values, so each row can offer different
			// bold entries.
			List<DataType> usableDataTypes = DataTypeImportManager.findUsuableTypeFromContents(
					CSVFileDataStorage.getPreviewDataByColumn(previewData, i, colNameInHeader), typesMenuList);
			JComboBox<DataType> colType = new JComboBox<>(new Vector<>(typesMenuList));
			colType.setRenderer(new UsableCellRenderer(usableDataTypes));
			JTextArea colTypeOption = new JTextArea(columnsImport.get(i).type.getFormat());

			cb.setSelected(columnsImport.get(i).toLoad);
			cb.addActionListener(new colVisibilityListener(i, cb));

			// The format field is shown only for types that carry a format.
			colTypeOption.setVisible(columnsImport.get(i).type.getFormat() != null);

			DataType columnType = columnsImport.get(i).type;
			// An undefined column takes the first usable type, and that choice is written back to
			// the manager as well as shown.
			if (columnType instanceof TUndefined && usableDataTypes.size() > 0) {
				columnType = usableDataTypes.get(0);
				tableTypes.setColumnType(i, usableDataTypes.get(0));
			}
			// The menu holds its own instances, so the matching entry is found by class rather
			// than by identity.
			for (DataType dt : typesMenuList) {
				if (dt.getClass() == columnType.getClass()) {
					colType.setSelectedItem(dt);
					break;
				}
			}

			// Listeners are added after the initial selection, so setSelectedItem does not trigger
			// an update while the row is being built.
			colType.addActionListener(new colTypeListener(i, colType, colTypeOption));

			importPanel.add(cb);
			setPosAndSize(importLayout, cb, colPos[0], i * 29, colSize[0], 28);

			importPanel.add(colName);
			setPosAndSize(importLayout, colName, colPos[1], i * 29, colSize[1], 28);

			importPanel.add(colType);
			setPosAndSize(importLayout, colType, colPos[2], i * 29, colSize[2], 28);

			colType.addActionListener(new colTypeListener(i, colType, colTypeOption));

			importPanel.add(colTypeOption);
			setPosAndSize(importLayout, colTypeOption, colPos[3], i * 29, colSize[3], 28);

			colTypeOption.getDocument().addDocumentListener(new colTypeListener(i, colType, colTypeOption));

		}

		// Sizing the panel explicitly gives the enclosing box a preferred size, since SpringLayout
		// children alone don't supply one here.
		setPosAndSize(importLayout, importPanel, 0, 0, colPos[3] + colSize[3] + 2, 29 * columnsImport.size());

		importPanel.revalidate();

		// Import columns are refreshed first, so the summary and the auto-added list reflect the
		// new manager.
		updateDescription();
		updateAutoCols();

	}

	private void updateDataTypeImportManager() {
		// The manager is replaced even when there is no preview data; in that case it stays
		// without columns.
		tableTypes = new DataTypeImportManager();
		List<String[]> previewData = ((RadioButtonPropertyEditor) separatorEditor).getPreviewData();
		if (previewData == null || previewData.get(0) == null) {
			return;
		}
		// With a header row, the first preview row supplies the column names; otherwise that row
		// is passed to getObjectFromLine.
		if (colNameInHeader) {
			tableTypes.setColumnNames(previewData.get(0), true);
		} else {
			tableTypes.getObjectFromLine(previewData.get(0));
		}
	}

	private void refreshAvailableTypes() {
		// The menu is the manager's type list plus each non-undefined column type whose displayed
		// name is not already present, so two entries that render alike are never both added.
		typesMenuList = new ArrayList<>();
		typesMenuList.addAll(tableTypes.getDataTypeList());

		for (DataType d : tableTypes.getDataColumnTypes()) {
			if (d instanceof TUndefined) {
				continue;
			}
			boolean add = true;
			for (DataType dd : typesMenuList) {
				if (d.toString().equals(dd.toString())) {
					add = false;
					break;
				}
			}
			if (add) {
				typesMenuList.add(d);
			}
		}
	}

	private void setPosAndSize(SpringLayout layout, Component c, int posX, int posY, int width, int height) {
		// Fixed springs place each component at absolute coordinates inside its SpringLayout
		// panel.
		SpringLayout.Constraints constraints = layout.getConstraints(c);
		constraints.setHeight(Spring.constant(height));
		constraints.setWidth(Spring.constant(width));
		constraints.setX(Spring.constant(posX));
		constraints.setY(Spring.constant(posY));
	}

	public DataTypeImportManager getTableType() {
		return tableTypes;
	}

	/**
	 * Example: "pkg.Cls/fmt" loads pkg.Cls and calls its String constructor with "fmt", while
	 * "pkg.Cls" alone uses the no-argument constructor. A null input or any failure gives the
	 * shared TUndefined, and failures also print their stack trace.
	 */
	public static DataType createDataTypeFromString(String s) {
		if (s == null) {
			return undef;
		}

		String className = s;
		if (s.contains("/")) {
			className = s.substring(0, s.indexOf("/"));
			String classArgs = s.substring(s.indexOf("/") + 1);
			try {
				Class<?> cls = Class.forName(className);
				Constructor c = cls.getConstructor(String.class);
				return (DataType) (c.newInstance(classArgs));
			} catch (Exception ex) {
				ex.printStackTrace();
				return undef;
			}
		} else {
			try {
				Class<?> cls = Class.forName(className);
				return (DataType) (cls.newInstance());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return undef;
	}

	private class colTypeListener implements ActionListener, DocumentListener {

		private final JTextArea options;
		private final JComboBox<DataType> colType;
		private final int index;

		public colTypeListener(int index, JComboBox<DataType> colType, JTextArea options) {
			this.index = index;
			this.options = options;
			this.colType = colType;
		}

		/**
		 * When the selected type has a String constructor, a new instance is built from the format
		 * text (empty if null) and the field is shown, so every edit rebuilds the type. Otherwise
		 * the field is hidden and the menu instance is used as is. Auto-added columns are then
		 * redrawn and a change is fired.
		 */
		private void update() {

			DataType t = (DataType) (DataType) (colType.getSelectedItem());
			try {
				Class[] cls = new Class[]{String.class};
				Constructor c = t.getClass().getConstructor(cls);
				options.setVisible(true);
				String arg = options.getText();
				if (arg == null) {
					arg = "";
				}
				t = (DataType) (c.newInstance(arg));
			} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
				options.setVisible(false);
			}
			tableTypes.setColumnType(index, t);
			updateAutoCols();
			firePropertyChange();
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			update();
		}

		@Override
		public void insertUpdate(DocumentEvent de) {
			update();
		}

		@Override
		public void removeUpdate(DocumentEvent de) {
			update();
		}

		@Override
		public void changedUpdate(DocumentEvent de) {
			update();
		}
	}

	/**
	 * Keeps one column's load flag in step with its row checkbox, then refreshes auto-added
	 * columns and notifies listeners.
	 */
	private class colVisibilityListener implements ActionListener {

		private final int index;
		private JCheckBox cb;

		public colVisibilityListener(int index, JCheckBox cb) {
			this.index = index;
			this.cb = cb;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			tableTypes.setColumnToLoad(index, (cb.isSelected()));
			updateAutoCols();
			firePropertyChange();
		}
	}
}
