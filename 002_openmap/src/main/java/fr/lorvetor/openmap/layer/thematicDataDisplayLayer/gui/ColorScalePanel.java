/*
 * Abstract Swing panel for editing a ColorScale, with a static table of named StandardColorScale
 * presets. createOptionPanel builds an options box: a class-count spinner, a combo box of the
 * presets, and shaded and reverse check boxes. Their listeners write the choice into the shared
 * colorScale, then either rebuild the palette (refreshPanel) or only repaint the existing buttons
 * (refreshColor). Both paths end by notifying every registered ColorScaleListener. Subclasses fill
 * panColorScale in createColorScalePanel, and createOptionPanel must run before any method that
 * touches the option widgets.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScaleListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.StandardColorScale;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/** Thematic data display layer. 
 * A palette to choose colors. Each item of this palette is a ColorScaleButton. 
 * A set of predefined color maps can be selected. 
 * 
 * */
public abstract class ColorScalePanel extends JPanel {

	/**
	 * Shared translator for every label and preset name. It must stay declared above
	 * predefinedColorMaps: static fields initialize in textual order, and the preset constructors
	 * call i18n.get during that initialization.
	 */
	public static I18n i18n = Environment.getI18n();

	/**
	 * Keys passed to i18n.get; each key is also the fallback text shown when no translation
	 * exists.
	 */
	public static final String CUSTOM_PROPERTY_NAME          = "custom";
	public static final String CRAYOLA_PROPERTY_NAME = "crayola";		
	public static final String CRAYOLARED_PROPERTY_NAME = "crayolared" ;		
	public static final String CRAYOLABLUE_PROPERTY_NAME = "crayolablue" ;		
	public static final String PASTEL_PROPERTY_NAME = "pastel" ;		
	public static final String WATER_PROPERTY_NAME = "water" ;		
	public static final String SAND_PROPERTY_NAME = "sand" ;		
	public static final String CAMOUFLAGE_PROPERTY_NAME = "camouflage" ;		
	public static final String WARM_PROPERTY_NAME = "warm" ;		
	public static final String DESERT1_PROPERTY_NAME = "desert1" ;		
	public static final String DESERT2_PROPERTY_NAME = "desert2" ;		
	public static final String FOREST_PROPERTY_NAME = "forest" ;		
	public static final String COLD_PROPERTY_NAME = "cold" ;		
	public static final String FRUIT_PROPERTY_NAME = "fruit" ;		
	public static final String BLUE_GREEN_PROPERTY_NAME = "blueGreen" ;		
	public static final String FLESH_PROPERTY_NAME = "flesh" ;		
	public static final String MINERAL_PROPERTY_NAME = "mineral" ;


	/**
	 * Returns a preset by fixed array position, so reordering predefinedColorMaps changes the
	 * result. Counting from the null at index 0, index 6 is the entry built with
	 * CRAYOLARED_PROPERTY_NAME.
	 */
	public static StandardColorScale getStandardShadedColorScale(){
		return predefinedColorMaps[6];
	}
	
	/**
	 * Also depends on array position: index 7 is the entry built with PASTEL_PROPERTY_NAME.
	 */
	public static StandardColorScale getStandardPastelColorScale(){
		return predefinedColorMaps[7];
	}

	
	
