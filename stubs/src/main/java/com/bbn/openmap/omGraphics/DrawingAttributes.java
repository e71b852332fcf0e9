// Stand-in for OpenMap's com.bbn.openmap.omGraphics.DrawingAttributes: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.PropUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

/**
 * The line, fill, select and matting paints and the stroke of graphics:
 * applied with setTo(graphic), kept as properties (lineColor, fillColor,
 * selectColor, mattingColor, matted, lineWidth, dashPattern under the
 * property prefix), and edited through a
 * button whose popup holds a color menu and line width, dash, cap and join
 * menus. Changes are sent to the property change listeners as "linePaint",
 * "fillPaint", "selectPaint", "mattingPaint", "matted" and "stroke".
 */
public class DrawingAttributes implements PropertyConsumer, PropertyChangeListener {

    public static final String linePaintProperty = "lineColor";
    public static final String fillPaintProperty = "fillColor";
    public static final String selectPaintProperty = "selectColor";
    public static final String mattingPaintProperty = "mattingColor";
    public static final String mattedProperty = "matted";
    public static final String lineWidthProperty = "lineWidth";
    /**
     * This stub keeps only these seven keys, while OpenMap's DrawingAttributes also reads and
     * writes properties such as fillPattern, dashPhase, baseScale, pointRadius and pointOval,
     * which are ignored here.
     */
    public static final String dashPatternProperty = "dashPattern";

    protected Paint linePaint = Color.black;
    protected Paint fillPaint = OMColor.clear;
    protected Paint selectPaint = Color.black;
    protected Paint mattingPaint = Color.black;
    protected boolean matted = false;
    protected Stroke stroke = new BasicStroke(1f);
    protected String propertyPrefix;
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    protected I18n i18n = Environment.getI18n();

    /** GUI: the panel holding the line button. */
    protected JPanel palette;
    protected JToolBar toolbar;
    protected JButton lineButton;
    protected JMenuItem lineColorItem;
    protected JMenuItem fillColorItem;
    protected JMenuItem selectColorItem;
    protected JMenuItem mattingColorItem;
    protected JCheckBoxMenuItem mattedEnabledItem;
    /** Set while a color dialog is up. */
    protected boolean lock = false;

    public DrawingAttributes() {
    }

