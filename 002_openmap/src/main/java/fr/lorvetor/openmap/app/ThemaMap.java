/*
 * Starts the application: main shows a splash screen, turns off bold Metal fonts, builds a
 * PropertyHandler from the file given as the only argument or from the default one, and creates
 * the map panel. The frame is built later on the Swing event thread. The panel sits in a static
 * field, so getMapHandler and getMapPanel give the rest of the program the last panel created, and
 * null before one exists.
 */
package fr.lorvetor.openmap.app;

import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.MapPanel;
import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.gui.SplashScreen;
import fr.lorvetor.openmap.gui.ThemaMapPanel;
import fr.lorvetor.openmap.util.ImageExporter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The ThemaMap application: the map panel built from a properties file, shown
 * in an OpenMapFrame. With no properties file, the shipped openmap.properties
 * is used.
 */
public class ThemaMap {

	public static final String defaultPropertiesFile = "openmap.properties";

	protected static MapPanel mapPanel;

	public ThemaMap() {
		this(null);
	}

	public ThemaMap(PropertyHandler propertyHandler) {
		// The panel is created at once, but completing it and building the frame are queued with
		// invokeLater, so the constructor returns before any frame is visible.
		mapPanel = new ThemaMapPanel(propertyHandler, true);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showInFrame();
			}
		});
	}

	protected void showInFrame() {
		((ThemaMapPanel) mapPanel).create();
		OpenMapFrame omf = new OpenMapFrame(true);
		setWindowListenerOnFrame(omf);
		getMapHandler().add(omf);
		ImageExporter.initMapHandler(getMapHandler());
		omf.setVisible(true);
		mapPanel.getMapBean().showLayerPalettes();
		Debug.message("basic", "OpenMap: READY");
	}

	protected void setWindowListenerOnFrame(OpenMapFrame omf) {
		// Closing is handled only by the listener below, which ends the whole JVM.
		omf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		omf.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	public static MapHandler getMapHandler() {
		return mapPanel == null ? null : mapPanel.getMapHandler();
	}

	public static MapPanel getMapPanel() {
		return mapPanel;
	}

	public static ThemaMap create(String propertiesFile) {
		Debug.init();

		PropertyHandler propertyHandler = null;
		if (propertiesFile != null) {
			try {
				propertyHandler = new fr.lorvetor.openmap.PropertyHandler(propertiesFile);
			} catch (MalformedURLException murle) {
				Debug.error(murle.getMessage());
				murle.printStackTrace();
			} catch (IOException ioe) {
				Debug.error(ioe.getMessage());
				ioe.printStackTrace();
			}
		}

		return new ThemaMap(propertyHandler);
	}

	/**
	 * @param args
	 *            an optional properties file, else the shipped one
	 */
	public static void main(String[] args) {
		try {
			SplashScreen splash = new SplashScreen();
			splash.show();
			UIManager.put("swing.boldMetal", Boolean.FALSE);
			create(args.length == 1 ? args[0] : defaultPropertiesFile);
			// create returns before the queued frame building runs, so the splash closes before
			// the frame appears.
			splash.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
