/*
 * A save dialog for CSV data that starts in the given path and offers two filters, plain ".csv"
 * files and compressed ".gz" files, with plain CSV selected first.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class CSVSaveFileChooser extends JFileChooser {
	public static final String CSV = "csv";
	public static final String CSZ = "csv.gz";
	public static final String GZ = "gz";

	public CSVSaveFileChooser(String path) {
		super(path);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"CSV files", CSV);
		FileNameExtensionFilter filterz = new FileNameExtensionFilter(
				"Compressed CSV files", GZ);
		setFileFilter(filter);
		addChoosableFileFilter(filterz);
		addChoosableFileFilter(filter);
	}
}
