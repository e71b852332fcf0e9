// Stand-in for OpenMap's com.bbn.openmap.gui.DimensionQueryPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Environment;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Two fields to ask for a width and a height in pixels. */
public class DimensionQueryPanel extends JPanel {

    protected JTextField widthField = new JTextField(5);
    protected JTextField heightField = new JTextField(5);

    public DimensionQueryPanel() {
        super(new GridLayout(2, 2, 4, 4));
        add(new JLabel(Environment.getI18n().get(DimensionQueryPanel.class, "width", "Width:")));
        add(widthField);
        add(new JLabel(Environment.getI18n().get(DimensionQueryPanel.class, "height", "Height:")));
        add(heightField);
    }

    public int getFieldWidth() {
        return intOf(widthField);
    }

    public void setFieldWidth(int width) {
        widthField.setText(Integer.toString(width));
    }

    public int getFieldHeight() {
        return intOf(heightField);
    }

    public void setFieldHeight(int height) {
        heightField.setText(Integer.toString(height));
    }

    /** The field's number, 0 when it holds none. */
    private static int intOf(JTextField field) {
        try {
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
