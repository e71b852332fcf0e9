/*
 * Builds the shared Swing controls for editing a ColorScale: a combo box of predefined scales, a
 * spinner for the class count, and check boxes for shading and reversal, all placed in the option
 * box panOption. Subclasses supply the colour part through createColorScalePanel and are expected
 * to keep colorButtons in step with the scale's positions. Each control writes into the colorScale
 * given to the constructor and then calls refreshPanel, which rebuilds the colour part, or
 * refreshColor, which only recolours the buttons. Both end by notifying the registered
 * ColorScaleListeners in registration order. The constructor builds no widgets, so
 * createOptionPanel must run before any method that touches them.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public abstract class ColorScalePanel extends JPanel {

    /**
     * Static fields are initialised in textual order, so this must stay above predefinedColorMaps,
     * whose entries call i18n.get for their names; moved below it, i18n would still be null while
     * the table is built.
     */
    public static I18n i18n = Environment.getI18n();

    /**
     * Apart from custom, water, desert1 and desert2, these strings equal the i18n keys given to
     * the entries of predefinedColorMaps.
     */
    public final static String CUSTOM_PROPERTY_NAME = "custom";
    public final static String CRAYOLA_PROPERTY_NAME = "crayola";
    public final static String CRAYOLARED_PROPERTY_NAME = "crayolared";
    public final static String CRAYOLABLUE_PROPERTY_NAME = "crayolablue";
    public final static String PASTEL_PROPERTY_NAME = "pastel";
    public final static String LIGHTPASTEL_PROPERTY_NAME = "lightpastel";
    public final static String DEEPPASTEL_PROPERTY_NAME = "deeppastel";
    public final static String WATER_PROPERTY_NAME = "water";
    public final static String SAND_PROPERTY_NAME = "sand";
    public final static String CAMOUFLAGE_PROPERTY_NAME = "camouflage";
    public final static String WARM_PROPERTY_NAME = "warm";
    public final static String DESERT1_PROPERTY_NAME = "desert1";
    public final static String DESERT2_PROPERTY_NAME = "desert2";
    public final static String FOREST_PROPERTY_NAME = "forest";
    public final static String COLD_PROPERTY_NAME = "cold";
    public final static String FRUIT_PROPERTY_NAME = "fruit";
    public final static String BLUE_GREEN_PROPERTY_NAME = "blueGreen";
    public final static String FLESH_PROPERTY_NAME = "flesh";
    public final static String MINERAL_PROPERTY_NAME = "mineral";

    /**
     * refreshPanel empties panColorScale and then calls this, so an implementation must rebuild
     * the whole content of panColorScale each time. It must also have set panColorScale before the
     * first refresh.
     */
    public abstract void createColorScalePanel();

    /**
     * Returns the entry at index 6, which in the current table order is the scale keyed
     * crayolared.
     */
    public static StandardColorScale getStandardShadedColorScale() {
        return predefinedColorMaps[6];
    }

    /**
     * Returns the entry at index 7, which in the current table order is the scale keyed pastel.
     */
    public static StandardColorScale getStandardPastelColorScale() {
        return predefinedColorMaps[7];
    }
    /*
     * if you change the order of these maps, you must modify the getters just
     * above
     */
    private static StandardColorScale[] predefinedColorMaps = {
        null, // no colorMap
        new StandardColorScale(i18n.get(ColorScalePanel.class, "flesh", "flesh"), new String[]{
            "ff907b6f",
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
        new StandardColorScale(i18n.get(ColorScalePanel.class, "cold", "cold"), new String[]{
            "ff004988",
            "ffe5e9f4 ff004988",
            "ffe5e9f4 ff80a2c4 ff004988",
            "ffe5e9f4 ffb3c6dc ff80a2c4 ff004988",
            "ffe5e9f4 ffb3c6dc ff80a2c4 ff336da0 ff004988",
            "ffe5e9f4 ffb3c6dc ff80a2c4 ff6691b8 ff336da0 ff004988",
            "ffe5e9f4 ffb3c6dc ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff004988",
            "ffe5e9f4 ffb3c6dc ff99b4d0 ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff004988",
            "ffe5e9f4 ffccd8e8 ffb3c6dc ff99b4d0 ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff004988",
            "ffe5e9f4 ffccd8e8 ffb3c6dc ff99b4d0 ff80a2c4 ff6691b8 ff4d7fac ff336da0 ff1a5b94 ff004988",}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "warm", "warm"), new String[]{
            "fffadb00",
            "fffadb00 ff990000",
            
                "fffadb00 ffc56200 ff990000",
            "fffadb00 ffc56200 ffaf3100 ff990000",
            "fffadb00 ffc56200 ffba4900 ffaf3100 ff990000",
            "fffadb00 ffe5ab00 ffc56200 ffba4900 ffaf3100 ff990000",
            "fffadb00 ffe5ab00 ffda9200 ffc56200 ffba4900 ffaf3100 ff990000",
            "fffadb00 ffe5ab00 ffda9200 ffcf7a00 ffc56200 ffba4900 ffaf3100 ff990000",
            "fffadb00 fff0c300 ffe5ab00 ffda9200 ffcf7a00 ffc56200 ffba4900 ffaf3100 ff990000",
            "fffadb00 fff0c300 ffe5ab00 ffda9200 ffcf7a00 ffc56200 ffba4900 ffaf3100 ffa41900 ff990000",}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "blueGreen", "blueGreen"), new String[]{
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
            "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
        }),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "crayolablue", "crayolablue"), new String[]{
            "ddffdc00",
            "ddffdc00 dd53006f",
            "ddffdc00 dd004b45 dd53006f",
            "ddffdc00 dd125e14 dd111171 dd53006f",
            "ddffdc00 dd3e9300 dd004b45 dd111171 dd53006f",
            "ddffdc00 dd3e9300 dd004b45 dd111171 dd270053 dd53006f",
            "ddffdc00 dd3e9300 dd004b45 dd121298 dd111171 dd34006f dd53006f",
            "ddffdc00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd53006f",
            "ddffdc00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd270053 dd53006f",
            "ddffdc00 ddbaff00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd270053 dd53006f"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "crayolared", "crayolared"), new String[]{
            "ddffdc00",
            "ddffdc00 dd8b0052",
            "ddffdc00 ddeb3200 dd8b0052",
            "ddffdc00 ddeb5300 ddb00000 dd8b0052",
            "ddffdc00 ddff9540 ddeb5300 ddb00000 dd8b0052",
            "ddffdc00 ddff9540 ddeb5300 ddd00000 dd8b0038 dd8b0052",
            "ddffdc00 ddff9540 ddeb5300 ddd00000 ddb00000 dd8b0038 dd8b0052",
            "ddffdc00 ddffba00 ddff9540 ddeb5300 ddd00000 ddb00000 dd8b0038 dd8b0052",
            "ddffdc00 ddffba00 ddff9540 ddeb5300 ddeb3200 ddd00000 ddb00000 dd8b0038 dd8b0052",
            "ddffdc00 ddffba00 ddff9540 ddff8400 ddeb5300 ddeb3200 ddd00000 ddb00000 dd8b0038 dd8b0052"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "pastel", "pastel"), new String[]{
            "ddffb300",
            "ddffb300 dd74c476",
            "ddffb300 ddedd3c1 dd74c476",
            "ddffb300 ddedd3c1 dd74c476 dd80a6ce",
            "ddffb300 ddedd3c1 dd74c476 ddbfd1e5 dd80a6ce",
            "ddffb300 ddedd3c1 dda6dba0 dd74c476 ddbfd1e5 dd80a6ce",
            "ddffff4d ddffb300 ddedd3c1 dda6dba0 dd74c476 ddbfd1e5 dd80a6ce",
            "ddffff4d ddffb300 ddf4c6de ddedd3c1 dda6dba0 dd74c476 ddbfd1e5 dd80a6ce",}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "lightpastel", "lightpastel"), new String[]{
            "36ffb300",
            "36ffb300 3674c476",
            "36ffb300 36edd3c1 3674c476",
            "36ffb300 36edd3c1 3674c476 3680a6ce",
            "36ffb300 36edd3c1 3674c476 36bfd1e5 3680a6ce",
            "36ffb300 36edd3c1 36a6dba0 3674c476 36bfd1e5 3680a6ce",
            "36ffff4d 36ffb300 36edd3c1 36a6dba0 3674c476 36bfd1e5 3680a6ce",
            "36ffff4d 36ffb300 36f4c6de 36edd3c1 36a6dba0 3674c476 36bfd1e5 3680a6ce"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "deeppastel", "deeppastel"), new String[]{ // opaque
            "ff9b7028",
            "ff9b7028 ff18871b",
            "ff9b7028 ffff7a1e ff18871b",
            "ff9b7028 ffff7a1e ff18871b ff044c99",
            "ff9b7028 ffff7a1e ff18871b ff5b9ce5 ff044c99",
            "ff9b7028 ffff7a1e ff3cd12b ff18871b ff5b9ce5 ff044c99",
            "ffffff00 ff9b7028 ffff7a1e ff3cd12b ff18871b ff5b9ce5 ff044c99",
            "ffffff00 ff9b7028 ff7f2855 ffff7a1e ff3cd12b ff18871b ff5b9ce5 ff044c99",}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "crayola", "crayola"), new String[]{
            "ddff0000",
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
            "ddff0000 ddff2600 ddff4800 ddff8000 ddff9900 ddffff00 ddcefe00 dd57d200 dd30b800 dd008000 dd0d99ba dd0000ff dd400080 dd600080 dd800080 dd803300 dd9a1a00 dd000000"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "camouflage", "camouflage"), new String[]{
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
            "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "mineral", "mineral"), new String[]{
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
            "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "forest", "forest"), new String[]{
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07",
            "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07"}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "sand", "sand"), new String[]{
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",
            "dd8b7d6b ddffe7ba dd008b8b dd006400 ddee7600 ddeec900 ddfff68f ddffa07a",}),
        new StandardColorScale(i18n.get(ColorScalePanel.class, "fruit", "fruit"), new String[]{
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
            "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",}),};
    /**
     * The combo box lists predefinedColorMaps in array order, so its selected index maps straight
     * back into that array.
     */
    protected JLabel numberLabel;
    protected JComboBox<StandardColorScale> predefinedColorMapsCB;
    protected JSpinner colorNumber;
    protected JCheckBox shadedCheckBox;
    protected JCheckBox checkReverseColorMap;
    /**
     * Only the combo listener writes this field, resetting it to false.
     */
    protected boolean shaded = false;
    /**
     * refreshColor gives button i the colour at position i of colorScale, so the list order must
     * match the scale's positions.
     */
    protected ArrayList<ColorScaleButton> colorButtons = new ArrayList<ColorScaleButton>();
    protected ColorScale colorScale;
    /**
     * panOption is created on the first createOptionPanel call and cleared and refilled on later
     * ones; panColorScale is left to subclasses to create.
     */
    protected JComponent panOption, panColorScale;
    protected JLabel colorLabel;

    /**
     * Only stores the scale; all widget fields stay null until createOptionPanel runs.
     */
    public ColorScalePanel(ColorScale cs) {
        this.colorScale = cs;
    }

    /**
     * Each call builds a fresh combo box, spinner and pair of check boxes with new listeners. It
     * reuses panOption if it already exists, clearing it first, so whoever holds that box sees the
     * new widgets.
     */
    public void createOptionPanel() {

        // Index 0 of the array is null, so choosing the first item hands null to
        // colorScale.setModel.
        predefinedColorMapsCB = new JComboBox<StandardColorScale>(predefinedColorMaps);
        ActionListener predefinedActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // getSelectedIndex returns -1 when nothing is selected, and that value must not be
                // used as an array index.
                int index = ((JComboBox) ae.getSource()).getSelectedIndex();
                if (index < 0) {
                    return;
                }
                colorScale.setModel(predefinedColorMaps[index]);
                // setSelected does not fire the box's action listener, so colorScale.setShaded is
                // not called here. Only the check box display and the shaded field are reset.
                shadedCheckBox.setSelected(shaded = false);
                // Only recolours the existing buttons and notifies listeners; unlike the check
                // boxes, the colour panel is not rebuilt.
                refreshColor();
            }
        };
        predefinedColorMapsCB.addActionListener(predefinedActionListener);

        if (panOption == null) {
            panOption = Box.createVerticalBox();
        } else {
            panOption.removeAll();
        }
        // The spinner starts at the scale's current count. No change listener is attached here, so
        // editing it alone leaves colorScale unchanged until setColorNumberModel is called.
        colorNumber = new JSpinner();
        colorNumber.setValue(colorScale.getColorNumber());
        checkReverseColorMap = new JCheckBox(i18n.get(ColorScalePanel.class, "reverse", "reverse"));

        shadedCheckBox = new JCheckBox(i18n.get(ColorScalePanel.class, "shaded", "shaded"));
        // Toggling shading changes the scale and then rebuilds the colour panel through
        // refreshPanel, which also notifies listeners.
        shadedCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                colorScale.setShaded(shadedCheckBox.isSelected());
                refreshPanel();
            }
        });
        
        // Reversal follows the same path as shading: update the scale, rebuild, notify.
        checkReverseColorMap.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                colorScale.setReverse(checkReverseColorMap.isSelected());
                refreshPanel();
            }
        });
        // The option box is filled top to bottom: the class-number row with an empty border of 5
        // pixels above and 10 below, the Colors label, the combo box, and a row holding both check
        // boxes.
        JPanel pNumber = new JPanel(new BorderLayout());
        pNumber.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
        numberLabel = new JLabel(i18n.get(this, "class_number", "Class number"));
        pNumber.add(numberLabel, BorderLayout.WEST);
        pNumber.add(colorNumber, BorderLayout.EAST);
        panOption.add(pNumber);
        
        JPanel pColorLabel = new JPanel(new BorderLayout());
        colorLabel = new JLabel(i18n.get(ColorScalePanel.class, "colors", "Colors"));
        pColorLabel.add(colorLabel, BorderLayout.WEST);
        panOption.add(pColorLabel);
        
        JPanel pColors = new JPanel(new BorderLayout());
        pColors.add(predefinedColorMapsCB, BorderLayout.WEST);
        panOption.add(pColors);
        JPanel panCB = new JPanel();
        panCB.add(shadedCheckBox);
        panCB.add(checkReverseColorMap);
        panOption.add(panCB);
    }

    /**
     * Locks on the first registered listener if there is one, otherwise on the panel itself, so
     * the lock object changes once a listener is added. It clears and rebuilds the colour panel,
     * refreshes the UI and fires the change, all while holding that lock. panColorScale must be
     * non-null before this runs.
     */
    public void refreshPanel() {
        Object lock = listenerList.size() > 0 ? listenerList.get(0) : this;
        synchronized (lock) {
            panColorScale.removeAll();
            createColorScalePanel();
            // JComponent.updateUI resets this panel's UI delegate from the current look and feel
            // after its children were replaced.
            this.updateUI();
            fireColorScaleChanged();
        }
    }

    /**
     * Changes only the scale. Buttons are not recoloured and listeners are not told; call
     * refreshColor afterwards for both.
     */
    public void updateColorScaleAt(int position, Color color) {
        colorScale.setColor(position, color);
    }

    /**
     * Refreshes the color buttons from the current color scale and notifies
     * the listeners.
     */
    public void refreshColor() {
        // The loop runs over the buttons, not the scale, so a button count above the scale's
        // colour count asks getColor for positions beyond its end.
        for (int i = 0; i < colorButtons.size(); i++) {
            colorButtons.get(i).setBackground(colorScale.getColor(i));
        }
        fireColorScaleChanged();
    }

    /**
     * Plain ArrayList: the same listener can be added twice and is then notified twice, and remove
     * drops only its first occurrence. A listener must not add or remove listeners from inside
     * colorScaleChanged, or the for-each loop in fireColorScaleChanged throws
     * ConcurrentModificationException.
     */
    private ArrayList<ColorScaleListener> listenerList = new ArrayList<ColorScaleListener>();

    public void addColorScaleListener(ColorScaleListener l) {
        listenerList.add(l);
    }

    public void removeColorScaleListener(ColorScaleListener l) {
        listenerList.remove(l);
    }

    /**
     * Calls each listener in registration order and passes this panel as the source. Each call is
     * logged under the Colorizer debug key with a running index starting at 0.
     */
    protected void fireColorScaleChanged() {
        int i = 0;
        for (ColorScaleListener l : listenerList) {
            Debug.message("Colorizer", "##ColorScalePanel.fireColorScaleChanged " + i++ + " => " + l);
            l.colorScaleChanged(this);
        }

    }

    /**
     * Installs the model, reads its value through toString and Integer.valueOf, then sets the
     * count on the scale and rebuilds. Any exception is only logged, and by then the spinner
     * already holds the new model. For example, an Integer value 5 gives "5", which parses to 5. A
     * Double 5.0 gives "5.0", which throws NumberFormatException, so the scale keeps its old count
     * and no refresh or notification happens.
     */
    public void setColorNumberModel(SpinnerModel spm) {
        try {
            colorNumber.setModel(spm);
            int nb = Integer.valueOf(spm.getValue().toString());
            colorScale.setColorNumber(nb);
            refreshPanel();
        } catch (Exception e) {
            Debug.error("*** ColorScalePanel.setColorNumber: " + e.getMessage());
        }
    }

    /**
     * Replaces only the spinner's model and refreshes its look. The scale's colour count is not
     * changed and listeners are not notified.
     */
    public void updateColorNumberModel(SpinnerModel spm) {
        colorNumber.setModel(spm);
        colorNumber.updateUI();
    }

    /**
     * Null until createOptionPanel has run.
     */
    public JComponent getPanOption() {
        return panOption;
    }

    /**
     * Passes the flag to every option widget and to every current colour button. createOptionPanel
     * must have run first, since those fields are null before it.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        colorNumber.setEnabled(b);
        predefinedColorMapsCB.setEnabled(b);
        shadedCheckBox.setEnabled(b);
        checkReverseColorMap.setEnabled(b);
        for (JButton button : colorButtons) {
            button.setEnabled(b);
        }
    }

    /**
     * Affects only the spinner, leaving the other controls as they are.
     */
    public void setEnabledColorNumber(boolean b) {
        colorNumber.setEnabled(b);
    }
    
    /**
     * createOptionPanel must have run first, since it creates numberLabel; a later call to it
     * replaces this text with the default label.
     */
    public void setNumberLabel(String label) {
        numberLabel.setText(label);
    }

}
