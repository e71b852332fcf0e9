/*
 * Command-line batch exporter built on ThemaMap. main parses the options into the static map,
 * creates the application from an optional properties file and starts
 * IsReadyTheadAndSubMachineGun. That thread waits until the layer handler exists and the progress
 * dialog made in showInFrame is showing. ImageSubMachineGun then handles each .properties file in
 * the folder: it removes the current layers, loads the file's layers and view, can sleep for the
 * delay, and writes an image beside the file. The static fields are shared by the main thread, the
 * export thread and the frame code.
 */
package fr.lorvetor.openmap.app;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.PropertyHandler;
import fr.lorvetor.openmap.gui.ThemaMapPanel;
import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.ImageExporter;
import fr.lorvetor.openmap.util.TooManyLegendException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class is meant to be used to only benchmarck properties files and export
 * them to SVG or PNG MUST be launched via command lines at least with a -folder
 * argument OPTION EXAMPLE: java -jar ThemaMap.jar -folder [my folder] -html
 * [output html file] -delay [delay for each export] -format svg
 * 
 * 
 */
public class ThemaMapBenchTest extends ThemaMap {

    /**
     * Stays null until showInFrame runs. The export thread waits for it to be non-null and showing
     * before exporting.
     */
    static JDialog progressDialog;
    static JProgressBar progressBar;
    /**
     * this list must be completed if new options are added.
     */
    static ArrayList<String> options = new ArrayList<String>();

    /**
     * this class handles many arguments such those var
     */
    static final String propertiesOption = "-properties";
    static final String folderOption = "-folder";
    static final String htmlOption = "-html";
    static final String formatOption = "-format";
    static final String delayOption = "-delay";
    /**
     * Filled by main and read later by ImageSubMachineGun for the delay, so main must assign it
     * before the export thread starts.
     */
    static HashMap<String, String> map;

    static {
        options.add(propertiesOption);
        options.add(folderOption);
        options.add(htmlOption);
        options.add(formatOption);
        options.add(delayOption);
    }
    static PropertyHandler propertyHandler;

    public ThemaMapBenchTest() {
        this(null);
    }

    public ThemaMapBenchTest(PropertyHandler propertyHandler) {
        super(propertyHandler);
    }

    public static ThemaMapBenchTest create() {
        return new ThemaMapBenchTest(null);
    }

    public static ThemaMapBenchTest create(String propertiesFile) {

        Debug.init();

        // The field is static, so it is cleared first. A failed load must not leave a handler from
        // an earlier call.
        propertyHandler = null;
        if (propertiesFile != null) {
            // A load failure is only printed. The app is still built, with a null handler.
            try {
                propertyHandler = new PropertyHandler(propertiesFile);

            } catch (MalformedURLException murle) {
                Debug.error(murle.getMessage());
                murle.printStackTrace();
                propertyHandler = null;
            } catch (IOException ioe) {
                Debug.error(ioe.getMessage());
                ioe.printStackTrace();
                propertyHandler = null;
            }
        }

        return new ThemaMapBenchTest(propertyHandler);
    }

    @Override
    protected void showInFrame() {
        ((ThemaMapPanel) mapPanel).create();
        OpenMapFrame omf = new OpenMapFrame(true);
        setWindowListenerOnFrame(omf);
        getMapHandler().add(omf);
        omf.setVisible(true);
        mapPanel.getMapBean().showLayerPalettes();
        Debug.message("basic", "OpenMap: READY");


        omf.setSize(omf.getToolkit().getScreenSize());

        progressDialog = new JDialog(omf, true);
        progressDialog.setSize(300, 100);
        progressBar = new JProgressBar(0, 100);
        JPanel pProgress = new JPanel();
        pProgress.add(progressBar);
        progressDialog.add(pProgress);
        progressDialog.setTitle("Export processing ...");
        progressBar.setIndeterminate(true);
        // The dialog is modal, so this call blocks until the dialog is closed. The export thread
        // polls isShowing and runs while it is open.
        progressDialog.setVisible(true);

    }

    /**
     * @see ThemaMapBenchTest#options
     * @param args
     * @return
     */
    public static HashMap<String, String> parseArgs(String[] args) {
        int a = 0;
        HashMap<String, String> map = new HashMap<String, String>();

        // check each known option
        for (String option : options) {
            int index = getOptionIndex(option, args);
            if (index != -1) {
                // An option given as the last argument makes index + 1 out of range. main catches
                // the exception, prints it, and starts no export.
                String value = args[index + 1];
                // verify that the value is not another option
                if (!options.contains(value)) {
                    map.put(option, value);
                }
            }
        }

        return map;
    }

