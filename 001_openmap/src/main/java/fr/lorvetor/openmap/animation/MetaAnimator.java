/*
 * Gathers animation data storages from the map's data display layers, lets the user build numbered
 * animation chains over them, and exports each animation step as an image file or as one
 * SVG-in-HTML page. Each storage sits in an available list or a used list, and it moves between
 * them as chains select or release it. Events from the data storage event manager and from the
 * chains keep both lists and every chain in step. The GUI is built lazily on first request,
 * rebuilt by reInitGUI, and export drives the first chain one step at a time with a confirm dialog
 * before each step.
 */
package fr.lorvetor.openmap.animation;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.gui.DimensionQueryPanel;
import com.bbn.openmap.gui.OMToolComponent;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PaletteHelper;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.dataStorage.AnimationDSEventManager;
import fr.lorvetor.openmap.dataStorage.AnimationDataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.util.AnimExporter;
import fr.lorvetor.openmap.util.ImageExporter;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * This class is in charge of handling several animation chains and their mutual influence
 */
public class MetaAnimator extends OMToolComponent implements AnimationDataStorageListener {

    /**
     * Export formats offered as radio buttons; SVGHTML shares the SVG image type but the Exporter
     * handles it apart, gathering every step into one HTML page instead of one file per step.
     * Labels and tooltips are localized, with the English text as fallback.
     */
    private enum ExportType {
        PNG(ImageExporter.ImageType.PNG, Environment.getI18n().get(MetaAnimator.class, "PNG", "PNG Files"),
                Environment.getI18n().get(MetaAnimator.class, "PNG.tooltip", "PNG Files")),
        PDF(ImageExporter.ImageType.PDF, Environment.getI18n().get(MetaAnimator.class, "PDF", "PDF files"),
                Environment.getI18n().get(MetaAnimator.class, "PDF.tooltip", "PDF files")),
        SVG(ImageExporter.ImageType.SVG, Environment.getI18n().get(MetaAnimator.class, "SVG", "SVG files"),
                Environment.getI18n().get(MetaAnimator.class, "SVG.tooltip", "SVG files")),
        SVGHTML(ImageExporter.ImageType.SVG, Environment.getI18n().get(MetaAnimator.class, "SVGHTML",
                "SVG embedded in HTML"), Environment.getI18n().get(MetaAnimator.class,
                "SVGHTML.tooltip", "SVG embedded in HTML"));

        /**
         * Returned by toString, so the radio buttons show this localized label.
         */
        private final String text;
        public final String toolTip;
        /**
         * Its lower-case name becomes the file extension in Exporter, e.g. PNG gives ".png".
         */
        public final ImageExporter.ImageType imageType;

