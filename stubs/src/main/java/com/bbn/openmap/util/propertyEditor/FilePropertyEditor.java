// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.FilePropertyEditor: holds only what ThemaMap calls.
package com.bbn.openmap.util.propertyEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Edits a file path: a text field and a button that opens a file chooser. */
public class FilePropertyEditor extends java.beans.PropertyEditorSupport {

    protected final JTextField pathField = new JTextField(20);

    public FilePropertyEditor() {
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        JButton browse = new JButton("...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                String path = pathField.getText().trim();
                if (path.length() > 0) {
                    chooser.setSelectedFile(new File(path));
                }
                if (chooser.showOpenDialog(pathField) == JFileChooser.APPROVE_OPTION) {
                    pathField.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pathField, BorderLayout.CENTER);
        panel.add(browse, BorderLayout.EAST);
        return panel;
    }

    /**
     * Unlike PropertyEditorSupport, whose setValue this overrides, the value only goes into the
     * text field: getValue() stays null and no property change is fired.
     */
    public void setValue(Object value) {
        pathField.setText(value == null ? "" : value.toString());
    }

    public String getAsText() {
        return pathField.getText();
    }
}
