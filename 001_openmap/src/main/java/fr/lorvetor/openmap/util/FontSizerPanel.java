package fr.lorvetor.openmap.util;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p><b>External Properties</b>
 * <table border=1>
 * <tr><td><b>Property</b></td><td><b>Description</b></td></tr>
 * <tr><td>layerName.fsp.total<td>The number of scales/sizes registered. It must be equals to the number of
 *  following properties (scale and size).
 * <tr><td>layerName.fsp.scale<td>The nth scale.
 * <tr><td>layerName.fsp.size<td>The nth size.
 * </table>
 */
public class FontSizerPanel extends JPanel {
	
	/**
	 * the property key to store the total of sizes. "<b>fsp.total</b>"
	 */
	public static final String TOTAL_PROPERTY_NAME = "fsp.total";

	/**
	 * the property key to store a scale. "<b>fsp.scale</b>"
	 */
	public static final String SCALE_PROPERTY_NAME = "fsp.scale";

	/**
	 * the property key to store a size. "<b>fsp.size</b>"
	 */
	public static final String SIZE_PROPERTY_NAME = "fsp.size";

	public static final String TITLE_PROPERTY_NAME = "title";

	public static final String ADD_PROPERTY_NAME = "add";

	public static final String DELETE_PROPERTY_NAME = "delete";

	/** The i18n. */
	// to dynamically retrieve translations
	public static I18n i18n = new BasicI18n();

	/** The fontsizer. */
	// the fontsizer managed
	protected FontSizerShadow fontsizer;

	/** The font dialog. */
	// the cool dialog to chose the font
	protected FontDialog fontDialog;

	// the cool button on the panel
	/** The font button. */
	protected JButton fontButton;

	// the dictionary of scale and their sizes
	/** The scales. */
	private Vector<ScaleAndSize> scales = new Vector<ScaleAndSize>();

	Box fontPanel;
	private JPanel panButton;
	private Layer layer;