        ExportType(ImageExporter.ImageType imageType, String text, String toolTip) {
            this.imageType = imageType;
            this.text = text;
            this.toolTip = toolTip;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Null until initGUI runs; getGUI, reInitGUI and initChainsGUI test it to decide between
     * building and rebuilding.
     */
    private JComponent gui;
    /** the main box including all chains */
    private Box chainBoxList;
    /**
     * All the AnimationDataStorage available from all layers
     */
    private List<MonoValuedFilterDataStorage> availableDSList;
    /**
     * All the AnimationDataStorage actually used
     */
    private List<MonoValuedFilterDataStorage> usedDSList;
    /**
     * All the Layers This is the entry point to get all AnimationDataStorage. We will not be able to get all of them directly by their layer because they are in complex structures.
     */
    private LayerHandler layerHanlder;
    /**
     * Starts as the only content of toolGUI and opens the Meta Animator window through popup.
     */
    private JButton bShortCut;
    /**
     * Hidden until popup shows the window; each click creates a chain and displays it at once.
     */
    private JButton bNewChain;
    private JPanel toolGUI;
    /**
     * Read-only export folder, filled from the data_save_path setting (or user.dir) and changed
     * only through the browse button.
     */
    private JTextField fieldPath;
    private JTextField fieldPrefix;
    /**
     * Only holds the count read by setProperties; getNbChain answers from chains.size() instead.
     */
    private int nbChain = 0;
    /**
     * Ordered chains: position i matches property key chain.i and display index i+1 in
     * addChainGUI.
     */
    private List<AnimationDSChain> chains;
    /**
     * Frame created on the first popup and reused afterwards; Exporter also sets its cursor while
     * exporting.
     */
    private JFrame dialog;

    /* To export to files several images corresponding to animations */
    private ExportType exportType = ExportType.PNG;

    /**
     * Static, so it is shared by every instance; set through initMapHandler and read to find the
     * MapBean's current size.
     */
    protected static MapHandler mapHandler;
    /**
     * Hidden while SVGHTML is selected, because that export writes into the folder and never uses
     * the prefix.
     */
    JPanel panelForPrefix;
    /**
     * Recreated on each GUI rebuild; its width and height give the pixel size of exported images.
     */
    DimensionQueryPanel dqp;

    public void setExportType(ExportType t) {
        this.exportType = t;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public static void initMapHandler(MapHandler mh) {
        mapHandler = mh;
    }

    /**
     * Rebuilt by reInitGUI; holds the new-chain button, the export toggle and the export panel.
     */
    private JPanel toolBar;
    /**
     * To notify the AnimationDSChain all checkbox have been updated
     */
    private ArrayList<AnimationDSChainListener> listeners;
    /**
     * One cascade per pair of adjacent displayed chains, kept in the same order as chains.
     */
    private ArrayList<AnimationDSChainCascade> cascades;
    /**
     * Property keys: nbChains holds the chain count and chain.<i>. prefixes the settings of chain
     * i.
     */
    public static String nbChainsPropertyString = "nbChains";
    public static String chainPropertyString = "chain";

    // =================================== CONSTRUCTORS
    /**
     * Constructor
     */
    public MetaAnimator() {
        super();
        // init builds all lists and buttons, so an instance is usable before setProperties or
        // findAndInit are called.
        init();
    }

    /**
     * Init variables
     */
    public void init() {
        listeners = new ArrayList<AnimationDSChainListener>();
        availableDSList = new ArrayList<MonoValuedFilterDataStorage>();
        usedDSList = new ArrayList<MonoValuedFilterDataStorage>();
        cascades = new ArrayList<AnimationDSChainCascade>();
        chains = new ArrayList<AnimationDSChain>();
        // bShortCut has to be created before initToolGUI, which adds it to toolGUI.
        bShortCut = new JButton(Util.loadIcon("Movie24.png"));
        AnimationDSEventManager.addAnimationDataStorageListener(this);
        bShortCut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup();
            }
        });
        ComponentSizer.fixComponentSize(bShortCut, new Dimension(28, 28));
        bShortCut.setBackground(Color.GRAY);
        bShortCut.setOpaque(false);
        initToolGUI();
        bNewChain = new JButton(Util.loadIcon("newAnim.png"));
        bNewChain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // Java evaluates arguments left to right, so initChain has already appended the
                // chain when getNbChain is read; the index is then the new chain's 1-based
                // position. Example: with 2 chains, the third gets index 3, and addChainGUI puts a
                // cascade between chains 1 and 2 (0-based) above it.
                addChainGUI(initChain(), getNbChain());
            }
        });
        bNewChain.setToolTipText(i18n.get(this, "addAnimation", "Add an animation"));
        ComponentSizer.fixComponentSize(bNewChain, new Dimension(35, 35));
        bNewChain.setBackground(Color.GRAY);
        bNewChain.setOpaque(false);
        bNewChain.setVisible(false);
    }

    /**
     * Can be called again: it empties toolGUI down to the shortcut button, and addChainGUI later
     * appends each chain's tool panel after it.
     */
    public void initToolGUI() {
        if (toolGUI == null)
            toolGUI = new JPanel();
        toolGUI.removeAll();
        toolGUI.add(bShortCut);
        toolGUI.setBackground(Color.GRAY);
        toolGUI.setOpaque(false);
    }

    /**
     * Shows the Meta Animator window.
     */
    public void popup() {
        // The frame is built once; getGUI builds the panel the first time it is needed.
        if (dialog == null) {
            dialog = new JFrame(i18n.get(this, "metaAnimator", "Meta Animator"));
            dialog.getContentPane().add(getGUI());
            dialog.pack();
            // setSize after pack replaces the packed size with a fixed 800 by 600 window.
            dialog.setSize(800, 600);
        }
        dialog.setLocationRelativeTo(bShortCut);
        dialog.setVisible(true);
        dialog.toFront();

        // Revealed only once the window is open, and given focus so the keyboard can reach it.
        bNewChain.setVisible(true);
        bNewChain.requestFocusInWindow();
    }

    /**
     * Find LayerHandler object to collect all AnimationDataStorages linked to each layer and init the layerHandler variable.
     */
    public void findAndInit(Object someObj) {
        // Only a LayerHandler is kept; collectAnimationDataStorages, getLayers and getLegendLayer
        // use it, so it must arrive before the GUI is built.
        if (someObj instanceof LayerHandler)
            layerHanlder = (LayerHandler) someObj;
    }

    /**
     * Collect and store all AnimationDataStorages linked to layers (or the layers which are linked to them)
     */
    private int collectAnimationDataStorages() {
        // Rebuilds availableDSList from scratch while usedDSList stays as it is, so a storage
        // already used by a chain is not offered again. Example: layers yielding [a, b, a] with b
        // in use give available [a]. Every storage found, used or not, is linked back to this
        // instance.
        Debug.message("Animation", "[MetaAnimator].collectAnimationDataStorages");
        availableDSList.clear();
        List<MonoValuedFilterDataStorage> tmpList = new ArrayList<MonoValuedFilterDataStorage>();
        for (Layer l : layerHanlder.getLayers()) {
            if (l instanceof SimpleDataDisplayLayer) {
                SimpleDataDisplayLayer sddl = (SimpleDataDisplayLayer) l;
                tmpList.addAll(sddl.getDataStorageIterator().getDataStorage().getAnimationDataStorageList());
            }
        }

        for (MonoValuedFilterDataStorage ads : tmpList) {
            ads.setMetaAnimator(this);
            if (!availableDSList.contains(ads) && !(usedDSList.contains(ads)))
                availableDSList.add(ads);
        }
        return availableDSList.size();
    }

    // =================================== USERS INTERACTIONS

    /**
     * Get the gui to display, init it if necessary
     */
    public Component getGUI() {
        if (gui == null)
            initGUI();
        return gui;
    }

    // ============================================ GUI
    /**
     * Init GUI that is not linked to chains
     */
    private void initGUI() {
        // gui is assigned before reInitGUI runs, so reInitGUI takes its rebuild branch instead of
        // calling initGUI again.
        gui = new JPanel(new BorderLayout());
        reInitGUI();
    }

    /**
     * Re-init all the GUI when availableDSList is updated
     */
    public void reInitGUI() {
        if (gui == null)
            // If gui has not been initialized yet, we initialize it instead of re- initialize it
            initGUI();
        else {
            // The whole panel is cleared and storages collected again, so storages from layers
            // added since the last build become available.
            gui.removeAll();

            collectAnimationDataStorages();

            JPanel wrap = new JPanel(new BorderLayout());
            gui.add(wrap, BorderLayout.NORTH);

            toolBar = new JPanel(new BorderLayout());
            Box box = Box.createVerticalBox();
            JPanel wrapAnimExport = new JPanel();

            wrapAnimExport.add(bNewChain);
            toolBar.add(wrapAnimExport, BorderLayout.WEST);
            final JToggleButton exportButton = new JToggleButton(Util.loadIcon("Export16.png"));
            exportButton.setToolTipText(i18n.get(this, "export", "Export the animation as files"));
            wrapAnimExport.add(exportButton);
            final JPanel panelExport = new JPanel();
            fieldPath = new JTextField();
            fieldPath.setEditable(false);
            final JButton bBrowse = new JButton("browse");
          
            Box boxType = Box.createVerticalBox();
            ButtonGroup imageTypeButtonGroup = new ButtonGroup();
            // One radio button per export type, with the current type preselected. Only the select
            // event acts, because the deselected button also fires an item event.
            for (final ExportType t : ExportType.values()) {
                JRadioButton b = new JRadioButton(t.toString());
                b.setToolTipText(t.toolTip);
                boxType.add(b);
                b.setSelected(getExportType() == t);
                imageTypeButtonGroup.add(b);

                b.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (((JRadioButton) e.getSource()).isSelected()) {
                            setExportType(t);
                            panelForPrefix.setVisible(t != ExportType.SVGHTML);
                        }
                    }
                });
            }
            panelExport.add(boxType);

            final JButton bExport = new JButton("Export");
            bExport.setToolTipText(i18n.get(this, "export", "Export the animation as files"));
            exportButton.setBackground(Color.GRAY);
            exportButton.setOpaque(false);
            ComponentSizer.fixComponentSize(exportButton, new Dimension(35, 35));

            // Default folder is the data_save_path setting, or the working directory when that
            // setting is absent.
            fieldPath.setText(Environment.get("data_save_path", System.getProperty("user.dir")));
           
            bBrowse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                	
                	// Switches the shared file chooser to folders only and appends the platform
                	// separator to the folder that is picked.
                	ThemaMapFileChooserManager.dataLoadFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fieldPath.setText(ThemaMapFileChooserManager.dataLoadDialog("", null) + System.getProperty("file.separator"));
                }
            });

            bExport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // Exporter extends Thread but goes to invokeLater, so its run method executes
                    // on the Swing event thread. Its constructor runs right away and rewinds every
                    // chain; folder, prefix and type are read at click time.
                    SwingUtilities.invokeLater(new Exporter(fieldPath.getText(), fieldPrefix.getText(), getExportType()));
                }
            });

            JPanel boxtop = new JPanel();
            boxtop.add(new JLabel(i18n.get(this, "exportDir", "Export Dir")));
            boxtop.add(fieldPath);
            boxtop.add(bBrowse);
            JPanel boxbottom = new JPanel();
            panelForPrefix = new JPanel();
            panelForPrefix.add(new JLabel(i18n.get(this, "prefixLabel", "Prefix")));
            fieldPrefix = new JTextField(i18n.get(this, "prefix", "Map-"), 10);
            panelForPrefix.add(fieldPrefix);
            panelForPrefix.setVisible(getExportType() != ExportType.SVGHTML);
            boxbottom.add(panelForPrefix);

            boxbottom.add(bExport);

            Box dirbox = Box.createVerticalBox();
            dirbox.add(boxtop);
            dirbox.add(boxbottom);

            /*
             * SCREEN SIZE
             */
            dqp = new DimensionQueryPanel();
            initDimensionQueryPanel();

            final JPanel imageSizePanel = PaletteHelper.createPaletteJPanel(Environment.getI18n().get(ThemaMapFileChooserManager.class, "setImageSize", " Set Image Size "));
            imageSizePanel.setLayout(new BorderLayout());
            imageSizePanel.add(dqp, BorderLayout.CENTER);
            panelExport.add(dirbox);

            // Each opening of the export panel reloads the size fields from the map, overwriting
            // sizes the user typed earlier.
            exportButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    initDimensionQueryPanel();
                    panelExport.setVisible(((JToggleButton) arg0.getSource()).isSelected());
                }
            });

            wrapAnimExport.add(panelExport);
            panelExport.setVisible(false);

            toolBar.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.gray));
            wrap.add(toolBar, BorderLayout.NORTH);

            // chainBoxList sits inside this scrolling box, so a long list of chains scrolls
            // instead of growing the window.
            wrap.add(new JScrollPane(box), BorderLayout.CENTER);
            /*
             * CHAIN BOX LIST : contains all animation chains
             */
            chainBoxList = Box.createVerticalBox();
            box.add(chainBoxList);

            // Each existing chain gets its addAnimationsToAdd call before initChainsGUI adds all
            // chain panels again with indices 1 to n.
            for (AnimationDSChain ch : chains) {
                ch.addAnimationsToAdd();
            }

            initChainsGUI();
        }
    }

    /**
     * Does nothing if there is no map handler or no MapBean; otherwise copies the MapBean's height
     * and width into dqp, which must already exist.
     */
    void initDimensionQueryPanel() {
        if (mapHandler != null) {
            MapBean mb = (MapBean) mapHandler.get("com.bbn.openmap.MapBean");
            if (mb != null) {
                dqp.setFieldHeight(mb.getHeight());
                dqp.setFieldWidth(mb.getWidth());
            }
        }
    }

    // ============================================= DATASTORAGE MANAGEMENT
    /**
     * When a Variable in a chain is filled, it notify MetaAnimator (me)
     */
    public synchronized void fireAnimationDSSelected(AnimationDSChain source, MonoValuedFilterDataStorage ads) {
        // Moves the storage from available to used unless it is already used. Listeners are
        // notified in both cases, and every chain registers as a listener in initChain.
        if (getUsedDSList().contains(ads))
            Debug.message("Animation", "--++ " + ads + " already selected Available : " + getAvailableDSList() + " Used :" + getUsedDSList());
        else {
            getUsedDSList().add(ads);
            getAvailableDSList().remove(ads);
        }
        for (AnimationDSChainListener adscl : listeners)
            adscl.animationDSSelected(source, ads);
        Debug.message("Animation", "++ " + ads + " selected Available : " + getAvailableDSList() + " Used :" + getUsedDSList());
    }

    /**
     * When a Variable in a chain is emptied, it notify MetaAnimator (me)
     */
    public synchronized void fireAnimationDSUnselected(AnimationDSChain source, MonoValuedFilterDataStorage ads) {
        // Unlike the select path, an already available storage returns early without notifying
        // listeners. A storage found in neither list ends up in the available list.
        if (getAvailableDSList().contains(ads)) {
            Debug.message("Animation", "---- " + ads + " already unselected\nAvailable : " + getAvailableDSList() + "\nUsed :" + getUsedDSList());
            return;
        }
        getAvailableDSList().add(ads);
        getUsedDSList().remove(ads);
        for (AnimationDSChainListener adscl : listeners)
            adscl.animationDSUnselected(source, ads);
        Debug.message("Animation", "-- " + ads + " unselected Available : " + getAvailableDSList() + " Used :" + getUsedDSList());
    }

    // ============================================= TOOL AKA CHOOSE DATASTORAGE
    /**
     * The preferred Container face component to this tool
     */
    public Container getFace() {
        // Adds the chain tool panels before returning toolGUI; if the GUI does not exist yet,
        // building it does this instead.
        initChainsGUI();
        return toolGUI;
    }

    /**
     * Specify that this is a tool container bean, and that it wants to stick
     * around. Always returns true.
     */
    @Override
    public boolean getUseAsTool() {
        return true;
    }

    // ============================================= GUI FOR ANIMATION CHAIN

    /**
     * Create a new AnimationDSChain. the chain is not GUI-visible (to visualize it see addChainGUI)
     * 
     * @return the new chain
     */
    private AnimationDSChain initChain() {
        // Name is the localized "Animation " plus the chain's 1-based position, e.g. "Animation 3"
        // for the third chain. The chain is also registered to hear select and unselect events.
        AnimationDSChain newChain = new AnimationDSChain(this, i18n.get(MetaAnimator.class, "animation", "Animation ") + (getNbChain() + 1));
        chains.add(newChain);
        listeners.add(newChain);
        return newChain;
    }

    /**
     * Set user interface
     */
    public void initChainsGUI() {
        // Indices start at 1 to match addChainGUI, where index 1 gets no cascade.
        if (gui == null)
            // If gui has not been initialized yet, we initialize it instead of initialize chains
            initGUI();
        else {
            int i = 1;
            for (AnimationDSChain chain : chains)
                addChainGUI(chain, i++);
        }
    }

    /**
     * Refresh each value of each variable of each chain
     */
    public void refreshChainsValues(MonoValuedFilterDataStorage ds) {
        for (AnimationDSChain chain : chains)
            chain.refreshValues(ds);
    }

    /**
     * Add an animation chain which is defined elsewhere
     */
    private void addChainGUI(AnimationDSChain chain, int index) {
        // index is the chain's 1-based position in chains. When it is above 1, a cascade linking
        // chains.get(index-2) and chains.get(index-1) is placed above the chain panel; e.g. index
        // 2 links chains 0 and 1.
        Debug.message("Animation", "=== MetaAnimator.addChainGUI " + index);
        if (index > 1) {
            AnimationDSChainCascade cascade = new AnimationDSChainCascade(chains.get(index - 2), chains.get(index - 1));
            chainBoxList.add(cascade.getGUI());
            cascades.add(cascade);
        }

        JComponent chainPanel = chain.getGUI();
        chainPanel.setBorder(BorderFactory.createTitledBorder(chain.getName()));
        chainBoxList.add(chainPanel);

        JComponent cp = chain.getToolGUI();
        toolGUI.add(cp);
        // The chain's tool panel is added to toolGUI but shown only when the chain reports that it
        // is ready.
        cp.setVisible(chain.isReady());

        toolGUI.updateUI();
        // Hiding and showing gui again makes Swing lay out and repaint the panels that were just
        // added.
        gui.setVisible(false);
        gui.setVisible(true);
    }

    /**
     * Gets the available datastorages
     */
    public List<MonoValuedFilterDataStorage> getAvailableDSList() {
        return availableDSList;
    }

    /**
     * Sets the available datastorages
     */
    public void setAvailableDSList(List<MonoValuedFilterDataStorage> availableDSList) {
        // Replaces the list reference, so later select, unselect, add and remove events change the
        // list passed in.
        this.availableDSList = availableDSList;
    }

    /**
     * @return the usedDSList
     */
    private List<MonoValuedFilterDataStorage> getUsedDSList() {
        return usedDSList;
    }

    /**
     * Stops the chain, unregisters it, and cuts its master and slave links on both sides so no
     * other chain points to it.
     */
    public void removeChain(AnimationDSChain chain) {
        chain.stop();
        listeners.remove(chain);
        this.chains.remove(chain);
        if (chain.getMaster() != null)
            chain.getMaster().setSlave(null);

        if (chain.getSlave() != null)
            chain.getSlave().setMaster(null);

        if (chainBoxList != null) {
            chainBoxList.remove(chain.getGUI());
        }
        // remove the last cascade
        if (!chains.isEmpty() && cascades.size() > 0 && chainBoxList != null) {
            chainBoxList.remove(cascades.remove(cascades.size() - 1).getGUI());
        }

        toolGUI.remove(chain.getToolGUI());
        toolGUI.updateUI();
        if (chainBoxList != null) {
            // Hiding and showing the box forces it to lay out again without the removed panels.
            chainBoxList.setVisible(false);
            chainBoxList.setVisible(true);
        }
    }

    @Override
    public void animationRemoved(MonoValuedFilterDataStorage ads) {
        Debug.message("Animation", "[MetaAnimator].animationRemoved(" + ads + ") " + availableDSList);
        // Dropped from both lists, whichever one holds it.
        availableDSList.remove(ads);
        usedDSList.remove(ads);
        // Counting down by index keeps the loop valid even if a chain's handler removes that chain
        // from chains, which would break a for-each loop.
        for (int i = chains.size() - 1; i >= 0; i--)
            chains.get(i).animationRemoved(ads);
    }

    @Override
    public void animationAdded(MonoValuedFilterDataStorage ads) {
        Debug.message("Animation", "[MetaAnimator].animationAdded(" + ads + ") " + availableDSList);
        // The new storage is linked to this instance and passed to every chain, just as
        // collectAnimationDataStorages links each storage it finds.
        availableDSList.add(ads);
        ads.setMetaAnimator(this);
        for (AnimationDSChain adsc : chains) {
            adsc.animationAdded(ads);
        }
        Debug.message("Animation", "[MetaAnimator] -- animationAdded " + ads + " selected  Available : " + getAvailableDSList() + "  Used :" + getUsedDSList());
    }

    @Override
    public void animationChanged(MonoValuedFilterDataStorage ads) {
        for (AnimationDSChain adsc : chains)
            adsc.animationChanged(ads);
    }

    public LayerHandler getLayerHandler() {
        return layerHanlder;
    }

    public Layer[] getLayers() {
        return layerHanlder.getLayers();
    }

    public LegendLayer getLegendLayer() {
        // Returns the first LegendLayer in layer order, or null when there is none.
        for (Layer l : getLayers())
            if (l instanceof LegendLayer)
                return (LegendLayer) l;
        return null;
    }

    public void refreshLegendLayer() {
        LegendLayer l = getLegendLayer();
        if (l != null) {
            l.refreshGraphicsAndGUI();
        }
    }

    public int getNbChain() {
        return this.chains.size();
    }

    @Override
    public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        // Default is 1 chain; a value that is not a number makes parseInt throw
        // NumberFormatException. The chains are appended to any chains that already exist.
        nbChain = Integer.parseInt(properties.getProperty(prefix + nbChainsPropertyString, "1"));

        for (int i = 0; i < nbChain; i++) {
            initChain();
        }

        // Every chain in the list is configured from chain.<i>. keys. Example: with prefix "meta."
        // and nbChains=2, chains read "meta.chain.0." and "meta.chain.1.". If chain 1's isSlave
        // key is true, chain 0 becomes its master. A first chain marked as slave is only logged.
        for (int i = 0; i < chains.size(); i++) {
            String chainPrefix = prefix + chainPropertyString + "." + String.valueOf(i) + ".";
            chains.get(i).setProperties(chainPrefix, properties);
            if (PropUtils.booleanFromProperties(properties, chainPrefix + AnimationDSChain.isSlavePropertyString, false)) {
                if (i == 0)
                    Debug.error("**Error in properties: MetaAnimator 1st AnimationDSChain is slave");
                else {
                	chains.get(i - 1).setSlave(chains.get(i));
                    chains.get(i).setMaster(chains.get(i - 1));
                }
            }
        }
    }

    @Override
    public Properties getProperties(Properties properties) {
        properties = super.getProperties(properties);
        String prefix = PropUtils.getScopedPropertyPrefix(this);

        // Writes the same keys that setProperties reads, so saved settings load back with the same
        // chain count and order.
        properties.put(prefix + nbChainsPropertyString, String.valueOf(chains.size()));

        for (int i = 0; i < chains.size(); i++) {
            String chainPrefix = prefix + chainPropertyString + "." + String.valueOf(i) + ".";
            chains.get(i).getProperties(chainPrefix, properties);
        }

        return properties;
    }

    // -----------------------AUXILIARIES--------------------------------

    /**
     * Return the index of the DataStorage in the layer, -1 if error
     */
    private int indexOf(MonoValuedFilterDataStorage ads) {
    	// Position of the storage in its layer's animation list; -1 when the iterator, the data
    	// storage or the list is null, or the storage is not in the list.
    	DataStorageIterator dsi = ads.getLayer().getDataStorageIterator();
        if (dsi == null)
            return -1;
        DataStorage ds = dsi.getDataStorage();
        if (ds == null)
            return -1;
        else
            return ds.getAnimationDataStorageList() == null ? -1 : ds.getAnimationDataStorageList().indexOf(ads);
    }

    /**
     * Return the animationDataStorage for a given layer and its datastorage index, null if not found
     */
    public MonoValuedFilterDataStorage findAnimationDataStorage(String layerName, int index) {
        Debug.message("Animation", "[MetaAnimator].findAnimationDataStorage(" + layerName + " " + index + ") in " + availableDSList + " " + usedDSList);
        // Searches the available list first, then the used list, and returns the first storage
        // whose layer name and index both match; otherwise it prints "-" and returns null.
        for (MonoValuedFilterDataStorage ads : availableDSList) {
            if (Debug.debugging("Animation"))
                System.out.print(" " + ads + "/" + ads.getLayer());
            if (ads.getLayer().getName().equals(layerName) && indexOf(ads) == index) {
                if (Debug.debugging("Animation"))
                    System.out.println("*");
                return ads;
            }
        }
        for (MonoValuedFilterDataStorage ads : usedDSList) {
            if (Debug.debugging("Animation"))
                System.out.print(" " + ads + "/" + ads.getLayer());
            if (ads.getLayer().getName().equals(layerName) && indexOf(ads) == index) {
                if (Debug.debugging("Animation"))
                    System.out.println("*");
                return ads;
            }
        }
        System.out.println("-");
        return null;
    }
    
    /**
     * Return the values of all variables, each chain followed by "_"
     */
    public String getVariablesValuesAsString() {

        // Each non-empty chain string is followed by "_"; e.g. chain strings "1990" and "" give
        // "1990_". With no values the result is the empty string.
        StringBuffer ret = new StringBuffer();
        for (AnimationDSChain anim : chains) {
            String s = anim.getVariablesValuesAsString();
            if (s != null && s.length() > 0) {
                ret.append(s);
                ret.append("_");
            }
        }
        return ret.toString();

    }
    
    /**
     * Return the list of all variables values as strings
     */
    public List<String> getVariablesValuesAsArrayOfString() {

        ArrayList<String> ret = new ArrayList<String>();
        for (AnimationDSChain anim : chains) {
            // Each chain is passed " " as separator, and only non-empty lists are added.
            List<String> s = anim.getVariablesValuesAsArrayOfString(" ");
            if (s != null && s.size() > 0) {
                ret.addAll(s);
            }
        }
        return ret;

    }

    /**
     * Return the list of all the variables values
     */
    public List<String> getVariablesValues() {

        ArrayList<String> ret = new ArrayList<String>();
        for (AnimationDSChain anim : chains) {
            List<String> s = anim.getVariablesValues();
            if (s != null && s.size() > 0)
                ret.addAll(s);
        }
        return ret;

    }

    /**
     * Return the list of all the variables names
     */
    public List<String> getVariablesNames() {

        ArrayList<String> ret = new ArrayList<String>();
        for (AnimationDSChain anim : chains) {
            List<String> s = anim.getVariablesNames();
            if (s != null && s.size() > 0)
                ret.addAll(s);
        }
        return ret;

    }

    /**
     * Asks every chain to take pending animations and update the visibility of its tool panel.
     */
    public void setToolGuiVisibleIfNecessary() {
        for (AnimationDSChain chain : chains) 
            chain.addAnimationsToAddAndSetToolGUIVisibility();
    }

    class Exporter extends Thread {
        /**
         * The default prefix is always replaced by the constructor argument.
         */
        private String fileName = "Map-";
        private String folder;
        private ExportType type;

        public Exporter(String folder, String fileName, ExportType type) {
            this.folder = folder;
            // Only "/" is checked; a missing ending gets the platform separator, e.g. "/tmp/out"
            // becomes "/tmp/out/" on Unix.
            if (!folder.endsWith("/"))
                this.folder = folder + System.getProperty("file.separator");
            this.fileName = fileName;
            this.type = type;
            //rewind all the chains
            for (AnimationDSChain ch: chains)
            	ch.rewind();
        }

        @Override
        public void run() {
            // With no chains there is nothing to step through, so the cursor is left unchanged.
            if (chains.isEmpty())
                return;
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Only the first chain is stepped; file names still use the variable values of all
            // chains.
            AnimationDSChain chain = chains.get(0);
            chain.rewind();

            boolean go = true;
            ArrayList<byte[]> listLayers = new ArrayList<byte[]>();
            
            while (go) {
                // A false result ends the loop only after the current step has been exported, so
                // the last value is exported too.
                go = chain.nextValue();
                String varsVals = getVariablesValuesAsString();

                // Values become part of the file name, so slashes are removed to keep the file
                // inside the folder.
                varsVals = ImageExporter.removeSlashesFrom(varsVals);

                int ret = JOptionPane.showConfirmDialog(null, Environment.getI18n().get(ImageExporter.class, "exportImage",
                        "Press ok when image is ready to export for ") + varsVals, Environment.getI18n().get(ImageExporter.class, "exportImageTitle", "Export Image"),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only Cancel (2) ends the loop; OK (0) and closing the dialog (-1) go on to
                // export.
                if (ret > 0)
                    break;

                switch (type) {
                case PNG:
                case PDF:
                case SVG:
                    // File name is folder, then prefix, then values, then extension; e.g.
                    // "/tmp/out/" + "Map-" + "1990_" + ".png". Size comes from dqp, and a failed
                    // write stops later steps.
                    if (!ImageExporter.exportInFile(folder + fileName + varsVals + "."
                            + type.imageType.toString().toLowerCase(), type.imageType, dqp.getFieldWidth(), dqp.getFieldHeight()))
                        go = false;
                    break;
                case SVGHTML:
                    // Each step adds one byte array built from the used storages; nothing is
                    // written until the loop ends.
                    listLayers.add(AnimExporter.addOtherLayers(usedDSList));
                    break;
                    
                default:
                    Debug.error("MetaAnimator unknown image type " + type);
                    break;
                }
            }

            switch (type) {
            // After the loop, one HTML page combining the background layers with every collected
            // step is saved into the folder; the prefix is not used.
            case SVGHTML:
                AnimExporter.saveSVGAsHTML(this.folder, AnimExporter.addBackgroundLayers(usedDSList),
                        listLayers, AnimExporter.getTitle());
                break;
            default:
                break;
            }

            // Restored once the export ends, whether it finished all steps, failed a write, or was
            // cancelled.
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
