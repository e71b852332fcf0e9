/*
 * A modal Swing dialog where the user picks a font family, style and size from three lists, and
 * also a text color, a justification and a rotation angle, with the result shown in a preview text
 * field. List selections, typed sizes and the radio and spinner controls all write into the shared
 * fields fontName, fontStyle, fontSize, fontColor, justify and angle. updateSelectedFont rebuilds
 * the Font from the first three of these whenever one changes. The constructor builds the panels,
 * then selectFont loads the initial font into the lists. Showing the dialog blocks until OK,
 * Cancel or the close box disposes it, after which callers read isCanceled and the getters, as
 * main does.
 */
package fr.lorvetor.openmap.util;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.omGraphics.OMText;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class FontDialog extends JDialog implements ListSelectionListener,
		ActionListener, WindowListener {

	/**
	 * Shared translator; each label lookup passes FontDialog.class, one of the keys below and an
	 * English default text.
	 */
	public static final I18n i18n = new BasicI18n();

	public static final String PLAIN_STYLE_PROPERTY_STRING = "plain";
	public static final String BOLD_STYLE_PROPERTY_STRING = "bold";
	public static final String ITALIC_STYLE_PROPERTY_STRING = "italic";
	public static final String BOLD_AND_ITALIC_STYLE_PROPERTY_STRING = "bold_italic";

	public final static String TITLE_PROPERTY_STRING = "title";
	public final static String FONT_PROPERTY_STRING = "font";
	public final static String FONT_STYLE_PROPERTY_STRING = "font.style";
	public final static String FONT_SIZE_PROPERTY_STRING = "font.size";
	public final static String PREVIEW_PROPERTY_STRING = "preview";
	public final static String PREVIEW_SAMPLE_PROPERTY_STRING = "preview.text";
	public final static String OK_PROPERTY_STRING = "ok";
	public final static String CANCEL_PROPERTY_STRING = "cancel";
	public final static String COLOR_PROPERTY_STRING = "color";

	private JTextField previewTF, fontTF, styleTF, sizeTF;
	private JButton okB;
	private JButton cancelB;
	/**
	 * Last font built successfully by updateSelectedFont; it keeps its previous value when the
	 * size text is blank or not a number.
	 */
	private Font font;
	private String fontName = "Arial";
	private int fontStyle = Font.PLAIN;
	/**
	 * The size is held as text because it comes from the editable size field as well as from the
	 * list.
	 */
	private String fontSize = "10";
	private Color fontColor = Color.black;
	private int justify;
	private double angle = 0;
	private JButton sampleColor;

	// GUI building
	private JPanel createList(String label, JList list, JTextField tf) {
		// Each list is shown under its label, with a read-only text field above it that echoes the
		// selection. The dialog listens to all three lists, so valueChanged tells them apart by
		// source.
		list.addListSelectionListener(this);
		list.setBorder(new EmptyBorder(0, 2, 0, 2));
		tf.setEditable(false);

		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		p2.add(tf, BorderLayout.NORTH);
		p2.add(new JScrollPane(list), BorderLayout.CENTER);

		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		p1.add(p2, BorderLayout.CENTER);
		p1.add(new JLabel(label), BorderLayout.NORTH);

		return p1;
	}

	private JList<String> fontsJL, stylesJL, sizesJL;

	public FontDialog(Font font, Color fg, int justify, double angle) {
		this((JFrame) null, font, fg, justify, angle, null);
	}

	public FontDialog(Font font, Color fg, int justify, double angle,
			Component addOn) {
		this((JFrame) null, font, fg, justify, angle, addOn);
	}

	public FontDialog(JFrame frame, Font font, Color fg, int justify,
			double angle, Component other) {

		// A modal dialog: setVisible(true) blocks the caller until dispose is called by a button
		// or by the close box.
		super(frame, i18n.get(FontDialog.class, TITLE_PROPERTY_STRING,
				"Select font ..."), true);

		// Lists the families installed on this machine, so a requested family may be absent from
		// the list.
		fontsJL = new JList<String>(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		// Style order is plain, bold, italic, bold+italic, which lines up with Font.PLAIN 0, BOLD
		// 1, ITALIC 2 and BOLD|ITALIC 3. This lets a list index double as a Font style value.
		stylesJL = new JList<String>(new String[] {
				i18n.get(FontDialog.class, PLAIN_STYLE_PROPERTY_STRING, "Plain"),
				i18n.get(FontDialog.class, BOLD_STYLE_PROPERTY_STRING, "Bold"),
				i18n.get(FontDialog.class, ITALIC_STYLE_PROPERTY_STRING,
						"Italic"),
				i18n.get(FontDialog.class,
						BOLD_AND_ITALIC_STYLE_PROPERTY_STRING, "Bold & Italic") });
		// Sizes are strings, matched by text against fontSize. A size typed into the field that is
		// not listed, such as 11, still applies to the font.
		sizesJL = new JList<String>(new String[] { "6", "8", "10", "12", "14",
				"16", "18", "20", "24", "36", "48", "56", "64", "72" });

		// These are set before the sub-panels are built, because createRotationAngleGUI reads
		// angle as the spinner's starting value.
		this.font = font;
		this.fontColor = fg;
		this.angle = angle;

		JPanel p1 = new JPanel();
		getContentPane().setLayout(new BorderLayout());

		previewTF = new JTextField(i18n.get(FontDialog.class,
				PREVIEW_SAMPLE_PROPERTY_STRING,
				"0123456789 abcdefijk ABCDEFIJK"));
		previewTF.setFont(font);
		previewTF.setHorizontalAlignment(getJTextFieldAlignmentFromOMTextAlignment(justify));
		// This must run after previewTF exists, since setJustify aligns it. It must also run
		// before createJustifyGUI, which preselects the button matching justify.
		setJustify(justify);
		JPanel p0 = new JPanel();
		p0.setLayout(new BoxLayout(p0, BoxLayout.Y_AXIS));

		JPanel p3 = new JPanel();
		p3.setLayout(new BorderLayout());
		JPanel p5 = new JPanel();
		p5.setLayout(new BorderLayout());
		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		p2.setBorder(new TitledBorder(i18n.get(FontDialog.class,
				PREVIEW_PROPERTY_STRING, "Preview")));
		p2.add(previewTF, BorderLayout.CENTER);

		p3.add("Center", createList(
				i18n.get(FontDialog.class, FONT_PROPERTY_STRING,
						"Font"), fontsJL,
				fontTF = new JTextField()));
		p5.add(
				"Center",
				createList(i18n.get(FontDialog.class, FONT_STYLE_PROPERTY_STRING,
						"Style"), stylesJL,
						styleTF = new JTextField()));
		p5.add(
				"East",
				createList(i18n.get(FontDialog.class, FONT_SIZE_PROPERTY_STRING,
						"Size"), sizesJL,
						sizeTF = new JTextField()));

		// Size is the only field the user may type into; createList made all three fields
		// read-only.
		sizeTF.setEditable(true);
		// On each key release the typed text becomes fontSize, the matching list entry is selected
		// if there is one, and the preview font is rebuilt. Non-numeric text leaves the preview
		// unchanged.
		sizeTF.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				fontSize = sizeTF.getText();
				setSelectedFontSize();
				updateSelectedFont();
			}
		});

		p3.add("East", p5);
		p0.add(p3);

		// Color Panel
		if (fg != null) {
			JPanel pcolor = new JPanel();
			sampleColor = new JButton(" ");
			sampleColor.setBorderPainted(false);
			sampleColor.setFocusable(false);
			sampleColor.setBackground(fg);
			sampleColor.setPreferredSize(new Dimension(50, 20));
			sampleColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens seeded with the current color; its result becomes
					// fontColor and the swatch background.
					setFontColor(ThemaMapColorChooser
							.showDialog(sampleColor, "",
									FontDialog.this.getFontColor()));
					sampleColor.setBackground(FontDialog.this.getFontColor());
				}
			});
			JLabel colorLabel = new JLabel(i18n.get(FontDialog.class,
					COLOR_PROPERTY_STRING, "Color"));
			pcolor.add(colorLabel);
			pcolor.add(sampleColor);
			p0.add(pcolor);
		}

		// JUSTIFY RADIO BUTTONS
		p0.add(createJustifyGUI());

		// ROTATION ANGLE GUI
		p0.add(createRotationAngleGUI());
		// An optional component from the caller, placed between the rotation controls and the
		// preview.
		if (other != null) {
			p0.add(other);
		}
		p0.add(p2);
		p0.setBorder(new EmptyBorder(2, 6, 0, 6));

		// Create the bottom panel
		okB = new JButton(i18n.get(FontDialog.class, OK_PROPERTY_STRING,
				"Ok"));
		okB.addActionListener(this);
		cancelB = new JButton(i18n.get(FontDialog.class,
				CANCEL_PROPERTY_STRING, "Cancel"));
		cancelB.addActionListener(this);
		p1.add(okB);
		p1.add(cancelB);

		getContentPane().add("Center", p0);
		getContentPane().add("South", p1);
		// This runs last, once all lists and fields exist. It needs a non-null font and fills the
		// lists, text fields and preview from it.
		selectFont(font);

		addWindowListener(this);
		setSize(new Dimension(500, 350));
	}

	protected JComponent createJustifyGUI() {
		Box jb = Box.createHorizontalBox();
		ButtonGroup justifyButtonGroup = new ButtonGroup();
		// One radio button for each index 0 to 2, all in one group. The button whose index equals
		// the current justify value starts selected, and clicking a button passes its index to
		// setJustify.
		for (int i = 0; i < 3; i++) {
			JRadioButton rb = new JustifyRadioButton(i);
			if (i == getJustify()) {
				rb.setSelected(true);
			}
			justifyButtonGroup.add(rb);
			jb.add(rb);
		}
		return jb;
	}

	protected JComponent createRotationAngleGUI() {
		JPanel p = new JPanel();
		p.add(new JLabel(i18n.get(this, "angle",
				"Rotation Angle (degrees) : ")));
		// The spinner holds doubles from -360 to 360 in steps of 1, starting at the current angle;
		// each change is copied back into angle.
		rotationSpinner = new JSpinner(new SpinnerNumberModel(
				getRotationAngle(), -360, 360, 1));
		rotationSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				setRotationAngle(((Double) ((JSpinner) ce.getSource())
						.getValue()));
			}
		});
		p.add(rotationSpinner);
		return p;
	}

	private int getFontIndex(String name) {
		// A case-insensitive search of the font list; it returns -1 when the family is not listed.
		for (int i = 0; i < fontsJL.getModel().getSize(); i++) {
			if (fontsJL.getModel().getElementAt(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public void selectFont(Font f) {
		int ndx = getFontIndex(f.getFamily());
		if (ndx != -1) {
			fontsJL.setSelectedIndex(ndx);
			fontsJL.ensureIndexIsVisible(ndx);
		}
		// An unlisted family leaves the list selection alone but is still kept as fontName and
		// shown in the text field.
		fontName = f.getFamily();
		fontTF.setText(fontName);

		fontStyle = f.getStyle();
		// The Font style value is used directly as the list index; for example, BOLD (1) selects
		// "Bold".
		stylesJL.setSelectedIndex(fontStyle);
		styleTF.setText(stylesJL.getSelectedValue());

		// For example, size 14 becomes "14", which is then matched against the string entries.
		fontSize = "" + f.getSize();
		sizesJL.setSelectedValue(fontSize, true);
		sizeTF.setText(fontSize);
		updateSelectedFont();
	}

	private void setSelectedFontSize() {
		ListModel<String> lm = sizesJL.getModel();
		// Selects the list entry equal to the typed size text. When none matches, index 0 is
		// removed from the selection.
		for (int i = 0; i < lm.getSize(); i++) {
			if (lm.getElementAt(i).equals(fontSize)) {
				sizesJL.setSelectedIndex(i);
				return;
			}
		}
		sizesJL.removeSelectionInterval(0, 0);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();
		// The event source decides which of the three values changes. Each branch copies the list
		// selection into its field and echo text field, then the font is rebuilt.
		if (source == fontsJL) {

			fontName = fontsJL.getSelectedValue();
			fontTF.setText(fontsJL.getSelectedValue());

		} else if (source == stylesJL) {
			fontStyle = stylesJL.getSelectedIndex();
			styleTF.setText(stylesJL.getSelectedValue());

		} else if (source == sizesJL) {
			fontSize = sizesJL.getSelectedValue();
			sizeTF.setText(sizesJL.getSelectedValue());
		}
		updateSelectedFont();
	}

	protected void updateSelectedFont() {
		// A cleared list selection or an empty field gives null or "" here, and the previous font
		// is kept.
		if (fontSize == null || "".equals(fontSize)) {
			return;
		}

		try {
			// For example, "Arial", BOLD and "12" give a 12-point bold Arial, while "12a" throws
			// and the previous font stays in place.
			font = new Font(fontName, this.fontStyle, Integer.parseInt(fontSize));
		} catch (NumberFormatException e) {
			return;
		}
		previewTF.setFont(font);
	}

	private boolean canceled = false;

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any source other than OK, in practice Cancel, counts as a cancel.
		canceled = e.getSource() != okB;
		dispose();
	}

	public Font getSelectedFont() {
		return font;
	}

	@Override
	public void windowActivated(WindowEvent we) {
	}

	@Override
	public void windowClosed(WindowEvent we) {
	}

	@Override
	public void windowClosing(WindowEvent we) {
		// Closing the window from its frame is treated like Cancel.
		canceled = true;
		dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent we) {
	}

	@Override
	public void windowDeiconified(WindowEvent we) {
	}

	@Override
	public void windowIconified(WindowEvent we) {
	}

	@Override
	public void windowOpened(WindowEvent we) {
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
		if (sampleColor != null) {
			sampleColor.setBackground(this.fontColor);
		}
	}

	public int getJustify() {
		return justify;
	}

	/**
	 * Maps the OMText justify constants to JTextField alignments; unknown values fall back to
	 * left.
	 */
	public static int getJTextFieldAlignmentFromOMTextAlignment(int j) {
		switch (j) {
		case OMText.JUSTIFY_LEFT:
			return JTextField.LEFT;
		case OMText.JUSTIFY_CENTER:
			return JTextField.CENTER;
		case OMText.JUSTIFY_RIGHT:
			return JTextField.RIGHT;
		default:
			return JTextField.LEFT;
		}
	}

	public void setJustify(int j) {
		justify = j;
		previewTF.setHorizontalAlignment(getJTextFieldAlignmentFromOMTextAlignment(justify));
	}

	public double getRotationAngle() {
		return angle;
	}

	public void setRotationAngle(double ang) {
		this.angle = ang;
		// The spinner is null until createRotationAngleGUI has run.
		if (rotationSpinner != null) {
			rotationSpinner.setValue(Double.valueOf(angle));
		}
	}

	private JSpinner rotationSpinner;
	/**
	 * Icon file name parts and tooltip key suffixes, indexed by justify button index 0 to 2.
	 */
	private static final String[] justifyIconNames = { "left", "center",
			"right" };

	// IMAGES
	private static final ImageIcon[] justifyIcons = {
			Util.loadIcon("visu/stock_text_left.png"),
			Util.loadIcon("visu/stock_text_center.png"),
			Util.loadIcon("visu/stock_text_right.png") };

	/**
	 * An icon-only radio button whose etched border shows only while the mouse is over it.
	 */
	private class JustifyRadioButton extends JRadioButton implements
			ActionListener {
		private MouseListener buttonMouseListener = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) {
				setBorderPainted(false);
			}
		};
		private int just;

		public JustifyRadioButton(int just) {
			this.just = just;
			setIcon(Util.loadIcon("visu/stock_text_"
					+ justifyIconNames[just] + ".png"));
			setToolTipText(i18n.get(FontDialog.class,
					"justify_" + justifyIconNames[just],
					"Justify " + justifyIconNames[just]));
			addActionListener(this);
			setOpaque(false);
			setPreferredSize(new Dimension(20, 20));
			setBorder(BorderFactory.createEtchedBorder());
			setBorderPainted(false);
			addMouseListener(buttonMouseListener);
			setUI(new BasicButtonUI());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			FontDialog.this.setJustify(just);

		}

		/**
		 * A selected button gets a 16×16 green square behind its icon at (2,2). If painting
		 * throws, it falls back to the standard painting.
		 */
		public void paintComponent(Graphics g) {
			try {

				if (this.isSelected()) {
					g.setColor(new Color(100, 200, 150));
					g.fillRect(2, 2, 16, 16);
				}

				justifyIcons[just].paintIcon(this, g, 2, 2);
			} catch (Exception e) {
				super.paintComponent(g);
			}
		}
	}

	/**
	 * Shows the dialog with 14-point bold SansSerif and a null color, so no color panel appears,
	 * then exits the JVM once the dialog closes.
	 */
	public static void main(String s[]) {
		FontDialog fd = new FontDialog(new Font("SansSerif", Font.BOLD, 14),
				null, OMText.JUSTIFY_LEFT, 0);
		fd.setVisible(true);
		System.exit(0);
	}
}
