/*
 * Builds a Swing panel for editing a ColorScale that it shares with its caller and changes in
 * place. A spinner sets the number of colors, a combo box loads one of the predefined hex
 * palettes, a check box shades the scale, and each color step gets a button and a combo showing
 * its color. Double-clicking a button opens a color chooser, and customize() then stores the
 * edited scale as the "custom" entry at index 0. Changing the color count rebuilds every child
 * through refreshPanel(), while palette and shading changes only recolor the existing buttons
 * through refreshColor().
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.omGraphics.OMColorChooser;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScaleListener;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An option panel that allows to select a color scale by choosing its number of
 * colors and assigning a color to each step of it
 */
public class ColorScalePanel2 extends JPanel implements ActionListener, ChangeListener {

	protected static I18n i18n = new BasicI18n();
	
	/**
	 * Each of these keys is looked up through i18n for the label of the palette with the same
	 * position in predefinedColorMapText.
	 */
	public static final String CUSTOM_PROPERTY_NAME			= "custom"; 
	public static final String CRAYOLA8_PROPERTY_NAME 		= "crayola8";
	public static final String CRAYOLA10_PROPERTY_NAME 		= "crayola10";
	public static final String CRAYOLARED_PROPERTY_NAME 	= "crayolared";
	public static final String CRAYOLABLUE_PROPERTY_NAME 	= "crayolablue";
	public static final String PASTEL_PROPERTY_NAME 		= "pastel";
	public static final String WATER_PROPERTY_NAME 			= "water";
	public static final String SAND_PROPERTY_NAME 			= "sand";
	public static final String CAMOUFLAGE_PROPERTY_NAME 	= "camouflage";
	public static final String WARM_PROPERTY_NAME 			= "warm";
	public static final String DESERT1_PROPERTY_NAME 		= "desert1";
	public static final String DESERT2_PROPERTY_NAME 		= "desert2";
	public static final String FOREST_PROPERTY_NAME 		= "forest";
	public static final String COLD_PROPERTY_NAME 			= "cold";
	public static final String FRUIT_PROPERTY_NAME 			= "fruit";
	public static final String BLUE_GREEN_PROPERTY_NAME 	= "blueGreen";
	public static final String FLESH_PROPERTY_NAME 			= "flesh";
	public static final String MINERAL_PROPERTY_NAME 		= "mineral";

	public static final String TITLE_PROPERTY_NAME 	= "title";
	public static final String SHADED_PROPERTY_NAME = "shaded";
	public static final String COLOR_CHOOSER_PROPERTY_NAME	= "colorChooser";
	public static final String COLOR_SCALE_PROPERTY_NAME	= "colorScale";
	
	/**
	 * Each palette is one string of hex color tokens separated by spaces, which ColorScale parses.
	 * The palettes hold between eight and ten tokens, and the spinner allows at most ten colors.
	 */
	public static final String crayola8InHex = "ddb00000" + " ddeb5300" + " ddffdc00" + " dd125e14"
			+ " dd111171" + " dd53006f" + " dd653425" + " dd000000";

	public static final String crayola10InHex = "ddb00000" + " ddeb3200" + " ddeb5300" + " ddff8400"
			+ " ddffdc00" + " dd3e9300" + " dd125e14" + " dd004b45" + " dd111171" + " dd53006f";

	public static final String crayolaRedInHex = "ddffdc00 ddffba00 ddff9540 ddff8400 ddeb5300 ddeb3200 ddd00000 ddb00000 dd8b0038 dd8b0052";

	public static final String crayolaBlueInHex = "ddffdc00 ddbaff00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd270053 dd53006f";

	public static final String waterColorScaleInHex = "cddffe7ba  dd66cdaa  dde0eeee  ddffebcd  dd8b3e2f  ddff34b3  dd8b668b  ddffc1c1  dd6ca6cd  dd00ff7f";

	public static final String sandColorScaleInHex = "dd8b7d6b  ddffe7ba  dd008b8b  dd006400  ddee7600  ddeec900  ddfff68f  ddffa07a";
	public static final String pastelColorScaleInHex = "ddffb300 ddedd3c1 dd74c476 dd80a6ce ddffff4d ddf4c6de dda6dba0 ddbfd1e5";

	public static final String camouflageColorScaleInHex = "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E";

	public static final String warmColorScaleInHex = "FADB00 FFCF00 F4B618 EFA500 EA7825 E5562C DF001C CB312F B12925 972520";

	public static final String desert1ColorScaleInHex = "E3DCD3 C0B1A1 AA9886 967E69 795F48 563E29 AFBBA0 8D9D7A 5E7646 315B27";

