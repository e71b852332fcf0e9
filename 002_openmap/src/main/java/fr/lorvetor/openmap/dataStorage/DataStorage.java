/*
 * Abstract base for a row-based data source. Subclasses supply the row count, the rows and a
 * readiness flag, and this class adds the rest: listener notification, attribute-selection lists
 * read from properties, HTML rendering of a row, CSV and GML export, and stripping of file paths.
 * An event goes first to the single main listener and then to each auxiliary listener. Export and
 * column checks read dataTableModel, which is null until a subclass sets it. Nested storages
 * (RemovableDataStorage, DualDataStorage) are walked recursively to flatten them into lists, and
 * the main-listener chain is followed to find the owning layer.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gml.out.GMLWriter;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.out.CSVWriter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class DataStorage implements PropertyConsumer {
	/**
	 * Key suffixes; setProperties and getProperties each append one to the scoped prefix.
	 */
	public final static String attributesToLoadPropertyString = "attributesToLoad";

	public final static String attributesToDisplayPropertyString = "attributesToDisplay";

	public final static String attributesAliasesPropertyString = "attributesAliases";

	public final static String listDelimPropertyString = "listDelim";

	public final static String warningPropertyString = "warning";

	/**
	 * Main listener, called before the auxiliary ones; fireDataStorageEvent uses it without a null
	 * check, so it must be set before any event fires.
	 */
	private DataStorageListener dsl;

	/**
	 * Auxiliary listeners, notified in insertion order after the main one; a listener added twice
	 * is notified twice.
	 */
	private List<DataStorageListener> dslList = new ArrayList<DataStorageListener>();

	/**
	 * The default DataTableModel for the DataStorage.
	 */
	protected DataTableModel dataTableModel = null;

	/**
	 * They DataTableStoragePanel GUI Component that shows (or not) the DataStorage
	 * into a table.
	 */
	protected JPanel dtsp = null;

	protected String classNameForDebug = Util.className(this);

	protected static I18n i18n = new BasicI18n();

	/**
	 * Starts as the class name, but the constructor body runs after this initializer and replaces
	 * it with the localized name.
	 */
	protected String name = Util.className(this);

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataStorage(DataStorageListener dsl) {
		this.dsl = dsl;
		// Uses "Data Storage" when i18n has no "name" entry for this class.
		setName(i18n.get(this, "name", "Data Storage"));
		Debug.message("DataStorage", "creation " + this + " listener:" + dsl);
	}

	public void setDataStorageListener(DataStorageListener dsl) {
		this.dsl = dsl;
	}

	public DataStorageListener getDataStorageListener() {
		return dsl;
	}

	/**
	 * add a DataStorageListener that will be notified each time
	 * fireDataStorageEvent() is called
	 * 
	 * @param l
	 */
	public void addAuxiliiaryDataStorageListener(DataStorageListener l) {
		dslList.add(l);
	}

	/**
	 * remove a DataStorageListener
	 * 
	 * @param l
	 */
	public void removeAuxiliiaryDataStorageListener(DataStorageListener l) {
		// Removes only the first occurrence, so a listener added twice stays registered once.
		dslList.remove(l);
	}

	/**
	 * 
	 * @return all DataStorageListeners list
	 */
	public List<DataStorageListener> getAuxiliiaryDataStorageListener() {
		// Returns the live list, so changes made through it change who gets notified.
		return dslList;
	}

	/**
	 * Checks only the auxiliary listeners, never the main one, and requires the SharedDataStorage
	 * to be sharing at this moment.
	 */
	public boolean isUsedByASharedDataStorage() {

		for (DataStorageListener l : getAuxiliiaryDataStorageListener()) {
			if ((l instanceof SharedDataStorage) && ((SharedDataStorage) l).isSharing()) {
				return true;
			}
		}

		return false;
	}

	public DataTableModel getDefaultDataTableModel() {
		return dataTableModel;
	}

	/**
	 * Notifies the main listener and then every auxiliary listener.
	 */
	public void fireDataStorageEvent() {
		Debug.message("DataStorage", this + ".fireDataStorageEvent(" + getDataStorageListener() + ")");
		getDataStorageListener().dataStorageEvent(this);

		// Iterates the live list, so a listener must not add or remove listeners from inside
		// dataStorageEvent, or the list iterator fails.
		for (DataStorageListener dsl : getAuxiliiaryDataStorageListener()) {
			Debug.message("DataStorage", this + ".fireDataStorageEvent(" + dsl + ")");
			dsl.dataStorageEvent(this);
		}
	}

	/**
	 * @return true if data finished to be loaded
	 */
	public abstract boolean isReady();

	public void highlightInDataTable(int index) {
		// Does nothing unless the data panel is a DataTableStoragePanel.
		if (dtsp != null && dtsp instanceof DataTableStoragePanel) {
			((DataTableStoragePanel) dtsp).highlightInDataTable(index);
		}
	}

	public abstract int getCount();

	public abstract DataObject getElementAt(int index);

	/**
	 * With no display list configured, the row renders its own HTML. Otherwise the result is a
	 * two-column table with one row per configured attribute, in the configured order, even for
	 * attributes the object lacks.
	 */
	public String getElementAtInHTML(int i) {
		DataObject data = getElementAt(i);
		if (dataAttributesNamesToDisplay == null || dataAttributesNamesToDisplay.isEmpty()) {
			return data.toHTML();
		} else {
			StringBuilder ret = new StringBuilder("<html><body>");
			ret.append("<table>");
			for (String attribute : dataAttributesNamesToDisplay) {
				String s;
				if (data.getData(attribute) instanceof Number) {
					// Uses the default locale, so 1234.5 shows as "1,234.5" under an English
					// locale; a null value becomes an empty cell.
					NumberFormat df = NumberFormat.getNumberInstance();
					s = df.format((Number) data.getData(attribute));
				} else {
					s = data.getData(attribute) == null ? "" : data.getData(attribute).toString();
				}
				ret.append("<tr><td><b>").append(attribute).append("</b></td>").append("<td> ").append(s)
						.append(" </td></tr>");
			}
			ret.append("</table>");
			ret.append("</body></html>");
			return ret.toString();
		}
	}

	/**
	 * The base class offers no entries and returns null rather than an empty list, so callers must
	 * check for null.
	 */
	public List<Component> getItemsForOMGraphicMenu(OMGraphic omg) {
		return null;
	}

	public List<Component> getItemsForMapMenu(MouseEvent me) {
		return null;
	}

	public JComponent getGUI() {
		return null;
	}

	public JComponent getDataGUI() {
		// Null until a subclass creates the data panel.
		return dtsp;
	}

	/**
	 * Replaced by setProperties, which reads it before splitting the attribute lists.
	 */
	protected String listDelim = ",";

	/**
	 * Null before setProperties; null or empty means no restriction on loading.
	 */
	private ArrayList<String> dataAttributesNamesToLoad = null;

	private ArrayList<String> dataAttributesNamesToDisplay = null;

	private ArrayList<String> dataAttributesNamesAliases = null;

	/**
	 * True for every name when no load list is configured; otherwise true only for listed names.
	 */
	public boolean isDataAttributeNameToLoad(String name) {
		return dataAttributesNamesToLoad == null || dataAttributesNamesToLoad.isEmpty()
				|| dataAttributesNamesToLoad.contains(name);
	}

	/**
	 * 
	 * @param columnNames
	 *            list of functionnal name originally owned by the data set (these
	 *            strings are refered to as RealColumnName into the DTM)
	 * @return attribute names present in both arguments (columnNames and some
	 *         properties)
	 */
	public ArrayList<String> getDataAttributesNamesToDisplay(ArrayList<String> columnNames) {
		// First keeps the load-listed names present in the data, then the display-listed names
		// among those. For example, columns [a,b,c] with load [c,a,x] give [c,a], and x is logged
		// as discarded. An empty display list then leaves [c,a].
		ArrayList<String> dan = intersection(columnNames, dataAttributesNamesToLoad);
		dan = intersection(dan, dataAttributesNamesToDisplay);
		return dan;
	}

	public ArrayList<String> getDataAttributesNamesAliases() {
		return dataAttributesNamesAliases;
	}

	public ArrayList<String> getDataAttributesNamesToDisplay(ArrayList<String> columnNames, String additionalName) {
		ArrayList<String> dan = intersection(columnNames, dataAttributesNamesToLoad);
		// See the three-argument intersection: additionalName survives even when no display list
		// is set.
		dan = intersection(dan, additionalName, dataAttributesNamesToDisplay);
		return dan;
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// Read first because the three list properties below are split with this delimiter.
		listDelim = properties.getProperty(prefix + listDelimPropertyString, ",");
		setWarning(Util.isTrue(properties.getProperty(prefix + warningPropertyString, "false")));
		dataAttributesNamesToLoad = LorvetorPropUtils.arrayListFromProperties(properties,
				prefix + attributesToLoadPropertyString, listDelim);

		dataAttributesNamesToDisplay = LorvetorPropUtils.arrayListFromProperties(properties,
				prefix + attributesToDisplayPropertyString, listDelim);

		dataAttributesNamesAliases = LorvetorPropUtils.arrayListFromProperties(properties,
				prefix + attributesAliasesPropertyString, listDelim);

		// Calls isEmpty on each list, so arrayListFromProperties must return non-null lists here.
		Debug.message(
				"DataStorage",
				new StringBuilder().append("[").append(classNameForDebug).append("]").append(" attributes to load = ")
						.append(dataAttributesNamesToLoad)
						.append(" ")
						.append(dataAttributesNamesToLoad.isEmpty() ? " empty means no selection" : "")
						.append(" attributes to display = ")
						.append(dataAttributesNamesToDisplay)
						.append(" ")
						.append(dataAttributesNamesToDisplay.isEmpty() ? " empty means no selection" : "")
						.append(" attributes aliases = ")
						.append(dataAttributesNamesAliases)
						.append(" ")
						.append(dataAttributesNamesAliases.isEmpty() ? " empty means no selection" : "").toString());
	}

	/**
	 * Writes the same keys that setProperties reads, joining each list with the current delimiter.
	 */
	public Properties getProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		properties.put(prefix + listDelimPropertyString, listDelim);

		properties.put(prefix + warningPropertyString, new Boolean(getWarning()).toString());

		LorvetorPropUtils.arrayListToPropertyString(properties, prefix + attributesToLoadPropertyString,
				dataAttributesNamesToLoad, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix + attributesToDisplayPropertyString,
				dataAttributesNamesToDisplay, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix + attributesAliasesPropertyString,
				dataAttributesNamesAliases, listDelim);

		return properties;
	}

	@Override
	public Properties getPropertyInfo(Properties list) {
		if (list == null) {
			list = new Properties();
		}
		return list;
	}

	public String getInitPropertiesPropertyString() {
		return (attributesToLoadPropertyString + " " + attributesToDisplayPropertyString + " "
				+ attributesAliasesPropertyString + " " + listDelimPropertyString);
	}

	/**
	 * A single space until setPropertyPrefix is called; the one-argument property methods use it.
	 */
	protected String prefix = " ";

	@Override
	public void setPropertyPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public void setProperties(Properties properties) {
		setProperties(getPropertyPrefix(), properties);

	}

	@Override
	public Properties getProperties(Properties properties) {
		return getProperties(getPropertyPrefix(), properties);
	}

	@Override
	public String getPropertyPrefix() {
		return prefix;
	}

	/**
	 * Keeps the names of l2 that occur in l1, in l2's order, and logs each discarded one. An empty
	 * l1 gives an empty result. An empty or null l2 means no filter and returns l1 itself, not a
	 * copy.
	 */
	private ArrayList<String> intersection(ArrayList<String> l1, ArrayList<String> l2) {
		ArrayList<String> inter = new ArrayList<String>();

		if (l1 == null || l1.isEmpty()) {
			return inter;
		}
		if (l2 == null || l2.isEmpty()) {
			return l1;
		}

		for (String s : l2) {
			if (l1.contains(s)) {
				inter.add(s);
			} else {
				Debug.error("[" + classNameForDebug + "] ### Warning ### discard " + s
						+ " from attributes list to load or display");
			}
		}

		return inter;
	}

	/**
	 * Works like the two-list version, but additionalName is always kept when it is listed in l2.
	 * For example, l1=[a,b]: with l2 empty the result is [extra,a,b]; with l2=[b,extra,z] it is
	 * [b,extra] and z is logged. With l1 empty the result is just [extra]. When l2 is non-empty
	 * and omits additionalName, the name is dropped.
	 */
	private ArrayList<String> intersection(ArrayList<String> l1, String additionalName, ArrayList<String> l2) {
		ArrayList<String> inter = new ArrayList<String>();

		if (l1 == null || l1.isEmpty()) {
			inter.add(0, additionalName);
			return inter;
		}
		if (l2 == null || l2.isEmpty()) {
			inter.addAll(l1);
			inter.add(0, additionalName);
			return inter;
		}

		for (String s : l2) {
			if (l1.contains(s) || s.equals(additionalName)) {
				inter.add(s);
			} else {
				Debug.error("[" + classNameForDebug + "] ### Warning ### discard " + s
						+ " from attributes list to load or display");
			}
		}

		return inter;
	}

	/**
	 * Writes the dataStorage into a writer in CSV format.
	 * 
	 * @param writer
	 */
	public void write(CSVWriter writer) {
		// Requires dataTableModel to be set. The header row gives the data column names, then a
		// lon and a lat header for each "lon/lat" geometry column whose parts are not both data
		// columns. Each data row then writes its values and centroids in that same order, so the
		// two loops must stay in step.
		writer.startWrite();

		// First colunms: data name for each GUI column
		for (String col : dataTableModel.getDataColumnNames()) {
			writer.writeData(col);
		}

		// Geometry
		List<String> centroidColunmNames = new ArrayList<String>();
		for (String col : dataTableModel.getOMColumnNames()) {
			int i = col.indexOf("/");
			if (i != -1) {
				String lonName = col.substring(0, i);
				String latName = col.substring(i + 1);
				// If it's an added column, (not from the Data Storage)
				if (dataTableModel.getIndexForColumnName(lonName) == -1
						|| dataTableModel.getIndexForColumnName(latName) == -1) {

					centroidColunmNames.add(col);
					writer.writeData(lonName);
					writer.writeData(latName);
				}
			}
		}
		writer.newLine();

		// Data
		for (int i = 0; i < getCount(); i++) {
			DataObject dataObject = getElementAt(i);

			for (String col : dataTableModel.getDataColumnNames()) {
				writer.writeData(dataObject.getData(col));
			}
			for (String col : centroidColunmNames) {
				OMDataLocation omdl = dataObject.getOMDataLocation(col);
				Centroid centroid = (omdl == null ? null : omdl.getCentroid());
				// A row without this location, or without a centroid, gets two empty cells so
				// later columns stay aligned.
				writer.writeData(centroid == null ? "" : centroid.getLon());
				writer.writeData(centroid == null ? "" : centroid.getLat());
			}
			writer.newLine();
		}
		// Closes the writer, so it cannot be reused for another write.
		writer.close();
	}

	/**
	 * Writes the dataStorage into a writer in GML format.
	 * 
	 * @param writer
	 */
	public void write(GMLWriter writer) {
		// The origin type is fixed for every subclass. Each row becomes one feature holding its
		// non-null geometries and then its non-null values. Requires dataTableModel to be set.
		String originType = "GMLDataStorage";
		writer.startWrite(originType);

		for (int i = 0; i < getCount(); i++) {
			writer.startOMPGFeature();
			DataObject dObj = getElementAt(i);
			// Geometries
			for (int j = 0; j < dataTableModel.getOMColumnCount(); j++) {
				String col = dataTableModel.getOMColumnName(j);
				OMDataLocation omdl = dObj.getOMDataLocation(col);
				if (omdl != null) {
					writer.write(omdl, col);
				}
			}
			// Datas
			for (int j = 0; j < dataTableModel.getColumnCount(); j++) {
				String col = dataTableModel.getColumnName(j);
				Object obj = dObj.getData(col);
				if (obj != null) {
					String type;
					if (obj instanceof Number) {
						// Numbers are tagged decimal, and every other type is written as a string
						// through toString.
						type = "decimal";
					} else {
						type = "string";
					}
					writer.addData(col, dObj.getData(col).toString(), type);
				}
			}
			writer.endOMPGFeature();
		}
		writer.closeDocument();
	}

	private boolean warning = false;

	public boolean getWarning() {
		return warning;
	}

	public void setWarning(boolean b) {
		warning = b;
	}

	/**
	 * Tests if col is an existing columnName of this DataStorage.
	 * 
	 * @param col
	 * @return true if col is an existing columnName FALSE otherwise.
	 */
	public boolean isAnExistingColumnName(final String col) {
		// Checks both data and geometry column names; requires dataTableModel to be set.
		return Arrays.asList(dataTableModel.getDataColumnNames()).contains(col)
				|| Arrays.asList(dataTableModel.getOMColumnNames()).contains(col);
	}

	/**
	 * Filled once by the first getClassPathDirectories call and cached, including when it is
	 * empty; later CLASSPATH changes are not seen.
	 */
	private static List<String> classPathDirectories;

	/**
	 * Strip oldpath considering the directories included in the CLASSPATH
	 * 
	 * For exemple, if CLASSPATH is set as follows CLASSPATH=/usr/share/aapt/data
	 * /usr/share/aapt/data/mydir/myfile.plop is stripped to mydir/myfile.plop
	 * 
	 * Note that a user.dir is also considered in the process (needed for
	 * cygwin/windows systems)
	 * 
	 * 
	 * @param oldpath
	 *            the fileName to strip
	 * @return the stripped path
	 */
	public static String stripFileNameWithClassPathDirectories(final String oldpath) {
		if (oldpath == null || "".equals(oldpath)) {
			return oldpath;
		}
		String rpath, path = oldpath;

		Debug.message("path", "## oldpath " + oldpath);

		final String classPath = System.getenv("CLASSPATH");

		// Without a CLASSPATH environment variable nothing is stripped, and the user.dir step is
		// skipped as well.
		if (classPath == null || "".equals(classPath)) {
			return path;
		}

		try {

			// A file URL is replaced by its path and any other URL is returned as is; a string
			// that is not a URL continues unchanged.
			URL url = new URL(path);

			if (!("file".equals(url.getProtocol()))) {
				return path; // if not a file, returns the original string
			}

			path = url.getFile();
			Debug.message("path", "## file " + path);
		} catch (MalformedURLException e) { // continue with path
		}

		// A bare name without separators is returned unchanged.
		if (path.indexOf('/') == -1 && path.indexOf('\\') == -1) // no slashes, return
			return path;

		// try to get the canonical form of the path. If it fails, return the
		// original path
		try {
			// On IOException the path is returned without canonicalization or stripping.
			File file = new File(Util.locateFile(path)).getCanonicalFile();
			path = file.getPath();
			Debug.message("path", "## canonical " + path);
		} catch (IOException e) {
			Debug.message("path", "## io exception canonical " + path);
			return path;
		}

		String udpath = System.getProperty("user.dir");
		// Applies only when a backslash follows user.dir. For example, user.dir C:\work and path
		// C:\work\maps\a.csv give maps/a.csv.
		if (path.startsWith(udpath) && (path.charAt(udpath.length()) == '\\')
				// Cygwin (?)
		) {
			rpath = path.substring(udpath.length() + 1);
			Debug.message("path", "### init : " + path + " => new : " + rpath);
			return rpath.replace('\\', '/');
		}
		// TODO use " ; " as separator when running under windows
		for (String dir : getClassPathDirectories()) {
			Debug.message("path", "## compare " + dir + " to " + path);
			// Requires dir followed by '/', so /a/b does not match /a/bc/x.txt.
			if (path.startsWith(dir + '/')) {
				Debug.message("path", "## -> " + path.substring(dir.length() + 1).replace('\\', '/'));
				return path.substring(dir.length() + 1).replace('\\', '/');
			}
		}
		Debug.message("path", "### " + oldpath + " => " + path.replace('\\', '/'));
		// With no match, the full canonical path is returned with slashes.
		return path.replace('\\', '/');
	}

	public static List<String> getClassPathDirectories() {
		if (classPathDirectories != null) {
			return classPathDirectories;
		}
		classPathDirectories = new ArrayList<String>();
		final String classPath = System.getenv("CLASSPATH");
		Debug.message("path", "### classpath " + classPath);
		if (classPath == null || "".equals(classPath)) {
			return classPathDirectories;
		}
		// Splits on ':'. Only entries that canonicalize to existing directories are kept, so plain
		// files and entries that fail canonicalization drop out.
		String[] tmp = classPath.split(":");
		Pattern dotjarPattern = Pattern.compile("\\.jar$");
		for (String p : tmp) {
			Matcher m = dotjarPattern.matcher(p);
			if (m.matches()) {
				continue;
			}
			try {
				File file = new File(p).getCanonicalFile();
				if (file.isDirectory()) {
					String dirpath = file.getPath();
					if (dirpath == null || "".equals(dirpath)) {
						continue;
					}
					classPathDirectories.add(dirpath);
				}
			} catch (IOException e) {

			}
		}
		/*
		 * We sort the list by (decresaing order of) string length to get
		 * subdirectories first
		 */
		Collections.sort(classPathDirectories, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				// Longer strings sort first; the sort is stable, so equal lengths keep classpath
				// order.
				return s2.length() - s1.length();
			}
		});
		return classPathDirectories;
	}

	public static List<DataStorage> getDataStorageList(ThematicDataDisplayLayer layer) {
		// A null layer or a layer without an iterator gives an empty list instead of null.
		if (layer == null || layer.getDataStorageIterator() == null) {
			return new ArrayList<DataStorage>();
		} else {
			return layer.getDataStorageIterator().getDataStorage().getDataStorageList();
		}
	}

	/**
	 * Flattens depth first with this storage first, then a dual storage's second branch, then the
	 * wrapped storage. For example, a DualDataStorage D wrapping A with second B gives [D, B...,
	 * A...].
	 */
	public List<DataStorage> getDataStorageList() {
		List<DataStorage> list = new ArrayList<DataStorage>();
		list.add(this);
		if (this instanceof RemovableDataStorage) {
			if (this instanceof DualDataStorage) {
				list.addAll(((DualDataStorage) this).getSecondDataStorage().getDataStorageList());
			}

			list.addAll(((RemovableDataStorage) this).getDataStorage().getDataStorageList());
		}
		return list;
	}

	/**
	 * Same walk and order as getDataStorageList, keeping only MonoValuedFilterDataStorage entries.
	 */
	public List<MonoValuedFilterDataStorage> getAnimationDataStorageList() {
		List<MonoValuedFilterDataStorage> list = new ArrayList<MonoValuedFilterDataStorage>();
		if (this instanceof MonoValuedFilterDataStorage) {
			list.add((MonoValuedFilterDataStorage) this);
		}
		if (this instanceof RemovableDataStorage) {
			if (this instanceof DualDataStorage) {
				list.addAll(((DualDataStorage) this).getSecondDataStorage().getAnimationDataStorageList());
			}
			list.addAll(((RemovableDataStorage) this).getDataStorage().getAnimationDataStorageList());
		}
		return list;
	}

	public ThematicDataDisplayLayer getLayer() {
		// Follows the main-listener chain through nested storages until it reaches a layer;
		// returns null when the chain ends elsewhere.
		if (dsl instanceof ThematicDataDisplayLayer) {
			return (ThematicDataDisplayLayer) dsl;
		} else if (dsl instanceof DataStorage) {
			return ((DataStorage) dsl).getLayer();
		} else {
			return null;
		}
	}

	public boolean supportAutomaticClassif() {
		// 9999 rows qualify and 10000 rows do not.
		return getCount() < 10000;
	}

	public String getDescription() {
		// Three rows give "3 line(s)" unless a localized format is found.
		return String.format(i18n.get(DataStorage.class, "description", "%d line(s)"), getCount());
	}

}
