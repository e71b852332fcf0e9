/*
 * Keeps one long-lived Swing file chooser per kind of file (GML/GMZ data, CSV, properties load and
 * save, zipped project, raster image, SVG) in static fields, and opens each through a small static
 * wrapper. The wrapper sets the title and, for images, the size fields and extensions before
 * showing the dialog. Each chooser starts in a folder read from Environment under a key, and on
 * approval writes the chosen file's parent folder back under that key. Save dialogs append the
 * first allowed extension when the path lacks one and ask before overwriting.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.gui.DimensionQueryPanel;
import com.bbn.openmap.util.PaletteHelper;

import fr.lorvetor.openmap.util.gui.ThemaMapJFileChooser;

import java.awt.BorderLayout;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Provides static FileChooser that keep in memory the last path visited
 * during the user usage.
 */
public class ThemaMapFileChooserManager {

	/**
	 * Environment keys; each is read once, when the static choosers are built, and written after
	 * every approved dialog. DATA_SAVE_PATH is shared by the GML and CSV save choosers, and
	 * IMG_SAVE_PATH by the image and SVG choosers.
	 */
	public static final String PROPERTIES_LOAD_PATH = "properties_load_path";
	public static final String PROPERTIES_SAVE_PATH = "properties_save_path";
	public static final String PROJECT_SAVE_PATH = "project_save_path";
	public static final String DATA_LOAD_PATH = "data_load_path";
    public static final String DATA_SAVE_PATH = "data_save_path";
    public static final String IMG_SAVE_PATH = "img_save_path";
    
	/****************************************** GML ********************************************/
	

