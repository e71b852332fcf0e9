package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.Layer;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gml.out.GMLWriter;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
import fr.lorvetor.openmap.dataStorage.out.CSVWriter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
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
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.xml.stream.XMLStreamException;

/**
 * <p>
 * La classe abstraite DataStorage représente un storage de données (fichier,
 * base, liste, ...) :
 * <ol>
 * <li>des propriétés pour être configurable,</li>
 * <li>une interface graphique pour affichage/intéraction avec l'utilisateur (implémentation
 * par défaut d'un JPanel avec une JTable)</li></ol>
 *
 * <p> DataStorage est un modèle abstrait d'un storage (liste) de DataObject.
 * logique propriété d'un DataObject est soit implicite (du fait de la position
 * dans la structure de données, si dans la liste alors il porte la propriété)
 * soit un de ses attibuts propres portant la valeur de la propriété.</p>
 *
 */
public abstract class DataStorage implements PropertyConsumer {

    public static final String attributesToLoadPropertyString = "attributesToLoad";
    public static final String attributesToDisplayPropertyString = "attributesToDisplay";
    public static final String attributesAliasesPropertyString = "attributesAliases";
    public static final String listDelimPropertyString = "listDelim";
    public static final String warningPropertyString = "warning";

    /**
     * le listener a qui les evenements sont envoyes
     */
    private DataStorageListener dsl;
    /**
     * le modèle de données de l'interface.
     */
    protected DataTableModel dataTableModel = null;
    /**
     * Le composant 'data display gui'.
     */
    protected JPanel dtsp = null;
    /**
     * La classe de l'objet utilisé pour les messages de debugage.
     */
    protected String classNameForDebug = Util.className(this);
    // internationalization
    protected static I18n i18n = new BasicI18n();
    /** le nom de l'objet */
    protected String name = i18n.get(this, "name", "Data Storage");

