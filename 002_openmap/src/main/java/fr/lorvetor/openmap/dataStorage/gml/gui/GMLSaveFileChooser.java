package fr.lorvetor.openmap.dataStorage.gml.gui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A simple extension of JFileChooser, offering filters for plain and
 * compressed GML files.
 */
public class GMLSaveFileChooser extends JFileChooser {

	public static final String GML  = "gml";
	public static final String GMZ  = "gmz";

	/**
	 * Create a chooser opened on the given directory.
	 */
	public GMLSaveFileChooser(String currentDirectory) {
		super(currentDirectory);

		FileNameExtensionFilter gml = new FileNameExtensionFilter("GML files",GML);
		FileNameExtensionFilter gmz = new FileNameExtensionFilter("Compressed GML files",GMZ);

		// Opens with plain GML selected, with the compressed filter offered as an alternative.
		setFileFilter(gml);
		addChoosableFileFilter(gmz);
		addChoosableFileFilter(gml);

	}

}
