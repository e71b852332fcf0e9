package fr.lorvetor.openmap.util;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.NetCDFDataStorage;
import fr.lorvetor.openmap.dataStorage.SharedDataStorage;
import fr.lorvetor.openmap.dataStorage.gml.GMLDataStorage;
import fr.lorvetor.openmap.dataStorage.mif.MifDataStorage;
import fr.lorvetor.openmap.dataStorage.shapefile.DbfDataStorage;
import fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.io.File;
import java.util.Properties;

/**
 * LayerFactory
 */
public class LayerFactoryFromFile {

    /**
     * Return the file name extension given a file name.
     * recurses when the extension is ".gz"
     * E.g. foo.csv -> csv
     *      foo.csv.gz -> csv.gz
     */
    public static String extractSuffix(File f) {
        return extractSuffix(f.getName());
    }

    /**
     * Only the last dot counts, unless the name ends with ".gz", which recurses on the rest:
     * "a.csv.gz" gives "csv.gz", "a.csv" gives "csv", "a.gz" gives ".gz" and "README" gives "".
     * Pass a bare name, since a dot in a directory name would be taken as the extension.
     */
    public static String extractSuffix(String path) {
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex < 0) {
            return "";
        }
        if (path.endsWith(".gz")) {
            return extractSuffix(path.substring(0, dotIndex)) + ".gz";
        } else {
            return path.substring(dotIndex + 1);
        }
    }

    /**
     * Return the prefix of a file name. 
     * Eg: foo.csv.gz --> foo.csv
     *     foo.csv--> foo
     */
    public static String extractBaseNamePrefix(File f) {
        // Only the last extension is stripped. A name whose only dot is the first character, such
        // as ".csv", gives "".
        String path = f.getName();
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex < 0) {
            return path;
        }
        return path.substring(0,dotIndex);
    }
    
    /**
     * a class holding properties for data storage creation
     */
    public static class PropertiesInfoForFile {

        public String suffix;
        public Class dsClass;
        public String fileProperty;

        public PropertiesInfoForFile(String s, Class c, String f) {
            suffix = s;
            dsClass = c;
            fileProperty = f;
        }
    }
    /**
     * properties for the files managed by this factory
     */
    public static final PropertiesInfoForFile propertiesInfoForFiles[] = {
        new PropertiesInfoForFile("shp", ShapeFileDataStorage.class, "shp"),
        new PropertiesInfoForFile("dbf", DbfDataStorage.class, "dbf"),
        new PropertiesInfoForFile("csv", CSVFileDataStorage.class, "csvFile"),
        new PropertiesInfoForFile("csv.gz", CSVFileDataStorage.class, "csvFile"),
        new PropertiesInfoForFile("gml", GMLDataStorage.class, "gmlFile"),
        new PropertiesInfoForFile("gmz", GMLDataStorage.class, "gmlFile"),
        new PropertiesInfoForFile("gml.gz", GMLDataStorage.class, "gmlFile"),
        new PropertiesInfoForFile("mif", MifDataStorage.class, "mifFile"),
        new PropertiesInfoForFile("nc", NetCDFDataStorage.class, "netCDFFile")
    };
    final static String thematicLayerClassName = "fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer";

    /**
     * Return the appropriate propertiesInforForFile for a file (if any exists)
     * @param file
     * @return
     */
    public static PropertiesInfoForFile getPropertiesInfoForFile(File file) {
        String suffix = extractSuffix(file);
        for (PropertiesInfoForFile piff : propertiesInfoForFiles) {
            if (piff.suffix.equals(suffix)) {
                return piff;
            }
        }
        return null;
    }

    /**
     * Creates a layer according to the type of file. A data storage of the good type is created according to 
     * the file type and inserted in the layer.
     * The layer is created at rank rank in the layerHandler
     * @param file the file
     * @param layerHandler where to put the layer
     * @param rank
     * @return a thematicDataDisplayLayer
     */
    public static Layer create(File file, LayerHandler layerHandler, int rank) {
        Layer layer;
        PropertiesInfoForFile piff = getPropertiesInfoForFile(file);
        // An unknown suffix gives null and no layer is added, so callers must check.
        if (piff == null) {
            Debug.error("LayerFactory no class for " + file);
            return null;
        }
        Debug.message("LayerFactory", "LayerFactory " + piff.dsClass.getCanonicalName() + " for file " + file);
        String name = extractBaseNamePrefix(file);
        // Spaces become underscores only in the property prefix. "my map.csv" gives prefix
        // "my_map" and keys such as "my_map.csvFile", while the layer keeps the name "my map".
        String prefix = name.replace(' ', '_');
        Properties properties = new Properties();
        properties.put(prefix + '.' + ThematicDataDisplayLayer.dataStorageClassPropertyString, piff.dsClass.getCanonicalName());
        properties.put(prefix + '.' + piff.fileProperty, file.getPath());
        // The thematic layer class is instantiated by name and reads its data storage class and
        // file path from the prefixed properties.
        layer = (Layer) ComponentFactory.create(thematicLayerClassName, prefix, properties);
        Debug.message("LayerFactory", "LayerFactory " + layer + " for file " + file);
        layer.setName(name);
        layerHandler.addLayer(layer, rank);
        return layer;
    }

    /**
     * create a layer for a shared data storage : create a properties with the appropriate parameters to create a new sharedDS.
     * @param foreignLayer
     * @param foreignDS
     * @param rank
     * @return 
     */
    public static Layer createLayerForSharedDS(ThematicDataDisplayLayer foreignLayer, DataStorage foreignDS, int rank) {
        Layer layer;
        String foreignLayerName = foreignLayer.getName();
        // The layer name joins the foreign layer's name and the data storage's toString: "roads"
        // and "pop" give "roads pop" and prefix "roads_pop".
        String name = foreignLayerName + " " + foreignDS.toString();
        String prefix = name.replace(' ', '_');
        Properties properties = new Properties();
        properties.put(prefix + '.' + ThematicDataDisplayLayer.dataStorageClassPropertyString, SharedDataStorage.class.getCanonicalName());
        properties.put(prefix + '.' + "sharedDS.foreignLayerName", foreignLayerName);
        properties.put(prefix + '.' + "sharedDS.dataStoragePath", SharedDataStorage.getDataStoragePath(foreignLayer, foreignDS));
        layer = (Layer) ComponentFactory.create(thematicLayerClassName, prefix, properties);
        Debug.message("LayerFactory", "LayerFactory " + foreignLayer + " for  " + foreignDS);
        layer.setName(name);
        // The layer goes to position 0 of the application's layer handler. Without a registered
        // handler it is returned but not added.
        LayerHandler layerHandler = (LayerHandler) ThemaMap.getMapHandler().get("com.bbn.openmap.LayerHandler");
        if (layer != null && layerHandler != null) {
            layerHandler.addLayer(layer, 0);
        }
        return layer;
    }
}