	public static final String desert2ColorScaleInHex = "EEE6D6 E1D4BC D3C09C C5A87B B68F62 A3774E 6F4919 EEEC00 FCC300 F29400";

	public static final String forestColorScaleInHex = "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07\t";

	public static final String coldColorScaleInHex = "E5E9F4 C8D6EC 799FCF 4380BD 0E5FA7 004988 91D4F2 00ADE1 0096D9 0080BA";

	public static final String fruitColorScaleInHex = "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077";

	public static final String blueGreenColorScaleInHex = "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789";

	public static final String fleshColorScaleInHex = "F8E8D7 F3D9BE EECAA5 D4A87E B9937C 977663 7B6152 5B443B F2C8BE E5B6AC";

	public static final String mineralColorScaleInHex = "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542";

	/**
	 * Holds the original border of the first button selected by a single click, so the previous
	 * selection can be given it back when another button is selected.
	 */
	protected Border border;

	/**
	 * Ten white entries, overwritten by customize() with the hex form of the scale being edited.
	 */
	private String customColorScaleInHex = "ddffffff" + " ddffffff" + " ddffffff" + " ddffffff"
			+ " ddffffff" + " ddffffff" + " ddffffff" + " ddffffff" + " ddffffff" + " ddffffff";

	/**
	 * Built from the string on the line above, so it must stay declared after that field, because
	 * instance fields initialize in textual order.
	 */
	protected ColorScale customColorScale = new ColorScale(customColorScaleInHex, i18n.get(ColorScalePanel2.class, CUSTOM_PROPERTY_NAME, "custom"));
	
	protected ColorScale colorScale;

	protected String stringNumberFormat = "%5.2f";

	protected JButton[] colorButtons;
	protected JComboBox[] colorCombos;
	
	protected JCheckBox shadedB;
	private boolean shaded = false;

	protected JSpinner colorNumber;

	protected JButton selectedButton;

	/**
	 * Has the same order and length (18) as predefinedColorMapInHex, so a combo index picks the
	 * matching hex string; adding a palette means adding it to both arrays at the same position.
	 */
	private final String[] predefinedColorMapText = { 
			customColorScale.toString(),
			i18n.get(ColorScalePanel2.class,CRAYOLA8_PROPERTY_NAME, "crayola8"),
			i18n.get(ColorScalePanel2.class,CRAYOLA10_PROPERTY_NAME, "crayola10"),
			i18n.get(ColorScalePanel2.class,CRAYOLARED_PROPERTY_NAME, "crayolared"),
			i18n.get(ColorScalePanel2.class,CRAYOLABLUE_PROPERTY_NAME, "crayolablue"),
			i18n.get(ColorScalePanel2.class,PASTEL_PROPERTY_NAME, "pastel"),
			i18n.get(ColorScalePanel2.class,WATER_PROPERTY_NAME , "water"),
			i18n.get(ColorScalePanel2.class,SAND_PROPERTY_NAME, "sand"),
			i18n.get(ColorScalePanel2.class,CAMOUFLAGE_PROPERTY_NAME, "camouflage"),
			i18n.get(ColorScalePanel2.class,WARM_PROPERTY_NAME, "warm"),
			i18n.get(ColorScalePanel2.class,DESERT1_PROPERTY_NAME, "desert1"),
			i18n.get(ColorScalePanel2.class,DESERT2_PROPERTY_NAME, "desert2"),
			i18n.get(ColorScalePanel2.class,FOREST_PROPERTY_NAME, "forest"),
			i18n.get(ColorScalePanel2.class,COLD_PROPERTY_NAME, "cold"),
			i18n.get(ColorScalePanel2.class,FRUIT_PROPERTY_NAME, "fruit"),
			i18n.get(ColorScalePanel2.class,BLUE_GREEN_PROPERTY_NAME, "blueGreen"),
			i18n.get(ColorScalePanel2.class,FLESH_PROPERTY_NAME, "flesh"),
			i18n.get(ColorScalePanel2.class,MINERAL_PROPERTY_NAME, "mineral") };

	/**
	 * Entry 0 is replaced by customize(), so selecting "custom" or unchecking "shaded" restores
	 * the user's last edited colors.
	 */
	private String[] predefinedColorMapInHex = { 
			customColorScaleInHex,
			crayola8InHex,
			crayola10InHex,
			crayolaRedInHex, 
			crayolaBlueInHex,
			pastelColorScaleInHex, 
			waterColorScaleInHex, 
			sandColorScaleInHex,			
			camouflageColorScaleInHex,
			warmColorScaleInHex,
			desert1ColorScaleInHex,
			desert2ColorScaleInHex,
			forestColorScaleInHex, 
			coldColorScaleInHex, 
			fruitColorScaleInHex, 
		    blueGreenColorScaleInHex,
			fleshColorScaleInHex,
			mineralColorScaleInHex };

