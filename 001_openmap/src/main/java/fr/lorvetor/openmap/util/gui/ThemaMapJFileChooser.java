package fr.lorvetor.openmap.util.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A modal dialog that offers either a local file, through the parts of an embedded JFileChooser,
 * or a typed URL. The two choices are cards of a CardLayout switched by the radio buttons.
 */
public class ThemaMapJFileChooser extends JDialog {

	/**
	 * the chooser for a local file
	 */
	private JFileChooser fileChooser;
	
	/**
	 * the field where the file url is displayed
	 */
	private JTextField urlField;
	
	/**
	 * are we loading a local file or an url ?
	 */
	private boolean local = true;

	/**
	 * the button to validate the dialog
	 */
	private JButton bOk;
	
	/**
	 * the cancel button
	 */
	private JButton bCancel;
	
	/**
	 * is the dialog validated or not
	 */
	private boolean ok = false;
	
	/**
	 * the string used in the properties file for the path of the stored data
	 */
	private String data_load_path;
	
	/**
	 * internationalization variable
	 */
	protected I18n i18n = Environment.getI18n();

	/**
	 * builds a JFileChooser for a selection and an URL field
	 * @param path the initial directory of the file chooser
	 * @param data_load_path the string used in the properties file to store the data
	 */
	public ThemaMapJFileChooser(String path, String data_load_path) {
		super();

		this.data_load_path = data_load_path;
		
		fileChooser = new JFileChooser(path);
		
		JPanel pLocal = new JPanel(new BorderLayout());
		Box localBox = Box.createVerticalBox();
		
		JPanel pUrl = new JPanel();
		
		JPanel pRadios = new JPanel();
		JRadioButton rb1 = new JRadioButton(i18n.get(this, "local", "Local file"));
		JRadioButton rb2 = new JRadioButton(i18n.get(this, "remote", "Remote file (URL)"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1);
		bg.add(rb2);
		pRadios.add(rb1);
		pRadios.add(rb2);
		
		final JPanel pMain = new JPanel();
		pMain.setLayout(new CardLayout());
		// The chooser itself is never added. Its first four child components are moved into this
		// dialog's panels, so this code depends on the order in which the chooser builds its
		// children.
		Component[] cps = fileChooser.getComponents();
		JPanel pTop = new JPanel();
		pTop.add(cps[0]);
		pLocal.add(pTop, BorderLayout.NORTH);
		pLocal.add(localBox, BorderLayout.CENTER);
		localBox.add(cps[1]);
		localBox.add(cps[2]);
		localBox.add(cps[3]);
		JComponent cp3 = (JComponent) cps[3];
		// The fourth child of that component is removed only when it exists, so a chooser with
		// fewer children is left as it is.
		if(cp3.getComponents().length > 3) cp3.remove(cp3.getComponent(3));
		
		JPanel panBottom = new JPanel(new BorderLayout());
		JPanel panButtons = new JPanel();
		panBottom.add(panButtons,BorderLayout.EAST);
		bOk = new JButton(i18n.get(this, "load", "Load"));
		bCancel = new JButton(i18n.get(this, "cancel", "Cancel"));
		
		panButtons.add(bOk);
		panButtons.add(bCancel);
		
		pUrl.add(new JLabel(i18n.get(this, "resource_url", "Resource file URL")));
		urlField = new JTextField("http://");
		ComponentSizer.fixComponentSize(urlField, new Dimension(200, 20));
		pUrl.add(urlField);
		
		pMain.add(pLocal, "local");
		pMain.add(pUrl, "url");
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(pRadios, BorderLayout.NORTH);
		p.add(pMain, BorderLayout.CENTER);
		p.add(panBottom, BorderLayout.SOUTH);
		getContentPane().add(p);
		
		// Only rb1 needs a listener. Both buttons share one ButtonGroup, so selecting rb2
		// deselects rb1 and fires this listener too.
		rb1.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				CardLayout cl = (CardLayout) pMain.getLayout();
				if(rb1.isSelected()) {
					cl.show(pMain, "local");
					local = true;
				}
				else {
					cl.show(pMain, "url");
					local = false;
				}
			}
		});
		
		bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// a local file is approved by the chooser's own action, which takes the typed name
				if(local) fileChooser.getActionMap().get("approveSelection").actionPerformed(event);
				else {
					// A URL is accepted as typed; its text is not checked here.
					ok = true;
					setVisible(false);
				}
			}
		});
		
		// An approval from the chooser, whether from bOk or from a double click, closes the dialog
		// as validated. Other commands, such as a cancel, are ignored.
		fileChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(JFileChooser.APPROVE_SELECTION.equals(event.getActionCommand())) {
					ok = true;
					setVisible(false);
				}
			}
		});
		// Enter triggers bOk, which for a local file goes through the chooser's approve action.
		getRootPane().setDefaultButton(bOk);
		
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ok = false;
				setVisible(false);
			}
		});
		
		// The selection is made after the listener is attached, so the "local" card is shown and
		// local is true from the start.
		rb1.setSelected(true);
		
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		setSize(500, 350);
		// The dialog is modal, so setVisible(true) in showOpenDialog blocks until a button hides
		// the dialog.
		setModal(true);
	}
	
	/**
	 * sets the filter to use in the chooser
	 * @param filter
	 */
	public void setFileFilter(FileFilter filter) {
		fileChooser.setFileFilter(filter);
	}
	
	/**
	 * gets the String path or URL of the ressource selected by the user 
	 * @return the path where the data is stored (if it's a file) or an url
	 */
	public String getResourceString() {
		// This needs a selected file. As a side effect, the file's parent directory is stored in
		// the Environment under data_load_path.
		if(local) {
			Environment.getInstance().put(
					data_load_path,
					fileChooser.getSelectedFile().getParentFile().getAbsolutePath()
					);
			return fileChooser.getSelectedFile().getPath();
		}
		return urlField.getText();
	}

	/**
	 * Returns null unless the dialog was validated; otherwise returns the path or URL from
	 * getResourceString.
	 */
	public String showOpenDialog(String title, FileFilter filter) {
		setTitle(title);
		setFileFilter(filter);
		setVisible(true);
		if(ok) return getResourceString();
		return null;
	}

	/**
	 * sets the JFileChooser selection mode to files or folders
	 * @param n a JfileChooser int constant
	 */
	public void setFileSelectionMode(int n) {
		fileChooser.setFileSelectionMode(n);
	}

	/**
	 * sets the directory to use for the JFileChooser
	 * @param dir
	 */
	public void setCurrentDirectory(File dir) {
		fileChooser.setCurrentDirectory(dir);
	}
	
	
}