	/**
	 * Instantiates a new font sizer panel.
	 *
	 * @param fontsizer
	 *            the fontsizer
	 */
	public FontSizerPanel(FontSizerShadow fontsizer) {
		// The box is created first because createOptionPanel fills it during construction.
		fontPanel = Box.createVerticalBox();
		// associate
		this.fontsizer = fontsizer;
		// creation of the dialog to select the font
		fontDialog = new FontDialog(this.fontsizer.getFont(), null, 0, 0.0);

		// creation of the font button
		fontButton = new JButton(i18n.get(FontSizerPanel.class, "font",
				"Select font"));
		fontButton.setToolTipText(i18n.get(FontSizerPanel.class, "font", 3,
				"Select and configure a font. Current : {0}", fontsizer.getFont().getName()));
		fontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				fontDialog.setVisible(true);
				if (!fontDialog.isCanceled()) {
					getFontSizer().setFont(fontDialog.getSelectedFont());
					refresh();
				}
			}
		});

		// creation of the add button
		JButton addButton = new JButton(i18n.get(FontSizerPanel.class, "add",
				"Add scale/size"));
		addButton.setToolTipText(i18n.get(FontSizerPanel.class, "add", 3,
				"Add a new scale/size."));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// scale and size creation
				addScale(new ScaleAndSize());
				// we destroy and recreate the panel
				createOptionPanel();
				updateUI();
				// the following two lines are simply to ensure that the
				// boxlayout for
				// fontPanel is revalidated. They need to be in this order.
				fontPanel.setVisible(false);
				fontPanel.setVisible(true);
			}
		});

		// the buttons row, kept first in the fontPanel during refresh
		panButton = new JPanel();
		panButton.add(fontButton);
		panButton.add(addButton);
		fontPanel.add(panButton);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		fontPanel.setBorder(BorderFactory.createTitledBorder(""));

		// add the actuals scale and size
		addScale(new ScaleAndSize(fontsizer.getBaseScale(), fontsizer.getFont()
				.getSize()));

		// add them to the panel
		createOptionPanel();

		add(fontPanel);
	}

	/**
	 * Get the fontPanel for the layerOption panel.
	 * 
	 * @return the fontPanel
	 */
	public JComponent getFontPanel() {
		return fontPanel;
	}

	/**
	 * Force update of the panels and notify all listeners so they refresh
	 * their contents.
	 */
	public void refresh() {
		// refresh the dialog
		fontDialog.selectFont(getFontSizer().getFont());
		// refresh the fontButton
		fontButton.setFont(getFontSizer().getFont());
		// The button shows the font's name, rendered in that font.
		fontButton.setText(getFontSizer().getFont().getName());
		fontButton.setToolTipText(i18n.get(FontSizerPanel.class, "font", 3,
				"Select and configure a font. Current : {0}", fontsizer.getFont().getName()));
		fireFontSizerChanged();
	}
	
	public void setProperties(String prefix, Properties properties) {
		// first parent's properties (to get default font set)
		fontsizer.setProperties(prefix, properties);
		// now specifics scale and sizes
		int total=PropUtils.intFromProperties(properties, prefix + TOTAL_PROPERTY_NAME, 1);
		// total defaults to 1 when the property is absent. With 0 or less, the current list is
		// kept as it is.
		if (total>0) // at least, the reset
			scales.clear();
		// The font sizer's properties were loaded above, so a missing size falls back to the
		// loaded font's size. A missing scale falls back to 200000000, the spinner maximum.
		for(int i=0;i<total;i++)
			addScale(new ScaleAndSize (
					PropUtils.floatFromProperties(properties, prefix+SCALE_PROPERTY_NAME+String.valueOf(i), 200000000f),
					PropUtils.intFromProperties(properties,prefix+SIZE_PROPERTY_NAME+String.valueOf(i),fontsizer.getFont().getSize())));
		createOptionPanel();
		refresh();
	}

	public Properties getProperties(String prefix, Properties properties) {
		properties = fontsizer.getProperties(prefix, properties);

		// Entries are written in list order, which is ascending scale. setProperties sorts them
		// again on reading anyway.
		properties.put(prefix+TOTAL_PROPERTY_NAME, String.valueOf(scales.size()));
		for(int i=0;i<scales.size();i++){
			properties.put(prefix+SCALE_PROPERTY_NAME+String.valueOf(i), String.valueOf(scales.get(i).getScale()));
			properties.put(prefix+SIZE_PROPERTY_NAME+String.valueOf(i), String.valueOf(scales.get(i).getSize()));
		}
				
		return properties;
	}

	/**
	 * Sets the layer.
	 * Should be called in the setLayerOptions panel in the layer.
	 *
	 * @param layer the new layer
	 */
	public void setLayer(Layer layer) {
		this.layer = layer;
	}
	
	/**
	 * Gets the fontsizer without any manipulation.
	 * 
	 * @return fontSizer associated.
	 */
	public FontSizerShadow getFontSizer() {
		return getFontSizer(null);
	}
	
	/**
	 * Gets the font sizer with adaptation of the size with the projection given.
	 *
	 * @param proj the proj
	 * @return fontSizer associated with correct point size and baseScale.
	 * @see #getAppropriateFontSize(Projection)
	 */
	public FontSizerShadow getFontSizer(Projection proj) {
		// retrieve the appropriate size
		getAppropriateFontSize(proj);
		// return the actual fontSizer
		return fontsizer;
	}

	/**
	 * Try to find the appropriate font size wrt to the given projection. If the
	 * projection is null, the last size is kept; if no scale fits, the size is 0.
	 * We also set the base scale, in order to compute the font size.
	 * 
	 * @param proj the proj
	 * @return the appropriate font size
	 */
	protected int getAppropriateFontSize(Projection proj) {
		// The list is ascending, so the first entry whose scale is strictly greater than the
		// projection scale wins. Each entry applies "until" its scale. Example: with (50000,12)
		// and (1000000,8), scale 20000 gives 12, 50000 gives 8, and 2000000 gives 0.
		int size = 0;
		// no projection - keep the last size
		if (proj == null) {
			// if modified is false, GraphicList don't change Font !
			// and that's why, we use the last size taken !
			size = this.size;
		}
		// now, try to recover appropriate size
		if (proj != null) {
			// retrieve the scale
			float scale = proj.getScale();
			// set it for the shadow fonsizer
			fontsizer.setBaseScale(scale);
			// try to find the good size
			Enumeration<ScaleAndSize> e = scales.elements();
			boolean find = false;
			while (e.hasMoreElements() && !find) {
				ScaleAndSize current = e.nextElement();
				if (scale < current.getScale()) {
					size = current.getSize();
					find = true;
				}
			}
		}
		// if the size is changed, we propagate it
		if (this.size != size) {
			// Setting min and max to the same value pins the font sizer to this single point size.
			fontsizer.setMinPointSize(size);
			fontsizer.setMaxPointSize(size);
			this.size = size;
			// modified reflects only the latest lookup. A second call with the same scale, or a
			// call with a null projection, leaves it false.
			modified=true;
			// this.size is updated before listeners run, so a listener that calls
			// getFontSizer(proj) again does not cause a second notification.
			fireFontSizerChanged();
		}else
		// no changes occured
			modified=false;
		// resturn the correct size
		return size;
	}

	/** The size. */
	private int size = 0;
	
	/** The modified. */
	private boolean modified = false;

	/**
	 * Checks if is modified for the projection given
	 *
	 * @param proj the proj
	 * @return true, if is modified
	 */
	public boolean isModified(Projection proj) {
		// search for a new size
		getAppropriateFontSize(proj);
		// return if any modification is occurred
		return modified;
	}

	/**
	 * Adds the scale.
	 *
	 * @param scaleAndSize the scale and size
	 */
	protected void addScale(ScaleAndSize scaleAndSize) {
		// if there is no elements
		if (scales.isEmpty()) {
			scales.add(scaleAndSize);
		} else {
			// we need to order the vector with the scaleAndSize
			boolean search=true;
			// The entry goes before the first strictly larger scale, so an equal scale goes after
			// those already present. The lookup relies on this ascending order.
			for (int i = 0; i < scales.size() && search; i++) {
				// the scale is smaller than the current
				if (scaleAndSize.getScale() < scales.get(i).getScale()) {
					// we insert it
					scales.insertElementAt(scaleAndSize, i);
					// stop searching
					search=false;
					// the scale is greater than all the others, add it at the
					// end.
				} else if (i == scales.size() - 1) {
					scales.add(scaleAndSize);
					// stop searching
					search=false;
				}
			}
		}
	}

	/**
	 * Creates the option panel.
	 */
	private void createOptionPanel() { // then we deal with the panTab
		// the panel
		fontPanel.removeAll();
		fontPanel.add(panButton);

		// There is one header row plus one row per entry, with three columns: scale, size and
		// delete.
		JPanel panTab = new JPanel(new GridLayout(scales.size() + 1, 3));

		// first row
		panTab.add(new JLabel(i18n.get(FontSizerPanel.class, "font.scale",
				"Until scale : ")));
		panTab.add(new JLabel(i18n.get(FontSizerPanel.class, "font.size",
				"Font size : ")));
		panTab.add(new JPanel());
		// for each scale
		for (int i = 0; i < scales.size(); i++) {
			// we need an final index in the anonymous class
			final int index = i;
			new JPanel();
			// the scale spinner
			final Dimension dim = new Dimension(60, 20);
			// The float scale widens to double, so the model holds Doubles, which the listener's
			// cast expects.
			final JSpinner scaleSpinner = new JSpinner(new SpinnerNumberModel(
					scales.get(i).getScale(), 1d, 200000000d, 50000d));
			scaleSpinner.setMaximumSize(dim);
			scaleSpinner.setPreferredSize(dim);
			scaleSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					// modify the scale
					scales.get(index).setScale(
							((Double) scaleSpinner.getValue()).floatValue());
					// reorder the element
					ScaleAndSize scale = scales.get(index);
					// Removing the entry and adding it again re-sorts it. The rebuild below then
					// realigns the row indices with the new order.
					scales.removeElementAt(index);
					addScale(scale);
					// propagate changes
					fireFontSizerChanged();
					// recreate the panel
					createOptionPanel();
					// and recall visible (to evaluate the real size)
					setVisible(false);
					setVisible(true);
					repaint();
				}
			});
			scaleSpinner
					.setToolTipText(i18n.get(FontSizerPanel.class, "font.scale",
							3, "The scale used."));
			// the size spinner
			final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(
					scales.get(i).getSize(), 0, 100, 1));
			sizeSpinner.setMaximumSize(dim);
			sizeSpinner.setPreferredSize(dim);
			sizeSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					// modify the size
					scales.get(index).setSize(((Integer) sizeSpinner.getValue()).intValue());
					// propagate changes
					fireFontSizerChanged();
				}
			});
			sizeSpinner
					.setToolTipText(i18n.get(FontSizerPanel.class, "font.size",
							3, "The font size used."));
			// the x to kill the line
			JButton killer = new JButton(Util.loadIcon("cancel2.png"));
			killer.setBorder(null);
			killer.setBorderPainted(false);
			killer.setFocusPainted(false);
			killer.setBackground(Color.WHITE);
			killer.setOpaque(false);
			killer.setToolTipText(i18n.get(FontSizerPanel.class, "delete", 3,
					"Delete scale/size."));
			killer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// remove it
					scales.removeElementAt(index);
					// propagate changes
					fireFontSizerChanged();
					// recreate the panel
					createOptionPanel();
					fontPanel.setVisible(false);
					fontPanel.setVisible(true);
				}
			});
			// add scale, size and x image
			panTab.add(scaleSpinner);
			panTab.add(sizeSpinner);
			panTab.add(killer);
		}
		// wrap the table
		JPanel panTabWrap = new JPanel();
		panTabWrap.add(panTab);
		// add it
		fontPanel.add(panTabWrap);
	}

	private ArrayList<FontSizerListener> listenerList = new ArrayList<FontSizerListener>();

	/**
	 * Adds a font sizer listener.
	 * 
	 * @param l
	 *            the l
	 */
	public void addFontSizerListener(FontSizerListener l) {
		listenerList.add(l);
	}

	/**
	 * Removes a font sizer listener.
	 * 
	 * @param l
	 *            the l
	 */
	public void removeFooListener(FontSizerListener l) {
		listenerList.remove(l);
	}

	/**
	 * Notifies the listeners that the font sizer changed.
	 */
	protected void fireFontSizerChanged() {
		for (int i = 0; i < listenerList.size(); i++) {
			// Every listener receives the same shared font sizer instance.
			listenerList.get(i).fontsizerChanged(fontsizer);
		}
	}

	/**
	 * the internal class use to handle the couple of scale and size.
	 * 
	 */
	public class ScaleAndSize {
		// the scale
		private float scale;

		// the size to associate
		private int size;

		// defaul construct
		public ScaleAndSize() {
			// based on the default fontsizer
			this(1, fontsizer.getFont().getSize());
		}

		// the correct constructor.
		public ScaleAndSize(float scale, int size) {
			this.scale = scale;
			this.size = size;
		}
		// getters + setters
		public float getScale() {
			return scale;
		}

		public int getSize() {
			return size;
		}

		public void setScale(float scale) {
			// security
			if (scale < 1)
				return;
			// Values below 1 are ignored, which matches the spinner minimum.
			this.scale = scale;
		}

		public void setSize(int size) {
			// security
			if (size < 0)
				return;
			// Negative sizes are ignored. A size of 0 is accepted.
			this.size = size;
		}

		/**
		 * to string.
		 *
		 * @return the string
		 */
		public String toString() {
			return String.valueOf(scale) + " -- " + String.valueOf(size);
		}

	}
}
