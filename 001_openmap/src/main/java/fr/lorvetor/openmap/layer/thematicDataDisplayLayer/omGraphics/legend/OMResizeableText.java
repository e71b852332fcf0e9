/*
 * Wraps an OMText as a movable legend item that can carry a control point at its anchor and be
 * edited through a Swing panel, a pop-up frame and a font dialog. The displayed text and font live
 * in the OMText, and a cached pixel width and height derived from them are reset whenever either
 * changes. getGUI tracks one panel text field and one pop-up text field. A key release in either
 * copies the text into the graphic and into the other field, then redraws. Properties save and
 * restore font, colour, justification, rotation and the text under a scoped prefix.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.Environment;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.Colors;
import fr.lorvetor.openmap.util.FontDialog;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class OMResizeableText extends OMResizeableGraphic {

	private OMText omText;

	/**
	 * Defaults to left justification, no GUI name, a control point and no rotation.
	 */
	public OMResizeableText(Refreshable refreshable, MouseControlPointsListener controlPointsListener, int x, int y,
			String text) {
		this(refreshable, controlPointsListener, x, y, text, OMText.JUSTIFY_LEFT);
	}

	public OMResizeableText(Refreshable refreshable, MouseControlPointsListener controlPointsListener, int x, int y,
			String text, int justify) {
		this(refreshable, controlPointsListener, x, y, text, justify, null);
	}

	public OMResizeableText(Refreshable refreshable, MouseControlPointsListener controlPointsListener, int x, int y,
			String text, int justify, String nameForGUI) {
		this(refreshable, controlPointsListener, x, y, text, justify, nameForGUI, true);
	}

	public OMResizeableText(Refreshable refreshable, MouseControlPointsListener controlPointsListener, int x, int y,
			String text, int justify, String nameForGUI, boolean withControlPoints) {
		this(refreshable, controlPointsListener, x, y, text, justify, nameForGUI, withControlPoints, false);
	}

	/**
	 * Creates the OMText at (x, y), adds a control point at the same position only when
	 * withControlPoints is set, then adds the text to the group.
	 */
	public OMResizeableText(Refreshable refreshable, MouseControlPointsListener controlPointsListener, int x, int y,
			String text, int justify, String nameForGUI, boolean withControlPoints, boolean rotationAllowed) {
		super(refreshable, controlPointsListener, nameForGUI, rotationAllowed);
		omText = new OMText(x, y, text, justify);
		setJustify(justify);
		if (withControlPoints)
			addOMControlPoint(new OMControlNPoint(x, y, 4, Color.yellow, Color.red, refreshable.getMapBean()));
		add(omText);
	}

	/**
	 * Moves the text and every control point by the same offset so they stay together.
	 */
	@Override
	public void translate(int dx, int dy) {
		omText.setX(omText.getX() + dx);
		omText.setY(omText.getY() + dy);
		for (int i = 0; i < omControlPoints.size(); i++)
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
	}

	/**
	 * Resizing is ignored; the size follows from the text and the font.
	 */
	@Override
	public void extend(int dw, int dh) {

	}

	public int getXAnchor() {
		return omText.getX();
	}

	public int getYAnchor() {
		return omText.getY();
	}

	/**
	 * -1 marks the cached size as not yet computed; getWidth and getHeight compute it on first
	 * use.
	 */
	protected int width = -1;
	protected int height = -1;

	/**
	 * Width gets 10% extra over the measured string bounds: a string measuring 40 pixels is
	 * reported as 44 pixels wide.
	 */
	protected void initWidthHeight() {
		Rectangle2D rect = Util.getStringBounds(getText(), getFont());
		width = (int) (rect.getWidth() * 1.1);
		height = (int) rect.getHeight();
	}

	public int getWidth() {
		if (width < 0)
			initWidthHeight();
		return width;
	}

	public int getHeight() {
		if (height < 0)
			initWidthHeight();
		return height;
	}

	/**
	 * Never returns null: null OMText data reads as an empty string.
	 */
	public String getText() {
		return omText.getData() == null ? "" : omText.getData();
	}

	/**
	 * Clears the cached size so the next getWidth or getHeight measures the new text.
	 */
	public void setText(String text) {
		omText.setData(text);
		height = -1;
		width = -1;
	}

	public Font getFont() {
		return omText.getFont();
	}

	public void setFont(Font font) {
		omText.setFont(font);
		height = -1;
		width = -1;
	}

	public void setLinePaint(Paint paint) {
		omText.setLinePaint(paint);
	}

	public void setJustify(int just) {
		omText.setJustify(just);
	}

	public int getJustify() {

		return omText.getJustify();
	}

	/**
	 * OMText holds radians while this class takes and returns degrees, so 90 here is stored as
	 * about 1.5708.
	 */
	public void setRotationAngle(double angle) {
		omText.setRotationAngle(Math.toRadians(angle));
	}

	public double getRotationAngle() {
		return Math.toDegrees(omText.getRotationAngle());

	}

	/**
	 * Casts the line paint, so it expects a Color to have been set.
	 */
	public Color getFontColor() {
		return (Color) omText.getLinePaint();
	}

	public void setFontColor(Color color) {
		omText.setLinePaint(color);
	}

	public void updateText(String text) {
		setText(text);
	}

	/**
	 * Hides the frame and drops it, so the next showPopUpGUI builds fresh content.
	 */
	@Override
	public void closePopUp() {
		if (popUpGUI != null) {
			popUpGUI.setVisible(false);
			popUpGUI = null;
		}
	}

	private JFrame popUpGUI = null;

	/**
	 * The frame is built once and reused until closePopUp. Each call recentres it on the component
	 * that sent the mouse event.
	 */
	public void showPopUpGUI(MouseEvent me) {
		if (popUpGUI == null) {
			popUpGUI = new JFrame(Environment.getI18n().get(OMResizeableText.class, "edit", "Edit Text"));
			popUpGUI.getContentPane().add(getPopUpGUIContent());
			popUpGUI.pack();
		}
		popUpGUI.setLocationRelativeTo((Component) me.getSource());

		popUpGUI.setVisible(true);
		popUpGUI.toFront();
	}

	/**
	 * The pop-up form is a single-line, large field without the tool GUI, so its field becomes
	 * popupTextComponent.
	 */
	public JComponent getPopUpGUIContent() {
		return getGUI(false, true, false);
	}

	/**
	 * The panel form is a single-line, normal-size field with the tool GUI, so its field becomes
	 * guiTextComponent.
	 */
	@Override
	public JComponent getGUI() {
		return getGUI(false);
	}

	protected JComponent getGUI(boolean multiline) {
		return getGUI(multiline, false, true);
	}

	/**
	 * Pushes the field's text into the OMText on each key release and mirrors it into the other
	 * tracked field.
	 */
	class JTextComponentKeyListener implements KeyListener {
		JTextComponent textComponent;

		public JTextComponentKeyListener(JTextComponent textComponent) {
			this.textComponent = textComponent;
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Setting the text resets the cached size before the interactive redraw.
			setText(textComponent.getText());
			refreshable.refreshInteractiveGraphics();
			// keep the popup and panel text fields in sync
			if (textComponent == popupTextComponent) {
				// Only the most recently built panel and pop-up fields are mirrored, since each
				// getGUI call replaces the matching reference.
				if (guiTextComponent != null)
					guiTextComponent.setText(textComponent.getText());
			} else if (textComponent == guiTextComponent) {
				if (popupTextComponent != null)
					popupTextComponent.setText(textComponent.getText());
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

	}

	JTextComponent popupTextComponent = null;
	JTextComponent guiTextComponent = null;

	/**
	 * Builds a label, then either a text area in a scroll pane or a text field, then a font
	 * button. withToolGUI decides both whether the tool GUI is included and which tracked field
	 * the new component replaces.
	 */
	protected JComponent getGUI(boolean multiline, boolean large, boolean withToolGUI)

	{
		JPanel p = new JPanel();
		if (withToolGUI) {

			JComponent tg = getToolGUI();
			p.add(tg);
		}

		JLabel lab = new JLabel(getName());
		lab.setToolTipText(getName());

		ComponentSizer.fixComponentSize(lab, new Dimension(multiline ? 50 : 100, 25));
		p.add(lab);

		JTextComponent textComponent = null;
		if (multiline) {
			textComponent = new JTextArea(getText());

			JScrollPane areaScrollPane = new JScrollPane(textComponent);
			// large widens the area from 200 to 500 pixels and deepens it from 75 to 200.
			ComponentSizer.fixComponentSize(areaScrollPane, new Dimension(large ? 500 : 200, large ? 200 : 75));
			areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			p.add(areaScrollPane);

		} else {
			// The field is aligned to match the text's justification.
			textComponent = new JTextField(getText());
			ComponentSizer.fixComponentSize(textComponent, new Dimension(large ? 500 : 100, 25));
			p.add(textComponent);
			((JTextField) textComponent).setHorizontalAlignment(FontDialog.getJTextFieldAlignmentFromOMTextAlignment(getJustify()));
		}

		if (withToolGUI)
			guiTextComponent = textComponent;
		else
			popupTextComponent = textComponent;

		KeyListener keyListener = new JTextComponentKeyListener(textComponent);
		textComponent.addKeyListener(keyListener);

		textComponent.setFont(getFont());
		textComponent.setForeground(getFontColor());

		// The dialog starts with the font, colour, justification and rotation current when the
		// panel is built.
		final FontDialog fontDialog = new FontDialog(omText.getFont(), (Color) omText.getLinePaint(), getJustify(),
				getRotationAngle());
		JButton fontButton = new JButton("", Util.loadIcon("visu/fonts.png"));

		ComponentSizer.fixComponentSize(fontButton, new Dimension(25, 25));
		fontButton.setPreferredSize(new Dimension(20, 20));
		fontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				fontDialog.setVisible(true);
				// On confirm, setFont resets the cached size. The rotation returns in degrees and
				// is converted to radians for OMText.
				if (!fontDialog.isCanceled()) {
					setFont(fontDialog.getSelectedFont());
					omText.setLinePaint(fontDialog.getFontColor());
					omText.setJustify(fontDialog.getJustify());
					omText.setRotationAngle(Math.toRadians(fontDialog.getRotationAngle()));
					refreshGraphics();
				}
			}
		});
		fontButton.setBackground(Color.WHITE);

		fontButton.setOpaque(false);

		fontButton.setBorder(null);
		p.add(fontButton);

		return p;
	}

	/**
	 * deriveFont with an int changes the style and with a float the size. Both go through setFont,
	 * so the cached size is reset.
	 */
	public void setFontStyle(int style) {
		setFont(omText.getFont().deriveFont(style));
	}

	public void setFontSize(float size) {
		setFont(omText.getFont().deriveFont(size));
	}

	public int getFontSize() {
		return omText.getFont().getSize();
	}

	/**
	 * Keys are appended to the scoped prefix, so a prefix "a" gives keys such as "a.font.size".
	 */
	public static final String FONT_PROPERTY_NAME = "font";
	public static final String FONT_COLOR_PROPERTY_NAME = FONT_PROPERTY_NAME + ".color";
	public static final String FONT_SIZE_PROPERTY_NAME = FONT_PROPERTY_NAME + ".size";
	public static final String FONT_STYLE_PROPERTY_NAME = FONT_PROPERTY_NAME + ".style";
	public static final String JUSTIFY_PROPERTY_NAME = "justify";
	public static final String ROTATION_ANGLE_PROPERTY_NAME = "rotationAngle";

	/**
	 * Rebuilds the font from name, style and size keys, each falling back to the current font. A
	 * missing colour key falls back to "000000", not to the current colour. The text is read last
	 * through setTextFromProperties so subclasses can change how it is stored.
	 */
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		omText.setFont(new Font(properties.getProperty(prefix + FONT_PROPERTY_NAME, omText.getFont().getName()),
				PropUtils.intFromProperties(properties, prefix + FONT_STYLE_PROPERTY_NAME, omText.getFont().getStyle()),
				PropUtils.intFromProperties(properties, prefix + FONT_SIZE_PROPERTY_NAME, omText.getFont().getSize())));
		setFontColor(Colors.parseColor(properties.getProperty(prefix + FONT_COLOR_PROPERTY_NAME, "000000")));
		setJustify(PropUtils.intFromProperties(properties, prefix + JUSTIFY_PROPERTY_NAME, omText.getJustify()));
		setRotationAngle(PropUtils.doubleFromProperties(properties, prefix + ROTATION_ANGLE_PROPERTY_NAME,
				getRotationAngle()));
		setTextFromProperties(prefix, properties);
	}

	public static final String DATA_PROPERTY_NAME = "data";

	protected void setTextFromProperties(String prefix, Properties properties) {
		setText(properties.getProperty(prefix + DATA_PROPERTY_NAME, getText()));
	}

	/**
	 * Writes into the caller's Properties, which must not be null. The colour is saved as the hex
	 * of getRGB including alpha, so opaque red becomes "ffff0000".
	 */
	public Properties getProperties(String prefix, Properties properties) {
		super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		properties.put(prefix + FONT_PROPERTY_NAME, getFont().getName());
		properties.put(prefix + FONT_COLOR_PROPERTY_NAME, Integer.toHexString(getFontColor().getRGB()));
		properties.put(prefix + FONT_STYLE_PROPERTY_NAME, String.valueOf(getFont().getStyle()));
		properties.put(prefix + FONT_SIZE_PROPERTY_NAME, String.valueOf(getFont().getSize()));
		properties.put(prefix + JUSTIFY_PROPERTY_NAME, Integer.toString(getJustify()));
		properties.put(prefix + ROTATION_ANGLE_PROPERTY_NAME, Double.toString(getRotationAngle()));
		getPropertiesFromText(prefix, properties);
		return properties;
	}

	/**
	 * The counterpart of setTextFromProperties: stores the text under the data key.
	 */
	protected void getPropertiesFromText(String prefix, Properties properties) {

		properties.put(prefix + DATA_PROPERTY_NAME, getText());
	}

	/**
	 * Removes only the text entry under the scoped prefix and keeps the style keys.
	 */
	public Properties removeTextDataFromProperties(String prefix, Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		props.remove(prefix + DATA_PROPERTY_NAME);
		return props;

	}

	public String toString() {
		return hashCode() + " " + super.toString() + " name: " + getName() + " " + getText();
	}

	/**
	 * Shows a one-item menu at the mouse position. Its item opens the edit frame, anchored to the
	 * same event source.
	 */
	public void editText(MouseEvent me) {
		JPopupMenu jpm = new JPopupMenu();

		JMenuItem jmi = new JMenuItem(Environment.getI18n().get(OMResizeableText.class, "edit", "Edit Text"));
		jmi.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				showPopUpGUI(me);
			}
		});

		jpm.add(jmi);
		jpm.show((Component) me.getSource(), me.getX(), me.getY());
	}

}
