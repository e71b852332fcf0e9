package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ClassDescription;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Adds thematic visus to a ThematicDataDisplayLayer: fills a menu with the
 * visus that can be added (those given by the addableVisuNames property of
 * the layer, or the standard visus), and gives a tool button popping up the
 * same list.
 */
public class ThematicVisuManagement implements ActionListener {

	protected static I18n i18n = Environment.getI18n();

	/**
	 * Visu classes are named in full; this prefix plus the simple name gives the class name used
	 * as the menu action command.
	 */
	private static final String visuPackage = "fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.";

	/** the standard visus, when the layer does not give its addable visus */
	private static final ClassDescription[] defaultVisuClassDescription = {
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "raw", "Raw"), visuPackage + "Raw", "visu/Raw.png"),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "area", "Colored Area"), visuPackage + "Area", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "disc", "Disc"), visuPackage + "Disc", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "coloredDisc", "Colored Disc"), visuPackage + "ColoredDisc", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "regularPolygon", "Regular Polygon"), visuPackage + "RegularPolygon", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "coloredRegularPolygon", "Colored Regular Polygon"), visuPackage + "ColoredRegularPolygon", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "proportionalSymbol", "Proportional Symbol"), visuPackage + "ProportionalSymbol", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "coloredProportionalSymbol", "Colored Proportional Symbol"), visuPackage + "ColoredProportionalSymbol", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "pie", "Pie"), visuPackage + "Pie", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "histogram", "Histogram"), visuPackage + "Histogram", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "histoPie", "Histogram / Pie"), visuPackage + "HistoPie", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "boxPlot", "Box Plot"), visuPackage + "BoxPlot", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "flow", "Flow"), visuPackage + "Flow", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "label", "Label"), visuPackage + "Label", ""),
		new ClassDescription(i18n.get(ThematicVisuManagement.class, "chart", "Chart"), visuPackage + "Chart", "")
	};

	protected ThematicDataDisplayLayer layer;

	/**
	 * @param menu
	 *            the menu to fill with the addable visus (may be null)
	 * @param layer
	 *            the layer to which the visus are added
	 */
	public ThematicVisuManagement(JMenu menu, ThematicDataDisplayLayer layer) {
		this.layer = layer;
		if (menu != null) {
			// The menu is filled once, here; unlike the tool button, it does not follow later
			// changes to the layer's addable visus.
			for (ClassDescription cd : getVisuClassDescriptions()) {
				menu.add(createMenuItem(cd));
			}
		}
	}

	/** @return the visus that can be added to the layer */
	public ClassDescription[] getVisuClassDescriptions() {
		ClassDescription[] cds = layer.getAddableVisuClassDescription();
		// Only null selects the standard visus; an empty array from the layer gives no items at
		// all.
		return cds != null ? cds : defaultVisuClassDescription;
	}

	protected JMenuItem createMenuItem(ClassDescription cd) {
		JMenuItem item = new JMenuItem(cd.getPrettyName());
		ImageIcon icon = loadIcon(cd.getIcon());
		if (icon != null) item.setIcon(icon);
		// The class name travels as the action command, and the item text is read back as the
		// pretty name in actionPerformed.
		item.setActionCommand(cd.getClassName());
		item.addActionListener(this);
		return item;
	}

	/** @return the icon, or null if there is none or it can't be found */
	private static ImageIcon loadIcon(String name) {
		// Only an icon found under Util.imagesPath is loaded; the standard visus other than Raw
		// have an empty icon name and get none.
		if (name == null || name.length() == 0 || Util.class.getResource(Util.imagesPath + name) == null)
			return null;
		return Util.loadIcon(name);
	}

	/**
	 * @return a button popping up the list of the visus that can be added,
	 *         for a tool bar or a tab
	 */
	public JComponent asTool() {
		final JButton button = new JButton(Util.loadIcon("newvisu.png"));
		button.setToolTipText(i18n.get(ThematicVisuManagement.class, "addVisu", "Add a visualization"));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup is rebuilt on each click so it lists the layer's current addable
				// visus.
				JPopupMenu popup = new JPopupMenu();
				for (ClassDescription cd : getVisuClassDescriptions()) {
					popup.add(createMenuItem(cd));
				}
				// Shown just under the bottom edge of the button.
				popup.show(button, 0, button.getHeight());
			}
		});
		return button;
	}

	/** Adds the visu whose class name is the action command. */
	public void actionPerformed(ActionEvent e) {
		String className = e.getActionCommand();
		// This listener is only added to items made by createMenuItem, so the source is a
		// JMenuItem whose text is the pretty name.
		String prettyName = ((JMenuItem) e.getSource()).getText();
		addVisu(className, prettyName);
	}

	/**
	 * Adds a new visu to the layer, named after prettyName (with a number if
	 * a visu of the layer already has that name).
	 * 
	 * @return the new visu
	 */
	public Thematic addVisu(String className, String prettyName) {
		String name = prettyName;
		// The first free name wins, counting from 2: with "Pie" and "Pie 2" taken, the new visu is
		// "Pie 3". Names are compared exactly.
		for (int i = 2; hasVisuNamed(name); i++) {
			name = prettyName + " " + i;
		}
		Debug.message("ThematicDataDisplayLayer", "[ThematicVisuManagement] adding " + className + " " + name);
		Thematic tv = layer.addNewThematicVisu(className, name);
		// The new visu starts from empty properties, under its name.
		tv.setProperties(name, new Properties());
		// Listeners hear of the new visu before the layer repaints.
		layer.fireNewThematicAdded(tv);
		layer.refreshGraphicsAndGUI();
		return tv;
	}

	private boolean hasVisuNamed(String name) {
		for (Thematic tv : layer.getThematicArray()) {
			// Calling equals on the candidate name keeps a visu with a null name from failing the
			// check.
			if (name.equals(tv.getName())) return true;
		}
		return false;
	}
}
