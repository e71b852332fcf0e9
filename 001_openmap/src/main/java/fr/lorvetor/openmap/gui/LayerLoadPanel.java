/*
 * Shows a window where the user picks a .properties file, lists the layers that file defines as
 * check boxes, and loads the checked ones through the layer handler. actionPerformed routes by
 * action command: "load" opens the window, "loadProperties" builds a LayerLoader for the chosen
 * file and fills the list, and "import" asks that same loader to set up each checked name. The
 * loader and the selectedLayers list are shared between these steps, so "loadProperties" has to
 * succeed before "import" has anything to work on. showPanel rebuilds the whole content through
 * createPanel each time it opens the window.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.MapHandler;
import com.bbn.openmap.gui.WindowSupport;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.layer.utils.LayerLoader;
import fr.lorvetor.openmap.util.TooManyLegendException;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LayerLoadPanel extends com.bbn.openmap.gui.LayerAddPanel implements ActionListener, GUIChangeListener
{
    /**
     * Holds the chosen file path; replaced by a fresh panel on every createPanel call.
     */
    private FileNamePanel fileNamePanel;
    private JPanel panLayers;
    /**
     * Names of the currently checked boxes, in the order they were checked; emptied on each new
     * file load and after each import.
     */
    private ArrayList<String> selectedLayers = new ArrayList<String>();
    /**
     * Loader for the last file read by "loadProperties"; "import" reuses it rather than reading
     * the file again.
     */
    private LayerLoader layerLoader;
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand() == "load")
        {
            showPanel();
        }
        else if (e.getActionCommand() == "loadProperties")
        {
            
            try
            {
                String[] layers;
                
                // The typed path becomes a file URL, e.g. /data/map.properties gives
                // file:/data/map.properties.
                File f = new File(fileNamePanel.getFilePath());
                layerLoader = new LayerLoader(f.toURI().toURL(), layerHandler);
                layers = layerLoader.findAvailableLayers();

                // A null result and an empty array are both treated as no layers. The earlier
                // check boxes stay on screen, though layerLoader already points at the new file.
                if(layers == null || layers.length == 0)
                {
                    JOptionPane.showMessageDialog(null, "Aucune couche dans ce fichier",
                            "Erreur",
                            JOptionPane.ERROR_MESSAGE);
                    
                    return;
                        
                }
                
                // Boxes and selection are cleared together so selectedLayers never names a box
                // that is no longer shown; this also drops the placeholder label.
                panLayers.removeAll();
                selectedLayers.clear();
                // One row per layer, e.g. three layers give a three-row, one-column grid.
                panLayers.setLayout(new GridLayout(layers.length, 1));

                for(int i = 0 ; i < layers.length ; i ++ )
                {
                    final JCheckBox cb = new JCheckBox(layers[i]);
                    cb.addItemListener(new ItemListener(){
                        @Override
                        public void itemStateChanged(ItemEvent evt)
                        {
                            // Checking adds the box's label and unchecking removes one matching
                            // entry, so the list follows the boxes' state.
                            if(cb.isSelected())
                            {
                                selectedLayers.add(cb.getText());
                            }
                            else
                            {
                                selectedLayers.remove(cb.getText());
                            }
                        }
                    });
                    
                    panLayers.add(cb);
                }
                
                // Hiding and showing the panel again makes Swing lay out and repaint the newly
                // added boxes.
                panLayers.setVisible(false);
                panLayers.setVisible(true);
           }
            catch (MalformedURLException e1)
            {
                // On a malformed URL the stack trace is printed and the list is left as it was.
                e1.printStackTrace();
            }
        }
        else if (e.getActionCommand() == "import")
        {
            try
            {
                // Layers are set up in the order they were checked. If one throws
                // TooManyLegendException, the remaining names are skipped and the message is
                // shown. The selection is still cleared and the window still closed.
                for(String selection : selectedLayers)
                {
                    layerLoader.initLayer(selection);
                }
            }
            catch (TooManyLegendException ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "", JOptionPane.ERROR_MESSAGE);
            }
            
            selectedLayers.clear();
            
            windowSupport.killWindow();
        }
    }
    
    @Override
    public void showPanel()
    {
        // Content is rebuilt every time, so a previously chosen path and layer list are discarded.
        createPanel();
        WindowSupport ws = getWindowSupport();
        MapHandler mh = (MapHandler) getBeanContext();
        Frame frame = null;
        // The parent frame comes from the MapHandler only when this panel sits in one; otherwise
        // the window gets a null parent.
        if (mh != null)
        {
            frame = (Frame) mh.get(Frame.class);
        }
        // The WindowSupport is created once and then reused on later calls.
        if (ws == null)
        {
            ws = new WindowSupport(this, i18n.get(LayerLoadPanel.class, "title",
                    "Load Layer(s)"));
            setWindowSupport(ws);
        }
        ws.displayInWindow(frame, -1, -1, 480, 250);
        
    }
    
    @Override
    public void createPanel()
    {
        this.removeAll();

        Box wrap = Box.createVerticalBox();
        
        JLabel labFile = new JLabel(i18n.get(this, "loadfrom", "Load from"));
        
        // The filter accepts names ending in ".properties", e.g. "roads.properties" matches but
        // "roads.properties.bak" does not; this panel is passed in as its listener.
        fileNamePanel = new FileNamePanel(FileTypeDescription.PROPERTIES_DESCRIPTION, "", ".*\\.properties$", this);
        
        JButton bLoad = new JButton(i18n.get(this, "load", "Load"));
        bLoad.setToolTipText(i18n.get(this, "loadtooltip",
                "Load data from file"));

        JButton bImport = new JButton(i18n.get(this, "import", "Import"));
        bImport.setToolTipText(i18n.get(this, "importtooltip",
                "Import selected layer(s)"));

        bLoad.setActionCommand("loadProperties");
        bLoad.addActionListener(this);

        bImport.setActionCommand("import");
        bImport.addActionListener(this);
        
        JPanel panFile = new JPanel();
        
        panFile.add(labFile);
        panFile.add(fileNamePanel);
        panFile.add(bLoad);
        
        JPanel panButton = new JPanel();
        
        panButton.add(bImport);
        
        panLayers = new JPanel();
        
        // Placeholder shown until a file's layers replace it.
        panLayers.add(new JLabel("Aucune couche chargée"));
        
        JScrollPane scrollPane = new JScrollPane(panLayers);
        scrollPane.setPreferredSize(new Dimension(400, 120));
        scrollPane.setBorder(BorderFactory.createTitledBorder("Couches chargées"));
        
        wrap.add(panFile);
        wrap.add(scrollPane);
        wrap.add(panButton);
        add(wrap);
    }

    @Override
    public void reloadFromGUI(GUIChangeEvent event)
    {
        //laisser vide
    }
}
