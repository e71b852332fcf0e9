package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.util.ColorFactory;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.gui.ThemaMapColorChooser;
import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.util.IndexedColorButton;
import fr.lorvetor.openmap.util.LabeledPairLayout;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Cette classe permet de connaitre et de modifier les couleurs
 * utilisées pour les selections colorielles.
 * 
 */
@SuppressWarnings("serial")
public class ColorPanel extends JPanel implements ActionListener {
	private JPanel panel = null;
	
	/**
	 * Listener utilisé pour rafraichir les données
	 */
	private LorvetorLayerListener lorvetorLayerListener = null;	
	
	/**
	 * Stockage des selections et de leurs couleurs
	 */
	private SelectionDataStorage selectionDataStorage = null;
	
	/**
	 * This panel always uses a French locale, unlike the panels that take their I18n from
	 * Environment.
	 */
	protected I18n i18n = new BasicI18n(new Locale("fr", "FR"));

	/**
	 * Constructeur
	 * 
	 * @param ds
	 */
	public ColorPanel(SelectionDataStorage ds, int selection) {
		// initialisation des couleurs
		setDoubleBuffered(true);
		setLayout(new BorderLayout());
		this.selectionDataStorage = ds;
		
		// on ajoute un button par couleur
		panel = new JPanel();
		panel.setLayout(new LabeledPairLayout());
		
		// One button per color. names must hold at least as many entries as colors. Any failure is
		// printed and the panel keeps the buttons added so far.
		try {
			ArrayList<Color> colors = ds.getSelectionColors(selection);
			ArrayList<String> names = ds.getSubSelectionNames(selection);
			for (int i = 0; i < colors.size(); i++) {
				addButton(names.get(i), colors.get(i), i);
			}
		} catch (Exception e ) {
			System.err.println("===> [ "+Util.className(this)+" ] :  Error "+e.toString());
			e.printStackTrace();
		}
		
		this.add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * Show color chooser dialog box
	 */
	protected Color showDialog(IndexedColorButton button) {
		Color c;
		try {
			// The button text is parsed as a color. If that fails, the chooser starts from a clear
			// color.
			c = ColorFactory.parseColor(button.getText(), true);
		} catch (Exception exception) {
			c = (Color) OMColor.clear;
		}
		Color choice = ThemaMapColorChooser.showDialog(button,
				"Select color...", c);
		return choice;
	}	

	/**
	 * Ajout d'un Nom + Button
	 * @param name
	 * @param color
	 */
	protected IndexedColorButton addButton(String name, Color color, int index) {
		IndexedColorButton button = new IndexedColorButton(color, index);
		button.addActionListener(this);
		// The "label" and "field" constraints let LabeledPairLayout place each name beside its
		// button.
		panel.add(new JLabel(name), "label");
		panel.add(button, "field");
		return button;
	}
	
	/**
	 * Appelé si action sur un Button, on change la couleur.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() instanceof IndexedColorButton ) {
			IndexedColorButton button = (IndexedColorButton) ae.getSource();
			Color newColor = showDialog(button);
			button.setColor(newColor);
			
			
			// The button index is the subselection index it was created with in addButton.
			selectionDataStorage.setSubSelectionColor(button.getIndex(), newColor);
			// update colors 
			SelectionDataStorage select = selectionDataStorage;
			if (select != null) {
				select.fireUpdateColors();
			}
			// refresh
			if (lorvetorLayerListener !=null) {
				lorvetorLayerListener.refreshGraphics();
			}			
		}
			
	}

	/**
	 * Ajout du Layer pour pouvoir faire un rafraichissement des données via 'refreshGraphics()'
	 * @param listener
	 */
	public void addLorvetorListener(LorvetorLayerListener listener) {
		// Only one listener is kept; a new one replaces the previous one.
		lorvetorLayerListener = listener;
	}
	
	/**
	 * removeLorvetorListener
	 */
	public void removeLorvetorListener() {
		lorvetorLayerListener = null;
	}
	
	/**
	 * 
	 * @param names
	 * @param colors
	 * @param subselection
	 */
	public void addColor(ArrayList<String>names, ArrayList<Color>colors, int subselection) {
		// The same index selects the name, the color and the button index.
		addButton(names.get(subselection), colors.get(subselection), subselection);
	}
}