	/**
	 * Also the item list of predefinedColorMapsCB, so combo index and array index match one for
	 * one, and the combo listener relies on this. Slot 0 is null, so the combo's first entry is
	 * empty, and picking it passes null to colorScale.setModel. Each scale gets a translated
	 * display name and an array of space-separated color strings; in several scales string k holds
	 * k+1 entries.
	 */
	private static StandardColorScale predefinedColorMaps[] = {
		null
		,
		//flesh
		new StandardColorScale(i18n.get(ColorScalePanel.class,"flesh", FLESH_PROPERTY_NAME),
				new String[]{"ff907b6f",
				"ff907b6f ff5b443b",
				"fff8e8d7 ff907b6f ff5b443b",
				"fff8e8d7 ffd6c4b5 ff907b6f ff5b443b",
				"fff8e8d7 ffd6c4b5 ffb3a092 ff907b6f ff5b443b",
				"fff8e8d7 ffd6c4b5 ffb3a092 ff907b6f ff7e695e ff5b443b",
				"fff8e8d7 ffd6c4b5 ffc4b2a3 ffb3a092 ff907b6f ff7e695e ff5b443b",
				"fff8e8d7 ffd6c4b5 ffc4b2a3 ffb3a092 ffa18d81 ff907b6f ff7e695e ff5b443b",
				"fff8e8d7 ffe7d6c6 ffd6c4b5 ffc4b2a3 ffb3a092 ffa18d81 ff907b6f ff7e695e ff5b443b",
				"fff8e8d7 ffe7d6c6 ffd6c4b5 ffc4b2a3 ffb3a092 ffa18d81 ff907b6f ff7e695e ff6d574d ff5b443b"
		}),
		//cold
		new StandardColorScale(i18n.get(ColorScalePanel.class,"cold", COLD_PROPERTY_NAME),
				new String[]{"ff004988",
				"ffe5e9f4 ff004988",
				"ffe5e9f4 ff80a2c4 ff004988",
				"ffe5e9f4 ffb3c6dc ff80a2c4 ff004988", "ffe5e9f4 ffb3c6dc ff80a2c4 ff336da0 ff004988",
				"ffe5e9f4 ffb3c6dc ff80a2c4 ff6691b8 ff336da0 ff004988","ffe5e9f4 ffb3c6dc ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff004988",
				"ffe5e9f4 ffb3c6dc ff99b4d0 ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff004988",
				"ffe5e9f4 ffccd8e8 ffb3c6dc ff99b4d0 ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff004988",
				"ffe5e9f4 ffccd8e8 ffb3c6dc ff99b4d0 ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff1a5b94 ff004988"
		}),
		//warm
		new StandardColorScale(i18n.get(ColorScalePanel.class,"warm", WARM_PROPERTY_NAME),
				new String[]{"fffadb00",
				"fffadb00 ff990000",
				"fffadb00 ffc56200 ff990000",
				"fffadb00 ffc56200 ffaf3100 ff990000",
				"fffadb00 ffc56200 ffba4900 ffaf3100 ff990000",
				"fffadb00 ffe5ab00 ffc56200 ffba4900 ffaf3100 ff990000",
				"fffadb00 ffe5ab00 ffda9200 ffc56200 ffba4900 ffaf3100 ff990000",
				"fffadb00 ffe5ab00 ffda9200 ffcf7a00 ffc56200 ffba4900 ffaf3100 ff990000",
				"fffadb00 fff0c300 ffe5ab00 ffda9200 ffcf7a00 ffc56200 ffba4900 ffaf3100 ff990000",
				"fffadb00 fff0c300 ffe5ab00 ffda9200 ffcf7a00 ffc56200 ffba4900 ffaf3100 ffa41900 ff990000"
		}),
		/*
		 * Gradient blue green
		 */
		new StandardColorScale(i18n.get(ColorScalePanel.class,"blueGreen", BLUE_GREEN_PROPERTY_NAME),
				new String[]{"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
				"E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789"
		}),
		//crayola blue
		new StandardColorScale(i18n.get(ColorScalePanel.class,"crayolablue", CRAYOLABLUE_PROPERTY_NAME),
				new String[]{"ddffdc00",
				"ddffdc00 dd53006f",
				"ddffdc00 dd004b45 dd53006f",
				"ddffdc00 dd125e14 dd111171 dd53006f",
				"ddffdc00 dd3e9300 dd004b45 dd111171 dd53006f",
				"ddffdc00 dd3e9300 dd004b45 dd111171 dd270053 dd53006f",
				"ddffdc00 dd3e9300 dd004b45 dd121298 dd111171 dd34006f dd53006f",
				"ddffdc00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd53006f",
				"ddffdc00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd270053 dd53006f",
				"ddffdc00 ddbaff00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd270053 dd53006f"
		}),
		//crayola red
		new StandardColorScale(i18n.get(ColorScalePanel.class,"crayolared", CRAYOLARED_PROPERTY_NAME),
				new String[]{"ddffdc00",
				"ddffdc00 dd8b0052",
				"ddffdc00 ddeb3200 dd8b0052",
				"ddffdc00 ddeb5300 ddb00000 dd8b0052",
				"ddffdc00 ddff9540 ddeb5300 ddb00000 dd8b0052",
				"ddffdc00 ddff9540 ddeb5300 ddd00000 dd8b0038 dd8b0052",
				"ddffdc00 ddff9540 ddeb5300 ddd00000 ddb00000 dd8b0038 dd8b0052",
				"ddffdc00 ddffba00 ddff9540 ddeb5300 ddd00000 ddb00000 dd8b0038 dd8b0052",
				"ddffdc00 ddffba00 ddff9540 ddeb5300 ddeb3200 ddd00000 ddb00000 dd8b0038 dd8b0052",
				"ddffdc00 ddffba00 ddff9540 ddff8400 ddeb5300 ddeb3200 ddd00000 ddb00000 dd8b0038 dd8b0052"
		}),
		//Pastel
		new StandardColorScale(i18n.get(ColorScalePanel.class,"pastel", PASTEL_PROPERTY_NAME),
				new String[]{"ddffb300",
				"ddffb300 dd74c476",
				"ddffb300 ddedd3c1 dd74c476",
				"ddffb300 ddedd3c1 dd74c476 dd80a6ce",
				"ddffb300 ddedd3c1 dd74c476 ddbfd1e5 dd80a6ce",
				"ddffb300 ddedd3c1 dda6dba0 dd74c476 ddbfd1e5 dd80a6ce",
				"ddffff4d ddffb300 ddedd3c1 dda6dba0 dd74c476 ddbfd1e5 dd80a6ce",
				"ddffff4d ddffb300 ddf4c6de ddedd3c1 dda6dba0 dd74c476 ddbfd1e5 dd80a6ce"
		}),
		//crayola
		new StandardColorScale(i18n.get(ColorScalePanel.class,"crayola", CRAYOLA_PROPERTY_NAME),
				new String[]{"ddff0000",
				"ddff0000 ddff8000 ",
				"ddff0000 ddff8000 ddffff00",
				"ddff0000 ddff8000 ddffff00 dd008000",
				"ddff0000 ddff8000 ddffff00 dd008000 dd0000ff",
				"ddff0000 ddff8000 ddffff00 dd008000 dd0000ff dd800080",
				"ddff0000 ddff8000 ddffff00 dd008000 dd0000ff dd800080 dd803300",
				"ddff0000 ddff8000 ddffff00 dd008000 dd0000ff dd800080 dd803300 dd000000",
				"ddff0000 ddff8000 ddffff00 dd57d200 dd008000 dd0000ff dd800080 dd803300 dd000000",
				"ddff0000 ddff8000 ddffff00 dd57d200 dd008000 dd0000ff dd400080 dd800080 dd803300 dd000000",
				"ddff0000 ddff8000 ddffff00 dd57d200 dd008000 dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff4800 ddff9900 ddffff00 dd57d200 dd008000 dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff4800 ddff9900 ddffff00 ddcefe00 dd57d200 dd008000 dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff4800 ddff8000 ddff9900 ddffff00 ddcefe00 dd57d200 dd008000 dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff4800 ddff8000 ddff9900 ddffff00 ddcefe00 dd57d200 dd008000 dd0d99ba dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff4800 ddff8000 ddff9900 ddffff00 ddcefe00 dd57d200 dd30b800 dd008000 dd0d99ba dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff2600 ddff4800 ddff8000 ddff9900 ddffff00 ddcefe00 dd57d200 dd30b800 dd008000 dd0d99ba dd0000ff dd400080 dd600080 dd800080 dd803300 dd000000",
				"ddff0000 ddff2600 ddff4800 ddff8000 ddff9900 ddffff00 ddcefe00 dd57d200 dd30b800 dd008000 dd0d99ba dd0000ff dd400080 dd600080 dd800080 dd803300 dd9a1a00 dd000000"
		}),
		//camouflage
		new StandardColorScale(i18n.get(ColorScalePanel.class,"camouflage", CAMOUFLAGE_PROPERTY_NAME),
				new String[]{"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
				"523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E"
		}),
		//mineral
		new StandardColorScale(i18n.get(ColorScalePanel.class,"mineral", MINERAL_PROPERTY_NAME),
				new String[]{"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
				"A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542"
		}),
		//forest
		new StandardColorScale(i18n.get(ColorScalePanel.class,"forest", FOREST_PROPERTY_NAME),
				new String[]{"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
				"94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07"
		}),
		//Sand
		new StandardColorScale(i18n.get(ColorScalePanel.class,"sand", SAND_PROPERTY_NAME),
				new String[]{"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
				"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
				"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
				"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
				"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
				"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
				"dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a"
		}),
		//Fruit
		new StandardColorScale(i18n.get(ColorScalePanel.class,"fruit", FRUIT_PROPERTY_NAME),
				new String[]{"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
				"DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077"
		}),
		};


