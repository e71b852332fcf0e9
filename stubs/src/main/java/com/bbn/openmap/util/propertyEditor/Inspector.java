// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.Inspector: holds only what ThemaMap calls.
package com.bbn.openmap.util.propertyEditor;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A property sheet for a PropertyConsumer: one editor per property (the
 * class named by "name.editor" in its property info, else a text field),
 * labeled by "name.label", in the order of "initProperties". The OK button
 * hands the edited values to the consumer's setProperties. A file chosen in
 * the field of a "stem.info" property replaces the plain path the consumer
 * writes under "stem" or "stemFile".
 */
public class Inspector {

    private static final String LABEL = ".label";
    private static final String EDITOR = ".editor";
    private static final String INFO = ".info";

    protected I18n i18n = Environment.getI18n();
    protected PropertyConsumer propertyConsumer;
    /** The editors, by property name (without the prefix). */
    protected final Map<String, PropertyEditor> editors = new LinkedHashMap<String, PropertyEditor>();
    private JFrame window;

    public Inspector() {
    }

    /** Shows the consumer's property sheet in a window. */
    public void inspectPropertyConsumer(PropertyConsumer pc) {
        JComponent gui = createPropertyGUI(pc);
        if (window != null) {
            window.dispose();
        }
        String prefix = pc.getPropertyPrefix();
        window = new JFrame(i18n.get(Inspector.class, "title", "Inspector") + (prefix == null ? "" : " - " + prefix));
        window.getContentPane().add(gui);
        window.pack();
        window.setVisible(true);
    }

    /** @return the property sheet: the editors in the center, the OK and Cancel buttons south */
    public JComponent createPropertyGUI(PropertyConsumer pc) {
        propertyConsumer = pc;
        editors.clear();
        Properties values = pc.getProperties(new Properties());
        Properties info = pc.getPropertyInfo(new Properties());
        String prefix = PropUtils.getScopedPropertyPrefix(pc);

        JPanel sheet = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.gridy = 0;
        for (String name : propertyNames(values, info, prefix)) {
            PropertyEditor editor = makeEditor(info.getProperty(name + EDITOR));
            Component face = editor.getCustomEditor();
            Object value = values.get(prefix + name); // the value as the consumer put it (text, file description, itself)
            editor.setValue(value == null ? "" : value);
            editors.put(name, editor);
            JLabel label = new JLabel(info.getProperty(name + LABEL, name));
            label.setToolTipText(info.getProperty(name));
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            sheet.add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            sheet.add(face, c);
            c.gridy++;
        }

        JButton ok = new JButton(i18n.get(Inspector.class, "ok", "OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                propertyConsumer.setProperties(propertyConsumer.getPropertyPrefix(), collectProperties());
                closeWindow();
            }
        });
        JButton cancel = new JButton(i18n.get(Inspector.class, "cancel", "Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        JPanel gui = new JPanel(new BorderLayout());
        gui.add(new JScrollPane(sheet), BorderLayout.CENTER);
        gui.add(buttons, BorderLayout.SOUTH);
        return gui;
    }

    /** @return the consumer's own properties (scoped by its prefix, as the sheet shows them), with the edited values */
    public Properties collectProperties() {
        Properties props = new Properties();
        if (propertyConsumer == null) {
            return props;
        }
        String prefix = PropUtils.getScopedPropertyPrefix(propertyConsumer);
        for (Map.Entry<Object, Object> e : propertyConsumer.getProperties(new Properties()).entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0) {
                props.put(key, e.getValue());
            }
        }
        for (Map.Entry<String, PropertyEditor> e : editors.entrySet()) {
            String text = e.getValue().getAsText();
            if (text == null || text.length() == 0) {
                props.remove(prefix + e.getKey()); // a field left empty is absent
            } else {
                props.put(prefix + e.getKey(), text);
                for (String path : plainPaths(e.getKey())) {
                    props.remove(prefix + path); // the file chosen stands for it
                }
            }
        }
        return props;
    }

    private void closeWindow() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }

    /**
     * The names to edit: those of initProperties first, then the other ones
     * the info describes, then the other ones the consumer has (but "class").
     */
    private static List<String> propertyNames(Properties values, Properties info, String prefix) {
        List<String> names = new ArrayList<String>(PropUtils.parseSpacedMarkers(
                info.getProperty(PropertyConsumer.initPropertiesProperty)));
        TreeSet<String> others = new TreeSet<String>();
        for (String key : info.stringPropertyNames()) {
            if (!key.endsWith(LABEL) && !key.endsWith(EDITOR) && !key.equals(PropertyConsumer.initPropertiesProperty)) {
                others.add(key);
            }
        }
        for (String key : values.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0) {
                others.add(key.substring(prefix.length()));
            }
        }
        others.remove("class");
        others.removeAll(names);
        names.addAll(others);
        for (String name : new ArrayList<String>(names)) {
            names.removeAll(plainPaths(name)); // edited by the file field
        }
        return names;
    }

    /**
     * @return the names ("stem", "stemFile") under which a consumer also
     *         writes as a plain path the file that its "stem.info" property
     *         describes, or none
     */
    private static List<String> plainPaths(String name) {
        if (!name.endsWith(INFO)) {
            return Collections.emptyList();
        }
        String stem = name.substring(0, name.length() - INFO.length());
        return Arrays.asList(stem, stem + "File");
    }

    /** The editor of the named class if it has a custom editor, else a text field. */
    private static PropertyEditor makeEditor(String className) {
        if (className != null) {
            try {
                Object obj = Class.forName(className.trim()).newInstance();
                if (obj instanceof PropertyEditor && ((PropertyEditor) obj).supportsCustomEditor()) {
                    return (PropertyEditor) obj;
                }
            } catch (Exception e) {
                Debug.error("Inspector: can't make the editor " + className + ": " + e);
            } catch (LinkageError e) {
                Debug.error("Inspector: can't make the editor " + className + ": " + e);
            }
        }
        return new TextEditor();
    }

    /** A text field. */
    private static class TextEditor extends PropertyEditorSupport {
        private final JTextField field = new JTextField(20);

        public boolean supportsCustomEditor() {
            return true;
        }

        public Component getCustomEditor() {
            return field;
        }

        public void setValue(Object value) {
            field.setText(value == null ? "" : value.toString());
        }

        public String getAsText() {
            return field.getText();
        }
    }
}
