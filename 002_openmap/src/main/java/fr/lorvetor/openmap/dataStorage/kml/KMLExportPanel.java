/*
 * Swing panel for choosing which thematic layers to export to KML. It holds one checkbox per
 * thematic from the layer, a master checkbox that toggles them all, a file name field and an
 * Export button. The constructor builds every widget, and itemStateChanged keeps the per-thematic
 * boxes in step with the master box.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class KMLExportPanel extends JPanel implements ActionListener, GUIChangeListener, ItemListener{
	private static final long serialVersionUID = -1360849243306077536L;
	private ThematicDataDisplayLayer tddlayer;
	private JButton bExport;
	private JCheckBox checkAll;
	private KMLExporter kmlExporter;
	private FileNamePanel kmlPanel;
	private ArrayList<Thematic> themas;
	private ArrayList<Thematic> actives;
	private JCheckBox[] checkBoxes;

	/**
	 * Boxes start ticked only for visible thematics, while actives receives every thematic
	 * regardless of visibility; checkBoxes[i] corresponds to themas.get(i).
	 */
	public KMLExportPanel(ThematicDataDisplayLayer layer){
		super();
		this.tddlayer = layer;
		this.kmlExporter = new KMLExporter();
		this.themas = this.tddlayer.getThematicArray(); 
		this.actives = new ArrayList<Thematic>();
		
		JPanel panCheck = new JPanel();
		checkAll = new JCheckBox("Export all visible layers");
		checkAll.setSelected(true);
		checkAll.addItemListener(this);
		panCheck.add(checkAll);
		// The grid has one row per thematic plus one for the master checkbox, stacked in a single
		// column.
		panCheck.setLayout(new GridLayout(themas.size() + 1, 1));
		
		this.checkBoxes = new JCheckBox[themas.size()];
		int i = 0;
		JCheckBox box;
		for (Thematic thema : themas){
			box = new JCheckBox(thema.getName());
			panCheck.add(box);
			this.checkBoxes[i] = box;
			i ++;
			if(thema.isVisible()){
				box.setSelected(true);
			}
			this.actives.add(thema);
		}
		bExport = new JButton("Export");
		this.kmlPanel = new FileNamePanel(FileTypeDescription.KML_DESCRIPTION,"",".*\\.kml$",this);
		bExport.addActionListener(this);
		JPanel topPan = new JPanel();
		topPan.add(panCheck);
		topPan.add(kmlPanel);
		topPan.add(bExport);
		topPan.setBorder(BorderFactory.createTitledBorder("KML export"));
		this.setLayout(new BorderLayout());
		this.add(topPan,BorderLayout.NORTH);
	}

	public void reloadFromGUI(GUIChangeEvent evt) {
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
		// Only the master box is acted on here. Ticking or unticking it sets every thematic box to
		// the same state, overriding the defaults that came from visibility.
		if(e.getSource() == checkAll){
			boolean selected = checkAll.isSelected();
			for(int i = 0; i < checkBoxes.length; i ++){
				checkBoxes[i].setSelected(selected);
			}
		}
	}
}
