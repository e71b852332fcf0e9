/*
 * A panel with a single button that shows a file's description and base name, and opens a file
 * chooser filtered by a regular expression. When the user picks a file, the path is normalized,
 * the button label and tooltip are refreshed, and the GUIChangeListener is told to reload from the
 * GUI. The description and pattern can be changed later; the pattern is only read when the chooser
 * opens, so a change applies from the next click.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicButtonUI;

public class FileNamePanel extends JPanel {

	private String fileExtPattern;
	private String fileDescription;
	private String filePath;
	private GUIChangeListener changeListener;
	private JButton chooserButton;

	/**
	 * Returns the text after the last platform separator, so "/data/roads.shp" gives "roads.shp".
	 * With no separator lastIndexOf is -1, so the whole name is kept, and null gives an empty
	 * string.
	 */
	private String basename(String fileName) {
		if (fileName == null)
			return "";
		return fileName.substring(fileName.lastIndexOf(File.separator) + 1);
	}

	public FileNamePanel(String fileDescription, String filePath, String pattern, GUIChangeListener changeListener) {
		this.fileDescription = fileDescription;
		this.filePath = filePath;
		this.fileExtPattern = pattern;
		this.changeListener = changeListener;

		// With a null path, the button label ends in " : ?" and the tooltip reads "?".
		if (filePath == null)
			filePath = "?";

		initComponents();
		chooserButton.setText(fileDescription + " : " + basename(filePath));
		chooserButton.setToolTipText(filePath);
		chooserButton.setUI(new BasicButtonUI());
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		// Backslashes become forward slashes and surrounding spaces are trimmed before the path is
		// stored and shown.
		this.filePath = filePath.replace('\\', '/').trim();
		Debug.message("basic", "Setting file path to: " + filePath);
		chooserButton.setText(fileDescription + " : " + basename(filePath));
		chooserButton.setToolTipText(filePath);
	}

	private void initComponents() {

		chooserButton = new JButton();

		chooserButton.setIcon(new ImageIcon(getClass().getResource("/fr/lorvetor/openmap/data/images/folder.png")));
		chooserButton.setText("Description : File Name");
		chooserButton.setToolTipText("Full Path");
		chooserButton.setHorizontalAlignment(SwingConstants.LEFT);
		chooserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooserButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
				chooserButton, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(chooserButton,
				GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE));
	}

	public static class FF extends FileFilter {

		private Pattern pattern;
		private String desc;

		public FF(String patternString, String desc) {
			this.desc = desc;
			pattern = Pattern.compile(patternString);
		}

		public String getDescription() {
			return desc;
		}

		@Override
		public boolean accept(File f) {
			// Directories always pass so the user can browse into them. Files pass only when the
			// whole name matches the pattern; for example ".*\\.shp" accepts "roads.shp" but not
			// "roads.shp.bak".
			if (f.isDirectory())
				return true;
			Matcher matcher = pattern.matcher(f.getName());
			return matcher.matches();
		}
	}

	private void chooserButtonActionPerformed(ActionEvent evt) {

		String _file = ThemaMapFileChooserManager.dataLoadDialog(fileDescription, new FF(fileExtPattern,
				fileDescription));
		// A null or empty result means the dialog was cancelled, so the path stays as it was and
		// no reload is requested.
		if (_file == null || "".equals(_file))
			return;

		setFilePath(_file);
		changeListener.reloadFromGUI(new GUIChangeEvent(this));
	}

	public void setDescription(String description) {
		this.fileDescription = description;
		chooserButton.setText(fileDescription + " : " + basename(filePath));
		return;
	}

	public void setPattern(String pattern) {
		this.fileExtPattern = pattern;
		return;
	}
}
