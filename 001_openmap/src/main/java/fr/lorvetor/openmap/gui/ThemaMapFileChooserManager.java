/*
 * Provides shared, static Swing file choosers for saving and loading data, properties, project
 * archives, images, text-based map formats and HTML exports. Each chooser remembers its last
 * directory in the Environment under a config key. Each static dialog method reconfigures its
 * chooser (title, sizes, extensions, selection mode), shows it, and returns an absolute path, or
 * null when the user cancels. FileChooser builds an extension filter and a regex that appends the
 * first extension when the name lacks one. It asks before overwriting an existing file, or a
 * chosen directory's index.html. Because the choosers are static singletons, settings from one
 * call remain in effect for later calls.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.Layer;
import com.bbn.openmap.gui.DimensionQueryPanel;
import com.bbn.openmap.util.PaletteHelper;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.gui.ThemaMapJFileChooser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class ThemaMapFileChooserManager {

	/**
	 * Keys under which each chooser stores the parent directory of its last selection; the stored
	 * value is read back as the starting directory at class load, falling back to ".".
	 */
	public static final String PROPERTIES_LOAD_PATH = "properties_load_path";
	public static final String PROPERTIES_SAVE_PATH = "properties_save_path";
	public static final String PROJECT_SAVE_PATH = "project_save_path";
	public static final String DATA_LOAD_PATH = "data_load_path";
	public static final String DATA_SAVE_PATH = "data_save_path";
	public static final String IMG_SAVE_PATH = "img_save_path";
	public static final String HTML_SAVE_PATH = "html_save_path";
	
	/**
	 * Created once at class load, so the title and current directory left by one dialog carry over
	 * to the next call.
	 */
	public static FileChooser gmlSaveFileChooser = new FileChooser(
			Environment.get(DATA_SAVE_PATH, "."),
			DATA_SAVE_PATH,
			Environment.getI18n().get(
					ThemaMapFileChooserManager.class, "gmlFiles",
					"GML files (compressed or not)"), "gml", "gmz", "gz");

	/**
	 * Returns the absolute path, with ".gml" appended unless the name already ends in gml, gmz or
	 * gz; returns null if the dialog is cancelled or an overwrite is declined with Cancel.
	 */
	public static String dataSaveDialog(String title) {
		gmlSaveFileChooser.setDialogTitle(title);
		return gmlSaveFileChooser.getSaveString();
	}

	public static FileChooser csvSaveFileChooser = new FileChooser(
			Environment.get(DATA_SAVE_PATH, "."),
			DATA_SAVE_PATH,
			Environment.getI18n().get(
					ThemaMapFileChooserManager.class, "csvFiles", "CSV files"), "csv", "gz");

	public static String csvSaveDialog(String title) {
		csvSaveFileChooser.setDialogTitle(title);
		return csvSaveFileChooser.getSaveString();
	}
	
	public static ThemaMapJFileChooser dataLoadFileChooser = new ThemaMapJFileChooser(
			Environment.get(DATA_LOAD_PATH, "."),
			DATA_LOAD_PATH);

	public static String dataLoadDialog(String title, FileFilter ff) {
		return dataLoadFileChooser.showOpenDialog(title, ff);
	}
	
	/**
	 * A null or empty dirname leaves the chooser where the previous dialog left it. Otherwise the
	 * new directory sticks for later calls of the two-argument overload too.
	 */
	public static String dataLoadDialog(String title, String dirname, FileFilter ff) {
		if(dirname != null && ! "".equals(dirname)) {
			dataLoadFileChooser.setCurrentDirectory(new File(dirname));
		}
		return dataLoadFileChooser.showOpenDialog(title, ff);
	}
	
	public static FileChooser propertiesSaveFileChooser = new FileChooser(
			Environment.get(PROPERTIES_SAVE_PATH, "."),
			PROPERTIES_SAVE_PATH,
			Environment.getI18n().get(
					ThemaMapFileChooserManager.class, "propertiesFiles",
					"Properties files"), "properties", "props");

	public static String propertiesSaveDialog(String title) {
		propertiesSaveFileChooser.setDialogTitle(title);
		return propertiesSaveFileChooser.getSaveString();
	}

	public static FileChooser exportProjectFileChooser = new FileChooser(
			Environment.get(PROJECT_SAVE_PATH, "."),
			PROJECT_SAVE_PATH,
			Environment.getI18n().get(
					ThemaMapFileChooserManager.class, "projectFiles",
					"Project files"), "zip");
	
	public static String exportProjectDialog(String title) {
		exportProjectFileChooser.setDialogTitle(title);
		return exportProjectFileChooser.getSaveString();
	}
	
	public static FileChooser propertiesLoadFileChooser = new FileChooser(
			Environment.get(PROPERTIES_LOAD_PATH, "."),
			PROPERTIES_LOAD_PATH,
			Environment.getI18n().get(
					ThemaMapFileChooserManager.class, "propertiesFiles",
					"Properties files"), "properties", "props");

	public static String propertiesLoadDialog(String title) {
		propertiesLoadFileChooser.setDialogTitle(title);
		return propertiesLoadFileChooser.getLoadString();
	}
	
	/**
	 * Width and height start at 0; imageSaveDialog sets the real size on every call.
	 */
	public static ImageFileChooser imgSaveFileChooser = new ImageFileChooser(
			Environment.get(IMG_SAVE_PATH, "."),
			IMG_SAVE_PATH,
			Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"imageFiles", "Image files"), 
					0, 0,
					"png", "jpg", "jpeg", "gif");

	/**
	 * Defaults to selecting files only.
	 */
	public static String imageSaveDialog(String title, int w, int h, String extension) {
		return imageSaveDialog(title, w, h, extension, JFileChooser.FILES_ONLY);
	}

	public static String imageSaveDialog(String title, int w, int h, String extension, int fileSelection) {
		imgSaveFileChooser.setDialogTitle(title);
		imgSaveFileChooser.setImageWidth(w);
		imgSaveFileChooser.setImageHeight(h);
		imgSaveFileChooser.setFileSelectionMode(fileSelection);
		// Replaces the filter with the single given extension while keeping the "Image files"
		// description, so "plan" becomes "plan.png" when extension is "png"; the extension stays
		// set for the next call.
		imgSaveFileChooser.setExtensions(extension); 
		return imgSaveFileChooser.getSaveString();
	}

	public static ImageFileChooser imgTextSaveFileChooser = new ImageFileChooser(
			Environment.get(IMG_SAVE_PATH, "."),
			IMG_SAVE_PATH,
			Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"svgFiles", "SVG files"), 
					0, 0,
					"svg", "svg.gz");

	/**
	 * Picks filter and default suffix from the extension string: "pdf" and "kml" get their own
	 * filter, anything else falls back to svg/svg.gz. For example, with "kml", the name "map" is
	 * saved as "map.kml".
	 */
	public static String imageTextSaveDialog(String title, int w, int h, String extension) {
		imgTextSaveFileChooser.setDialogTitle(title);
		imgTextSaveFileChooser.setImageWidth(w);
		imgTextSaveFileChooser.setImageHeight(h);
		if("pdf".equals(extension)) {
			imgTextSaveFileChooser.setDescriptionAndExtensions(Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"pdfFiles", "PDF files"), "pdf");
		}
		else if("kml".equals(extension)) {
			imgTextSaveFileChooser.setDescriptionAndExtensions(Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"kmlFiles", "KML files"), "kml");
		}
		else {
			imgTextSaveFileChooser.setDescriptionAndExtensions(Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"svgFiles", "SVG files"), "svg", "svg.gz");
		}
		// Selection mode is set on every call so the path is always a file and the overwrite check
		// compares the file itself.
		imgTextSaveFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY); 
		return imgTextSaveFileChooser.getSaveString();
	}

	/**
	 * No default directory is given here; a null value makes JFileChooser start in the user's
	 * default directory. No extensions are passed, so extensionsPattern stays null and chosen
	 * names are never suffixed.
	 */
	public static HTMLFileChooser htmlSaveFileChooser = new HTMLFileChooser(Environment.get(HTML_SAVE_PATH),
			HTML_SAVE_PATH,
			Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"htmlFiles", "HTML files"), 0, 0);
	
	/**
	 * Fills the accessory fields and rebuilds the layer checkboxes before showing the dialog in
	 * directory mode with the index.html overwrite check. After it returns, callers read title,
	 * comments, sources, size, format and displayData() from htmlSaveFileChooser itself.
	 */
	public static String htmlSaveDialog(String title, String mapTitle, Layer[] layers, int w, int h) {
		htmlSaveFileChooser.setDialogTitle(title);	
		htmlSaveFileChooser.setMapTitle(mapTitle);
		htmlSaveFileChooser.setImageWidth(w);
		htmlSaveFileChooser.setImageHeight(h);		
		htmlSaveFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		htmlSaveFileChooser.displayDataCheck(layers);
		return htmlSaveFileChooser.getSaveString(true);
	}
	
	
	


	/**
	 * JFileChooser that adds an extension filter, automatic suffixing, overwrite confirmation and
	 * persistence of the last directory under configPath.
	 */
	public static class FileChooser extends JFileChooser {
		
		private String configPath;
		protected String description;
		protected String[] extensions;
		/**
		 * Stays null until a non-empty extension list is set; while null, getSaveString leaves the
		 * chosen name unchanged.
		 */
		protected Pattern extensionsPattern;

		public FileChooser(String currentDirectory, String configPath, String description, String ... extensions) {
			super(currentDirectory);
			this.configPath = configPath;
			this.description = description;
			// The description must already be set, because setExtensions builds the filter from
			// it.
			setExtensions(extensions);
		}

		public void setConfigPath(String configPath) {
			this.configPath = configPath;
		}

		/**
		 * Description is assigned first since setExtensions reads it when creating the filter.
		 */
		public void setDescriptionAndExtensions(String description, String ... extensions) {
			this.description = description;
			setExtensions(extensions);
		}
		
		public void setExtensions(String ... extensions) {
			this.extensions = extensions;
			// For a null or empty list, only the field changes; the previous filter and pattern
			// remain in force.
			if(extensions == null || extensions.length == 0) {
				return;
			}
			// Drops earlier filters so switching extensions, as imageTextSaveDialog does, leaves
			// only the new filter plus the accept-all one.
			resetChoosableFileFilters();
			FileNameExtensionFilter fileFilter = new FileNameExtensionFilter(description, extensions); 

			setFileFilter(fileFilter);
			// extensions[0] becomes the suffix appended by getSaveString.
			this.extensions = fileFilter.getExtensions();

			// Builds an alternation of the extensions, e.g. "gml","gmz","gz" gives
			// ".*\.(gml|gmz|gz)$". Extensions go in unescaped, so the dot in "svg.gz" matches any
			// character. Matching is case-sensitive, so "MAP.GML" still gets ".gml" appended.
			String p = null;
			for(String e : extensions) {
				if(p == null) {
					p = ".*\\.(" + e;
				} else {
					p = p + "|" + e;
				}
			}
			p = p + ")$";
			extensionsPattern = Pattern.compile(p);

		}

		public String getSaveString() {
			return getSaveString(false);
		}
		
		/**
		 * With checkForIndexHtml, a directory selection is treated as existing only if it already
		 * holds an index.html; the HTML export uses this.
		 */
		public String getSaveString(boolean checkForIndexHtml) {
			String saveString = null;

			int ret = showSaveDialog(null);
			if (ret == JFileChooser.APPROVE_OPTION) {
				saveString = getSelectedFile().getAbsolutePath();

				// Example: "/tmp/roads" with pattern gml|gmz|gz becomes "/tmp/roads.gml", while
				// "/tmp/roads.gz" is kept as is.
				if (extensionsPattern != null &&
						!extensionsPattern.matcher(saveString).matches()) {
					saveString = saveString + "." + extensions[0];
				}

				File f = new File(saveString);

				String existingPath = null; 

				// In file modes any existing target triggers the question; in directory mode an
				// existing directory alone does not, only its index.html when that check is on.
				if(f.exists()) {					
					if(getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY) {
						existingPath = saveString;
					} else if(checkForIndexHtml) {						
						File fileIndex = new File(saveString + System.getProperty("file.separator") + "index.html");
						if(fileIndex.exists()) {
							existingPath = fileIndex.getPath();
						}
					}
				}  

				if(existingPath != null) {

					String question = String.format(Environment.getI18n().get(ThemaMapFileChooserManager.class,
							"overwrite", "File %s exists. Do you want to overwrite it?"), existingPath);
					// Yes falls through and keeps the path; the other answers are handled below.
					ret = JOptionPane.showConfirmDialog(null, question);
					if(ret == JOptionPane.NO_OPTION) {	
						// No reopens the dialog with the same option, so the user can pick another
						// name; each refusal adds a nested call.
						return getSaveString(checkForIndexHtml);
					}
					else if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
						return null;
					}
				}
				// Saves the parent of the selected item, not of the suffixed path (they share a
				// parent). In directory mode this is the folder containing the chosen directory.
				Environment.getInstance().put(configPath,
						getSelectedFile().getParentFile().getAbsolutePath());
			}
			return saveString;
		}
		

		/**
		 * Opens without extension suffixing or an existence check, but still records the parent
		 * directory on approval.
		 */
		public String getLoadString() {
			String loadString = null;

			int ret = showOpenDialog(null);
			if (ret == JFileChooser.APPROVE_OPTION) {
				loadString = getSelectedFile().getAbsolutePath();
				Environment.getInstance().put(configPath,
						getSelectedFile().getParentFile().getAbsolutePath());
			}
			return loadString;
		}
	}


	/**
	 * Adds an accessory panel with width and height fields that callers set before showing and
	 * read afterwards.
	 */
	public static class ImageFileChooser extends FileChooser {
		DimensionQueryPanel dqp = new DimensionQueryPanel();

		public ImageFileChooser(String currentDirectory, String configPath, String description, 
				int width, int height, String ... extensions) {
			super(currentDirectory, configPath, description, extensions);

			dqp.setFieldHeight(height);
			dqp.setFieldWidth(width);

			JPanel imageSizePanel = PaletteHelper.createPaletteJPanel(
					Environment.getI18n().get(ThemaMapFileChooserManager.class,
					"setImageSize", " Set Image Size "));

			imageSizePanel.setLayout(new BorderLayout());
			imageSizePanel.add(dqp, BorderLayout.CENTER);

			setAccessory(imageSizePanel);
		}

		public void setImageWidth(int w) {
			dqp.setFieldWidth(w);
		}

		public int getImageWidth() {
			return dqp.getFieldWidth();
		}

		public void setImageHeight(int h) {
			dqp.setFieldHeight(h);
		}

		public int getImageHeight() {
			return dqp.getFieldHeight();
		}

	}

	/**
	 * Chooser for HTML export whose accessory collects title, comments, sources, which data layers
	 * to show, a row limit, image format and size.
	 */
	public static class HTMLFileChooser extends FileChooser {
		DimensionQueryPanel dqp = new DimensionQueryPanel();
		/**
		 * Default row limit of 1000, parsed by getDataMaxNbLines.
		 */
		JTextField dataMaxNbLinesField = new JTextField("1000", 5);
		JPanel displayDataPanel;
		JTextField mapTitleTextArea;
		JTextArea commentsTextArea;
		JTextArea sourceTextArea;
		/**
		 * Null until displayDataCheck runs; displayData iterates it, so it must be called after
		 * displayDataCheck.
		 */
		JCheckBox[] dataCheck;
		/**
		 * Mirrors the PNG/SVG radio buttons; PNG is selected at start.
		 */
		private boolean typePNG = true;
		
		public void setTypePNG(boolean b) {
			typePNG = b;
		}
		
		public boolean getTypePNG() {
			return typePNG;
		}
		
		public HTMLFileChooser(String currentDirectory, String configPath, String description, int width, int height) {
			super(currentDirectory, configPath, description);

			Box panSaveHtml = Box.createVerticalBox();
			JPanel mapTitlePanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "title", "Title"));

			mapTitleTextArea = new JTextField(15);
			mapTitlePanel.add(mapTitleTextArea);

			JPanel commentsPanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "comments", "Comments"));
			commentsTextArea = new JTextArea(3,15);
			commentsTextArea.setLineWrap(true);
			JScrollPane sclComm = new JScrollPane(commentsTextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			commentsPanel.add(sclComm);

			JPanel sourcePanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "sources", "Sources"));
			sourceTextArea = new JTextArea(3,15);
			sourceTextArea.setLineWrap(true);
			JScrollPane sclSource = new JScrollPane(sourceTextArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			sourcePanel.add(sclSource);

			displayDataPanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "displayUsedData", "Display Used Data"));

			JPanel formatPanel = new JPanel(new GridLayout(1,2));
			ButtonGroup imageTypeButtonGroup = new ButtonGroup();
			final JRadioButton bPNG = new JRadioButton("PNG");
			bPNG.setSelected(true);
			final JRadioButton bSVG = new JRadioButton("SVG");
			imageTypeButtonGroup.add(bPNG);
			imageTypeButtonGroup.add(bSVG);
			// One listener on both buttons reads bPNG directly, so whichever button's event fires
			// last, typePNG ends matching the selection.
			ItemListener pngSvgListener = new  ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					setTypePNG(bPNG.isSelected());
				}
			};
			bPNG.addItemListener(pngSvgListener);
			bSVG.addItemListener(pngSvgListener);			
			formatPanel.add(bPNG);
			formatPanel.add(bSVG);
			
			dqp.setFieldHeight(height);
			dqp.setFieldWidth(width);

			JPanel imageSizePanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "setImageSize", " Set Image Size "));

			imageSizePanel.setLayout(new BorderLayout());
			imageSizePanel.add(formatPanel, BorderLayout.NORTH);
			imageSizePanel.add(dqp, BorderLayout.CENTER);

			panSaveHtml.add(mapTitlePanel);
			panSaveHtml.add(commentsPanel);
			panSaveHtml.add(sourcePanel);
			panSaveHtml.add(displayDataPanel);
			panSaveHtml.add(imageSizePanel);




			setAccessory(panSaveHtml);
		}
		
		/**
		 * Counts ThematicDataDisplayLayer entries first to size the array and grid, then creates
		 * one checkbox per entry in layer order. Example: 3 layers, 2 thematic give 2 checkboxes
		 * and 3 grid rows, the extra row holding the row-limit field. Each call discards the
		 * previous checkboxes, so selections start unchecked. The row-limit field is reused and
		 * keeps its text.
		 */
		public void displayDataCheck(Layer[] layers) {
			displayDataPanel.removeAll();
			int nbDataCheck = 0;
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] instanceof ThematicDataDisplayLayer) {
					nbDataCheck++;
				}
			}
			dataCheck = new JCheckBox[nbDataCheck];
			displayDataPanel.setLayout(new GridLayout(nbDataCheck + 1, 1));

			int valCheck = 0;
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] instanceof ThematicDataDisplayLayer) {
					dataCheck[valCheck] = new JCheckBox(((ThematicDataDisplayLayer) layers[i]).toString());
					displayDataPanel.add(dataCheck[valCheck]);
					valCheck++;
				}
			}

			JPanel pan = new JPanel();
			pan.add(new JLabel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "nbMaxLines", "Nb max lines")));
			pan.add(dataMaxNbLinesField);
			displayDataPanel.add(pan);
			

		}

		/**
		 * Keys are the checkbox labels taken from the layers' toString; two layers with the same
		 * label share one entry, and the later checkbox's state wins.
		 */
		public HashMap<String, Boolean> displayData() {

			HashMap<String, Boolean> displayDataMap = new HashMap<String, Boolean>();
			for(JCheckBox cb : dataCheck) {
				displayDataMap.put(cb.getText(), cb.isSelected());
			}
			return displayDataMap;
		}
        
		public void setImageWidth(int w) {
			dqp.setFieldWidth(w);
		}

		public int getImageWidth() {
			return dqp.getFieldWidth();
		}

		public void setImageHeight(int h) {
			dqp.setFieldHeight(h);
		}

		public int getImageHeight() {
			return dqp.getFieldHeight();
		}
        
		public String getTextComments() {
			return commentsTextArea.getText();
		}

		public String getTextSource() {
			return sourceTextArea.getText();
		}

		/**
		 * A null title leaves the text from the previous export in place.
		 */
		public void setMapTitle(String s) {
			if(s != null) {
				mapTitleTextArea.setText(s);
			}
		}
		
		public String getMapTitle() {
			return mapTitleTextArea.getText();
		}

		/**
		 * Throws NumberFormatException if the field is empty or not a plain integer, e.g. "1,000".
		 */
		public int getDataMaxNbLines() {
			return Integer.parseInt(dataMaxNbLinesField.getText());
		}

	}
}