    /**
     * Returns the position of the first exact match, or -1. Any later repeat of the same option is
     * ignored.
     */
    public static int getOptionIndex(String option, String[] args) {
        int i = 0;
        for (String arg : args) {
            if (arg.equals(option)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Parses the command line options, creates the map and starts the export
     * thread.
     *
     * @param args command line options
     */
    public static void main(String[] args) {
        try {
            map = parseArgs(args);
            // With no -properties option this passes null, and create skips loading a file.
            create(map.get(propertiesOption));
            ImageExporter.ImageType imageType;

            // Only the exact value "svg" selects SVG. Any other value, "SVG" included, and a
            // missing -format both give PNG.
            if (map.get(formatOption) != null) {
                if (map.get(formatOption).equals("svg")) {
                    imageType = ImageExporter.ImageType.SVG;
                } else {
                    imageType = ImageExporter.ImageType.PNG;
                }
            } else {
                imageType = ImageExporter.ImageType.PNG;
            }
            // call thread that control that registry is done before launching the machine gun
            IsReadyTheadAndSubMachineGun irt = new IsReadyTheadAndSubMachineGun(map.get(folderOption), imageType, map.get(htmlOption));
            // main returns right after this. The export runs on the new thread.
            irt.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scan a directory containing properties files and export images with the specified type suffixed with ".svg" or ".png"
     *
     * @param folder
     * @param type
     */
    public static void ImageSubMachineGun(String folder, ImageExporter.ImageType type) {

        File file = new File(folder);
        // Without -folder the path is null, and new File(null) throws NullPointerException. A path
        // that is not a directory exports nothing.
        if (file.isDirectory()) {
            // get file list.
            File[] files = file.listFiles();
            /// for each .properties files load and export it
            for (File f : files) {
                // The suffix test is case-sensitive. Files are handled in listFiles order, which
                // is not sorted.
                if (f.getName().endsWith(".properties")) {
                    // The layers of the previous file are removed first, so each image shows only
                    // the current file's layers.
                    closeCurrentProject();
                    loadPropsFromFile(f);

                    // call delay between loading properties and exporting
                    try {
                        if (map.get(delayOption) != null) {
                            // The delay is in milliseconds, for example -delay 2000 waits two
                            // seconds. A non-numeric value throws NumberFormatException, which
                            // this catch does not handle.
                            Thread.sleep(Integer.parseInt(map.get(delayOption)));
                        }
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ThemaMapBenchTest.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // call exporter here
                    String imgFileName = f.getPath() + "." + type.toString().toLowerCase();
                    // The image name adds the lower-cased type to the full path, so
                    // maps/a.properties becomes maps/a.properties.svg.
                    ImageExporter.exportInFile(imgFileName, type);
                }
            }
        }
    }

    /**
     * Sets the bar to determinate at 100 percent and changes the title. The dialog stays open.
     */
    public static void progressCompleted() {
        progressBar.setIndeterminate(false);
        progressBar.setValue(100);

        progressDialog.setTitle("SVG Export completed");
    }

    /**
     * On a NullPointerException, for example while no LayerHandler is registered, it calls itself
     * again. It retries at once, with no delay and no limit.
     */
    public static void closeCurrentProject() {


        try {
            LayerHandler layerHandler = (LayerHandler) getMapHandler().get("com.bbn.openmap.LayerHandler");

            for (Layer l : layerHandler.getLayers()) {
                layerHandler.removeLayer(l);
            }

        } catch (NullPointerException exc) {
            closeCurrentProject();
        }
    }

    public static void loadPropsFromFile(File file) {
        // Every failure below is only printed. The calling loop goes on and still exports an image
        // for a file that failed to load.
        try {

            LayerLoader layerLoader = new LayerLoader(file.toURI().toURL(), (LayerHandler) getMapHandler().get("com.bbn.openmap.LayerHandler"));
            String[] layersName = layerLoader.findAvailableLayers();
            ArrayList<String> rLayers = new ArrayList<String>(Arrays.asList(layersName));
            // The names from findAvailableLayers are reversed, so the layers are created from the
            // last name to the first.
            Collections.reverse(rLayers);
            ArrayList<Layer> layers = new ArrayList<Layer>();
            for (String selection : rLayers) {
                layers.add(layerLoader.initLayer(selection));
            }

            Properties newProps = PropertyHandler.fetchProperties(file.toURI().toURL());

            String scale = newProps.getProperty("openmap.Scale");
            // A missing latitude or longitude makes parseDouble throw NullPointerException, which
            // is caught below and printed.
            Double latCenter = Double.parseDouble(newProps.getProperty("openmap.Latitude"));
            Double lonCenter = Double.parseDouble(newProps.getProperty("openmap.Longitude"));
            Projection projection = mapPanel.getMapBean().getProjection();
            Proj proj = (Proj) projection;
            // The shared map projection is changed in place with the file's scale and center
            // before the layers receive it.
            proj.setScale(Float.parseFloat(scale));

            proj.setCenter(latCenter, lonCenter);
            mapPanel.getMapBean().repaint();

            for (Layer l : layers) {
                l.setProjection(proj);

                // Only OMGraphicHandlerLayer instances get doPrepare here, against the new
                // projection.
                if (l instanceof OMGraphicHandlerLayer) {
                    ((OMGraphicHandlerLayer) l).doPrepare();
                }
            }


            // Simple check to see if the properties file looks
            // right
            String test = newProps.getProperty("openmap.layers");
            // This check runs after the layers and projection are already applied, so a file
            // without openmap.layers has still changed the map.
            if (test == null) {
                throw new IOException("Doesn't seem like a valid properties file");
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (MalformedURLException fnfe) {
            fnfe.printStackTrace();
        } catch (TooManyLegendException fnfe) {
            fnfe.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
