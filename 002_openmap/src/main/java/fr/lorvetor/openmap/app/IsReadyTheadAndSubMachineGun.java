package fr.lorvetor.openmap.app;

import fr.lorvetor.openmap.util.HtmlGenerator;
import fr.lorvetor.openmap.util.ImageExporter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread is here just to export many properties files as images(SVG or PNG)
 * without using the GUI nor requiring human action. so that map loading must be
 * dedicated to this class.
 * 
 * @see ImageExporter
 * 
 *          fetch properties files in a directory and load them. as soon as
 *          loaded then call the image exporter
 * 
 */
class IsReadyTheadAndSubMachineGun extends Thread {

	private boolean isReady = false;
	private String folder;
	private ImageExporter.ImageType type;
	private String htmlFile;

	/**
	 * By just calling start() method this thread will try to export each
	 * .properties files found in the given directory
	 * 
	 * @param folder
	 *            : the folder to scan for properties files. Each image file
	 *            is written in the same folder than its properties file.
	 * @param type
	 *            : SVG or PNG
	 * @param htmlFile
	 *            : the name of the HTML file to create. in order to visualize
	 *            the outputs render depending on the formats
	 */
	public IsReadyTheadAndSubMachineGun(String folder, ImageExporter.ImageType type, String htmlFile) {
		this.folder = folder;
		this.type = type;
		this.htmlFile = htmlFile;
	}

	public void run() {
		// Polls every 100 ms until the LayerHandler is registered and the progress dialog is
		// showing. The export then runs once, and isReady ends the loop.
		while (!isReady) {

			// the window and its progress dialog are made later on the event thread
			if (ThemaMapBenchTest.getMapHandler() != null && ThemaMapBenchTest.getMapHandler().get("com.bbn.openmap.LayerHandler") != null
					&& ThemaMapBenchTest.progressDialog != null && ThemaMapBenchTest.progressDialog.isShowing()) {
				// The dialog is modal, so its setVisible(true) blocks the thread that opened it.
				// That is why the export runs on this thread. Waiting for isShowing also ensures
				// progressBar is set before progressCompleted uses it.
				isReady = true;
				ImageExporter.initMapHandler(ThemaMapBenchTest.getMapHandler());

				// call the export method in loop depending on properties files
				// found in the folder
				ThemaMapBenchTest.ImageSubMachineGun(folder, type);

				// stop the progressBar&dialog
				ThemaMapBenchTest.progressCompleted();

				// generate a HTML page to visualize exports
				if (htmlFile != null) {
					// The HTML page is written only when -html was given.
					HtmlGenerator.generateHTML(folder, htmlFile, type);
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					// An interrupt is only logged, and polling continues.
					Logger.getLogger(ThemaMapBenchTest.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
}