    // attributes

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint paint) {
        Paint old = linePaint;
        linePaint = paint == null ? Color.black : paint;
        propertyChangeSupport.firePropertyChange("linePaint", old, linePaint);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint paint) {
        Paint old = fillPaint;
        fillPaint = paint == null ? OMColor.clear : paint;
        propertyChangeSupport.firePropertyChange("fillPaint", old, fillPaint);
    }

    public Paint getSelectPaint() {
        return selectPaint;
    }

    public void setSelectPaint(Paint paint) {
        Paint old = selectPaint;
        selectPaint = paint == null ? Color.black : paint;
        propertyChangeSupport.firePropertyChange("selectPaint", old, selectPaint);
    }

    public Paint getMattingPaint() {
        return mattingPaint;
    }

    public void setMattingPaint(Paint paint) {
        Paint old = mattingPaint;
        mattingPaint = paint == null ? Color.black : paint;
        propertyChangeSupport.firePropertyChange("mattingPaint", old, mattingPaint);
    }

    public boolean isMatted() {
        return matted;
    }

    public void setMatted(boolean set) {
        boolean old = matted;
        matted = set;
        propertyChangeSupport.firePropertyChange("matted", old, matted);
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke s) {
        Stroke old = stroke;
        stroke = s == null ? new BasicStroke(1f) : s;
        propertyChangeSupport.firePropertyChange("stroke", old, stroke);
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /** Gives these attributes to a graphic. */
    public void setTo(OMGraphic graphic) {
        if (graphic == null) {
            return;
        }
        graphic.setLinePaint(getLinePaint());
        graphic.setFillPaint(getFillPaint());
        graphic.setSelectPaint(getSelectPaint());
        graphic.setMattingPaint(getMattingPaint());
        graphic.setMatted(isMatted());
        graphic.setStroke(getStroke());
    }

    /** Updates the GUI when the attributes change. */
    public void propertyChange(PropertyChangeEvent pce) {
        resetGUI();
    }

    // properties

    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setProperties(Properties props) {
        setProperties(null, props);
    }

    public void setProperties(String prefix, Properties props) {
        setPropertyPrefix(prefix);
        if (props == null) {
            return;
        }
        String p = PropUtils.getScopedPropertyPrefix(prefix);
        setLinePaint(colorProperty(props, p + linePaintProperty, linePaint));
        setFillPaint(colorProperty(props, p + fillPaintProperty, fillPaint));
        setSelectPaint(colorProperty(props, p + selectPaintProperty, selectPaint));
        setMattingPaint(colorProperty(props, p + mattingPaintProperty, mattingPaint));
        setMatted(PropUtils.booleanFromProperties(props, p + mattedProperty, matted));
        BasicStroke bs = stroke instanceof BasicStroke ? (BasicStroke) stroke : new BasicStroke(1f);
        // Only the width and dash array come from the properties, and the new stroke keeps the old
        // cap, join, miter limit and dash phase; OpenMap's DrawingAttributes also takes the dash
        // phase from a dashPhase property.
        float width = PropUtils.floatFromProperties(props, p + lineWidthProperty, bs.getLineWidth());
        float[] dash = bs.getDashArray();
        String dashString = props.getProperty(p + dashPatternProperty);
        if (dashString != null) {
            dash = parseDash(dashString, dash);
        }
        if (width != bs.getLineWidth() || dashString != null) {
            setStroke(new BasicStroke(width, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), dash,
                    bs.getDashPhase()));
        }
    }

    private static Paint colorProperty(Properties props, String name, Paint dflt) {
        String value = props.getProperty(name);
        if (value == null || value.trim().length() == 0) {
            return dflt;
        }
        try {
            return ColorFactory.parseColor(value, true);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** "NONE" or empty for solid lines, else the dash lengths separated by spaces. */
    private static float[] parseDash(String value, float[] dflt) {
        String v = value.trim();
        if (v.length() == 0 || v.equalsIgnoreCase("NONE")) {
            return null;
        }
        String[] words = v.split("\\s+");
        float[] dash = new float[words.length];
        try {
            for (int i = 0; i < words.length; i++) {
                dash[i] = Float.parseFloat(words[i]);
            }
        } catch (NumberFormatException e) {
            return dflt;
        }
        return dash;
    }

    public Properties getProperties(Properties props) {
        if (props == null) {
            props = new Properties();
        }
        String p = PropUtils.getScopedPropertyPrefix(propertyPrefix);
        props.put(p + linePaintProperty, hex(getLinePaint()));
        props.put(p + fillPaintProperty, hex(getFillPaint()));
        props.put(p + selectPaintProperty, hex(getSelectPaint()));
        props.put(p + mattingPaintProperty, hex(getMattingPaint()));
        props.put(p + mattedProperty, String.valueOf(isMatted()));
        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            props.put(p + lineWidthProperty, String.valueOf(bs.getLineWidth()));
            float[] dash = bs.getDashArray();
            StringBuilder sb = new StringBuilder();
            if (dash == null) {
                sb.append("NONE");
            } else {
                for (float d : dash) {
                    sb.append(sb.length() > 0 ? " " : "").append(d);
                }
            }
            props.put(p + dashPatternProperty, sb.toString());
        }
        return props;
    }

    private static String hex(Paint paint) {
        return ColorFactory.getHexColorString(paint instanceof Color ? (Color) paint : Color.black);
    }

    public Properties getPropertyInfo(Properties list) {
        if (list == null) {
            list = new Properties();
        }
        list.put(linePaintProperty, "Edge color of graphics.");
        list.put(fillPaintProperty, "Fill color of graphics.");
        list.put(selectPaintProperty, "Edge color of selected graphics.");
        list.put(mattingPaintProperty, "Color of the matting around edges.");
        list.put(mattedProperty, "Whether the edges are matted.");
        list.put(lineWidthProperty, "Line width in pixels.");
        list.put(dashPatternProperty, "Dash lengths separated by spaces, NONE for solid lines.");
        return list;
    }

    // GUI

    /** @return the GUI: the panel holding the line button. */
    public Component getGUI() {
        return getColorAndLineGUI();
    }

    /** Builds the line button, which pops up the color and stroke menus. */
    protected JComponent getColorAndLineGUI() {
        if (palette == null) {
            palette = new JPanel();
        }
        palette.removeAll();
        lineButton = new JButton(getDrawingAttributesIcon(this, 20, 20, true));
        lineButton.setToolTipText(i18n.get(DrawingAttributes.class, "drawingAttributesButton", I18n.TOOLTIP,
                "Modify Drawing Parameters"));
        lineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JPopupMenu popup = new JPopupMenu();
                setPreStrokeMenuOptions(popup);
                setStrokeMenuOptions(popup);
                popup.show(lineButton, lineButton.getWidth(), 0);
            }
        });
        palette.add(lineButton);
        resetGUI();
        return palette;
    }

    public JButton getLineButton() {
        return lineButton;
    }

    /** Updates the line button icon and the matted check box. */
    public void resetGUI() {
        if (lineButton != null) {
            lineButton.setIcon(getDrawingAttributesIcon(this, 20, 20, true));
        }
        if (mattedEnabledItem != null) {
            mattedEnabledItem.setSelected(matted);
        }
    }

    /** Adds the color menu. */
    public void setPreStrokeMenuOptions(JComponent menu) {
        menu.add(getColorMenu());
    }

    /** Adds the line width, dash pattern, cap and join menus. */
    public void setStrokeMenuOptions(JComponent menu) {
        final BasicStroke bs = stroke instanceof BasicStroke ? (BasicStroke) stroke : new BasicStroke(1f);
        JMenu width = new JMenu(i18n.get(DrawingAttributes.class, "lineWidth", "Line Width"));
        ButtonGroup widthGroup = new ButtonGroup();
        for (int w = 1; w <= 10; w++) {
            final float value = w;
            addStrokeItem(width, widthGroup, w + " px", bs.getLineWidth() == value, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    BasicStroke s = currentBasicStroke();
                    setStroke(new BasicStroke(value, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(),
                            s.getDashArray(), s.getDashPhase()));
                }
            });
        }
        menu.add(width);

        JMenu dash = new JMenu(i18n.get(DrawingAttributes.class, "dashPattern", "Dash Pattern"));
        ButtonGroup dashGroup = new ButtonGroup();
        final float[][] patterns = { null, { 2f, 2f }, { 5f, 5f }, { 10f, 5f }, { 10f, 5f, 2f, 5f } };
        final String[] names = { "Solid", "Dotted", "Dashed", "Long dashes", "Dash dot" };
        for (int i = 0; i < patterns.length; i++) {
            final float[] pattern = patterns[i];
            addStrokeItem(dash, dashGroup, names[i], java.util.Arrays.equals(bs.getDashArray(), pattern),
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            BasicStroke s = currentBasicStroke();
                            setStroke(new BasicStroke(s.getLineWidth(), s.getEndCap(), s.getLineJoin(),
                                    s.getMiterLimit(), pattern, 0f));
                        }
                    });
        }
        menu.add(dash);

        JMenu cap = new JMenu(i18n.get(DrawingAttributes.class, "capDecoration", "Cap Decoration"));
        ButtonGroup capGroup = new ButtonGroup();
        final int[] caps = { BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND, BasicStroke.CAP_SQUARE };
        final String[] capNames = { "Butt", "Round", "Square" };
        for (int i = 0; i < caps.length; i++) {
            final int value = caps[i];
            addStrokeItem(cap, capGroup, capNames[i], bs.getEndCap() == value, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    BasicStroke s = currentBasicStroke();
                    setStroke(new BasicStroke(s.getLineWidth(), value, s.getLineJoin(), s.getMiterLimit(),
                            s.getDashArray(), s.getDashPhase()));
                }
            });
        }
        menu.add(cap);

        JMenu join = new JMenu(i18n.get(DrawingAttributes.class, "jointDecoration", "Joint Decoration"));
        ButtonGroup joinGroup = new ButtonGroup();
        final int[] joins = { BasicStroke.JOIN_MITER, BasicStroke.JOIN_ROUND, BasicStroke.JOIN_BEVEL };
        final String[] joinNames = { "Miter", "Round", "Bevel" };
        for (int i = 0; i < joins.length; i++) {
            final int value = joins[i];
            addStrokeItem(join, joinGroup, joinNames[i], bs.getLineJoin() == value, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    BasicStroke s = currentBasicStroke();
                    setStroke(new BasicStroke(s.getLineWidth(), s.getEndCap(), value, s.getMiterLimit(),
                            s.getDashArray(), s.getDashPhase()));
                }
            });
        }
        menu.add(join);
    }

    private BasicStroke currentBasicStroke() {
        return stroke instanceof BasicStroke ? (BasicStroke) stroke : new BasicStroke(1f);
    }

    private static void addStrokeItem(JMenu menu, ButtonGroup group, String text, boolean selected,
            ActionListener action) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(text, selected);
        item.addActionListener(action);
        group.add(item);
        menu.add(item);
    }

    /** The menu of the line, fill, select and matting colors and the matted switch. */
    public JMenu getColorMenu() {
        JMenu menu = new JMenu(i18n.get(DrawingAttributes.class, "colors", "Colors"));
        lineColorItem = new JMenuItem(i18n.get(DrawingAttributes.class, "lineColor", "Line Color..."));
        lineColorItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = getNewPaint(lineButton, lineColorItem.getText(), toColor(getLinePaint()));
                if (c != null) {
                    setLinePaint(c);
                }
            }
        });
        fillColorItem = new JMenuItem(i18n.get(DrawingAttributes.class, "fillColor", "Fill Color..."));
        fillColorItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = getNewPaint(lineButton, fillColorItem.getText(), toColor(getFillPaint()));
                if (c != null) {
                    setFillPaint(c);
                }
            }
        });
        selectColorItem = new JMenuItem(i18n.get(DrawingAttributes.class, "selectColor", "Select Color..."));
        selectColorItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = getNewPaint(lineButton, selectColorItem.getText(), toColor(getSelectPaint()));
                if (c != null) {
                    setSelectPaint(c);
                }
            }
        });
        mattingColorItem = new JMenuItem(i18n.get(DrawingAttributes.class, "mattingColor", "Matting Color..."));
        mattingColorItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = getNewPaint(lineButton, mattingColorItem.getText(), toColor(getMattingPaint()));
                if (c != null) {
                    setMattingPaint(c);
                }
            }
        });
        mattedEnabledItem = new JCheckBoxMenuItem(i18n.get(DrawingAttributes.class, "matted", "Matted"), matted);
        mattedEnabledItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMatted(mattedEnabledItem.isSelected());
            }
        });
        menu.add(lineColorItem);
        menu.add(fillColorItem);
        menu.add(selectColorItem);
        menu.add(mattingColorItem);
        menu.add(mattedEnabledItem);
        return menu;
    }

    private static Color toColor(Paint paint) {
        return paint instanceof Color ? (Color) paint : Color.black;
    }

    /**
     * Asks the user for a color, one dialog at a time.
     *
     * @return the new color, null if cancelled or a dialog is already up
     */
    protected Color getNewPaint(Component source, String title, Color startingColor) {
        Color newPaint = null;
        if (getLock()) {
            try {
                newPaint = OMColorChooser.showDialog(source, title, startingColor);
            } finally {
                releaseLock();
            }
        }
        return newPaint;
    }

    /** @return true if the lock was free and is now taken */
    public synchronized boolean getLock() {
        if (lock) {
            return false;
        }
        lock = true;
        return true;
    }

    public synchronized void releaseLock() {
        lock = false;
    }

    /**
     * An icon showing the attributes: a square filled with the fill paint and
     * edged with the line paint and stroke, over a checkered background when
     * contrast is asked, so that transparency shows.
     */
    public static ImageIcon getDrawingAttributesIcon(DrawingAttributes da, int width, int height,
            boolean contrast) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (contrast) {
            int cell = Math.max(2, width / 4);
            for (int x = 0; x < width; x += cell) {
                for (int y = 0; y < height; y += cell) {
                    g.setColor(((x + y) / cell) % 2 == 0 ? Color.white : Color.lightGray);
                    g.fillRect(x, y, cell, cell);
                }
            }
        }
        int inset = Math.max(2, Math.min(width, height) / 5);
        java.awt.Rectangle box = new java.awt.Rectangle(inset, inset, width - 2 * inset, height - 2 * inset);
        g.setPaint(da.getFillPaint());
        g.fill(box);
        Stroke s = da.getStroke();
        if (s instanceof BasicStroke && ((BasicStroke) s).getLineWidth() > inset) {
            BasicStroke bs = (BasicStroke) s;
            s = new BasicStroke(inset, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(),
                    bs.getDashPhase());
        }
        g.setStroke(s);
        g.setPaint(da.getLinePaint());
        g.draw(box);
        g.dispose();
        return new ImageIcon(image);
    }
}
