/*
 * Builds a modal dialog that asks for either a local file or a URL, and returns the chosen
 * resource as a string. The constructor takes apart a JFileChooser and moves its first four child
 * components into its own layout. It puts that local panel and a URL text field into a CardLayout,
 * and the radio buttons switch between them. The local flag records which card is showing. The
 * Load and Cancel buttons set the ok flag and hide the dialog. Because the dialog is modal,
 * showOpenDialog blocks in setVisible(true) until a button hides it, then reads ok and calls
 * getResourceString.
 */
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

@SuppressWarnings("serial")
public class ThemaMapJFileChooser extends JDialog	{
	
	private JFileChooser fileChooser;
	private JTextField urlField;
	/**
	 * True while the local-file card is shown; the rb1 listener keeps it in step with the radio
	 * buttons, and getResourceString uses it to choose between file path and URL.
	 */
	private boolean local = true;
	private JButton bOk, bCancel;
	/**
	 * Set by the Load or Cancel button just before the dialog hides; showOpenDialog reads it after
	 * the modal setVisible returns.
	 */
	private boolean ok = false;
	/**
	 * Key under which getResourceString stores the parent folder of a picked local file in the
	 * shared Environment.
	 */
	private String data_load_path;
	
	protected I18n i18n = Environment.getI18n();
	
	public ThemaMapJFileChooser(String path, String data_load_path) {
		
		this.data_load_path = data_load_path;
		fileChooser = new JFileChooser(path);
		
		JPanel pLocal = new JPanel(new BorderLayout());
		Box localBox = Box.createVerticalBox();
		JPanel pUrl = new JPanel();		
		JPanel pRadios = new JPanel();
		
		final JRadioButton rb1 = new JRadioButton(i18n.get(this, "local", "Local file"));
		JRadioButton rb2 = new JRadioButton(i18n.get(this, "remote", "Remote file (URL)"));
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1); bg.add(rb2); 
		pRadios.add(rb1); pRadios.add(rb2);	
		
		final JPanel pMain = new JPanel();
		pMain.setLayout(new CardLayout());
		
		// The chooser's children are used by position, so this layout needs the chooser to have at
		// least four children in the expected order.
		Component[] cps = fileChooser.getComponents();
		JPanel pTop = new JPanel();
		pTop.add(cps[0]);
		pLocal.add(pTop, BorderLayout.NORTH);
		pLocal.add(localBox, BorderLayout.CENTER);
		
		localBox.add(cps[1]);
		localBox.add(cps[2]);
		
		localBox.add(cps[3]);		
		JComponent cp3 = (JComponent) cps[3];
		// Drops the child at index 3 of the chooser's fourth component, but only when that
		// component has more than three children.
		if(cp3.getComponents().length > 3) cp3.remove(cp3.getComponent(3));
		
		JPanel panBottom = new JPanel(new BorderLayout());
		JPanel panButtons = new JPanel();
		panBottom.add(panButtons, BorderLayout.EAST);
		
		bOk = new JButton(i18n.get(this, "load", "Load")); 
		bCancel = new JButton(i18n.get(this, "cancel", "Cancel"));
		panButtons.add(bOk); panButtons.add(bCancel);
				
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
		
		// ***************** LISTENERS ***************** //
		
		rb1.addItemListener(new ItemListener() {
			// This fires for both selection and deselection of rb1, so picking rb2 deselects rb1
			// and the else branch shows the URL card.
			public void itemStateChanged(ItemEvent event) {
				CardLayout cl = (CardLayout)(pMain.getLayout());
				if(rb1.isSelected())
					{cl.show(pMain, "local");local = true;}
				else
					{cl.show(pMain,"url");local=false;}
			}
		});
		
		bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ok = true; setVisible(false);
			}
		});
		
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ok = false; setVisible(false);
		}
		});
		
		// Runs after the listener is attached, so it fires itemStateChanged and the dialog opens
		// on the local card with local set to true.
		rb1.setSelected(true);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		setSize(500,350);
		setModal(true);
	}
	
	public void setFileFilter(FileFilter ff) {
		fileChooser.setFileFilter(ff);
	}
	
	public String getResourceString() {
		//If local selection, return File path
		if (local) {
			if (fileChooser.getSelectedFile() == null) return null;
			// Saves the folder of the picked file, for example "/data/maps" for
			// "/data/maps/a.shp", under data_load_path.
			Environment.getInstance().put(data_load_path,
					fileChooser.getSelectedFile().getParentFile().getAbsolutePath());
			return fileChooser.getSelectedFile().getPath();
		}
		
		//Else return URL
		return urlField.getText();
	}
	
	/**
	 * Returns null on Cancel. After Load it returns what getResourceString gives, which can also
	 * be null.
	 */
	public String showOpenDialog(String title, FileFilter ff) {
		this.setTitle(title);
		setFileFilter(ff);
		setVisible(true);
		if (ok) return getResourceString();
		return null;
	}
	
	public void setFileSelectionMode(int mode) {
		fileChooser.setFileSelectionMode(mode);
	}

}
