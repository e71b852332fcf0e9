/*
 * Toolbar button that, in one click, loads a fixed list of named layers from one properties file.
 * setProperties reads the layer names, icon, file path and tooltip from scoped keys and then
 * builds the button, and getProperties writes those four keys back. The layer handler arrives
 * through findAndInit, and each click runs a LayerLoader per name against it. getFace returns null
 * until setPanel has run.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.gui.OMToolComponent;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.TooManyLegendException;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class LayerShortCutTool extends OMToolComponent
{
    /**
     * Null until setPanel first runs; a new button replaces it on each later call.
     */
    protected JButton                   bShortCut;
    protected LayerHandler              layerHandler;
    protected String                    propertiesPath;
    protected Layer                     layer = null;
    /**
     * Layer names read from the "layer" key with a single-space delimiter.
     */
    protected List<String>              layerNames;
    protected String                    iconName, tooltip;
    
    public static final String iconPropertyString = "icon";
    public static final String layerNamePropertyString = "layer";
    public static final String propertiesPropertyString = "properties";
    public static final String tooltipPropertyString = "tooltip";
    
    public LayerShortCutTool()
    {
        
    }
    
    public Container getFace()
    {
        // getUseAsTool here always returns true, so the face is always the button.
        if(getUseAsTool())
        {
            return bShortCut;
        }
        else
        {
            return null;
        }
    }
    
    public boolean getUseAsTool()
    {
        return true;
    }
    
    public void findAndInit(Object someObj)
    {
        // Only a LayerHandler is kept; a later one replaces an earlier one.
        if(someObj instanceof LayerHandler)
        {
            layerHandler = (LayerHandler) someObj;
        }
    }
    
    @Override
    public void setProperties(String prefix, Properties props)
    {
        super.setProperties(prefix, props);
        // Scoping turns a prefix such as "roads" into "roads.", so the keys read are
        // "roads.layer", "roads.icon" and so on.
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        
        layerNames          = LorvetorPropUtils.arrayListFromProperties(props, prefix + layerNamePropertyString,    " ");
        // Missing icon, path or tooltip keys default to empty strings.
        iconName            = props.getProperty(prefix + iconPropertyString, "");
        propertiesPath      = props.getProperty(prefix + propertiesPropertyString, "");
        tooltip             = props.getProperty(prefix + tooltipPropertyString , "");
        
        // The button is built only after all four values are read, so it carries the new icon and
        // tooltip.
        setPanel();
    }
    
    @Override
    public Properties getProperties(Properties props)
    {
        props                       =   super.getProperties(props);
        // The prefix comes from this tool's own prefix, so the keys written match those
        // setProperties read under the same prefix.
        String prefix               =   PropUtils.getScopedPropertyPrefix(this);
        
        LorvetorPropUtils.arrayListToPropertyString(props, prefix +  layerNamePropertyString,                layerNames,     " ");
        props.put(prefix + iconPropertyString,                      iconName);
        props.put(prefix + propertiesPropertyString,                propertiesPath);
        props.put(prefix + tooltipPropertyString,                   tooltip);
        
        return props;
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any property change rebuilds the button from the current fields.
        setPanel();
    }
    
    protected void setPanel()
    {
        bShortCut = new JButton(Util.loadIcon(iconName));
        bShortCut.setToolTipText(tooltip);
        bShortCut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                try
                {
                    // A new loader is built for each name, each reading the same file URL. A
                    // TooManyLegendException stops the loop, so later names are not loaded.
                    for(String layerName : layerNames)
                    {
                        LayerLoader loader = new LayerLoader(Util.getURLforFileName(propertiesPath), layerHandler);
                        loader.initLayer(layerName);
                    }
                }
                catch (TooManyLegendException e)
                {
                    // The error dialog is parented to this tool component.
                    JOptionPane.showMessageDialog(LayerShortCutTool.this, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
                }
            }});
    }
}