	/**
	 * Each item of this palette is a ColorScaleButton
	 */
	protected ArrayList<ColorScaleButton> colorButtons;

	/**
	 * Spinner that contains the number of items in the palette
	 */
	protected JSpinner colorNumber;

	/**
	 * List containing predefined colors scales
	 * @see #predefinedColorMaps
	 */
	protected JComboBox predefinedColorMapsCB;

	/**
	 * Object associated to this palette and containing data
	 */
	protected ColorScale colorScale;

	/**
	 * Options panel
	 */
	protected JComponent panOption;

	/**
	 * Color scale panel
	 */
	protected JComponent panColorScale;

	/**
	 * Is this color map shaded
	 */
	protected JCheckBox shadedCheckBox;

	/**
	 * Are the colors in reverse order
	 */
	protected JCheckBox checkReverseColorMap;

	/**
	 * Is this map shaded
	 */
	protected boolean shaded = false;

	/**
	 * Label of the 'Colors' item
	 */
	protected JLabel colorLabel;

	/**
	 * Label of the 'Classes' item
	 */
	protected JLabel numberLabel;



	/**
	 * @param cs ColorScale
	 */
	public ColorScalePanel(ColorScale cs){
		// Only stores the scale and an empty button list; no widgets exist yet. Callers must later
		// call createOptionPanel and the subclass's createColorScalePanel.
		super();
		// Subclasses are expected to fill this list; refreshColor and setEnabled walk it.
		this.colorButtons = new ArrayList<ColorScaleButton>();
		// The same ColorScale object is changed in place by every listener below, so it is shared
		// with whoever passed it in.
		colorScale = cs;
	}

