/*
 * Lets the user choose the shapefile and DBF file of a shapefile data storage in two file name
 * panels, and gives them back as one text. A storage passed to setValue is kept and fills the
 * panels, whether they exist yet or are built later by getCustomEditor. getAsText reads the
 * panels, so getCustomEditor must have been called first.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage;
import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * This property editor is used to choose the data files (shapefile and DBF file) of a shapefile data storage.
 *
 */
public class ShapeFileDataStoragePropertyEditor extends PropertyEditorSupport implements GUIChangeListener {

	public static final String keyValueSeparator = "|";
	public static final String propertySeparator = "\r";
	private FileNamePanel shpPanel;
	private FileNamePanel dbfPanel;
	private ShapeFileDataStorage storage;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		shpPanel = new FileNamePanel(FileTypeDescription.SHP_DESCRIPTION, "", FileTypeDescription.SHP_PATTERN, this);
		panel.add(shpPanel);
		dbfPanel = new FileNamePanel(FileTypeDescription.DBF_DESCRIPTION, "", FileTypeDescription.DBF_PATTERN, this);
		panel.add(dbfPanel);
		if ( storage != null ) {
			shpPanel.setFilePath(storage.getShapeFile());
			dbfPanel.setFilePath(storage.getDbfFile());
		}

		return panel;
	}

	@Override
	public String getAsText() {
		// Each key and path pair ends with the separator, the last one too: for b.shp and b.dbf
		// the text is PARAM_SHP, "|", "b.shp", "\r", then "dbf|b.dbf\r".
		return new StringBuilder().
				append(ShapeFileDataStorage.PARAM_SHP).append(keyValueSeparator).append(shpPanel.getFilePath()).append(propertySeparator).
				append("dbf").append(keyValueSeparator).append(dbfPanel.getFilePath()).append(propertySeparator).toString();
	}

	@Override
	public void setValue(Object value) {
		if ( value instanceof ShapeFileDataStorage ) {
			ShapeFileDataStorage ds = (ShapeFileDataStorage) value;
			storage = ds;
			// The panels exist only once getCustomEditor has run; until then the storage is just
			// kept. Any value that is not a ShapeFileDataStorage is ignored.
			if ( shpPanel != null && dbfPanel != null ) {
				shpPanel.setFilePath(ds.getShapeFile());
				dbfPanel.setFilePath(ds.getDbfFile());
			}
		}
	}

	@Override
	public void reloadFromGUI(GUIChangeEvent event) {
		// a new shapefile comes with the DBF file of its name, as ShapeFileDataStorage reads it when no DBF file is given
		if ( event.getSource() == shpPanel ) {
			// "towns.SHP" becomes "towns.DBF" through the first replacement, and "towns.shp"
			// becomes "towns.dbf" through the case-blind second one.
			dbfPanel.setFilePath(shpPanel.getFilePath().replaceAll(".SHP$", ".DBF").replaceAll("(?i).shp$", ".dbf"));
		}
	}

}