	protected JComboBox predefinedColorMapButtons = new JComboBox(predefinedColorMapText);

	/**
	 * Construct the option panel that will allow to set the color scale
	 * 
	 * @param colorScale
	 *            The color scale parameters
	 */
	public ColorScalePanel2(ColorScale colorScale) {
		this.colorScale = colorScale;		
		// Copies the incoming scale into the custom slot and selects index 0. No action listener
		// is attached yet, so this does not reload the scale; the panel's children are created
		// only by a later createOptionPanel() or refreshPanel() call.
		customize();
	}

	/**
	 * Refresh the panel tool
	 */
	public void refreshPanel() {
		// Hides the panel, clears it and rebuilds it, then shows it again, so the new children are
		// laid out and shown together. Listeners are notified last.
		setVisible(false);
		removeAll();
		createOptionPanel();
		setVisible(true);
		fireColorScaleChanged();
	}

	/**
	 * Build the option panel
	 */
	public void createOptionPanel() {

		// Left cell holds the option controls and right cell holds one row per color step.
		setLayout(new GridLayout(1, 2));
		
		Box colorPanel = Box.createVerticalBox();

		Box optionSetPanel = Box.createVerticalBox();
		
		// SpinnerNumberModel throws IllegalArgumentException if the initial value is outside 1 to
		// 10, so the scale's current color count must lie in that range.
		colorNumber = new JSpinner(new SpinnerNumberModel(colorScale.getColorNumber(), 1, 10, 1));
		colorNumber.addChangeListener(this);
		optionSetPanel.add(colorNumber);

		ActionListener predefinedActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int index = ((JComboBox) ae.getSource()).getSelectedIndex();
				// getSelectedIndex() returns -1 when nothing is selected, which would otherwise
				// index outside the hex array.
				if (index < 0) return;
				// Loads the palette into the existing colorScale object, so any holder of that
				// reference sees the new colors. The assignment on the next line clears the
				// shading flag and unticks the box together.
				colorScale.initFromColorScaleInHex(predefinedColorMapInHex[index]);
				shadedB.setSelected(shaded      = false);
				refreshColor();
			}
		};

		predefinedColorMapButtons.addActionListener(predefinedActionListener);
		optionSetPanel.add(predefinedColorMapButtons);
		
		shadedB = new JCheckBox(i18n.get(this, SHADED_PROPERTY_NAME, "Shaded"));
		shadedB.setSelected(shaded);
		shadedB.addActionListener(this);
		optionSetPanel.add(shadedB);		

		// Both arrays are sized from the scale's current count. After a count change, stateChanged
		// rebuilds them through refreshPanel() so refreshColor() never loops over a stale length.
		colorButtons = new JButton[colorScale.getColorNumber()];
		colorCombos = new JComboBox[colorScale.getColorNumber()];

		// a double click opens a color chooser, a single click selects the button
		MouseAdapter ma = new MouseAdapter() {
			// AWT delivers a click with count 1 before the one with count 2, so a double click
			// first selects the button and then opens the chooser.
			public void mouseClicked(MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON1) {
					for (int i = 0; i < colorButtons.length; i++) {
						if (colorButtons[i] != null) {
							if (me.getSource() == colorButtons[i]) {
								if (me.getClickCount() == 2) {
									if ((colorButtons != null)&&(colorButtons[i] != null)) {
										// Returns null when the dialog is cancelled, and in that
										// case the colors stay unchanged.
										Color newButtonColor = OMColorChooser.showDialog(colorButtons[i],
												i18n.get(this, COLOR_CHOOSER_PROPERTY_NAME	, "Choose a color..."),
												colorButtons[i].getBackground());
										if (newButtonColor != null) {
											colorButtons[i].setBackground(newButtonColor);
											colorCombos[i].setBackground(newButtonColor);
											colorScale.setColor(i, newButtonColor);
											// Makes the edited scale the new custom palette and
											// selects index 0, so a later uncheck of "shaded"
											// reverts to these colors instead of a predefined
											// palette.
											customize();
											return;
										}
									}
								} else {									
									if (selectedButton == null ) {
										border = colorButtons[i].getBorder();
										colorButtons[i].setBorder(BorderFactory.createLineBorder(Color.black));										
										selectedButton = colorButtons[i];										
									} else {
										// Gives the previously selected button back the border
										// saved on the first selection before marking the new one
										// with a black line.
										selectedButton.setBorder(border);										
										colorButtons[i].setBorder(BorderFactory.createLineBorder(Color.black));									
										selectedButton = colorButtons[i];									
									}									
								}
							}
						}
					}
				}
			}
		};

		for (int i = 0; i < colorButtons.length; i++) {

			JPanel p = new JPanel();
			colorButtons[i] = new JButton();
			colorButtons[i].addMouseListener(ma);
			colorButtons[i].setToolTipText(i18n.get(this, COLOR_SCALE_PROPERTY_NAME, 3, "button 1 to change color"));
			colorButtons[i].setBackground(colorScale.getColor(i));
			
			colorCombos[i] = new JComboBox<String>();
			colorCombos[i].setBackground(colorScale.getColor(i));
			p.add(colorButtons[i]);
			p.add(colorCombos[i]);
			
			// Negative insets shrink the space around each button and combo pair, packing the rows
			// more tightly.
			p.setBorder(BorderFactory.createEmptyBorder(-5, -5, -5, -5));

			colorPanel.add(p);
		}
		
		// Wrapping the vertical box in a JPanel with its default FlowLayout keeps the options at
		// their preferred size instead of stretching them across the grid cell.
		JPanel pwrap= new JPanel();
		pwrap.add(optionSetPanel);

		add(pwrap);
		add(colorPanel);
	}

	// text shown on a color button
	protected String getColorButtonText(int i) {
		return " ";
	}

	/**
	 * When the number of colors changes, resize the color scale and rebuild the panel
	 */
	public void stateChanged(ChangeEvent e) {
		// Only the spinner is handled. The number of colors changes the number of rows, so the
		// whole panel is rebuilt instead of just recolored.
		if (e.getSource() == colorNumber) {
			int n = (Integer) colorNumber.getValue();
			colorScale.setColorNumber(n);
			refreshPanel();
			return;
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == shadedB) {
			// Shading works on the current colors in place. Unticking rebuilds the unshaded colors
			// from the hex string of the selected palette, because shading cannot be undone on the
			// scale itself.
			if (shadedB.isSelected()) {
				shaded = true;
				colorScale.doShade();
			} else {
				// Index 0 holds the custom colors after customize(), so unshading a custom scale
				// restores the user's edits. The empty name is only used for this temporary copy.
				colorScale.copy(new ColorScale(predefinedColorMapInHex[predefinedColorMapButtons.getSelectedIndex()],""));
				shaded = false;
			}
			refreshColor();
		}
	}

	/**
	 * Recolors the existing buttons and combos without rebuilding them, which assumes the color
	 * count has not changed since createOptionPanel().
	 */
	public void refreshColor() {
		for (int i = 0; i < colorButtons.length; i++) {
			colorButtons[i].setBackground(colorScale.getColor(i));
			colorCombos[i].setBackground(colorScale.getColor(i));
		}
		fireColorScaleChanged();
	}

	/**
	 * Customize the color Scale used
	 */
	private void customize() {
		customColorScale.copy(colorScale);
		// Reads the hex form back through the scale's properties under the "colorScale" key with
		// an empty prefix. For example, a scale edited to three colors yields a three-token string
		// that becomes entry 0.
		customColorScaleInHex = customColorScale.getProperties("", new Properties()).getProperty(COLOR_SCALE_PROPERTY_NAME);
		predefinedColorMapInHex[0] = customColorScaleInHex;
		// Selecting index 0 makes the combo show the custom entry, which matches the colors now in
		// the scale.
		predefinedColorMapButtons.setSelectedIndex(0);
	}

	/**
	 * List of the listeners to the color scale panel
	 */
	private ArrayList<ColorScaleListener> listenerList = new ArrayList<ColorScaleListener>();

	/**
	 * Add a listener to the list of the listeners
	 * 
	 * @param l
	 *            The listener to add
	 */
	public void addColorScaleListener(ColorScaleListener l) {
		// ArrayList keeps duplicates, so adding the same listener twice registers it twice.
		listenerList.add(l);
	}

	/**
	 * Remove a listener of the list
	 * 
	 * @param l
	 *            The listener to remove
	 */
	public void removeColorScaleListener(ColorScaleListener l) {
		// Removes only the first occurrence of a listener added more than once.
		listenerList.remove(l);
	}

	/**
	 * Called when the color scale changed; does nothing here
	 */
	protected void fireColorScaleChanged() {
	}
}