    public static FileChooser gmlSaveFileChooser = new FileChooser(Environment.get(DATA_SAVE_PATH, "."),DATA_SAVE_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "gmlFiles", "GML files (compressed or not)"), "gml", "gmz");

	/**
	 * Save GML, GMZ files
	 */ 
	public static String dataSaveDialog(String title){
		// The chooser is a shared static instance, so the title set here stays until the next call
		// changes it.
		gmlSaveFileChooser.setDialogTitle(title);
		return gmlSaveFileChooser.getSaveString();
	}

	
	
	/****************************************** CSV ********************************************/

	
    public static FileChooser csvSaveFileChooser = new FileChooser(Environment.get(DATA_SAVE_PATH, "."),DATA_SAVE_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "csvFiles", "CSV files"), "csv", "csv.gz");

	/**
	 * Save CSV files (compressed or not)
	 */ 
	public static String csvSaveDialog(String title){
		csvSaveFileChooser.setDialogTitle(title);
		return csvSaveFileChooser.getSaveString();
	}
	
	/**
	 * Unlike the others, this chooser receives its file filter from each caller rather than fixing
	 * it at construction.
	 */
	public static ThemaMapJFileChooser dataLoadFileChooser = new ThemaMapJFileChooser(Environment.get(DATA_LOAD_PATH, "."), DATA_LOAD_PATH);
	
	public static String dataLoadDialog(String title, FileFilter ff){
		return dataLoadFileChooser.showOpenDialog(title, ff);
	}

	/********************************************** PROPERTIES *********************************************/
	
	
	public static FileChooser propertiesSaveFileChooser = new FileChooser(Environment.get(PROPERTIES_SAVE_PATH, "."),PROPERTIES_SAVE_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "propertiesFiles", "Properties files"), "properties", "props");

	/**
	 * Save properties files. 
	 */ 
	public static String propertiesSaveDialog(String title){
		propertiesSaveFileChooser.setDialogTitle(title);
		return propertiesSaveFileChooser.getSaveString();
	}
	
	public static FileChooser exportProjectFileChooser = new FileChooser(Environment.get(PROJECT_SAVE_PATH, "."), PROJECT_SAVE_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "projectFiles", "Project files"), "zip");

	/**
	 * Save project export. 
	 */ 
	public static String exportProjectDialog(String title){
		exportProjectFileChooser.setDialogTitle(title);
		return exportProjectFileChooser.getSaveString();
	}
	
	/**
	 * A separate instance from propertiesSaveFileChooser with its own key, so loading and saving
	 * properties remember different folders.
	 */
	public static FileChooser propertiesLoadFileChooser = new FileChooser(Environment.get(PROPERTIES_LOAD_PATH, "."),PROPERTIES_LOAD_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "propertiesFiles", "Properties files"), "properties", "props");

	public static String propertiesLoadDialog(String title){
		propertiesLoadFileChooser.setDialogTitle(title);
		return propertiesLoadFileChooser.getLoadString();
	}

	/******************************************* IMAGES ********************************************/
	
	public static ImageFileChooser imgSaveFileChooser = new ImageFileChooser(Environment.get(IMG_SAVE_PATH, "." ),
			IMG_SAVE_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "imageFiles", "Image files"), 0, 0, "png", "jpg", "jpeg", "gif");

    /**
     * Save image file
     */
    public static String imageSaveDialog(String title,int w,int h,String extension) {
    	return imageSaveDialog(title, w, h, extension, JFileChooser.FILES_ONLY);
    }
	
    /**
     * With fileSelection set to DIRECTORIES_ONLY, getSaveString skips the overwrite question.
     */
    public static String imageSaveDialog(String title,int w,int h,String extension, int fileSelection) {
    	imgSaveFileChooser.setDialogTitle(title);
    	imgSaveFileChooser.setImageWidth(w);
    	imgSaveFileChooser.setImageHeight(h);
    	imgSaveFileChooser.setFileSelectionMode(fileSelection);
    	// Replaces the initial png/jpg/jpeg/gif list with the single given extension, and this
    	// carries over to later calls on the same chooser.
    	imgSaveFileChooser.setExtensions(extension);
    	return imgSaveFileChooser.getSaveString();
    }

    /**
     * Width and height start at 0 and are overwritten by every imageTextSaveDialog call.
     */
    public static ImageFileChooser imgTextSaveFileChooser = new ImageFileChooser(Environment.get(IMG_SAVE_PATH, "." ),
    		IMG_SAVE_PATH, Environment.getI18n().get(ThemaMapFileChooserManager.class, "svgFiles", "SVG files"), 0, 0, "svg", "svg.gz");

	/**
	 * Save svg file
	 */ 
	public static String imageTextSaveDialog(String title, int w, int h, String extension){
		imgTextSaveFileChooser.setDialogTitle(title);
		imgTextSaveFileChooser.setImageWidth(w);
		imgTextSaveFileChooser.setImageHeight(h);
		imgTextSaveFileChooser.setExtensions(extension);
		// Forces files-only mode on each call.
		imgTextSaveFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		return imgTextSaveFileChooser.getSaveString();
	}

	/************************************ Classes ***********************************************/

	/**
	 * Extension of JFileChooser which provides saving and loading of configuration path.
	 */
	public static class FileChooser extends JFileChooser {		
	
		/**
		 * Environment key under which the last used folder is stored.
		 */
		private String configPath;
		protected String description;
		protected String[] extensions;
		protected Pattern extensionsPattern;
		
		/**
		 * The description must be assigned before setExtensions, which builds the filter from it.
		 * An empty or null extension list makes FileNameExtensionFilter throw, so the loop below
		 * always sees at least one element.
		 */
		public FileChooser(String currentDirectory, String configPath, String description, String... extensions){
			super(currentDirectory);
			this.configPath = configPath;
			this.description = description;
			setExtensions(extensions);
		}
		
		public void setConfigPath(String configPath){
			this.configPath = configPath;
		}
		
		public void setDescription(String description){
			this.description = description;
			setFileFilter(new FileNameExtensionFilter(description, extensions));
		}
		
		public void setExtensions(String... extensions){
			this.extensions = extensions;
			FileNameExtensionFilter fileFilter = new FileNameExtensionFilter(description, extensions);
			setFileFilter(fileFilter);
			// From here on the field holds the filter's copy of the extensions, and extensions[0]
			// is the default appended in getSaveString.
			this.extensions = fileFilter.getExtensions();
			String p = null;
			// Builds an alternation from the extensions; for "gml", "gmz" the pattern is
			// .*\.(gml|gmz)$, matched against the whole absolute path.
			for(String e : extensions){
				if (p == null){
					p = ".*\\.(" + e;
				} else {
					p += "|" + e;
				}
			}
			p += ")$";
			extensionsPattern = Pattern.compile(p);
		}
		
		/**
		 * Returns the absolute path to save to, or null when the dialog or the overwrite question
		 * is cancelled or closed.
		 */
		public String getSaveString(){
			String saveString = null;
			int ret;
			ret = showSaveDialog(null);
		
			if (ret == JFileChooser.APPROVE_OPTION) {
		
				saveString = getSelectedFile().getAbsolutePath();
				if (!extensionsPattern.matcher(saveString).matches()){
					// A user entry of "out" becomes "out.gml" for the GML chooser.
					saveString += "."+extensions[0];
				}
		
				File f = new File(saveString);
				// The check uses the path after the extension was appended, since that is the file
				// that would be written.
				if(f.exists() && getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY) {
					String question = String.format(Environment.getI18n().get(ThemaMapFileChooserManager.class, "overwrite", "File %s exists. Do you want to overwrite it?"), saveString);
		
					// The default confirm dialog offers Yes, No and Cancel. Yes falls through and
					// keeps the path, and No reopens the whole save dialog recursively.
					ret = JOptionPane.showConfirmDialog(null, question);
					if(ret==JOptionPane.NO_OPTION)
						return getSaveString();
					else if(ret==JOptionPane.CANCEL_OPTION || ret==JOptionPane.CLOSED_OPTION)
						return null;
				}		
		
				// Stores the selected file's folder, which is the same folder as saveString's, so
				// the next run of the program starts there.
				Environment.getInstance().put(configPath, getSelectedFile().getParentFile().getAbsolutePath());
			}
			return saveString;
		}
		
		
		/**
		 * Returns the approved file's absolute path unchanged, or null if the dialog was not
		 * approved.
		 */
		public String getLoadString(){
			String loadString = null;
			int ret;
			ret = showOpenDialog(null);

			if (ret == JFileChooser.APPROVE_OPTION) {
				loadString = getSelectedFile().getAbsolutePath();
				// Only an approved dialog updates the remembered folder; a cancel leaves the
				// stored path as it was.
				Environment.getInstance().put(configPath, getSelectedFile().getParentFile().getAbsolutePath());
			}
			return loadString;
		}
		
	}

	/**
	 * Extension of FileChooser which provides width and height setters and getters.
	 */
	public static class ImageFileChooser extends FileChooser {	
		/**
		 * Panel with width and height fields shown beside the file list; its values persist
		 * between dialogs on the same chooser.
		 */
		DimensionQueryPanel dqp = new DimensionQueryPanel();
		public ImageFileChooser(String currentDirectory, String configPath, String description, int width, int height, String... extensions){
			super(currentDirectory, configPath, description, extensions);
			dqp.setFieldHeight(height);
			dqp.setFieldWidth(width);
			// The accessory is attached once here; the wrappers only update its fields before each
			// dialog.
			JPanel imageSizePanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "setImageSize", " Set Image Size "));
			imageSizePanel.setLayout(new BorderLayout());
			imageSizePanel.add(dqp, BorderLayout.CENTER);
			setAccessory(imageSizePanel);

		}

		public void setImageWidth(int w){
			dqp.setFieldWidth(w);
		}

		/**
		 * Reads the field as it was left when the dialog closed, so callers read the size chosen
		 * by the user here after getSaveString returns.
		 */
		public int getImageWidth(){
			return dqp.getFieldWidth();
		}

		public void setImageHeight(int h){
			dqp.setFieldHeight(h);
		}

		public int getImageHeight(){
			return dqp.getFieldHeight();
		}

	}

	
}
