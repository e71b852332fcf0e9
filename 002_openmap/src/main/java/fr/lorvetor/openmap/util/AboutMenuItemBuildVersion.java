package fr.lorvetor.openmap.util;

import com.bbn.openmap.Environment;
import com.bbn.openmap.gui.menu.AboutMenuItem;

import java.awt.Container;
import java.awt.Frame;
import java.net.URL;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * class launching an "Environment" dialog
 * displaying the version of the app
 * the revision of the compile.version.properties file
 * and the date of the compilation
 * of the app.
 * See AboutMenuItem
 * This is quite dedicated to Themamap and maybe should be
 * somewhat overhauled
 */
public class AboutMenuItemBuildVersion extends AboutMenuItem {

    // compile version file:
    private Properties props;

    public AboutMenuItemBuildVersion() {
        // label to display
        String title = Environment.getI18n().get(AboutMenuItemBuildVersion.class, "About", "About");
        setText(title);
        // Created before loading so that, when the resource is missing or unreadable and the
        // exception is swallowed, every getter returns null instead of failing.
        props = new Properties();
        try {
            // getting the properties file
            URL url = ClassLoader.getSystemResource("fr/lorvetor/openmap/app/compile.version.properties");
            props.load(url.openStream());
        } catch (Exception ex) {
        }
    }

    /**
     * @return the revision of the compile.version.properties file
     */
    public String getRevision() {
        return props.getProperty("log.logentry(revision)");
    }

    /**
     * @return the message displayed in the text area
     */
    public String getCopyrightMessage() {

        String endl = Environment.get("line.separator");
        // lots of line breaks and reading of properties file
        return endl + endl + props.getProperty("project.name") + " " + props.getProperty("project.version") + " (" + getRevision() + "  " + props.getProperty("date.time") + ")"
                + endl + " http://project.example" + endl + endl;
    }

    @Override
    protected JComponent createCopyrightViewer() {
        // Both casts rely on the parent viewer being a JScrollPane around a JTextArea; anything
        // else throws ClassCastException.
        JScrollPane scroller = (JScrollPane) super.createCopyrightViewer();
        JTextArea textArea = (JTextArea) scroller.getViewport().getView();
        textArea.append(getCopyrightMessage());
        return scroller;
    }

    /**
     * @return window (JDialog)
     */
    protected JDialog createAboutBox() {
        //Determine dialog ancestor.
        Container topContainer = getTopLevelAncestor();

        String title = Environment.getI18n().get(AboutMenuItemBuildVersion.class, "About", "About");

        // Only a Frame ancestor gets a modal, owned dialog; otherwise the dialog has no owner and
        // is not modal.
        if (topContainer instanceof Frame) {
            return new JDialog(((Frame) topContainer), title + " Themamap", true);
        }
        JDialog d = new JDialog();
        d.setTitle(title + " Themamap");
        return d;
    }
}
