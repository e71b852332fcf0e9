/*
 * Lets the user edit a FontSizer, a list of scale limits each paired with a font size, and
 * optionally the font itself through a FontDialog. The panel keeps one vertical box that
 * initFontPanel clears and rebuilds from the sizer whenever rows are added, removed or rescaled,
 * so the widgets always mirror the sizer's current list. Every edit is written straight into the
 * sizer and then announced through fireFontSizerChanged, which forwards to the sizer's own
 * notification.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.FontSizer;
import fr.lorvetor.openmap.util.FontDialog;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pane edit a {@link FontSizer}.
 */
public class FontSizerPanel extends JPanel {
	public static final String TITLE_PROPERTY_NAME = "title";
	public static final String ADD_PROPERTY_NAME = "add";
	public static final String DELETE_PROPERTY_NAME = "delete";

	protected I18n i18n = Environment.getI18n();

	protected FontSizer fontSizer;

	protected FontDialog fontDialog;

	protected JButton fontButton;

	/**
	 * Rebuilt in place by initFontPanel; the same box instance is added once in the constructor
	 * and returned by getFontPanel.
	 */
	Box fontPanel = Box.createVerticalBox();

	/**
	 * Created before any rebuild and re-added at the top of fontPanel on every rebuild, so the add
	 * and font buttons keep their state across rebuilds.
	 */
	private JPanel buttonsPanel;
	private JButton addButton;

	/**
	 * Construct the {@link FontSizerPanel}.
	 * 
	 * @param theFontSizer
	 *            the font to edit
	 */
	public FontSizerPanel(FontSizer theFontSizer) {
		this(theFontSizer, false);
	}