    /**
     * @return le nom de l'objet
     * surchargeable, mais peut être inutile.
     */
    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }
    /**
     * l'icone associé a cette data storage.
     */
    private String iconeName = ""; // ou vide ne pas mettre de icones

    /**
     * @return l'iconeName
     */
    public String getIconName() {
        return iconeName;
    }

    /**
     * @param n l'iconeName à mettre
     */
    public void setIconName(String n) {
        iconeName = n;
    }

    /**
     * constructeur.
     * 
     * @param dsl
     */
    public DataStorage(DataStorageListener dsl) {
        // The listener may be null; fireDataStorageEvent() checks for it before notifying.
        this.dsl = dsl;
        Debug.message("DataStorage", "creation " + this + " listener:" + dsl);
    }

    /**
     * Set the listener to which events are sent.
     * 
     * @param dsl
     */
    public void setDataStorageListener(DataStorageListener dsl) {
        this.dsl = dsl;
    }

    /**
     * Get the listener to which events are sent.
     * 
     * @return DataStorageListener
     */
    public DataStorageListener getDataStorageListener() {
        return dsl;
    }
    /**
     * The getter returns this list itself, so changes made through it affect later events.
     */
    private List<DataStorageListener> dslList = new ArrayList<DataStorageListener>();

    public void addAuxiliiaryDataStorageListener(DataStorageListener l) {
        dslList.add(l);
    }

    public void removeAuxiliiaryDataStorageListener(DataStorageListener l) {
        dslList.remove(l);
    }

    public List<DataStorageListener> getAuxiliiaryDataStorageListener() {
        return dslList;
    }

    /**
     * libération des ressources (rien par défaut)
     */
    public void dispose() {
    }

    /**
     * indique si la datastorage est encapsulée dans une data storage partagée.
     * éviter l'usage de cette méthode
     * 
     * @return
     */
    public boolean isUsedByASharedDataStorage() {
        // Only auxiliary listeners are checked; a SharedDataStorage set as the primary listener
        // does not count.
        for (DataStorageListener l : getAuxiliiaryDataStorageListener()) {
            if (l instanceof SharedDataStorage) {
                return true;
            }
        }
        return false;
    }

    public DataTableModel getDefaultDataTableModel() {
        return dataTableModel;
    }

    /**
     * informe fait suite à un événement important intervenu sur la data storage
     */
    public void fireDataStorageEvent() {
        if (!initialized) {
            Debug.error(this + " fireDataStorageEvent but not initialized");
        }
        // A finished worker is dropped here. A running one is only logged; the event is still
        // delivered in both cases.
        if (worker != null) {
            if (worker.getState() != SwingWorker.StateValue.DONE) {
                Debug.error(this + " fireDataStorageEvent: a worker is active " + worker.getState() + ". We should not throw the event");
            } else {
                worker = null;
            }
        }
        Debug.message("DataStorageEvent", "## " + this + ".fireDataStorageEvent(" + getDataStorageListener() + ")" + " ---------------- " + getCount() + " " + Thread.currentThread());
        // The primary listener is notified first, then the auxiliary listeners in the order they
        // were added.
        if (getDataStorageListener() != null) {
            getDataStorageListener().dataStorageEvent(this);
        }
        for (DataStorageListener dsl : getAuxiliiaryDataStorageListener()) {
            Debug.message("DataStorage", this + ".fireDataStorageEvent(Auxilliary " + dsl + ")");
            dsl.dataStorageEvent(this);
        }
    }
    /**
     * Was the initialization implemented correctly? Defaults to false.
     */
    private boolean initialized = false;
    /** the worker for initialize */
    private DataStorageWorker worker;

    /**
     * 
     * @return boolean
     */
    protected boolean getInitialized() {
        return initialized;
    }

    /**
     * 
     * @param b
     */
    protected void setInitialized(boolean b) {
        Debug.message("DataStorage", classNameForDebug + ".initialized = " + b);
        initialized = b;
    }

    /** @return true once the data storage is initialized */
    public boolean isReady() {
        return initialized;
    }

    /**
     * pour controler les evenements et la barre de progression.
     * 
     * @param i
     */
    protected void workerProgressAndCancelInit(long i) {
        // These helpers assume launch() has installed a worker. With worker still null they throw
        // NullPointerException.
        worker.progressAndCancel.init(i);
    }

    /**
     * 
     * @param i
     * @return true if the worker is cancelled
     */
    protected boolean workerProgressAndCancelTest(long i) {
        return worker.progressAndCancel.test(i);
    }

    /**
     * mise à faux du flag initialized et annulation du worker.
     */
    public void cancel() {
        if (worker != null) {
            System.err.println("Notice: cancel "+worker+" "+worker.getState());
            worker.cancel(true);
        }
        initialized = false;
    }

    protected void launch(DataStorageWorker worker) {
        // Any running worker is cancelled first, so only the newest worker can reach done() and
        // mark the storage initialized. A cancelled worker returns early from done().
        cancel();
        this.worker = worker;
        Debug.message("DataStorage", "→→→ Launch " + worker);
        worker.execute();
    }

    /**
     * méthode de positionnement effectif de la data storage.
     * utilise 
     * getInitialized();
     * setInitialized(b);
     */
    public abstract void initialize();

    /**
     * Validation just reruns initialize().
     */
    public void validate() {
        initialize();
    }

    /**
     * the worker for initialize.
     */
    public class DataStorageWorker extends SwingWorker<DataTableModel, Void> {

        /**
         * ensure that cancel() is possible
         */
        public class ProgressAndCancel {

            long nbTotal, nbToProgress, nextNb;

            /**
             * @param nbTotal
             */
            public void init(long nbTotal) {
                // A non-positive total is replaced by 10000 so the division below stays
                // meaningful. The step is nbTotal / 50, so 1000 gives a report every 20 items.
                // Below 50 the step is 0, and test() then reports on every call.
                if (nbTotal <= 0) {
                    nbTotal = 10000;
                }
                this.nbTotal = nbTotal;
                // 5 to 50 progressing informations
                nbToProgress = nbTotal / 50;
                nextNb = nbToProgress;
                // Init progression
                setProgress(1);
            }

            /**
             * 
             * @param nb
             * @return true if the worker is cancelled
             */
            public boolean test(long nb) {
                // Progress and cancellation are only checked once nb reaches the next threshold,
                // so a cancel is noticed only at those steps. For example, nbTotal 1000 and nb 250
                // report 25%. The value is capped at 100 because nb can go past nbTotal, and
                // SwingWorker.setProgress rejects values above 100.
                if (nb >= nextNb) {
                    int p = (int) (nb * 100 / nbTotal);
                    setProgress(p > 100 ? 100 : p);
                    nextNb = nb + nbToProgress;
                    return isCancelled();
                }
                return false;
            }
        }
        public ProgressAndCancel progressAndCancel = new ProgressAndCancel();

        public DataStorageWorker() {
            addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // The progress bar is updated only when a control panel has been set.
                    if ("progress".equals(evt.getPropertyName()) && executeControlPanel != null) {
                        executeControlPanel.setProgressBarValue((Integer) evt.getNewValue());
                    }
                }
            });
            Layer myLayer = getLayer();
            if (myLayer != null) {
                myLayer.fireStatusUpdate(8342);
            }
        }

        /**
         * The default background task produces no model; subclasses override it to load data.
         */
        protected DataTableModel doInBackground() {
            return null;
        }

        protected void done() {
            // A cancelled worker leaves initialized false and sends no event, so a replaced load
            // never signals completion.
            if (isCancelled()) {
                return;
            }
            if (executeControlPanel != null) {
                executeControlPanel.setVisibleCancel(false);
            }
            // initialized is set before fireDataStorageEvent() so that method does not log the
            // not-initialized error for a normal completion.
            initialized = true;
            Debug.message("DataStorage", "←←← DataStorage " + this + " done " + Thread.currentThread());
            fireDataStorageEvent();
        }
    }

    /**
     * utilisé par la datastoragemanager pour la suppression.
     * éviter l'usage de cette méthode quoiqu'il en soit si cette méthode renvoie vrai,
     * dataStorage.getDataStorageListener().dataStorageEvent(dataStorage);
     * devra être activé.
     * @return true si se supprime soi-même.
     */
    public boolean removeItSelf() {
        // The default is false, so a manager must remove this storage itself.
        return false;
    }

    /**
     * highlight data object position
     * 
     * @param index
     */
    public void highlightInDataTable(int index) {
        if (dtsp != null && dtsp instanceof DataTableStoragePanel) {
            ((DataTableStoragePanel) dtsp).highlightInDataTable(index);
        }
    }

    /**
     * @return the data table, or null
     */
    public JTable getJTable() {
        if (dtsp instanceof DataTableStoragePanel) {
            return ((DataTableStoragePanel) dtsp).getJTable();
        } else {
            return null;
        }
    }

    abstract public int getCount();

    /**
     * Return the object at position i.
     * 
     * @param i
     * 
     * @return the object at position i if found; null otherwise.
     */
    abstract public DataObject getElementAt(int i);

    /** Return the object at position i in HTML. */
    public String getElementAtInHTML(int i) {
        DataObject data = getElementAt(i);
        // With no display list, rendering falls back to the object's own toHTML(). Numbers use the
        // default locale's number format, and nulls show as empty cells.
        if (dataAttributesNamesToDisplay != null && !dataAttributesNamesToDisplay.isEmpty()) {
            StringBuilder ret = new StringBuilder();
            ret.append("<html><body>");
            ret.append("<table>");
            for (String attribute : dataAttributesNamesToDisplay) {
                String s;
                if (data.getData(attribute) instanceof Number) {
                    NumberFormat df = NumberFormat.getNumberInstance();
                    s = df.format((Number) data.getData(attribute));
                } else {
                    Object v = data.getData(attribute);
                    s = v == null ? "" : v.toString();
                }
                ret.append("<tr><td><b>").append(attribute).append("</b></td><td> ").append(s).append(" </td></tr>");
            }
            ret.append("</table>");
            ret.append("</body></html>");
            return ret.toString();
        } else {
            return data.toHTML();
        }
    }

    /**
     * les éléments de menu à afficher sur un clique droit sur un graphique.
     * 
     * @param omg
     */
    public List<Component> getItemsForOMGraphicMenu(OMGraphic omg) {
        return null;
    }

    public List<Component> getItemsForMapMenu(MouseEvent me) {
        return null;
    }
    /**
     * un panneau a insérer dans la fenetre de l'application.
     */
    protected ExecuteControlPanel executeControlPanel;

    /**
     * affichage d'une barre de progression.
     * 
     * @param ecp control panel
     */
    public void setExecuteControlPanel(ExecuteControlPanel ecp) {
        executeControlPanel = ecp;
    }

    public JComponent getGUI() {
        return null;
    }

    public JComponent getDataGUI() {
        // The panel is created on first request and then reused.
        if (dtsp == null) {
            dtsp = new DataTableStoragePanel(this, null);
        }
        return dtsp;
    }
    /** to split list values */
    protected String listDelim = ",";
    /**
     * Les éventuels noms d'attribut à charger --possiblement vide--
     * les noms sont relatifs à l'intitulé des colones de la DataTableModel.
     * liées aux données de façon facultative (pour distinguer les | doublons). 
     */
    private ArrayList<String> dataAttributesNamesToLoad = null;
    /**
     * Les éventuels noms d'attribut à afficher --possiblement vide--
     * les noms sont relatifs à l'intitulé des colones de la DataTableModel.
     * liées aux données de façon facultative (pour distinguer les | doublons).
     */
    private ArrayList<String> dataAttributesNamesToDisplay = null;
    /**
     * Les aliases, --possiblement vide==null--.
     */
    private ArrayList<String> dataAttributesNamesAliases = null;
    private URI propertiesParentURI;

    public URI getPropertiesParentURI() {
        return propertiesParentURI;
    }

    /**
     * Ensemble de noms d'attributs liées aux données pour affichage  de façon facultative (pour distinguer les | doublons). 
     * 
     * @param names 
     */
    public void setDataAttributesNamesToDisplay(ArrayList<String> names) {
        dataAttributesNamesToDisplay = names;
    }

    /**
     * is a member of dataAttributesNamesToLoad when specified.
     * 
     * @param name
     * @return
     */
    public boolean isDataAttributeNameToLoad(String name) {
        // A null or empty list means every attribute is loaded.
        return dataAttributesNamesToLoad == null || dataAttributesNamesToLoad.isEmpty() || dataAttributesNamesToLoad.contains(name);
    }

    /**
     * Ensemble de noms d'attributs liées aux données pour affichage  de façon facultative (pour distinguer les | doublons).
     * Les noms sont relatifs à l'intitulé des colones de la DataTableModel.
     * 
     * @param columnNames
     */
    public ArrayList<String> getDataAttributesNamesToDisplay(ArrayList<String> columnNames) {
        ArrayList<String> dan;
        // Columns are first reduced to the attributes to load, then to the attributes to display.
        // An empty selection at either step means keep everything from the previous step.
        dan = intersection(columnNames, dataAttributesNamesToLoad);
        dan = intersection(dan, dataAttributesNamesToDisplay);
        return dan;
    }

    public ArrayList<String> getDataAttributesNamesAliases() {
        return dataAttributesNamesAliases;
    }

    /**
     * compute Data Attributes Names To Display or empty.
     * 
     * @param columnNames
     * @param additionalName
     * @return
     */
    public ArrayList<String> getDataAttributesNamesToDisplay(ArrayList<String> columnNames, String additionalName) {
        ArrayList<String> dan;
        dan = intersection(columnNames, dataAttributesNamesToLoad);
        dan = intersection(dan, additionalName, dataAttributesNamesToDisplay);
        return dan;
    }

    /**
     * Méthode de PropertyConsumer.
     */
    @Override
    public void setProperties(String prefix, Properties properties) {
        // Every key below is scoped by the prefix. propertiesParentURI is read without it.
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        // The delimiter is read first because the three attribute lists below are split with it.
        listDelim = properties.getProperty(prefix + listDelimPropertyString, ",");
        setWarning(Util.isTrue(properties.getProperty(prefix + warningPropertyString, "false")));
        dataAttributesNamesToLoad = LorvetorPropUtils.arrayListFromProperties(properties, prefix + attributesToLoadPropertyString, listDelim);
        dataAttributesNamesToDisplay = LorvetorPropUtils.arrayListFromProperties(properties, prefix + attributesToDisplayPropertyString, listDelim);
        dataAttributesNamesAliases = LorvetorPropUtils.arrayListFromProperties(properties, prefix + attributesAliasesPropertyString, listDelim);

        try {
            String propertiesParentURIString = properties.getProperty("propertiesParentURI");
            if (propertiesParentURIString != null) {
                Debug.message("path", "DataStorage setProperties propertiesParentURI " + propertiesParentURIString);
                propertiesParentURI = new URI(propertiesParentURIString);
            }
        } catch (URISyntaxException e) {
        }

        Debug.message("DataStorage", "[" + classNameForDebug + "] attributes to load = " + dataAttributesNamesToLoad + " " + (dataAttributesNamesToLoad.isEmpty() ? " empty means no selection" : "") + " attributes to display = " + dataAttributesNamesToDisplay + " " + (dataAttributesNamesToDisplay.isEmpty() ? " empty means no selection" : "") + " attributes aliases = " + dataAttributesNamesAliases + " " + (dataAttributesNamesAliases.isEmpty() ? " empty means no selection" : ""));

        // Every call to setProperties reloads the storage with the new configuration.
        initialize();
    }

    public Properties getProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        properties.put(prefix + listDelimPropertyString, listDelim);
        properties.put(prefix + warningPropertyString, new Boolean(getWarning()).toString());
        LorvetorPropUtils.arrayListToPropertyString(properties, prefix + attributesToLoadPropertyString, dataAttributesNamesToLoad, listDelim);
        LorvetorPropUtils.arrayListToPropertyString(properties, prefix + attributesToDisplayPropertyString, dataAttributesNamesToDisplay, listDelim);
        LorvetorPropUtils.arrayListToPropertyString(properties, prefix + attributesAliasesPropertyString, dataAttributesNamesAliases, listDelim);

        return properties;
    }

    /**
     * Provide the properties that defines this
     * PropertyConsumer, using the given Properties
     * object if it is not null.
     * @param list a Properties object to load the
     * PropertyConsumer properties into.
     */
    @Override
    public Properties getPropertyInfo(Properties list) {
        if (list == null) {
            list = new Properties();
        }
        return list;
    }

    /**
     * Names of the properties used for initialization,
     * separated by spaces.
     */
    public String getInitPropertiesPropertyString() {
        return attributesToLoadPropertyString + " " + attributesToDisplayPropertyString + " " + attributesAliasesPropertyString + " " + listDelimPropertyString;
    }
    protected String prefix = " ";

    /**
     * Report the property prefix that should be used by a dialog box.
     */
    @Override
    public void setPropertyPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Initialize the properties, using the default prefix as
     * a namespace.
     */
    public void setProperties(Properties properties) {
        setProperties(getPropertyPrefix(), properties);
    }

    /**
     * Fill in the provided Properties object.
     * @return a filled in properties object with properties named
     * with the prefix where necessary.
     */
    public Properties getProperties(Properties properties) {
        return getProperties(getPropertyPrefix(), properties);
    }

    /**
     * Base property marker for properties inside this PropertyConsumer object.
     * <p>
     * @return the base prefix for this consumer.
     */
    @Override
    public String getPropertyPrefix() {
        return prefix;
    }

    /**
     * If l1 is null or empty, the result is an empty list. If l2 is null or empty, l1 itself is
     * returned, not a copy. Otherwise the result keeps the elements of l2 that are in l1, in l2's
     * order, and logs each one dropped. For example, l1 [a,b,c] with l2 [c,x] gives [c].
     */
    private ArrayList<String> intersection(ArrayList<String> l1, ArrayList<String> l2) {
        ArrayList<String> inter;
        inter = new ArrayList<String>();
        if (l1 == null || l1.isEmpty()) {
            return inter;
        } else if (l2 == null || l2.isEmpty()) {
            return l1;
        } else {
            for (String s : l2) {
                if (l1.contains(s)) {
                    inter.add(s);
                } else {
                    Debug.error("[" + classNameForDebug + "] ### Warning ### discard " + s + " from attributes list to load or display");
                }
            }
            return inter;
        }
    }

    /**
     * intersection conservant additionalName, placé en tête lorsque l2 est vide.
     * @param l1
     * @param additionalName
     * @param l2
     * @return
     */
    private ArrayList<String> intersection(ArrayList<String> l1, String additionalName, ArrayList<String> l2) {
        // additionalName goes at index 0 when l1 or l2 is empty. Otherwise it is kept only if it
        // appears in l2, and stays at its position there. For example, l1 [a,b], additionalName
        // "id" and l2 [b,id] give [b,id]; with l2 empty they give [id,a,b].
        ArrayList<String> inter;
        inter = new ArrayList<String>();
        if (l1 == null || l1.isEmpty()) { // no attributes
            inter.add(0, additionalName);
            return inter;
        } else if (l2 == null || l2.isEmpty()) {
            inter.addAll(l1);
            inter.add(0, additionalName);
            return inter;
        } else {
            for (String s : l2) {
                if (l1.contains(s) || s.equals(additionalName)) {
                    inter.add(s);
                } else {
                    Debug.error("[" + classNameForDebug + "] ### Warning ### discard " + s + " from attributes list to load or display");
                }
            }
            return inter;
        }
    }

    /**
     * table to csv writer for datastorage.
     * export data columns and the lon/lat of each location column
     * @param writer
     */
    public void write(CSVWriter writer) throws IOException {
        // The model comes from getDefaultDataTableModel(), so subclasses that override it export
        // their own table.
        dataTableModel = getDefaultDataTableModel();
        writer.startWrite();

        // data columns
        for (String col : dataTableModel.getDataColumnNames()) {
            writer.writeData(col);
        }

        // lon lat columns
        List<String> centroidColunmNames = new ArrayList<String>();
        // Each location column adds a lon/lat pair of header cells. A name "x/y" whose two halves
        // are already data columns is skipped, because its coordinates are exported with the data.
        // Any other "x/y" yields headers "x" and "y"; a name without a slash yields "lon_" and
        // "lat_" prefixes.
        for (String col : dataTableModel.getOMColumnNames()) {
            String lonName, latName;
            int i = col.indexOf("/");
            if (i != -1) {
                lonName = col.substring(0, i);
                latName = col.substring(i + 1);
                // the column is already lon,lat
                if (dataTableModel.getIndexForColumnName(lonName) != -1 && dataTableModel.getIndexForColumnName(latName) != -1) {
                    continue;
                }
            } else {
                lonName = "lon_" + col;
                latName = "lat_" + col;
            }
            centroidColunmNames.add(col);
            // create
            writer.writeData(lonName);
            writer.writeData(latName);
        }
        writer.newLine();

        // data
        for (int i = 0; i < getCount(); i++) {
            DataObject dataObject = getElementAt(i);
            for (String col : dataTableModel.getDataColumnNames()) {
                writer.writeData(dataObject.getData(col));
            }
            for (String col : centroidColunmNames) {
                OMDataLocation omdl = dataObject.getOMDataLocation(col);
                Centroid centroid = (omdl == null ? null : omdl.getCentroid());
                // Empty cells are written when there is no location or centroid, so every row
                // keeps the header's column count.
                writer.writeData((centroid == null ? "" : centroid.getLon()));
                writer.writeData((centroid == null ? "" : centroid.getLat()));
            }
            writer.newLine();
        }

        writer.close();
    }

    /**
     * @param writer
     * @throws XMLStreamException
     * @throws IOException
     */
    public void write(GMLWriter writer) throws XMLStreamException, IOException {
        dataTableModel = getDefaultDataTableModel();

        String[] elementNames = new String[dataTableModel.getColumnCount()];
        for (int i = 0; i < dataTableModel.getColumnCount(); i++) {
            String col = dataTableModel.getColumnName(i);
            // A first character that is not a letter or underscore is replaced, not prefixed. Then
            // every character outside [_a-zA-Z0-9-.] becomes '_'. For example, "2014 pop" becomes
            // "_014_pop".
            String elem = col.replaceFirst("^[^_a-zA-Z]", "_").replaceAll("[^_a-zA-Z0-9-.]", "_");
            if (!elem.equals(col)) {
                System.err.println("* GML export replace \"" + col + "\" with \"" + elem + "\"");
            }
            elementNames[i] = elem;
        }

        // xsd
        writer.startWriteXsd();

        // The schema is written and closed before any feature is written.
        writer.addXsdOMColumn(dataTableModel.getOMColumnCount());
        for (int j = 0; j < dataTableModel.getColumnCount(); j++) {
            dataTableModel.getColumnName(j);
            writer.addXsdColumn(elementNames[j], dataTableModel.getColumnType(j).toXSD());
        }

        writer.closeXsdDocument();

        // data
        writer.startWrite();
        for (int i = 0; i < getCount(); i++) {
            writer.startFeatureMember();
            DataObject dObj = getElementAt(i);

            for (int j = 0; j < dataTableModel.getOMColumnCount(); j++) {
                String col = dataTableModel.getOMColumnName(j);
                OMDataLocation omdl = dObj.getOMDataLocation(col);
                // Missing locations and null values are skipped, so that feature simply has no
                // element for them.
                if (omdl != null) {
                    writer.write(omdl, col);
                }
            }

            for (int j = 0; j < dataTableModel.getColumnCount(); j++) {
                String col = dataTableModel.getColumnName(j);
                Object obj = dObj.getData(col);
                if (obj != null) {
                    writer.addData(elementNames[j], dObj.getData(col).toString());
                }
            }

            writer.endFeatureMember();
        }

        writer.closeDocument();
    }

    public boolean getWarning() {
        return warning;
    }

    public void setWarning(boolean b) {
        warning = b;
    }
    private boolean warning = false;

    /**
     * isAnExistingColumnName(col) == (isAnExistingOMColumnName(col) || isAnExistingDataColumnName(col))
     * @param col
     * @return false while not initialized
     */
    public boolean isAnExistingColumnName(String col) {
        // This is false until a table model exists, as the two checks below return false on a null
        // model or column list.
        return isAnExistingDataColumnName(col) || isAnExistingOMColumnName(col);
    }

    /**
     * False while not initialized.
     * @param col
     * @return
     */
    public boolean isAnExistingDataColumnName(String col) {
        if (getDefaultDataTableModel() == null) {
            return false;
        }
        if (getDefaultDataTableModel().getDataColumnNames() == null) {
            return false;
        }
        if (Arrays.asList(getDefaultDataTableModel().getDataColumnNames()).contains(col)) {
            return true;
        }
        return false;
    }

    /**
     * False while not initialized.
     * @param col
     * @return
     */
    public boolean isAnExistingOMColumnName(String col) {
        if (getDefaultDataTableModel() == null) {
            return false;
        }
        if (getDefaultDataTableModel().getOMColumnNames() == null) {
            return false;
        }
        if (Arrays.asList(getDefaultDataTableModel().getOMColumnNames()).contains(col)) {
            return true;
        }
        return false;
    }
    private static List<String> classPathDirectories;

    /**
     * basically set names relative to working directory
     * 
     * @param oldpath
     * @return strip with and without slash. strip => remove user.dir or classpath directories paths.
     */
    public static String stripFileNameWithClassPathDirectories(String oldpath) {
        // Null or empty input, or an unset CLASSPATH environment variable, returns the input
        // unchanged, even for paths under user.dir.
        if (oldpath == null || "".equals(oldpath)) {
            return oldpath;
        }
        String path = oldpath;
        Debug.message("path", "## oldpath " + oldpath);
        String classPath = System.getenv("CLASSPATH");
        if (classPath == null || "".equals(classPath)) {
            return path;
        }
        try {
            // A file: URL is reduced to its path. Other URLs are returned as given. Text that is
            // not a URL is treated as a plain path.
            URL url = new URL(path);
            if (!"file".equals(url.getProtocol())) {
                return path;
            }
            path = url.getFile();
            Debug.message("path", "## file " + path);
        } catch (MalformedURLException ex) {
        }
        // no path is a file
        if (path.indexOf('/') == -1 && path.indexOf('\\') == -1) {
            return path;
        }
        // remove symbolic links, dots, ...
        try {
            // If canonicalizing fails, the path is returned without any stripping or slash
            // conversion.
            File file = new File(Util.locateFile(path)).getCanonicalFile();
            path = file.getPath();
            Debug.message("path", "## canonical " + path);
        } catch (IOException ex) {
            Debug.message("path", "## io exception canonical " + path);
            return path;
        }
        String dir;
        // user.dir
        // donner comme une propriété d'un exécutable java peut être surchargé sur la ligne de commande par l'option « -D »
        dir = System.getProperty("user.dir");
        // The user.dir prefix is removed only when the next character is a backslash.
        if (path.startsWith(dir) && path.length() > dir.length() && path.charAt(dir.length()) == '\\') {
            String rpath = path.substring(dir.length() + 1);
            Debug.message("path", "### init : " + path + " => new : " + rpath);
            return rpath.replace('\\', '/');
        }
        // CLASSPATH
        for (String d : getClassPathDirectories()) {
            if (path.startsWith(d + "/")) {
                Debug.message("path", "## -> " + path.substring(1 + d.length()).replace('\\', '/'));
                return path.substring(1 + d.length()).replace('\\', '/');
            }
        }
        Debug.message("path", "### " + oldpath + " => "+path.replace('\\', '/'));
        // Every path that reaches this point comes out with forward slashes.
        return path.replace('\\', '/'); // pas trouvé
    }

    /**
     * get the CLASSPATH
     * 
     * @return the existing directories of the classpath,
     * sorted by decreasing length.
     */
    public static List<String> getClassPathDirectories() {
        // The list is computed once and cached for the life of the class. Later changes to
        // CLASSPATH are not seen.
        if (classPathDirectories != null) {
            return classPathDirectories;
        }
        classPathDirectories = new ArrayList<String>();
        String classPath = System.getenv("CLASSPATH");
        Debug.message("path", "### classpath " + classPath);
        if (classPath == null || "".equals(classPath)) {
            return classPathDirectories;
        }
        Pattern dotjarPattern = Pattern.compile("\\.jar$");
        // Entries are split on ':'. Only entries that canonicalize to an existing directory are
        // kept.
        for (String p : classPath.split(":")) {
            Matcher m = dotjarPattern.matcher(p);
            if (!m.matches()) {
                try {
                    File file = new File(p).getCanonicalFile();
                    if (file.isDirectory()) {
                        String dirpath = file.getPath();
                        if (dirpath != null && !"".equals(dirpath)) {
                            classPathDirectories.add(dirpath);
                        }
                    }
                } catch (IOException ex) {
                }
            }
        }
        // decroissant
        Collections.sort(classPathDirectories, new Comparator<String>() {

            // Subtracting lengths cannot overflow because both are non-negative. Longer strings
            // sort first.
            public int compare(String s1, String s2) {
                return s2.length() - s1.length();
            }
        });
        Debug.message("path", "### classpath dirs " + classPathDirectories);
        return classPathDirectories;
    }
    
    
    /**
     * 
     * @param layer
     * @return the data storages of the layer, or an empty list
     */
    public static List<DataStorage> getDataStorageList(ThematicDataDisplayLayer layer) {
        // This returns an empty list when there is no layer or iterator, so callers can loop over
        // it without a null check.
        if (layer != null && layer.getDataStorageIterator() != null) {
            return layer.getDataStorageIterator().getDataStorage().getDataStorageList();
        } else {
            return new ArrayList<DataStorage>();
        }
    }

    /*
     * construit la liste des Datastorage possibles 
     * 
     */
    public List<DataStorage> getDataStorageList() {
        // The storage itself comes first, then the second storage's chain for a DualDataStorage,
        // then the wrapped storage's chain, depth-first.
        List<DataStorage> list = new ArrayList<DataStorage>();
        list.add(this);
        if (this instanceof RemovableDataStorage) {
            if (this instanceof DualDataStorage) {
                DataStorage ds = ((DualDataStorage) this).getSecondDataStorage();
                if (ds != null) {
                    list.addAll(ds.getDataStorageList());
                }
            }
            DataStorage ds = ((RemovableDataStorage) this).getDataStorage();
            if (ds != null) {
                list.addAll(ds.getDataStorageList());
            }
        }
        return list;
    }

    public List<MonoValuedFilterDataStorage> getAnimationDataStorageList() {
        List<MonoValuedFilterDataStorage> list = new ArrayList<MonoValuedFilterDataStorage>();
        // This uses the same traversal as getDataStorageList(), but keeps only the
        // MonoValuedFilterDataStorage instances.
        if (this instanceof MonoValuedFilterDataStorage) {
            list.add((MonoValuedFilterDataStorage) this);
        }
        if (this instanceof RemovableDataStorage) {
            if (this instanceof DualDataStorage) {
                DataStorage ds = ((DualDataStorage) this).getSecondDataStorage();
                if (ds != null) {
                    list.addAll(ds.getAnimationDataStorageList());
                }
            }
            DataStorage ds = ((RemovableDataStorage) this).getDataStorage();
            if (ds != null) {
                list.addAll(ds.getAnimationDataStorageList());
            }
        }
        return list;
    }

    /**
     * @return parent layer
     */
    public ThematicDataDisplayLayer getLayer() {
        // This walks up through listeners that are themselves DataStorages until it finds a
        // ThematicDataDisplayLayer. It returns null if the chain ends elsewhere or dsl is null.
        if (dsl instanceof ThematicDataDisplayLayer) {
            return (ThematicDataDisplayLayer) dsl;
        } else {
            if (dsl instanceof DataStorage) {
                return ((DataStorage) dsl).getLayer();
            } else {
                return null;
            }
        }
    }

    public boolean supportAutomaticClassif() {
        // Automatic classification is offered only below 10000 rows; exactly 10000 is refused.
        return getCount() < 10000;
    }

    /**
     * @return a description giving the number of lines.
     */
    public String getDescription() {
        // The localized pattern must keep one %d for the row count.
        return String.format(i18n.get(DataStorage.class, "description", "%d line(s)"), getCount());
    }

    /**
     * 
     * @param proj
     */
    public void setProjection(Projection proj) {
        // Nothing is done for this storage itself; the projection is only passed to the second and
        // wrapped storages.
        if (this instanceof RemovableDataStorage) {
            if (this instanceof DualDataStorage) {
                DataStorage ds = ((DualDataStorage) this).getSecondDataStorage();
                if (ds != null) {
                    ds.setProjection(proj);
                }
            }
            DataStorage ds = ((RemovableDataStorage) this).getDataStorage();
            if (ds != null) {
                ds.setProjection(proj);
            }
        }
    }
}
