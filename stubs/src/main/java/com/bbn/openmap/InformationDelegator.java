// Stand-in for OpenMap's com.bbn.openmap.InformationDelegator: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.event.InfoDisplayEvent;
import com.bbn.openmap.event.InfoDisplayListener;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.gui.MapPanelChild;
import com.bbn.openmap.gui.OMComponentPanel;
import com.bbn.openmap.gui.StatusLightPanel;
import com.bbn.openmap.util.PropUtils;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.ToolTipManager;

/**
 * The information lines under the map, the layers' status lights, and the
 * messages that the layers ask to show.
 */
public class InformationDelegator extends OMComponentPanel implements InfoDisplayListener, MapPanelChild,
        LayerListener {

    public static final int MAP_OBJECT_INFO_LINE = 0;
    public static final int COORDINATE_INFO_LINE = 1;

    protected MapBean map;
    protected JProgressBar progressBar;
    protected JLabel infoLineHolder;
    protected JLabel infoLineHolder2;
    protected StatusLightPanel statusBar;
    protected ToolTipManager ttmanager;
    protected boolean showLights = true;
    protected boolean showInfoLine = true;
    protected boolean showCoordsInfoLine = true;
    protected String preferredLocation = BorderLayout.SOUTH;
    protected List<JLabel> infoLines = new ArrayList<JLabel>();
    protected Layer[] layers = new Layer[0];

    public InformationDelegator() {
        initInfoWidgets();
    }

    public void initInfoWidgets() {
        setLayout(new BorderLayout());
        infoLineHolder = new JLabel(" ");
        infoLineHolder2 = new JLabel(" ");
        addInfoLine(MAP_OBJECT_INFO_LINE, infoLineHolder);
        addInfoLine(COORDINATE_INFO_LINE, infoLineHolder2);
        add(infoLineHolder, BorderLayout.CENTER);
        add(infoLineHolder2, BorderLayout.WEST);
        progressBar = new JProgressBar();
        statusBar = new StatusLightPanel();
        add(statusBar, BorderLayout.EAST);
    }

    public void initToolTip() {
        if (ttmanager == null) {
            ttmanager = ToolTipManager.sharedInstance();
            ttmanager.registerComponent(map);
        }
    }

    /** Puts the label at the line index. */
    public void addInfoLine(int index, JLabel label) {
        while (infoLines.size() <= index) {
            infoLines.add(null);
        }
        infoLines.set(index, label);
    }

    public void setMap(MapBean map) {
        this.map = map;
        if (map != null) {
            initToolTip();
        }
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            setMap((MapBean) obj);
            if (statusBar != null) {
                statusBar.findAndInit(obj);
            }
        } else if (obj instanceof LayerHandler) {
            ((LayerHandler) obj).addLayerListener(this);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            setMap(null);
        } else if (obj instanceof LayerHandler) {
            ((LayerHandler) obj).removeLayerListener(this);
        }
    }

    /** Listens to the messages of all the layers. */
    public void setLayers(LayerEvent evt) {
        if (evt.getType() != LayerEvent.ALL) {
            return;
        }
        for (Layer layer : layers) {
            layer.removeInfoDisplayListener(this);
        }
        layers = evt.getLayers();
        for (Layer layer : layers) {
            layer.addInfoDisplayListener(this);
        }
    }

    public void requestInfoLine(InfoDisplayEvent evt) {
        int index = evt.getPreferredLocation();
        if (index >= 0 && index < infoLines.size() && infoLines.get(index) != null) {
            String info = evt.getInformation();
            infoLines.get(index).setText(info == null || info.length() == 0 ? " " : info);
        }
    }

    public void requestMessage(InfoDisplayEvent evt) {
        displayMessage("Message", evt.getInformation());
    }

    public void displayMessage(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Opens the URL in the desktop's browser. */
    public void displayURL(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            displayMessage("URL", url);
        }
    }

    public boolean getShowInfoLine() {
        return showInfoLine;
    }

    public void setShowInfoLine(boolean show) {
        showInfoLine = show;
        if (infoLineHolder != null) {
            infoLineHolder.setVisible(show);
        }
    }

    public boolean getShowCoordsInfoLine() {
        return showCoordsInfoLine;
    }

    public void setShowCoordsInfoLine(boolean show) {
        showCoordsInfoLine = show;
        if (infoLineHolder2 != null) {
            infoLineHolder2.setVisible(show);
        }
    }

    public void setShowLights(boolean show) {
        showLights = show;
        if (statusBar != null) {
            statusBar.setVisible(show);
        }
    }

    public String getPreferredLocation() {
        return preferredLocation;
    }

    public void setPreferredLocation(String location) {
        preferredLocation = location;
    }

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        setShowLights(PropUtils.booleanFromProperties(props, prefix + "showLights", showLights));
        setShowInfoLine(PropUtils.booleanFromProperties(props, prefix + "showInfoLine", showInfoLine));
        setShowCoordsInfoLine(PropUtils.booleanFromProperties(props, prefix + "showCoordsInfoLine",
                showCoordsInfoLine));
        String pl = props.getProperty(prefix + PreferredLocationProperty);
        if (pl != null) {
            setPreferredLocation(pl);
        }
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        String prefix = PropUtils.getScopedPropertyPrefix(this);
        props.put(prefix + "showLights", String.valueOf(showLights));
        props.put(prefix + "showInfoLine", String.valueOf(showInfoLine));
        props.put(prefix + "showCoordsInfoLine", String.valueOf(showCoordsInfoLine));
        props.put(prefix + PreferredLocationProperty, preferredLocation);
        return props;
    }
}