	/**
	 * Construct the {@link FontSizerPanel}.
	 * 
	 * @param theFontSizer
	 *            the font to edit
	 * @param useFontDialog
	 *            display or not the font dialog
	 */
	public FontSizerPanel(FontSizer theFontSizer, boolean useFontDialog) {
		super();
		fontSizer = theFontSizer;
		buttonsPanel = new JPanel();

		if (useFontDialog) {
			// The dialog and font button exist only when useFontDialog is true; otherwise both
			// fields stay null.
			fontDialog = new FontDialog(getFontSizer().getFont(), null, 0, 0.0);
			fontButton = new JButton(i18n.get(FontSizerPanel.class, "font", "Select font"));
			fontButton.setToolTipText(i18n.get(FontSizerPanel.class, "font", 3, "Select and configure a font. Current : {0}", getFontSizer().getFont().getName()));

			fontButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					fontDialog.setVisible(true);
					// A cancelled dialog leaves the sizer untouched and fires no change.
					if (!fontDialog.isCanceled()) {
						getFontSizer().setFont(fontDialog.getSelectedFont());
						refreshFontButton();
						fireFontSizerChanged();
					}
				}
			});
			buttonsPanel.add(fontButton);
		}

		addButton = new JButton(i18n.get(FontSizerPanel.class, ADD_PROPERTY_NAME, "Add scale/size"));
		addButton.setToolTipText(i18n.get(FontSizerPanel.class, ADD_PROPERTY_NAME, 3, "Add a new scale/size."));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				getFontSizer().addScale();
				// The new scale only appears after the rows are rebuilt; updateUI then refreshes
				// the look of the whole panel tree.
				initFontPanel();
				updateUI();
			}
		});
		buttonsPanel.add(addButton);
		initFontPanel();
		add(fontPanel);
	}

	public JComponent getFontPanel() {
		return fontPanel;
	}

	/**
	 * Syncs the dialog selection and the button's face (font, text, tooltip) with the sizer's
	 * current font, so the button previews the chosen font by its own name.
	 */
	public void refreshFontButton() {
		fontDialog.selectFont(getFontSizer().getFont());
		fontButton.setFont(getFontSizer().getFont());
		fontButton.setText(getFontSizer().getFont().getName());
		fontButton.setToolTipText(i18n.get(FontSizerPanel.class, "font", 3, "Select and configure a font. Current : {0}", getFontSizer().getFont().getName()));
	}

	/**
	 * Get the font sizer edited.
	 * 
	 * @return the font sizer
	 */
	public FontSizer getFontSizer() {
		return fontSizer;
	}

	/**
	 * Rebuilding through this overload always enables every row.
	 */
	private void initFontPanel() {
		initFontPanel(true);
	}

	/**
	 * Lays the rows out in a grid of scalesSize + 1 rows by 3 columns: a header row, then one row
	 * per scale with the scale spinner, size spinner and delete button. With two scales the grid
	 * is 3 x 3.
	 */
	private void initFontPanel(boolean enabled) {
		fontPanel.removeAll();
		fontPanel.add(buttonsPanel);

		int scalesSize = getFontSizer().getScalesSize();
		JPanel panTab = new JPanel(new GridLayout(scalesSize + 1, 3));
		JLabel theTitle = new JLabel(i18n.get(FontSizerPanel.class, "fsp.scale", "Until scale : "));
		panTab.add(theTitle);
		theTitle = new JLabel(i18n.get(FontSizerPanel.class, "font.size", "Font size : "));
		panTab.add(theTitle);
		// Empty filler so the header row also has three cells, one over the delete column.
		panTab.add(new JPanel());

		for (int i = 0; i < scalesSize; i++) {
			// Each listener captures the row position at build time; since every removal triggers
			// a rebuild, these positions stay aligned with the sizer's list.
			final int index = i;
			JPanel panLine = new JPanel();
			Dimension dim = new Dimension(100, 20);
			// Scale values range from 1 to 200000000 in steps of 50000; the model holds Double
			// values, which is why the listener below casts to Double.
			final JSpinner scaleSpinner = new JSpinner(new SpinnerNumberModel(getFontSizer().getScale(i).getScale(), 1.0, 200000000.0, 50000.0));
			scaleSpinner.setMaximumSize(dim);
			scaleSpinner.setPreferredSize(dim);
			scaleSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent ce) {
					getFontSizer().getScale(index).setScale(((Double) scaleSpinner.getValue()).floatValue());
					fireFontSizerChanged();
					// A scale change rebuilds all rows from the sizer so they show its state after
					// the change; size changes below only fire without a rebuild.
					initFontPanel();
					updateUI();
				}

			});
			scaleSpinner.setToolTipText(i18n.get(FontSizerPanel.class, "fsp.scale", 3, "The scale used."));
			scaleSpinner.setEnabled(enabled);

			// Sizes range from 0 to 100 in steps of 1; the integer model yields Integer values.
			final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(getFontSizer().getScale(i).getSize(), 0, 100, 1));
			sizeSpinner.setMaximumSize(dim);
			sizeSpinner.setPreferredSize(dim);
			sizeSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent ce) {
					getFontSizer().getScale(index).setSize((Integer) sizeSpinner.getValue());
					fireFontSizerChanged();
				}

			});
			sizeSpinner.setToolTipText(i18n.get(FontSizerPanel.class, "font.size", 3, "The font size used."));
			sizeSpinner.setEnabled(enabled);

			JButton killer = new JButton(Util.loadIcon("cancel2.png"));
			killer.setBorder(null);
			killer.setBorderPainted(false);
			killer.setFocusPainted(false);
			killer.setBackground(Color.WHITE);
			killer.setOpaque(false);
			ComponentSizer.fixComponentSize(killer, new Dimension(20, 20));
			killer.setToolTipText(i18n.get(FontSizerPanel.class, DELETE_PROPERTY_NAME, 3, "Delete scale/size."));
			killer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					getFontSizer().removeScale(index);
					fireFontSizerChanged();
					initFontPanel();
					updateUI();
				}
			});
			killer.setEnabled(enabled);
			panTab.add(scaleSpinner);
			panTab.add(sizeSpinner);
			panTab.add(killer);
		}
		JPanel panTabWrap = new JPanel();
		panTabWrap.add(panTab);
		fontPanel.add(panTabWrap);
	}

	/**
	 * Delegates to the sizer so its own listeners learn of the edit; called after every change
	 * made through this panel.
	 */
	public void fireFontSizerChanged() {
		getFontSizer().fireFontSizerChanged();
	}

	/**
	 * addButton is null-checked because this method may run before the constructor assigns it; the
	 * rows are rebuilt with the new enabled flag.
	 */
	public void setEnabled(boolean b) {
		if (addButton != null) {
			addButton.setEnabled(b);
		}
		initFontPanel(b);
	}
}
