package fr.lorvetor.openmap.layer.legendLayer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.animation.MetaAnimator;
import fr.lorvetor.openmap.event.LayerListener;
import fr.lorvetor.openmap.event.LayerUpdateListener;
import fr.lorvetor.openmap.layer.legendLayer.gui.LegendLayerMouseListener;
import fr.lorvetor.openmap.layer.legendLayer.gui.OMLegendFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LegendGUIManager;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableCompass;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableMultiLineText;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableText;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.OffseterListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;
import fr.lorvetor.openmap.util.legendable.LegendableLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.beancontext.BeanContext;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Legend layer: it builds a map title, a compass, a scale, a legend frame holding the legends of
 * the visible LegendableLayer layers, an optional animation frame and free texts, all movable
 * through control points. Element positions and texts go through the layer's properties, so a
 * rebuild puts them back where the user left them.
 */
public class LegendLayer extends OMGraphicHandlerLayer implements LayerListener,
        LayerUpdateListener, Refreshable, PropertyConsumer, PropertyChangeListener,
        OffseterListener {

    /**
     * Stays null until a LayerHandler is known. generateGraphics builds nothing while it is null.
     */
    protected ArrayList<LegendableLayer> legendableLayers = null;

    protected ArrayList<OMResizeableGraphicList> legends = new ArrayList<OMResizeableGraphicList>();
    protected String mapTitle = "";
    protected String legendTitle = "";
    protected OMGraphicList cachedOMGraphicList = null;
    private JComponent legendPanel;
    private JPanel updatablePanel;
    private JScrollPane scrollPanel;

    private LegendLayerMouseListener mouseControlPointListener;
    /**
     * Starts true so the first generateGraphics call builds the legend. Every event that changes
     * the legend sets it back to true.
     */
    private boolean badCache = true;

    private LayerHandler layerHandler;

    private boolean explode;
    private OMResizeableScale omScale;
    private OMResizeableCompass omCompass;
    public static final int GAP = 15;
    private Properties props;
    private boolean dragging;

    //Legend attributes positions
    private boolean controlPointsVisible;
    /**
     * Top-left corner of the legend frame. setProperties reads it with a default of 5.
     */
    protected int xAnchor = 5;
    protected int yAnchor = 5;
    protected int width = 100;
    protected int height = 100;

    private String initMapTitle = "";

    public static final String ADDITIONAL_TEXT_PROPERTY_NAME = "additionalText";
    public static final String ADDITIONAL_COUNT_PROPERTY_NAME = "additionalTextsNumber";
    public static final String SCALE_PROPERTY_NAME = "scale";
    public static final String COMPASS_PROPERTY_NAME = "compass";
    public static final String DEFAULT_TEXT_PROPERTY_NAME = "defaultText";
    public static final String FRAME_PROPERTY_NAME = "legend.frame";
    public static final String MAP_FRAME_PROPERTY_NAME = "legendmap.frame";
    public static final String XAnchorPropertyString = "xAnchor";
    public static final String YAnchorPropertyString = "yAnchor";
    public static final String WidthPropertyString = "width";
    public static final String HeightPropertyString = "height";
    public static final String MapTitlePropertyString = "mapTitle";
    public static final String LegendTitlePropertyString = "legendTitle";
    public static final String AuthorPropertyString = "author";
    public static final String DatePropertyString = "date";
    public static final String CopyrightPropertyString = "copyright";
    public static final String ExplodePropertyString = "explode";
    public static final String AnimationFramePropertyString = "animation";
    public static final String AnimationTextsCountPropertyString = "animationTextsCount";
    public static final String AnimationTextPropertyString = "animationText";
    public static final int compassRadius = 20;

    protected OMResizeableGraphicList additionalTexts;
    protected LegendGUIManager legendGUIManager;
    private ArrayList<OMResizeableGraphic> interactiveGraphics;
    private OMResizeableText omMapTitle;
    private OMResizeableText omLegendTitle;

    private OMResizeableFrame frame;
    private OMLegendFrame mapFrame;

    public LegendLayer() {
        super();
        this.mouseControlPointListener = new LegendLayerMouseListener(this);
        this.setMouseModeIDsForEvents(new String[]{"Gestures"});
        this.setAddToBeanContext(true);
        this.legendGUIManager = new LegendGUIManager();
        this.interactiveGraphics = new ArrayList<OMResizeableGraphic>();
    }

    @Override
    public void projectionChanged(ProjectionEvent e) {
        // The cache is marked stale before the projection is taken, so the rebuild below uses the
        // new one.
        this.badCache = true;
        Projection proj = setProjection(e);

        // A null projection means the map was cleared. The layer only repaints, and the graphics
        // are not rebuilt.
        if (proj == null) {
            // ie... we were told to clear
            repaint();
            return;
        }
        setList(null);
        refreshGraphicsAndGUI();
    }
    private OMResizeableFrame animationFrame = null;

    @Override
    public void layerUpdate() {
        this.badCache = true;
        doPrepare();
    }

    /* ** from LayerUpdateListener */
    public void layerUpdate(LegendableLayer l) {
        // Rebuilding now matters because the caller's legend content has changed and the next
        // projection change may be far off.
        refreshGraphicsAndGUI(); // its legend must be updated now, not at the next projection change
    }

    public void setLayers(LayerEvent evt) {
    }

    public int getAppWindowWidth() {
        MapBean mb = getMapBean();
        // Gives -1 while no MapBean is found. generateGraphics builds nothing then, because it
        // needs a width above 0.
        return mb == null ? -1 : mb.getWidth();
    }

    public int getAppWindowHeight() {
        MapBean mb = getMapBean();
        return mb == null ? -1 : mb.getHeight();
    }

    private MapBean _mapBean = null;
    private Collection<GraphicForGUI> graphicsForGUI;

    @Override
    public MapBean getMapBean() {
        // The first MapBean found in the bean context is cached and kept for the life of the
        // layer.
        if (_mapBean != null) {
            return _mapBean;
        }
        BeanContext mapHandler = getBeanContext();
        if (mapHandler == null) {
            return null;
        }
        Iterator it = mapHandler.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof MapBean) {
                this._mapBean = (MapBean) o;
                return this._mapBean;
            }
        }
        return null;
    }

    @Override
    public JComponent getGUI() {
        // The panel is built lazily on first request. Later refreshes go through updateGUI.
        if (scrollPanel == null) {
            createGUI();
            updateGUI();
        }
        
        return scrollPanel;
    }

    private void updateGUI() {
        // Before getGUI has run there is no panel to fill.
        if (this.legendPanel == null) {
            return;
        }
        Debug.message("Legend", "[LegendLayer] - updateGUI <=");
        updateLegendableLayers();
        if (legendableLayers == null) {
            return;
        }
        // The old content is removed before the omMapTitle check. Until graphics have been
        // generated, the panel is left empty.
        this.updatablePanel.removeAll();

        if (this.omMapTitle == null) {
            return;
        }
        updatablePanel.add(buildLegendGUI());
        legendPanel.updateUI();
        updatablePanel.updateUI();
        Debug.message("Legend", "[LegendLayer] - updateGUI =>");
    }

    private void createGUI() {
        if (this.legendPanel != null) {
            return;
        }

        legendPanel = Box.createVerticalBox();
        legendPanel.setAlignmentY(0);

        Box topPanel = Box.createHorizontalBox();
        this.scrollPanel = new JScrollPane(legendPanel);
        this.updatablePanel = new JPanel();
        updatablePanel.setLayout(new BoxLayout(updatablePanel, BoxLayout.X_AXIS));

        JButton bRefresh = new JButton(i18n.get(this, "refresh", "Refresh Legend"), Util.loadIcon("testRefresh.png"));
        bRefresh.setOpaque(false);
        bRefresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                badCache = true;
                refreshGraphicsAndGUI();
            }
        });
        legendPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));


        final JCheckBox cbMovable = new JCheckBox(i18n.get(LegendLayer.class, "movable", "Movable Legend Elements"));

        cbMovable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                controlPointsVisible = ((JCheckBox) evt.getSource()).isSelected();
                mouseControlPointListener.setOMControlPointsVisible(controlPointsVisible);
                refreshGraphicsAndGUI();
            }
        });
        topPanel.add(cbMovable);
        topPanel.add(bRefresh);

        Box bWrap = Box.createHorizontalBox();
        bWrap.add(topPanel);
        bWrap.add(Box.createHorizontalGlue());
        // The button row is fixed at 500x50 so the vertical box does not stretch it.
        ComponentSizer.fixComponentSize(topPanel, new Dimension(500, 50));
        legendPanel.add(bWrap);

        JPanel wrapUpdatables = new JPanel();
        wrapUpdatables.setLayout(new BorderLayout());
        wrapUpdatables.add(updatablePanel, BorderLayout.WEST);
        legendPanel.add(wrapUpdatables);
    }

    /**
     * Needs omMapTitle, omLegendTitle, frame, omCompass, omScale and mapFrame. generateGraphics
     * creates them, and updateGUI only calls this method after omMapTitle exists.
     */
    private JComponent buildLegendGUI() {
        Box gui = new TopBox();


        JComponent mapTitleGUI = omMapTitle.getGUI();
        JComponent legendTitleGUI = omLegendTitle.getGUI();
        
        String name = i18n.get(this, "titles", "Map & Legend Titles");
        ThematicConfPanel tcpTitle = ThematicConfPanel.createThematicConfPanel(name);
        tcpTitle.addCollapseListener(legendGUIManager);

        // Open or collapsed state is looked up by the localized panel name, so a rebuild keeps
        // what the user had opened.
        if (legendGUIManager.isOpened(name)) {
            tcpTitle.expand();
        } else {
            tcpTitle.collapse();
        }
        Box titlesBox = Box.createVerticalBox();
        final JPanel wrapTitles = new JPanel(new BorderLayout());

        titlesBox.add(mapTitleGUI);
        titlesBox.add(legendTitleGUI);

        wrapTitles.add(frame.getToolGUI(), BorderLayout.NORTH);
        wrapTitles.add(titlesBox, BorderLayout.CENTER);

        tcpTitle.setContent(wrapTitles);
        gui.add(tcpTitle);


        name = i18n.get(this, "layout", "Layout");
        final ThematicConfPanel tcpCompass = ThematicConfPanel.createThematicConfPanel(name, false);
        tcpCompass.addCollapseListener(legendGUIManager);

        if (legendGUIManager.isOpened(name)) {
            tcpCompass.expand();
        } else {
            tcpCompass.collapse();
        }

        Box compassAndScaleBox = Box.createVerticalBox();
        compassAndScaleBox.add(omCompass.getGUI());
        compassAndScaleBox.add(omScale.getGUI());
        compassAndScaleBox.add(mapFrame.getGUI());
        tcpCompass.setContent(compassAndScaleBox);
        gui.add(tcpCompass);


        Iterator legendIterator = this.legends.iterator();
        while (legendIterator.hasNext()) {
            OMResizeableGraphic g = (OMResizeableGraphic) legendIterator.next();
            gui.add(g.getGUI());
        }

        // The animation section only appears once an animation frame exists with its own GUI.
        if (this.animationFrame != null && this.animationFrame.getGUI() != null) {
            name = i18n.get(this, "animation", "Animation");
            final ThematicConfPanel tcpAnimation = ThematicConfPanel.createThematicConfPanel(name, false);
            tcpAnimation.addCollapseListener(legendGUIManager);

            if (legendGUIManager.isOpened(name)) {
                tcpAnimation.expand();
            } else {
                tcpAnimation.collapse();
            }
            Box animationBox = Box.createVerticalBox();
            
            animationBox.add(this.animationFrame.getGUI());
            tcpAnimation.setContent(animationBox);
            gui.add(tcpAnimation);
        }


        final JButton additionalTextsB = new JButton(i18n.get(LegendLayer.class, "addTextButton", "Add New Text"));
        JPanel wrapButton = new JPanel();
        name = i18n.get(LegendLayer.class, "addText", "Additionnal Texts");
        final ThematicConfPanel tcpAddText = ThematicConfPanel.createThematicConfPanel(name, false);
        tcpAddText.addCollapseListener(legendGUIManager);

        if (legendGUIManager.isOpened(name)) {
            tcpAddText.expand();
        } else {
            tcpAddText.collapse();
        }

        Box textsBox = Box.createVerticalBox();
        tcpAddText.setContent(textsBox);
        wrapButton.add(additionalTextsB);

        textsBox.add(wrapButton);

        additionalTextsB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The new text starts with placeholder content. badCache forces a rebuild so it
                // shows on the map and in the panel.
                addAdditionalText(" XXXX ");
                badCache = true;
                refreshGraphicsAndGUI();
            }
        });

        if (this.additionalTexts != null) {
            for (OMResizeableGraphic t : this.additionalTexts.getResizeableGraphics()) {
                textsBox.add(t.getGUI());
            }
        }
        gui.add(tcpAddText);
        return gui;
    }

    protected OMResizeableText addAdditionalText(String text) {
        // additionalTexts must be non-null here. The text goes at one third of the window width
        // and 45 down. Its label is numbered after the current count, e.g. 2 existing texts give
        // "Additional text 3". With no MapBean, -1 / 3 gives x = 0.
        OMResizeableText omText = new OMResizeableMultiLineText(this, getMouseControlPointsListener(), getAppWindowWidth() / 3, 45, text, 1, i18n.get(LegendLayer.class, "additionalText", "Additional text") + " " + (additionalTexts.size() + 1));
        this.getMouseControlPointsListener().setOMControlPointsVisible(this.controlPointsVisible);
        additionalTexts.add(omText);
        return omText;
    }

    public MouseControlPointsListener getMouseControlPointsListener() {
        return this.mouseControlPointListener;
    }

    @Override
    public synchronized MapMouseListener getMapMouseListener() {
        return this.mouseControlPointListener;
    }

    @Override
    public void refreshGraphicsAndGUI() {
        // The list is dropped and the cache marked stale before doPrepare, so prepare builds every
        // graphic again.
        setList(null);
        badCache = true;
        
        doPrepare();
            
    }

    @Override
    public void refreshInteractiveGraphics() {
        // Only repaints. Moved graphics are drawn again, but nothing is rebuilt.
        repaint();
    }
    protected OMResizeableGraphicList legend = null;
    private MetaAnimator _metaAnimator;

    /**
     * Rebuilds only with a stale cache, a known set of legendable layers and a map width above 0.
     * Otherwise it returns the last built list, which is null before the first build.
     */
    public synchronized OMGraphicList generateGraphics() {
        if (badCache && legendableLayers != null && getAppWindowWidth() > 0) {
            Debug.message("Legend", "[LegendLayer] - GenerateGraphics <=");
            badCache = false; // a legend update asked while this one is made sets it again: the next prepare makes it again
            String prefix = PropUtils.getScopedPropertyPrefix(this);
            
            if (mouseControlPointListener.getMapBean() == null) {
                mouseControlPointListener.setMapBean(getMapBean());
            }

            updateLegendableLayers();

            // Positions and texts are saved before the old graphics are dropped, but only if the
            // previous legend was complete. The rebuilt graphics then read them back from props.
            if (this.legend != null && legendComplete) {
                saveProperties();
            }
            legendComplete = legendsDrawn();

            // Every graphic below is created anew, so the control points of the previous ones are
            // dropped first.
            mouseControlPointListener.removeAllOMControlPoints();
           
           

            // construit le cartouche global - frame
            legend = new OMResizeableGraphicList(this, mouseControlPointListener, "Legend");

            // Map Title
            omMapTitle = new OMResizeableText(this, mouseControlPointListener, getAppWindowWidth() / 2, 30, mapTitle, 1, i18n.get(LegendLayer.class, "mapTitle", "mapTitle"));
            omMapTitle.setFontStyle(Font.BOLD);
            omMapTitle.setFontSize(14f);
            legend.add(omMapTitle);
            // Compass
            int x = 20;
            // The compass sits 33 pixels above the bottom edge. With a 600-pixel window and radius
            // 20: y = 567, centre at (20 + 6, 567 + 6) = (26, 573). The scale then starts at x =
            // 60, y = 567.
            int y = getAppWindowHeight() - 33;
            omCompass = new OMResizeableCompass(this, mouseControlPointListener, x + compassRadius / 3, y + compassRadius / 3, compassRadius);
            legend.add(omCompass);

            // scale   
            x += compassRadius * 2;
            omScale = new OMResizeableScale(this, mouseControlPointListener, x, y, getProjection());
            legend.add(omScale);

            // légend frame
            x = xAnchor;
            y = yAnchor;
            frame = new OMResizeableFrame(this, mouseControlPointListener, xAnchor, yAnchor, x, y, "Legend", i18n.get(LegendLayer.class, "cartouche", "Legend Cartouche"), new FlowLayout());
            legends.clear();

            y += GAP;

            // legendTitle
            x += GAP;

            mapFrame = new OMLegendFrame(this);
            // getMapBean is non-null here because the width check above needs a MapBean.
            getMapBean().addPropertyChangeListener(this);
            omLegendTitle = new OMResizeableText(this, mouseControlPointListener, x, y, legendTitle, 1, i18n.get(LegendLayer.class, "legendTitle", "legendTitle"));
            omLegendTitle.setFontStyle(Font.BOLD);
            width = omLegendTitle.getWidth();


            frame.add(omLegendTitle);
            y += omLegendTitle.getHeight();
            y += GAP;

            // Saved positions are applied right after creation. Later additions are then placed
            // relative to restored elements.
            if (this.props != null) {
                frame.setProperties(prefix + FRAME_PROPERTY_NAME, this.props);
                omMapTitle.setProperties(prefix + MapTitlePropertyString, this.props);
                omScale.setProperties(prefix + SCALE_PROPERTY_NAME, this.props);
                omCompass.setProperties(prefix + COMPASS_PROPERTY_NAME, this.props);
                mapFrame.setProperties(prefix + MAP_FRAME_PROPERTY_NAME, this.props);
            }


            // animation frame
            if (getMetaAnimator() != null) {
                int i = 0, w = 0, h = 0;

                ArrayList<String> variablesValues = getMetaAnimator().getVariablesValuesAsArrayOfString();
                if (variablesValues != null && variablesValues.size() > 0) {
                    animationFrame = new OMResizeableFrame(this, mouseControlPointListener, x, y, 0, 0, "", i18n.get(LegendLayer.class, "animation", "Animation cartouche"), new FlowLayout());
                    y += GAP * 2;
                    Debug.message("Legend", "[LegendLayer] Anim: " + getMetaAnimator().getVariablesValuesAsString());
                    
                    for (String varVal : variablesValues) {
                        i++;
                        OMResizeableText text = new OMResizeableText(this, mouseControlPointListener, x, y - GAP, varVal, 1, i18n.get(LegendLayer.class, "animationVarValues", "Var/Value ") + i);
                        animationFrame.add(text);
                        w = text.getWidth();
                        h = text.getHeight();
                        this.width = Math.max(this.width, w);
                        text.translate(w / 2, 0);
                        y += h + GAP;
                    }
                    // The frame height uses the height of the last text for every row. With 3
                    // texts of height 12: (12 + 15) * 3 + 15 = 96.
                    animationFrame.extend(width, (h + GAP) * i + GAP);

                    // ajoute les ControlPoints à la liste de mouseControlPointListener
                    for (OMResizeableGraphic omrg : animationFrame.getResizeableGraphics()) {
                        omrg.addOMControlPointsToMouseListener();
                    }

                    if (this.props != null) {
                        animationFrame.setProperties(prefix + AnimationFramePropertyString, this.props);
                        // Capped by the current number of values, so a larger saved count never
                        // indexes past them. The texts are then set to the current values, not the
                        // saved ones.
                        int size = Math.min(PropUtils.intFromProperties(this.props, prefix + AnimationTextsCountPropertyString, 0), variablesValues.size());

                        for (i = 0; i < size; i++) { // on met aussi à jour le contenu des textes
                            ((OMResizeableText) animationFrame.getResizeableGraphics().get(i)).setText(variablesValues.get(i));
                        }
                    }
                    frame.add(animationFrame);
                }
            }

            int colWidth = width;
            // From here, width collects finished columns. Each wrap adds a column plus 2 * GAP for
            // the frame border.
            width = 0;
            for (LegendableLayer legendableLayer : this.legendableLayers) {
                OMResizeableGraphicList l = legendableLayer.getLegend(this);

                // une légende peut être vide
                if (l.getResizeableGraphics().size() <= 0) {
                    Debug.message("Legend", "[LegendLayer] ## no legend for " + ((Layer) legendableLayer).getName());
                    continue;
                }
                this.legends.add(l);

                for (OMResizeableGraphic omrg : l.getResizeableGraphics()) {

                    int w = omrg.getWidth();
                    int h = omrg.getHeight();

                    colWidth = Math.max(colWidth, w);

                    // In explode mode each legend element is placed directly on the map instead of
                    // inside the frame.
                    if (explode) {
                        legend.add(omrg);
                    } else {
                        frame.add(omrg);
                    }
                    Debug.message("Legend2", "[LegendLayer] Translate " + omrg + " of " + legendableLayer.getName() + " to x=" + x + " y=" + y);

                    omrg.translate(x, y);

                    y += h;
                    // est-ce que l'on passe la hauteur de la fenetre - il faut saut de colonne
                    if (y >= getAppWindowHeight() - 2 * GAP) {
                        height = Math.max(height, y - yAnchor);
                        y = omLegendTitle.getHeight() + GAP;
                        x += colWidth + GAP * 2; // 2 gap pour le cadre
                        width += colWidth + GAP * 2; // 2 gap pour le cadre
                        colWidth = 0;
                    }
                    y += GAP;
                }
                // pour chaque layer on va chercher ses props
                if (props != null) {
                    legendableLayer.setLegendProperties(prefix, props);
                }
            }
            // Adds the last, unfinished column. Two columns 120 wide give (120 + 30) + (120 + 30)
            // = 300.
            width += colWidth + GAP * 2; // 2 gap pour le cadre
            height = Math.max(height, y - yAnchor);

            // si la taille est encore à 5, le cadre n'a pas encore été redimensionné
            if (!explode && frame.getWidth() <= 5 && frame.getHeight() <= 5) {
                frame.extend(width, height);
                omLegendTitle.translate(-GAP + frame.getWidth() / 2, 0);
            }

            if (props != null) { // on peut récupérer les positions du titre de la legend global
                omLegendTitle.setProperties(prefix + LegendTitlePropertyString, this.props);
            }
            Debug.message("Legend2", "[LegendLayer] " + frame + " extends: w=" + width + ", h=" + height);
            legend.add(frame);

            if (this.additionalTexts == null) {
                this.additionalTexts = new OMResizeableGraphicList(this, mouseControlPointListener, "Additional texts");
            }
            // The free texts go at index 0, ahead of the title, compass, scale and frame in the
            // list.
            legend.add(0, this.additionalTexts);

            for (OMResizeableGraphic omrg : this.additionalTexts.getResizeableGraphics()) {
                omrg.addOMControlPointsToMouseListener();
            }

            if (props != null) {
                // Each index below the saved count must already hold a text. setProperties creates
                // one text per counted entry.
                int size = PropUtils.intFromProperties(this.props, prefix + ADDITIONAL_COUNT_PROPERTY_NAME, 0);

                for (int i = 0; i < size; i++) {
                    String otherPrefix = prefix + ADDITIONAL_TEXT_PROPERTY_NAME + String.valueOf(i);
                    ((OMResizeableGraphic) this.additionalTexts.getResizeableGraphics().get(i)).setProperties(otherPrefix, this.props);
                }
            }

            cachedOMGraphicList = legend.getGraphics();
            this.mouseControlPointListener.setOMControlPointsVisible(this.controlPointsVisible);
            // The map frame is appended to the generated list, so it sits outside the legend list
            // but renders with it.
            cachedOMGraphicList.add(mapFrame);
            cachedOMGraphicList.generate(getProjection());

            // Swing components must be changed on the event dispatch thread. This method can run
            // from the layer's prepare work, off that thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateGUI();
                }
            });
        }
        Debug.message("Legend", "[LegendLayer] - GenerateGraphics =>");
        return cachedOMGraphicList;
    }

    public void addInteractiveGraphics(OMResizeableGraphic g) {
        interactiveGraphics.add(g);
    }

    public void clearInteractiveGraphics() {
        interactiveGraphics.clear();
    }

    private OMGraphicList getOMControlPoints(OMGraphicList omgl) {
        OMGraphicList list = new OMGraphicList();
        Debug.message("Legend2", "List(omgl) size =" + omgl.size());
        // Only direct children are checked. Control points inside nested lists are not collected.
        for (int i = 0; i < omgl.size(); i++) {
            if (omgl.getOMGraphicAt(i) instanceof OMControlPoint) {
                list.add((OMControlPoint) (OMControlPoint) omgl.getOMGraphicAt(i));
            }

        }
        Debug.message("Legend2", "List(list) size =" + list.size());
        return list;
    }

    private void saveProperties() {
        // Captures the current positions and texts under this layer's prefix. generateGraphics and
        // setProperties later reapply them.
        props = getProperties(getPropertyPrefix(), new Properties());
    }

    /** false when a visu was not drawn yet: the legend made then (its places, its texts) is not kept */
    private boolean legendComplete = false;

    /** @return false while a shown thematic layer has a shown visu not drawn yet */
    private boolean legendsDrawn() {
        // Without a LayerHandler no visu is pending, so the legend counts as complete.
        for (Layer layer : layerHandler == null ? new Layer[0] : layerHandler.getLayers()) {
            if (layer.isVisible() && layer instanceof ThematicDataDisplayLayer) {
                for (Thematic tv : ((ThematicDataDisplayLayer) layer).getThematicArray()) {
                    if (tv.isVisible() && tv.getBadCache()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private synchronized void updateLegendableLayers() {
        // Without a LayerHandler the previous list, possibly null, is kept unchanged.
        if (layerHandler != null) {
            Debug.message("Legend", "[LegendLayer] -  update legendable layers  " + layerHandler.getLayers().length);
            if (legendableLayers != null) {
                // The same list is refilled in layer handler order. Hidden layers are left out, so
                // hiding a layer drops its legend at the next build.
                legendableLayers.clear();
            } else {
                legendableLayers = new ArrayList<LegendableLayer>();
            }
            for (Layer layer : layerHandler.getLayers()) {
                if (layer.isVisible() && (layer instanceof LegendableLayer)) {
                    legendableLayers.add((LegendableLayer) layer);
                }
            }
        }
    }

    @Override
    public synchronized OMGraphicList prepare() {
        Debug.message("Legend", "[LegendLayer] - prepare <=");
        // Nothing can be built before a projection and a LayerHandler are both known.
        if (getProjection() == null || layerHandler == null) {
            return null;
        }
        OMGraphicList omgl = null;


        this.setList(null);
        omgl = generateGraphics();
        // The layer always becomes visible when it prepares a list.
        this.setVisible(true);
        this.setList(omgl);
        Debug.message("Legend", "[LegendLayer] - prepare =>");
        return omgl;
    }

    @Override
    public synchronized void renderDataForProjection(Projection proj, Graphics g) {
        if (getProjection() == null) {
            return;
        }
        // A different projection is cloned and kept, and the graphics are regenerated. They are
        // only rebuilt if the cache is already stale.
        if (!proj.equals(getProjection())) {
            setProjection(proj.makeClone());
            setList(generateGraphics());
        }
        if (cachedOMGraphicList != null) {
            cachedOMGraphicList.generate(proj);
            cachedOMGraphicList.render(g);
        }
    }

    @Override
    public void paint(Graphics g) {
        Projection projection = getProjection();
        if (projection == null) {
            return;
        }

        // The graphics being dragged are drawn after the layer's list, so they appear on top.
        super.paint(g);
        if (this.interactiveGraphics.size() > 0) {
            OMGraphicList omgl = new OMGraphicList();
            for (OMResizeableGraphic omrg : this.interactiveGraphics) {
                omgl.add(omrg.getGraphics());
            }
            omgl.setVisible(true);
            omgl.generate(projection);
            omgl.render(g);
        }

    }

    /** OpenMap PropertyConsumer property descriptions.
     */
    @Override
    public Properties getPropertyInfo(Properties props) {
        props = super.getPropertyInfo(props);
        PropUtils.setI18NPropertyInfo(i18n, props, LegendLayer.class, MapTitlePropertyString, i18n.get(LegendLayer.class, "mapTitle", "Map Title"), i18n.get(LegendLayer.class, "mapTitle", "Map Title"), null);
        PropUtils.setI18NPropertyInfo(i18n, props, LegendLayer.class, LegendTitlePropertyString, i18n.get(LegendLayer.class, "legendTitle", "Legend Title"), i18n.get(LegendLayer.class, "legendTitle", "Legend Title"), null);
        PropUtils.setI18NPropertyInfo(i18n, props, LegendLayer.class, XAnchorPropertyString, i18n.get(LegendLayer.class, "xAnchor", "X anchor"), i18n.get(LegendLayer.class, "xAnchor", "X anchor"), null);
        PropUtils.setI18NPropertyInfo(i18n, props, LegendLayer.class, YAnchorPropertyString, i18n.get(LegendLayer.class, "yAnchor", "Y anchor"), i18n.get(LegendLayer.class, "yAnchor", "Y anchor"), null);
        // Lists the property keys offered for editing, in display order.
        props.put("initProperties", "mapTitle legendTitle xAnchor yAnchor");
        return props;
    }

    @Override
    public void findAndInit(Object someObj) {
        // Once the LayerHandler arrives, the legendable layers are known and the first build can
        // run.
        if (someObj instanceof LayerHandler) {
            layerHandler = (LayerHandler) someObj;
            this.updateLegendableLayers();
            this.prepare();
        }
    }

    public String getMapTitle() {
        if (this.omMapTitle != null) {
            return this.omMapTitle.getText();
        }
        return this.mapTitle;
    }

    public String getLegendTitle() {
        if (this.omLegendTitle != null) {
            return this.omLegendTitle.getText();
        }
        return this.legendTitle;
    }

    @Override
    public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);

        // Set again here because the parent setProperties can replace the mouse mode IDs.
        this.setMouseModeIDsForEvents(new String[]{"Gestures"});
        this.setConsumeEvents(true);

        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        // A missing title keeps the current one. If graphics exist, that is the text shown on the
        // map.
        mapTitle = properties.getProperty(prefix + MapTitlePropertyString, getMapTitle());
        legendTitle = properties.getProperty(prefix + LegendTitlePropertyString, getLegendTitle());
        // A non-numeric value makes Integer.parseInt throw NumberFormatException.
        xAnchor = Integer.parseInt(properties.getProperty(prefix + XAnchorPropertyString, "5"));
        yAnchor = Integer.parseInt(properties.getProperty(prefix + YAnchorPropertyString, "5"));

        width = Integer.parseInt(properties.getProperty(prefix + WidthPropertyString, "100"));
        height = Integer.parseInt(properties.getProperty(prefix + HeightPropertyString, "100"));

        explode = Boolean.parseBoolean(properties.getProperty(prefix + ExplodePropertyString, "false"));

        int size = PropUtils.intFromProperties(properties, prefix + ADDITIONAL_COUNT_PROPERTY_NAME, 0);
        if (size > 0) {
            // A positive count replaces any existing free-text list, so texts are not added twice
            // when properties are applied again.
            this.additionalTexts = new OMResizeableGraphicList(this, mouseControlPointListener, "Additional texts");

        }
        for (int i = 0; i < size; i++) {
            String otherPrefix = prefix + ADDITIONAL_TEXT_PROPERTY_NAME + String.valueOf(i);
            // The placeholder text is replaced by the saved text and position read right after.
            OMResizeableText t = addAdditionalText("xxx " + i);
            if (t != null) {
                t.setProperties(otherPrefix, properties);
            }
        }

        size = PropUtils.intFromProperties(properties, prefix + AnimationTextsCountPropertyString, 0);
        if (size > 0) {
            // Placeholder animation texts only hold saved properties. generateGraphics builds a
            // new animation frame from the current animator values.
            animationFrame = new OMResizeableFrame(this, mouseControlPointListener, 0, 0, 0, 0, "", i18n.get(LegendLayer.class, "animation", "Animation cartouche"), new FlowLayout());

        }

        for (int i = 0; i < size; i++) {
            String otherPrefix = prefix + AnimationTextPropertyString + String.valueOf(i);
            OMResizeableText t = new OMResizeableText(this, mouseControlPointListener, 0, 0, "", 1, AnimationTextPropertyString + String.valueOf(i));
            animationFrame.add(t);
            if (t != null) {
                t.setProperties(otherPrefix, properties);
            }
        }

        // restaure les positions
        if (this.frame != null) {
            this.frame.setProperties(prefix + FRAME_PROPERTY_NAME, properties);
            this.omMapTitle.setProperties(prefix + MapTitlePropertyString, properties);
            this.omLegendTitle.setProperties(prefix + LegendTitlePropertyString, properties);
            this.omScale.setProperties(prefix + SCALE_PROPERTY_NAME, properties);
            this.omCompass.setProperties(prefix + COMPASS_PROPERTY_NAME, properties);
            this.mapFrame.setProperties(prefix + MAP_FRAME_PROPERTY_NAME, properties);
            if (animationFrame != null) {
                animationFrame.setProperties(prefix + AnimationFramePropertyString, properties);
            }
        }

        // pour chaque layer on va chercher ses props
        if (legendableLayers != null) {
            Iterator<LegendableLayer> lIt = legendableLayers.iterator();
            while (lIt.hasNext()) {
                LegendableLayer legendable = lIt.next();
                legendable.setLegendProperties(prefix, properties);
            }
        }

        // Kept for the next generateGraphics call, which reapplies these positions to the graphics
        // it creates.
        this.props = properties;
    }

    @Override
    public Properties getProperties(Properties properties) {
        properties = super.getProperties(properties);
        String prefix = PropUtils.getScopedPropertyPrefix(this);
        return getProperties(prefix, properties);
    }

    public Properties getProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        properties.put(prefix + MapTitlePropertyString, getMapTitle());
        properties.put(prefix + LegendTitlePropertyString, getLegendTitle());
        properties.put(prefix + XAnchorPropertyString, String.valueOf(this.xAnchor));
        properties.put(prefix + YAnchorPropertyString, String.valueOf(this.yAnchor));
        properties.put(prefix + WidthPropertyString, String.valueOf(this.width));
        properties.put(prefix + HeightPropertyString, String.valueOf(this.height));
        properties.put(prefix + ExplodePropertyString, String.valueOf(this.explode));
        if (this.omScale != null) {
            properties = this.omScale.getProperties(prefix + SCALE_PROPERTY_NAME, properties);
        }
        if (this.omCompass != null) {
            properties = this.omCompass.getProperties(prefix + COMPASS_PROPERTY_NAME, properties);
        }
        if (this.frame != null) {
            properties = this.frame.getProperties(prefix + FRAME_PROPERTY_NAME, properties);
            if (animationFrame != null) {
                properties = this.animationFrame.getProperties(prefix + AnimationFramePropertyString, properties);
            }
        }
        if (this.mapFrame != null) {
            properties = this.mapFrame.getProperties(prefix + MAP_FRAME_PROPERTY_NAME, properties);
        }
        // on enregistre les propriétes du MapTitle LegendTitle
        if (this.omMapTitle != null) {
            properties = this.omMapTitle.getProperties(prefix + MapTitlePropertyString, properties);
        }
        if (this.omLegendTitle != null) {
            properties = this.omLegendTitle.getProperties(prefix + LegendTitlePropertyString, properties);
        }
        // on enregistre les additionnal Texts
        if (this.additionalTexts != null) {
            // Texts are stored at indices 0 to count-1 under the prefix plus the index.
            // setProperties reads them back in the same way.
            int size = this.additionalTexts.getResizeableGraphics().size();
            properties.put(prefix + ADDITIONAL_COUNT_PROPERTY_NAME, String.valueOf(size));
            for (int i = 0; i < size; i++) {
                String otherPrefix = prefix + ADDITIONAL_TEXT_PROPERTY_NAME + String.valueOf(i);
                properties = this.additionalTexts.getResizeableGraphics().get(i).getProperties(otherPrefix, properties);
            }
        }
        // on enregistre les variable values de l'anime

        if (animationFrame != null) {
            int size = animationFrame.getResizeableGraphics().size();
            properties.put(prefix + AnimationTextsCountPropertyString, String.valueOf(size));
            for (int i = 0; i < size; i++) {
                String otherPrefix = prefix + AnimationTextPropertyString + String.valueOf(i);
                properties = animationFrame.getResizeableGraphics().get(i).getProperties(otherPrefix, properties);
            }
        }
        // pour chaque layer on va chercher ses props
        if (legendableLayers != null) {
            Iterator<LegendableLayer> lIt = legendableLayers.iterator();
            while (lIt.hasNext()) {
                LegendableLayer legendable = lIt.next();
                properties = legendable.getLegendProperties(prefix, properties);
            }
        }
        return properties;
    }

    public void setDragging(boolean b) {
        this.dragging = b;
        // Rebuilding is skipped while a drag is in progress and happens once when it ends.
        if (this.dragging == false) {
            doPrepare();
        }
    }

    @Override
    public void titleUpdate(String title) {
        // The first call records the original title. Later calls append to that title, not to the
        // previous result, so suffixes never pile up: "Europe" with "1990" gives "Europe - 1990".
        // omMapTitle must already exist.
        if (initMapTitle.equals("")) {
            initMapTitle = this.getMapTitle();
        }
        this.omMapTitle.setText(this.initMapTitle + " - " + title);
        refreshInteractiveGraphics();

    }

    public static void printOMGraphic(OMGraphic omg, int indent, PrintStream out) {
        if (omg instanceof OMGraphicList) {
            // Lists print nothing themselves. Each nesting level adds 2 dashes before the leaf
            // graphics.
            for (int i = 0; i < ((OMGraphicList) omg).size(); i++) {
                printOMGraphic(((OMGraphicList) omg).getOMGraphicAt(i), indent + 2, out);
            }
        } else {
            for (int n = indent; n > 0; n--) {
                out.print("-");
            }
            out.println(omg);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Only marks the cache stale. The rebuild happens at the next prepare.
        if (pce.getPropertyName().equals("MapBean.projection")) {
            this.badCache = true;
        }
    }

    @Override
    public void layerRemoved(Layer layer) {
    }

    @Override
    public void offseterChanged(Offseter offseter) {
        // Marks the cache stale but only repaints. The legend is rebuilt at the next prepare.
        this.badCache = true;
        refreshInteractiveGraphics();
    }

    protected MetaAnimator getMetaAnimator() {
        // The first MetaAnimator found is cached. While none exists, the bean context is searched
        // again on every call.
        if (_metaAnimator == null) {
            BeanContext mapHandler = getBeanContext();
            if (mapHandler == null) {
                return null;
            }
            Iterator it = mapHandler.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof MetaAnimator) {
                    this._metaAnimator = (MetaAnimator) o;
                    break;
                }
            }
        }
        return _metaAnimator;
    }

    /**
     * Each added child is wrapped at the top of a BorderLayout panel. Sections then keep their
     * preferred height and align to the top, with 1 pixel of space on each side.
     */
    public static class TopBox extends Box {

        public TopBox() {
            super(BoxLayout.X_AXIS);
        }

        @Override
        public Component add(Component c) {
            JPanel p = new JPanel(new BorderLayout());
            p.add(c, BorderLayout.NORTH);
            p.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));


            return super.add(p);
        }
    }
}
