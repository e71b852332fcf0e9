/*
 * Wraps an OpenMap OMText as a movable legend item, optionally with a draggable control point at
 * its anchor. Its size is measured lazily from the text and font, and the cached value is cleared
 * whenever setText runs. getGUI builds an editor: a text field or area pushes each edit on key
 * release, and a font dialog changes the font, colour and justification through radio buttons.
 * setProperties and getProperties save and restore the font, colour, justification and text under
 * a scoped prefix.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.JTextComponent;

public class OMResizeableText extends OMResizeableGraphic {

	private OMText omText;
	/**
	 * Kept apart from the OMText paint so the editor field and saved properties use the same
	 * colour.
	 */
	private Color color = Color.BLACK;

	public OMResizeableText(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff) {
		// The shorter constructors chain to the full one with left justification, no GUI name, a
		// control point, and false for the last flag.
		this(r, ml, px1, py1, stuff, OMText.JUSTIFY_LEFT);
	}

	public OMResizeableText(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff, int just) {
		this(r, ml, px1, py1, stuff, just, null);
	}

	public OMResizeableText(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff, int just, String nameForGUI) {
		this(r, ml, px1, py1, stuff, just, nameForGUI, true);
	}

	public OMResizeableText(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff, int just, String nameForGUI,
			boolean withControlPoints) {
		this(r, ml, px1, py1, stuff, just, nameForGUI, withControlPoints,
				false);
	}

	public OMResizeableText(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff, int just, String nameForGUI,
			boolean withControlPoints, boolean ra) {
		super(r, ml, nameForGUI, ra);
		this.omText = new OMText(px1, py1, stuff, just);
		this.setJustify(just);

		// The control point is placed on the text anchor and added before the text itself.
		if (withControlPoints) {
			addOMControlPoint(new OMControlNPoint(px1, py1, 4, Color.yellow,
					Color.red, refreshable.getMapBean()));
		}
		add(omText);
	}

	/**
	 * Moves the text and every control point by the same amount, so they stay together while
	 * dragged.
	 */
	public void translate(int dx, int dy) {
		omText.setX(omText.getX() + dx);
		omText.setY(omText.getY() + dy);
		for (int i = 0; i < omControlPoints.size(); ++i) {
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx,
					dy);
		}
	}

	/**
	 * Text size follows its font and content, so drag-resizing does nothing.
	 */
	public void extend(int dw, int dh) {
	}

	public int getXAnchor() {
		return omText.getX();
	}

	public int getYAnchor() {
		return omText.getY();
	}

	/**
	 * -1 means not measured yet; getWidth and getHeight measure on first use.
	 */
	protected int width = -1;
	protected int height = -1;

	protected void initWidthHeight() {
		Rectangle2D rect = Util.getStringBounds(getText(), getFont());
		// Adds 10% to the measured width, so 100 px of text bounds gives 110.
		width = (int) (rect.getWidth() * 1.1);
		height = (int) rect.getHeight();
	}

	public int getWidth() {
		if (width < 0) {
			initWidthHeight();
		}
		return width;
	}

	public int getHeight() {
		if (height < 0) {
			initWidthHeight();
		}
		return height;
	}

	/**
	 * Reads from whichever editor getGUI created last; it does nothing before a GUI exists.
	 */
	protected void updateFromGUI() {
		if (textComponent != null) {
			setText(textComponent.getText());
		}
	}

	/**
	 * A null OMText data value reads as an empty string, so measuring and the editors never get
	 * null.
	 */
	public String getText() {
		return (omText.getData() == null) ? "" : omText.getData();
	}

	/**
	 * Clears the cached size, so the next getWidth or getHeight measures the new text.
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
	}

	public void setLinePaint(Paint p) {
		omText.setLinePaint(p);
	}

	public void setJustify(int just) {
		omText.setJustify(just);
	}

	public int getJustify() {
		return omText.getJustify();
	}

	/**
	 * Index i is passed straight to setJustify, so this order must follow OMText's justification
	 * codes.
	 */
	private static final String names[] = {
			"left", "center", "right" };

	/**
	 * Loaded once when the class loads; paintComponent draws these instead of the default radio
	 * look.
	 */
	private static final ImageIcon[] justifyIcons = {
			Util.loadIcon("visu/stock_text_left.png"),
			Util.loadIcon("visu/stock_text_center.png"),
			Util.loadIcon("visu/stock_text_right.png"), };

	private class JustifyRadioButton extends JRadioButton implements
			ActionListener {
		/**
		 * The etched border shows only while the mouse is over the button.
		 */
		private MouseListener buttonMouseListener = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) {
				setBorderPainted(false);
			}
		};
		int just;

		public JustifyRadioButton(int just) {
			this.just = just;
			setIcon(Util.loadIcon("visu/stock_text_" + names[just] + ".png"));
			setToolTipText("Justify " + names[just]);
			addActionListener(this);
			setOpaque(false);
			setPreferredSize(new Dimension(20, 20));
			setBorder(BorderFactory.createEtchedBorder());
			setBorderPainted(false);
			addMouseListener(buttonMouseListener);
			setUI(new BasicButtonUI());
		}

		/**
		 * Applies this button's justification to the text right away and repaints the map.
		 */
		public void actionPerformed(ActionEvent e) {
			setJustify(just);
			refreshGraphics();
		}

		/**
		 * A selected button gets a green square behind its icon. If painting throws, for example
		 * because an icon failed to load, the default painting is used instead.
		 */
		public void paintComponent(Graphics g) {
			try {
				if (isSelected()) {
					g.setColor(new Color(100, 200, 150));
					g.fillRect(2, 2, 16, 16);
				}
				justifyIcons[just].paintIcon(this, g, 2, 2);
			} catch (Exception e) {
				super.paintComponent(g);
			}
		}
	}

	protected JComponent getJustificationGUI() {
		Box box = Box.createHorizontalBox();
		// The ButtonGroup keeps only one justification selected, and the current one starts
		// selected.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < 3; ++i) {
			JRadioButton rb = new JustifyRadioButton(i);
			if (i == this.getJustify()) {
				rb.setSelected(true);
			}
			group.add(rb);
			box.add(rb);
		}
		return box;
	}

	/**
	 * Refreshes only the interactive graphics, like the key listener in getGUI, not the full
	 * repaint.
	 */
	public void updateText(String text) {
		setText(text);
		refreshable.refreshInteractiveGraphics();
	}

	public JComponent getGUI() {
		return getGUI(false);
	}

	/**
	 * Replaced on each getGUI call, so only the latest editor is linked to this text.
	 */
	protected JTextComponent textComponent;

	/**
	 * multiline chooses a scrolling text area, 200x75, over a single-line field, 100x25; the label
	 * is narrowed to 50 px in the multiline case.
	 */
	public JComponent getGUI(boolean multiline) {

		JPanel p = new JPanel();

		JComponent tg = getToolGUI();
		p.add(tg);
		JLabel lab = new JLabel(this.getName());
		lab.setToolTipText(this.getName());
		ComponentSizer.fixComponentSize(lab, new Dimension(multiline ? 50
				: 100, 25));
		p.add(lab);

		KeyListener keyListener = new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				setText(textComponent.getText());
				refreshable.refreshInteractiveGraphics();
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		};

		if (multiline) {
			this.textComponent = new JTextArea(getText());
			((JTextArea) textComponent).addKeyListener(keyListener);
			JScrollPane areaScrollPane = new JScrollPane(textComponent);
			ComponentSizer.fixComponentSize(areaScrollPane, new Dimension(200,
					75));
			areaScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			p.add(areaScrollPane);
		} else {
			this.textComponent = new JTextField(getText());
			((JTextField) textComponent).addKeyListener(keyListener);
			ComponentSizer.fixComponentSize(textComponent,
					new Dimension(100, 25));
			p.add(textComponent);
		}

		textComponent.setForeground(color);

		// One dialog is created per editor, with the justification buttons embedded in it.
		final FontDialog fontDialog = new FontDialog(omText.getFont(), true,
				getJustificationGUI());
		JButton fontButton = new JButton("", Util.loadIcon("visu/fonts.png"));
		ComponentSizer.fixComponentSize(fontButton, new Dimension(25, 25));

		fontButton.setPreferredSize(new Dimension(20, 20));
		fontButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// The result is read as soon as setVisible returns, so this relies on the dialog
				// being modal.
				fontDialog.setVisible(true);
				if (!fontDialog.isCanceled()) {
					omText.setFont(fontDialog.getSelectedFont());
					omText.setLinePaint(fontDialog.getFontColor());
					textComponent.setFont(fontDialog.getSelectedFont());
					textComponent.setForeground(fontDialog.getFontColor());
					// Saving the colour here keeps getProperties and later editors in sync with
					// the chosen font colour.
					color = fontDialog.getFontColor();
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
	 * deriveFont(int) changes the style, whereas setFontSize passes a float, which changes the
	 * size; an int size passed there would be taken as a style.
	 */
	public void setFontStyle(int s) {
		omText.setFont(omText.getFont().deriveFont(s));
	}

	public void setFontSize(float s) {
		omText.setFont(omText.getFont().deriveFont(s));
	}

	public int getFontSize() {
		return omText.getFont().getSize();
	}

	public static final String FONT_PROPERTY_NAME = "font";
	public static final String FONT_COLOR_PROPERTY_NAME = "font.color";
	public static final String FONT_SIZE_PROPERTY_NAME = "font.size";
	public static final String FONT_STYLE_PROPERTY_NAME = "font.style";
	public static final String JUSTIFY_PROPERTY_NAME = "justify";
	public static final String DATA_PROPERTY_NAME = "data";

	/**
	 * Each missing key falls back to the current font name, style, size, justification or text; a
	 * missing colour falls back to "000000". setText clears the cached size.
	 */
	public void setProperties(String prefix, java.util.Properties properties) {
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		omText.setFont(new Font(properties.getProperty(prefix
				+ FONT_PROPERTY_NAME, omText.getFont().getName()),
				PropUtils.intFromProperties(properties, prefix
						+ FONT_STYLE_PROPERTY_NAME, omText.getFont()
								.getStyle()), PropUtils.intFromProperties(
						properties, prefix + FONT_SIZE_PROPERTY_NAME, omText
								.getFont().getSize())));
		color = Colors.parseColor(properties.getProperty(prefix
				+ FONT_COLOR_PROPERTY_NAME, "000000"));
		omText.setLinePaint(color);
		this.setJustify(PropUtils.intFromProperties(properties, prefix
				+ JUSTIFY_PROPERTY_NAME, omText.getJustify()));
		setText(properties.getProperty(prefix + DATA_PROPERTY_NAME, getText()));
	}

	/**
	 * Properties must be non-null here. The colour is written with its alpha byte, so opaque black
	 * is saved as "ff000000".
	 */
	public java.util.Properties getProperties(String prefix,
			java.util.Properties properties) {
		super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties.put(prefix + FONT_PROPERTY_NAME, this.getFont().getName());
		properties.put(prefix + FONT_COLOR_PROPERTY_NAME,
				Integer.toHexString(color.getRGB()));
		properties.put(prefix + FONT_STYLE_PROPERTY_NAME,
				String.valueOf(this.getFont().getStyle()));
		properties.put(prefix + FONT_SIZE_PROPERTY_NAME,
				String.valueOf(this.getFont().getSize()));
		properties.put(prefix + JUSTIFY_PROPERTY_NAME,
				Integer.toString(this.getJustify()));
		properties.put(prefix + DATA_PROPERTY_NAME, getText());
		return properties;
	}

	/**
	 * Adds the GUI name and current text to the parent's string.
	 */
	@Override
	public String toString() {
		return super.toString() + " name: " + getName() + " " + getText();
	}

}