	/**
	 * Create display panel
	 */
	abstract public void createColorScalePanel();

	/**
	 * Create option panel
	 */
	public void createOptionPanel(){
		// ComboBox and spinner
		predefinedColorMapsCB = new JComboBox(predefinedColorMaps);
		// Changing the preset replaces the model in place and only recolors the existing buttons.
		// It does not rebuild the panel, so the button count is not re-read here.
		ActionListener predefinedActionListener = new ActionListener(){
			/**
			 * Predefined list of Colors
			 */
			public void actionPerformed(ActionEvent ae){
				// getSelectedIndex returns -1 when nothing is selected; the guard below stops that
				// from indexing the array.
				int index = ((JComboBox)ae.getSource()).getSelectedIndex();
				if(index < 0)
					return;
				colorScale.setModel(predefinedColorMaps[index]);
				// Clears both the check box and the shaded field in one expression, because the
				// assignment yields false.
				shadedCheckBox.setSelected(shaded = false);
				refreshColor();
			}
		};
		predefinedColorMapsCB.addActionListener(predefinedActionListener);
		// The spinner starts with the scale's current count. Changing it later does not update
		// colorScale here; setColorNumberModel does that.
		colorNumber = new JSpinner();
		colorNumber.setValue(colorScale.getColorNumber());
		checkReverseColorMap = new JCheckBox(i18n.get(ColorScalePanel.class, "reverse", "reverse"));
		shadedCheckBox = new JCheckBox(i18n.get(ColorScalePanel.class, "shaded", "shaded"));
		// The shaded and reverse flags can change how many colors are shown and in what order, so
		// these listeners rebuild the whole palette rather than just recolor it.
		shadedCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				colorScale.setShaded(shadedCheckBox.isSelected());
				refreshPanel();
			}
		});
		checkReverseColorMap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				colorScale.setReverse(checkReverseColorMap.isSelected());
				refreshPanel();
			}
		});

		// Widgets are stacked top to bottom in the order added: class count, "Colors" label,
		// preset combo, then the two check boxes.
		panOption = Box.createVerticalBox();

		// number
		JPanel pNumber = new JPanel(new BorderLayout());
		// Empty border of 5 pixels above and 10 below spaces the count row from its neighbors.
		pNumber.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
		numberLabel = new JLabel(i18n.get(ColorScalePanel.class, "class_number", "Class number"));
		pNumber.add(numberLabel, BorderLayout.WEST);
		pNumber.add(colorNumber, BorderLayout.EAST);
		panOption.add(pNumber);
		// colorLabel
		JPanel pColorLabel = new JPanel(new BorderLayout());
		colorLabel = new JLabel(i18n.get(ColorScalePanel.class, "colors", "Colors"));
		pColorLabel.add(colorLabel, BorderLayout.WEST);
		panOption.add(pColorLabel);
		// list of color maps
		JPanel pColors = new JPanel(new BorderLayout());
		pColors.add(predefinedColorMapsCB, BorderLayout.WEST);
		panOption.add(pColors);
		// shaded
		JPanel panCB = new JPanel();
		panCB.add(shadedCheckBox);
		panCB.add(checkReverseColorMap);
		panOption.add(panCB);
	}

	/**
	 * Refresh palette
	 */
	public void refreshPanel(){
		// Takes the lock of the first registered listener when one exists, otherwise this panel. A
		// rebuild therefore runs under the same monitor as any code that synchronizes on that
		// listener. panColorScale must already be set, or removeAll throws a NullPointerException.
		synchronized(listenerList.size() > 0 ? listenerList.get(0) : this){
			panColorScale.removeAll();
			// The subclass repopulates the now-empty panColorScale, and normally colorButtons too,
			// from the current colorScale state.
			createColorScalePanel();
			updateUI();
			// Listeners are told last, after the new buttons are in place.
			fireColorScaleChanged();
		}
	}

	/**
	 * Updates the color at a position
	 * Called when a palette item is modified
	 * @param position
	 * @param color
	 */
	public void updateColorScaleAt(int position, Color color){
		// Writes only into the model; no listener is notified and no button is repainted here.
		colorScale.setColor(position, color);
	}

	/**
	 * Refreshe colors
	 */
	public void refreshColor(){
		// Button i gets color i of the scale, so the button list and the scale's colors are
		// assumed to share the same positions.
		for(int i=0; i<colorButtons.size(); ++i)
			colorButtons.get(i).setBackground(colorScale.getColor(i));
		fireColorScaleChanged();
	}

	/**
	 * Declared below the constructor, but instance initializers run before the constructor body,
	 * so the list exists before any method can use it.
	 */
	private ArrayList<ColorScaleListener> listenerList = new ArrayList<ColorScaleListener>();
	/**
	 * Duplicates are allowed: a listener added twice is notified twice, and remove drops only one
	 * copy.
	 */
	public void addColorScaleListener(ColorScaleListener l) { listenerList.add(l); }
	public void removeColorScaleListener(ColorScaleListener l) { listenerList.remove(l); }
	/**
	 * Notifies listeners that the palette changed
	 */
	protected void fireColorScaleChanged() {
		int i = 0;
		// Listeners are called in registration order. Adding or removing a listener from inside
		// colorScaleChanged throws ConcurrentModificationException from this for-each loop.
		for (ColorScaleListener l : listenerList){
			// Logged only when the "Colorizer" debug key is active; i counts the listeners
			// notified so far.
			Debug.message("Colorizer", "##ColorScalePanel.fireColorScaleChanged "+(i++)+" => "+l);
			l.colorScaleChanged(this);
		}
	}

	/**
	 * Changes color number
	 * @param spm
	 */
	public void setColorNumberModel(SpinnerModel spm){
		// The model is replaced first, then its value is parsed. For example, an Integer value 5
		// gives "5", then 5, and the panel is rebuilt with 5 classes.
		try {
			colorNumber.setModel(spm);
			// Parsing goes through toString, so a value such as a Double 5.0 becomes "5.0", which
			// throws NumberFormatException. The catch then logs the error after the spinner
			// already shows the new model, and colorScale keeps its old count.
			Integer nb = Integer.valueOf(spm.getValue().toString());
			colorScale.setColorNumber(nb.intValue());
			refreshPanel();
		} catch (Exception e) {
			Debug.error("*** ColorScalePanel.setColorNumber: " + e.getMessage());
		}
	}

	/**
	 * Unlike setColorNumberModel, this swaps the spinner model without touching colorScale,
	 * rebuilding the palette or notifying listeners.
	 */
	public void updateColorNumberModel(SpinnerModel spm){
		colorNumber.setModel(spm);
		colorNumber.updateUI();
	}

	/**
	 * @return options panel
	 */
	public JComponent getPanOption() {
		return panOption;
	}

	/**
	 * Extends enabling to the option widgets and every palette button. Those widgets are created
	 * in createOptionPanel, so calling this earlier meets null fields.
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		colorNumber.setEnabled(b);
		predefinedColorMapsCB.setEnabled(b);
		shadedCheckBox.setEnabled(b);
		checkReverseColorMap.setEnabled(b);
		// Only buttons in the current list are affected; buttons created by a later refreshPanel
		// start in whatever state the subclass gives them.
		for(ColorScaleButton button : colorButtons)
			button.setEnabled(b);		
	}

	/**
	 * Enable of disable only spinbox number change
	 * @param b
	 */
	public void setEnabledColorNumber(boolean b){
		// Unlike setEnabled, the check boxes, combo box and buttons are left as they are.
		colorNumber.setEnabled(b);
	}
	/**
	 * Sets the text of the class number label
	 * @param label
	 */
	public void setNumberLabel(String label){
		// Replaces the "Class number" text set in createOptionPanel, which must already have run
		// because numberLabel is created there.
		numberLabel.setText(label);
	}
}
