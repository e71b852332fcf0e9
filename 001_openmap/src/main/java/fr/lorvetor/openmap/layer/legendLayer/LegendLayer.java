/*
 * Builds the map decoration as movable, resizeable graphics: a map title, a compass, a scale, a
 * framed legend cartouche, an optional animation panel, and user-added texts and images. It also
 * builds a Swing panel for configuring them. The cartouche gathers the legend lists of every
 * visible LegendableLayer known to the LayerHandler. findAndInit receives the LayerHandler and
 * calls prepare, which calls generateGraphics; that rebuilds everything only while badCache is
 * set, then schedules updateGUI on the event thread. Change notifications only set badCache, and
 * refreshGraphicsAndGUI also calls doPrepare. Element positions survive a rebuild because the
 * layer writes them into props first and reapplies them to the new graphics.
 */
package fr.lorvetor.openmap.layer.legendLayer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.animation.MetaAnimator;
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
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFramedImage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableMultiLineText;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableText;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.OffseterListener;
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
import java.util.List;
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
 * Acts as the drawing layer and as the listener for layer updates, property changes and offset
 * changes. Its mouse listener moves the graphics' control points.
 */
public class LegendLayer extends OMGraphicHandlerLayer implements
		LayerUpdateListener, Refreshable, PropertyConsumer, PropertyChangeListener, OffseterListener
{

	/**
	 * Stays null until updateLegendableLayers runs with a LayerHandler, and generateGraphics
	 * builds nothing while it is null. Once created it is cleared and refilled in place rather
	 * than replaced.
	 */
	protected ArrayList<LegendableLayer> legendableLayers = null;
	/**
	 * Holds the non-empty legend lists gathered in the last rebuild. It is cleared at each
	 * rebuild, and buildLegendGUI adds one configuration panel per entry.
	 */
	protected ArrayList<OMResizeableGraphicList> legends = new ArrayList<OMResizeableGraphicList>();
	/**
	 * Title texts used when the title graphics are created. Once those graphics exist, getMapTitle
	 * and getLegendTitle read the graphics instead.
	 */
	protected String mapTitle = "";
	protected String legendTitle = "";

	/**
	 * The list returned by generateGraphics while the cache is still valid. It is null until the
	 * first rebuild completes.
	 */
	protected OMGraphicList cachedOMGraphicList = null;

	/**
	 * The vertical box inside scrollPanel. Its lower part, updatablePanel, is emptied and refilled
	 * by updateGUI.
	 */
	private JComponent legendPanel;
	private JPanel updatablePanel;
	private JScrollPane scrollPanel;

	private LegendLayerMouseListener mouseControlPointListener;

	/**
	 * Starts true so the first generateGraphics call builds everything. Every change notification
	 * sets it, and only the end of a completed rebuild clears it.
	 */
	private boolean badCache = true;

	private LayerHandler layerHandler;

	/**
	 * When true, legend entries are added directly to the top-level legend list instead of the
	 * cartouche frame, and the frame is never auto-sized.
	 */
	private boolean explode;

	private OMResizeableScale omScale;
	private OMResizeableCompass omCompass;

	public static final int GAP = 15;

	/**
	 * The last known property set. setProperties stores it, saveProperties refreshes it from the
	 * current graphics before a rebuild, and generateGraphics reapplies it to the new graphics.
	 */
	private Properties props;

	private boolean dragging;

	/**
	 * Mirrors the "movable" checkbox. It is pushed to the mouse listener at each rebuild and
	 * whenever a text or image is added.
	 */
	private boolean controlPointsVisible;

	
	/**
	 * Anchor and size of the legend cartouche. width and height are recomputed during layout and
	 * saved. These defaults match the fallbacks in setProperties.
	 */
	protected int xAnchor = 5;
	protected int yAnchor = 5;
	protected int width = 100;
	protected int height = 100;

	
	private String initMapTitle = "";

	/**
	 * Indexed items are saved as a count plus one key prefix per index. For example, two texts
	 * give additionalTextsNumber=2 with prefixes additionalText0 and additionalText1.
	 */
	public static final String ADDITIONAL_TEXT_PROPERTY_NAME = "additionalText";
	public static final String ADDITIONAL_TEXTS_COUNT_PROPERTY_NAME = "additionalTextsNumber";

	public static final String ADDITIONAL_IMAGE_PROPERTY_NAME = "additionalImage";
	public static final String ADDITIONAL_IMAGES_COUNT_PROPERTY_NAME = "additionalImagesNumber";
	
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

	/**
	 * Keys for the animation panel: its frame, the total number of its texts, and the prefix of
	 * each indexed text.
	 */
	public static final String AnimationFramePropertyString = "animation.frame";
	public static final String AnimationTextsCountPropertyString = "animationTextsCount";
	public static final String AnimationTextPropertyString = "animationText";

	/**
	 * Also sets the scale's position: the compass is centred at x 26 and the scale starts at x =
	 * 20 + 2*20 = 60.
	 */
	public static final int compassRadius = 20;

	/**
	 * Unlike the other graphics, these two lists outlive a rebuild. They are created either by
	 * setProperties (when a saved count is positive) or lazily by generateGraphics, then
	 * reinserted into each new legend.
	 */
	protected OMResizeableGraphicList additionalTexts;
	protected OMResizeableGraphicList additionalImages;

	/**
	 * Listens to collapse events and remembers which sections are open, by their translated title.
	 * A rebuilt GUI can then reopen the same sections.
	 */
	protected LegendGUIManager legendGUIManager;

	/**
	 * The mouse listener needs this layer to move its graphics. Adding the layer to the bean
	 * context makes findAndInit receive MapHandler members such as the LayerHandler.
	 */
	public LegendLayer()
	{
		super();
		mouseControlPointListener = new LegendLayerMouseListener(this);
		setMouseModeIDsForEvents(new String[] { "Gestures" });
		setAddToBeanContext(true);

		legendGUIManager = new LegendGUIManager();
		
		// Created here because paint reads its size without a null check.
		interactiveGraphics = new ArrayList<OMResizeableGraphic>();
	}

	// ****************    UPDATES *****************/

	// ** from ProjectionListener
	public void projectionChanged(ProjectionEvent e)
	{
		// Set before the projection check, so even the no-projection path leaves a rebuild
		// pending.
		badCache = true;
		Projection proj = setProjection(e);
		if (proj == null)
		{
			/*
			 * No projection yet: just paint this layer clear, drawing is
			 * done later once a projection is available.
			 */
			repaint();
			return;
		}

		// Rebuilds through doPrepare with the cache already marked stale.
		refreshGraphicsAndGUI();
	}

	// ****************  INTEGRATION DANS L'INTERFACE *****************/
	private OMResizeableFrame animationFrame = null;
	/* ** from LayerUpdateListener */
	public void layerUpdate(LegendableLayer l)
	{
		Debug.message("Legend",
				"[LegendLayer] ========= LayerUpdate ");

		// Only marks the cache stale. The rebuild happens at the next prepare, for example from
		// the Refresh button or a projection change.
		badCache = true;
	}

	/**
	 * Returns -1 when no MapBean is found yet. Placement code then uses odd values: -1 / 3 is 0 in
	 * integer division, and -1 - 33 gives a bottom row at y -34.
	 */
	public int getAppWindowWidth()
	{
		MapBean mb = getMapBean();
		return mb == null ? -1 : mb.getWidth();
	}

	public int getAppWindowHeight()
	{
		MapBean mb = getMapBean();
		return mb == null ? -1 : mb.getHeight();
	}

	private MapBean _mapBean = null;
	private Collection<GraphicForGUI> graphicsForGUI;

	/**
	 * Looks up the first MapBean in the bean context and caches it. A miss is not cached, so later
	 * calls search again.
	 */
	public MapBean getMapBean()
	{
		if (_mapBean != null) return _mapBean;
		BeanContext mapHandler = getBeanContext();
		if (mapHandler == null) return null;
		for (Iterator it = mapHandler.iterator(); it.hasNext();)
		{
			Object o = it.next();
			if (o instanceof MapBean)
			{
				_mapBean = (MapBean) o;
				return _mapBean;
			}
		}
		return null;
	}

	/* ** from Layer */
	public JComponent getGUI()
	{
		// Builds the panel once, on first request, and fills it immediately. Later refreshes reuse
		// the same scroll pane.
		if (scrollPanel == null)
		{
			createGUI();
			updateGUI();
		}
		return scrollPanel;
	}
	
	
	/**
	 * Refills the configuration panel from the current graphics. It returns early if the panel is
	 * not built, if no layers are known, or if no rebuild has yet created omMapTitle, which
	 * buildLegendGUI dereferences.
	 */
	private void updateGUI()
	{
		if (legendPanel == null) return;
		Debug.message("Legend",
				"[LegendLayer] - updateGUI <=");
		updateLegendableLayers();
		if (legendableLayers == null) return;
		// The panel is emptied before the omMapTitle check, so it is left blank until the first
		// rebuild.
		updatablePanel.removeAll();
		if (omMapTitle == null) return;
		updatablePanel.add(buildLegendGUI());
		legendPanel.updateUI();
		updatablePanel.updateUI();
		Debug.message("Legend",
				"[LegendLayer] - updateGUI =>");
		// Runs prepare again, but badCache is already false after a rebuild. generateGraphics
		// therefore returns the cached list without scheduling another updateGUI, so the two calls
		// do not loop.
		doPrepare();
	}

	private void createGUI()
	{
		if (legendPanel != null) return;
		legendPanel = Box.createVerticalBox();
		legendPanel.setAlignmentY(0.0f);
		// Top row holds the checkbox and Refresh button. Below it, updatablePanel is pinned to the
		// west of a BorderLayout so it keeps its preferred width.
		Box topPanel = Box.createHorizontalBox();
		scrollPanel = new JScrollPane(legendPanel);
		updatablePanel = new JPanel();
		updatablePanel.setLayout(new BoxLayout(updatablePanel, BoxLayout.X_AXIS));
		JButton bRefresh = new JButton(i18n.get(this, "refresh", "Refresh Legend"), Util.loadIcon("testRefresh.png"));
		bRefresh.setOpaque(false);
		bRefresh.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent event)
			{
				refreshGraphicsAndGUI();
			}
		});
		legendPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		JCheckBox cbMovable = new JCheckBox(i18n.get(LegendLayer.class, "movable", "Movable Legend Elements"));
		cbMovable.addActionListener(new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				// Toggling shows or hides every control point and forces a rebuild, so new
				// graphics pick up the state.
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
		// Fixes the top row at 500 by 50 pixels so the horizontal glue beside it takes the
		// remaining width.
		ComponentSizer.fixComponentSize(topPanel, new Dimension(500, 50));
		legendPanel.add(bWrap);
		JPanel wrapUpdatables = new JPanel();
		wrapUpdatables.setLayout(new BorderLayout());
		wrapUpdatables.add(updatablePanel, BorderLayout.WEST);
		legendPanel.add(wrapUpdatables);
	}

	/**
	 * Lays out the sections left to right: titles, layout (compass, scale, map frame), one per
	 * legend, animation if present, then additional texts and images. Each section reopens if
	 * legendGUIManager recorded it as open. It is synchronized with generateGraphics so it never
	 * reads fields in the middle of a rebuild.
	 */
	private synchronized JComponent buildLegendGUI()
	{
		Box gui = new TopBox();
		JComponent mapTitleGUI = omMapTitle.getGUI();
		JComponent legendTitleGUI = omLegendTitle.getGUI();
		String name = i18n.get(this, "titles", "Map & Legend Titles");
		ThematicConfPanel tcpTitle = ThematicConfPanel.createThematicConfPanel(name);
		tcpTitle.addCollapseListener(legendGUIManager);
		if (legendGUIManager.isOpened(name)) tcpTitle.expand();
		else tcpTitle.collapse();
		Box titlesBox = Box.createVerticalBox();
		JPanel wrapTitles = new JPanel(new BorderLayout());
		titlesBox.add(mapTitleGUI);
		titlesBox.add(legendTitleGUI);
		// The cartouche frame's own tools sit above the two title editors.
		wrapTitles.add(frame.getToolGUI(), BorderLayout.NORTH);
		wrapTitles.add(titlesBox, BorderLayout.CENTER);
		tcpTitle.setContent(wrapTitles);
		gui.add(tcpTitle);
		name = i18n.get(this, "layout", "Layout");
		ThematicConfPanel tcpCompass = ThematicConfPanel.createThematicConfPanel(name, false);
		tcpCompass.addCollapseListener(legendGUIManager);
		if (legendGUIManager.isOpened(name)) tcpCompass.expand();
		else tcpCompass.collapse();
		Box compassAndScaleBox = Box.createVerticalBox();
		compassAndScaleBox.add(omCompass.getGUI());
		compassAndScaleBox.add(omScale.getGUI());
		compassAndScaleBox.add(mapFrame.getGUI());
		tcpCompass.setContent(compassAndScaleBox);
		gui.add(tcpCompass);
		for (OMResizeableGraphic g : legends)
			gui.add(g.getGUI());
		// The animation section appears only when the last rebuild created an animation frame that
		// offers a GUI.
		if (animationFrame != null && animationFrame.getGUI() != null)
		{
			name = i18n.get(this, "animation", "Animation");
			ThematicConfPanel tcpAnimation = ThematicConfPanel.createThematicConfPanel(name, false);
			tcpAnimation.addCollapseListener(legendGUIManager);
			if (legendGUIManager.isOpened(name)) tcpAnimation.expand();
			else tcpAnimation.collapse();
			Box animationBox = Box.createVerticalBox();
			animationBox.add(animationFrame.getGUI());
			tcpAnimation.setContent(animationBox);
			gui.add(tcpAnimation);
		}
		JButton additionalTextsB = new JButton(i18n.get(LegendLayer.class, "addTextButton", "Add New Text"));
		JPanel wrapButton = new JPanel();
		name = i18n.get(LegendLayer.class, "addText", "Additionnal Texts");
		ThematicConfPanel tcpAddText = ThematicConfPanel.createThematicConfPanel(name, false);
		tcpAddText.addCollapseListener(legendGUIManager);
		if (legendGUIManager.isOpened(name)) tcpAddText.expand();
		else tcpAddText.collapse();
		Box textsBox = Box.createVerticalBox();
		tcpAddText.setContent(textsBox);
		wrapButton.add(additionalTextsB);
		textsBox.add(wrapButton);
		additionalTextsB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Adds a placeholder text, then rebuilds so both the map and the panel show it.
				addAdditionalText(" XXXX ");
				refreshGraphicsAndGUI();
			}
		});
		if (additionalTexts != null)
		{
			for (OMResizeableGraphic t : additionalTexts.getResizeableGraphics())
				textsBox.add(t.getGUI());
		}
		gui.add(tcpAddText);
		JButton additionalImageB = new JButton(i18n.get(LegendLayer.class, "addImageButton", "Add New Image"));
		JPanel wrapButton1 = new JPanel();
		name = i18n.get(LegendLayer.class, "addImage", "Additionnal Images");
		ThematicConfPanel tcpAddImage = ThematicConfPanel.createThematicConfPanel(name, false);
		tcpAddImage.addCollapseListener(legendGUIManager);
		if (legendGUIManager.isOpened(name)) tcpAddImage.expand();
		else tcpAddImage.collapse();
		Box imageBox = Box.createVerticalBox();
		tcpAddImage.setContent(imageBox);
		wrapButton1.add(additionalImageB);
		imageBox.add(wrapButton1);
		additionalImageB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// New images start from a fixed resource name; the user changes it through the
				// image's own GUI.
				addAdditionalImage("themamap.png");
				refreshGraphicsAndGUI();
			}
		});
		if (additionalImages != null)
		{
			for (OMResizeableGraphic i : additionalImages.getResizeableGraphics())
				imageBox.add(i.getGUI());
		}
		gui.add(tcpAddImage);
		return gui;
	}

	

	/**
	 * Requires additionalTexts to exist, since its size names the new item. The text is placed at
	 * one third of the window width and y 45. Its label suffix is the next 1-based number, so with
	 * two texts present the new one gets " 3".
	 */
	protected OMResizeableText addAdditionalText(String text)
	{
		OMResizeableText omText = new OMResizeableMultiLineText(this, getMouseControlPointsListener(), getAppWindowWidth() / 3, 45, text,
				java.awt.Label.CENTER,
				" " + (additionalTexts.size() + 1));
		getMouseControlPointsListener().setOMControlPointsVisible(controlPointsVisible);
		additionalTexts.add(omText);
		return omText;
	}

	/**
	 * Same as addAdditionalText but for images, placed at y 75; also requires additionalImages to
	 * exist.
	 */
	protected OMResizeableFramedImage addAdditionalImage(String path)
	{
		OMResizeableFramedImage omImage = new OMResizeableFramedImage(this, getMouseControlPointsListener(), getAppWindowWidth() / 3, 75, path,
				i18n.get(LegendLayer.class, "additionalImage", "Additional Image") + " " + (additionalImages.size() + 1));
		getMouseControlPointsListener().setOMControlPointsVisible(controlPointsVisible);
		additionalImages.add(omImage);
		return omImage;
	}

	

	/**
	 * The same listener object is exposed both as the control-point listener and as the layer's
	 * map mouse listener.
	 */
	public MouseControlPointsListener getMouseControlPointsListener()
	{
		return mouseControlPointListener;
	}

	public synchronized MapMouseListener getMapMouseListener()
	{
		return mouseControlPointListener;
	}

	// ****************  FIN INTERFACE *****************/

	public void refreshGraphicsAndGUI()
	{
		// Marking the cache stale first is what makes the doPrepare call rebuild instead of
		// returning the cached list.
		badCache = true;
		doPrepare();
	}

	

	/**
	 * Repaints without rebuilding. paint redraws the interactive graphics on top of the cached
	 * list.
	 */
	public void refreshInteractiveGraphics()
	{
		repaint();
	}

	/**
	 * Top-level list of the current build. Before it is replaced, its popups are closed and its
	 * element positions are saved into props.
	 */
	protected OMResizeableGraphicList legend = null;

	private MetaAnimator _metaAnimator;


	/**
	 * Rebuilds every decoration graphic when the cache is stale and returns the cached list
	 * otherwise, which is null before the first build. Fixed elements get default positions that
	 * saved properties then override. Legend entries are stacked in columns that wrap near the
	 * window bottom.
	 */
	public synchronized OMGraphicList generateGraphics()
	{
		if (badCache && legendableLayers != null)
		{
			Debug.message("Legend",
					"[LegendLayer] - GenerateGraphics <=");
			String prefix = PropUtils.getScopedPropertyPrefix(this);

			// The control-point listener needs the MapBean. It is set once, as soon as one is
			// available.
			if (mouseControlPointListener.getMapBean() == null) mouseControlPointListener.setMapBean(getMapBean());

			updateLegendableLayers();
			// Saving here copies the current on-screen positions into props. The new graphics
			// below get them back through setProperties.
			if (legend != null)
			{// si deja une legend, on la detruit en mémorisant les props (positions...) des elements
				clearInteractiveGraphics();
				legend.closePopUp();
				saveProperties();
			}
			// Old control points are removed before the new graphics register theirs.
			mouseControlPointListener.removeAllOMControlPoints();
			legend = new OMResizeableGraphicList(this, mouseControlPointListener, "Legend");
			// Map title is centred at half the window width, 30 pixels from the top.
			omMapTitle = new OMResizeableText(this, mouseControlPointListener, getAppWindowWidth() / 2, 30, mapTitle, java.awt.Label.CENTER,
					i18n.get(LegendLayer.class, "mapTitle", "mapTitle"));
			omMapTitle.setFontStyle(Font.BOLD);
			omMapTitle.setFontSize(14f);
			legend.add(omMapTitle);
			int x = 20;
			// Compass and scale sit near the bottom. For a 600-pixel-high window, y is 567, the
			// compass is centred at (26, 573) and the scale starts at (60, 567).
			int y = getAppWindowHeight() - 33 ;
			omCompass = new OMResizeableCompass(this, mouseControlPointListener, x + 6, y + 6, compassRadius);
			legend.add(omCompass);
			x += 2 * compassRadius;
			omScale = new OMResizeableScale(this, mouseControlPointListener, x, y, getProjection());
			legend.add(omScale);
			x = xAnchor;
			y = yAnchor;
			frame = new OMResizeableFrame(this, mouseControlPointListener, xAnchor, yAnchor, x, y, "Legend", i18n.get(LegendLayer.class, "cartouche", "Legend Cartouche"), new FlowLayout());
			legends.clear();
			// Cartouche contents are inset 15 pixels, so the legend title starts at (xAnchor+15,
			// yAnchor+15).
			x += 15;
			y += 15;
			mapFrame = new OMLegendFrame(this);
			// Lets propertyChange see MapBean projection changes.
			getMapBean().addPropertyChangeListener(this);
			omLegendTitle = new OMResizeableText(this, mouseControlPointListener, x, y, legendTitle, java.awt.Label.CENTER,
					i18n.get(LegendLayer.class, "legendTitle", "legendTitle"));
			omLegendTitle.setFontStyle(Font.BOLD);
			// The legend title's width seeds width, which becomes the minimum column width below.
			width = omLegendTitle.getWidth();
			frame.add(omLegendTitle);
			// Next row begins 15 pixels below the legend title.
			y += omLegendTitle.getHeight() + 15;
			// Saved positions and settings override the defaults just computed for the fixed
			// elements.
			if (props != null)
			{
				frame.setProperties(prefix + FRAME_PROPERTY_NAME, props);
				omMapTitle.setProperties(prefix + MapTitlePropertyString, props);
				omScale.setProperties(prefix + SCALE_PROPERTY_NAME, props);
				omCompass.setProperties(prefix + COMPASS_PROPERTY_NAME, props);
				mapFrame.setProperties(prefix + MAP_FRAME_PROPERTY_NAME, props);
			}
			// A fresh animation frame is created at each rebuild at the current (x, y), replacing
			// any frame made by setProperties.
			animationFrame = new OMResizeableFrame(this, mouseControlPointListener, x, y, 0, 0,"", i18n.get(LegendLayer.class, "animation", "Animation cartouche"),
					new FlowLayout());
			if (props != null) animationFrame.setProperties(prefix + AnimationFramePropertyString, props);
			// Animation texts are built only when a MetaAnimator in the bean context reports at
			// least one variable name.
			if (getMetaAnimator() != null)
			{
				List<String> variablesNames = getMetaAnimator().getVariablesNames();
				List<String> variablesValues = getMetaAnimator().getVariablesValues();
				if (variablesNames != null && variablesNames.size() > 0)
				{
					x = animationFrame.getXAnchor();
					y = animationFrame.getYAnchor();
					Debug.message("Legend",
							"[LegendLayer] Anim: " + getMetaAnimator().getVariablesValuesAsString());
					int i = 0;
					int w = 0;
					int h = 0;
					// texte témoin servant uniquement à mesurer la hauteur d'une ligne
					OMResizeableText textForH = new OMResizeableText(this, mouseControlPointListener, x, y, "abcdefg", java.awt.Label.CENTER, "");
					h = textForH.getHeight();
					int y0 = y;
					// Names form a left column, each row h+15 below the previous one. With h = 12,
					// rows fall at y0+27, y0+54, and so on.
					for (String var : variablesNames)
					{
						i++;
						y += h + 15;
						OMResizeableText text = new OMResizeableText(this, mouseControlPointListener, x +15, y, var, java.awt.Label.LEFT,
								i18n.get(LegendLayer.class, "animationVar", "Var_") + i);
						animationFrame.add(text);
						w = text.getWidth();
						width = Math.max(width, w);
					}
					// The value column starts 15 pixels right of the widest name plus that
					// 15-pixel padding.
					width += 15;
					i = 0;
					y = y0;
					int width2 = 0;
					int x0 = x + width + 15;
					for (String val : variablesValues)
					{
						i++;
						y += h + 15;
						OMResizeableText text = new OMResizeableText(this, mouseControlPointListener, x0, y, val, java.awt.Label.CENTER,
								i18n.get(LegendLayer.class, "animationVal", "Val_") + i);
						animationFrame.add(text);
						w = text.getWidth();
						width2 = Math.max(width2, w);
						// Each value is created centre-aligned at x0, then shifted right by half
						// its own width.
						text.translate(w/2, 0);
					}
					width += width2 + 30;
					// Height covers all value rows. For three values with h = 12 it is 15 + 27*3 =
					// 96.
					animationFrame.extend(width, 15 + (h + 15) * i);
					y += 30;
					for (OMResizeableGraphic omrg : animationFrame.getResizeableGraphics())
						omrg.addOMControlPointsToMouseListener();
					if (props != null)
					{
						animationFrame.setProperties(prefix + AnimationFramePropertyString, props);
						// The saved count covers names and values, so values occupy its second
						// half. With a count of 6, texts 3, 4 and 5 receive values 0, 1 and 2,
						// replacing the stale values restored from props. Indices missing on
						// either side are skipped.
						int size = PropUtils.intFromProperties(props, prefix + AnimationTextsCountPropertyString, 0);
						// les valeurs occupent la seconde moitié des textes : on les remet à jour
						for (i = 0; i < size/2; i++)
						{
							try{
							((OMResizeableText) animationFrame.getResizeableGraphics().get(i + size/2)).setText(variablesValues.get(i));
							}catch (IndexOutOfBoundsException e){}
						}
					}
					// The animation frame is nested inside the cartouche, so it moves with it.
					frame.add(animationFrame);
				}
			}
			// colWidth starts from the title or animation width. width is reset so it can
			// accumulate the widths of closed columns.
			int colWidth = width;
			width = 0;
			// The debug message casts each layer to ThematicDataDisplayLayer, so every legendable
			// layer must be of that type.
			for (LegendableLayer legendableLayer : legendableLayers)
			{
				Debug.message("Legend",
						"[LegendLayer] " + legendableLayer + " ready ? "
								+ ((ThematicDataDisplayLayer) legendableLayer).isReady());
				OMResizeableGraphicList l = legendableLayer.getLegend(this);
				// Layers with an empty legend are skipped entirely, so they get no GUI section
				// either.
				if (l.getResizeableGraphics().size() <= 0)
				{
					Debug.message("Legend",
							"[LegendLayer] ## no legend for " + ((Layer) legendableLayer).getName());
					continue;
				}
				legends.add(l);
				for (OMResizeableGraphic omrg : l.getResizeableGraphics())
				{
					int w = omrg.getWidth();
					int h = omrg.getHeight();
					colWidth = Math.max(colWidth, w);
					if (explode) legend.add(omrg);
					else frame.add(omrg);
					Debug.message("Legend2",
							"[LegendLayer] Translate " + omrg + " of " +
									legendableLayer.getName() + " to x=" + x + " y=" + y);

					// translate shifts each entry by (x, y) from wherever its own legend placed
					// it, rather than setting an absolute position.
					omrg.translate(x, y);
					y += h;
					// Closes a column once y comes within 30 pixels of the window bottom. With a
					// 600-pixel window, an entry ending at y 575 triggers it; with colWidth 120, x
					// moves right by 150 and y restarts at the title height plus 15.
					if (y >= getAppWindowHeight() - 30)
					{
						height = Math.max(height, y - yAnchor);
						y = omLegendTitle.getHeight() + 15;
						x += colWidth + 30;
						width += colWidth + 30;
						colWidth = 0;
					}
					y += 15;
				}
				if (props != null)
					legendableLayer.setLegendProperties(prefix, props);
			}
			// Adds the last, unfinished column to the total width and takes the tallest column as
			// the height.
			width += colWidth + 30;
			height = Math.max(height, y - yAnchor);
			// The frame is auto-sized only when not exploded and still at most 5 by 5, meaning no
			// saved size was restored. The title then moves by frame width / 2 - 15; a 300-pixel
			// frame shifts it by 135.
			if (!explode && frame.getWidth() <= 5 && frame.getHeight() <= 5)
			{// rien n'a été construit, on ajuste quand même la taille du cadre
				frame.extend(width, height);
				omLegendTitle.translate(-15 + frame.getWidth() / 2, 0);
			}
			if (props != null)
			{
				omLegendTitle.setProperties(prefix + LegendTitlePropertyString, props);
			}
			Debug.message("Legend2",
					"[LegendLayer] " + frame + " extends: w=" + width + ", h=" + height);
			legend.add(frame);
			// The additional lists carry over from previous builds and are inserted at index 0.
			// The images list, inserted last, ends up first.
			if (additionalTexts == null) additionalTexts = new OMResizeableGraphicList(this, mouseControlPointListener, "Additional texts");
			legend.add(0, additionalTexts);
			for (OMResizeableGraphic omrg : additionalTexts.getResizeableGraphics())
				omrg.addOMControlPointsToMouseListener();
			// Saved entries are applied by index, so the list must hold at least the saved count.
			// setProperties creates exactly that many when it loads the properties.
			if (props != null)
			{
				int size = PropUtils.intFromProperties(props, prefix + ADDITIONAL_TEXTS_COUNT_PROPERTY_NAME, 0);
				for (int i = 0; i < size; i++)
				{
					String otherPrefix = prefix
							+ ADDITIONAL_TEXT_PROPERTY_NAME + String.valueOf(i);
					((OMResizeableGraphic) additionalTexts.getResizeableGraphics().get(i)).setProperties(otherPrefix, props);
				}
			}
			if (additionalImages == null) additionalImages = new OMResizeableGraphicList(this, mouseControlPointListener, "Additional images");
			legend.add(0, additionalImages);
			for (OMResizeableGraphic omrg : additionalImages.getResizeableGraphics())
				omrg.addOMControlPointsToMouseListener();
			if (props != null)
			{
				int size = PropUtils.intFromProperties(props, prefix + ADDITIONAL_IMAGES_COUNT_PROPERTY_NAME, 0);
				for (int i = 0; i < size; i++)
				{
					String otherPrefix = prefix
							+ ADDITIONAL_IMAGE_PROPERTY_NAME + String.valueOf(i);
					((OMResizeableGraphic) additionalImages.getResizeableGraphics().get(i)).setProperties(otherPrefix, props);
				}
			}
			// The cached list is the legend's graphics plus the map frame, generated for the
			// current projection.
			cachedOMGraphicList = legend.getGraphics();
			mouseControlPointListener.setOMControlPointsVisible(controlPointsVisible);
			cachedOMGraphicList.add(mapFrame);
			cachedOMGraphicList.generate(getProjection());
			badCache = false;
			// The GUI refresh is deferred to the Swing event thread because this method can run
			// off it.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					updateGUI();
				}
			});
			
		}
		Debug.message("Legend",
						"[LegendLayer] - GenerateGraphics =>");
		return cachedOMGraphicList;
	}

	/**
	 * Graphics registered through addInteractiveGraphics. paint draws them over the cached list,
	 * and clearInteractiveGraphics closes their popups.
	 */
	private ArrayList<OMResizeableGraphic> interactiveGraphics;

	public void addInteractiveGraphics(OMResizeableGraphic g)
	{
		interactiveGraphics.add(g);
	}
	public void clearInteractiveGraphics()
	{
		if (interactiveGraphics == null)  return;
		for (OMResizeableGraphic omrg : interactiveGraphics)
		{
			omrg.closePopUp();
		}
		interactiveGraphics.clear();
	}

	/**
	 * Keeps only the direct children that are OMControlPoints; nested lists are not searched.
	 */
	private OMGraphicList getOMControlPoints(OMGraphicList omgl)
	{
		OMGraphicList list = new OMGraphicList();
		Debug.message("Legend2", "List(omgl) size =" + omgl.size());
		for (int i = 0; i < omgl.size(); i++)
			if (omgl.getOMGraphicAt(i) instanceof OMControlPoint) list.add((OMControlPoint) (OMControlPoint) omgl.getOMGraphicAt(i));
		Debug.message("Legend2", "List(list) size =" + list.size());
		return list;
	}

	/**
	 * Writes current values over the existing props, so keys that getProperties does not rewrite
	 * keep their earlier values.
	 */
	private void saveProperties()
	{
		props = getProperties(getPropertyPrefix(), props == null ? new Properties() : props);
	}

	/**
	 * Collects visible LegendableLayers in the LayerHandler's order. Without a handler the list is
	 * left as it was, possibly null.
	 */
	private synchronized void updateLegendableLayers()
	{
		if (layerHandler != null)
		{
			Debug.message("Legend",
					"[LegendLayer] -  update legendable layers  " + layerHandler.getLayers().length);
			if (legendableLayers != null) legendableLayers.clear();
			else legendableLayers = new ArrayList<LegendableLayer>();
			for (Layer layer : layerHandler.getLayers())
			{
				if (layer.isVisible() && layer instanceof LegendableLayer) legendableLayers.add((LegendableLayer) layer);
			}
		}
	}

	/**
	 * Returns null until both a projection and a LayerHandler exist. Otherwise it installs
	 * whatever generateGraphics returns and forces the layer visible.
	 */
	public synchronized OMGraphicList prepare()
	{
		Debug.message("Legend",
						"[LegendLayer] - prepare <=");
		if (getProjection() == null || layerHandler == null) return null;
		OMGraphicList omgl = null;
		setList(null);
		omgl = generateGraphics();
		setVisible(true);
		setList(omgl);
		Debug.message("Legend",
				"[LegendLayer] - prepare =>");
		return omgl;
	}

	

	/**
	 * For a projection other than the layer's own, adopts a clone of it and regenerates. The
	 * cached list is then projected onto proj and drawn straight to g.
	 */
	public synchronized void renderDataForProjection(Projection proj, Graphics g)
	{
		if (getProjection() == null) return;
		if (!proj.equals(getProjection()))
		{
			// the correct things to do upon projection changes are done here..
			setProjection(proj.makeClone());
			setList(generateGraphics());
		}
		if (cachedOMGraphicList != null)
		{
			cachedOMGraphicList.generate(proj);
			cachedOMGraphicList.render(g);
		}
	}

	

	/**
	 * After the normal list is painted, interactive graphics are gathered into a temporary list,
	 * projected and drawn on top.
	 */
	public void paint(Graphics g)
	{
		Projection projection = getProjection();
		if (projection == null) return;

		super.paint(g);

		if (interactiveGraphics.size() > 0)
		{
			OMGraphicList omgl = new OMGraphicList();
			for (OMResizeableGraphic omrg : interactiveGraphics)
				omgl.add(omrg.getGraphics());
			omgl.setVisible(true);
			omgl.generate(projection);
			omgl.render(g);
		}
	}

	/**
	 * Describes four editable properties. initPropertiesProperty lists their keys in display
	 * order.
	 */
	public Properties getPropertyInfo(Properties info)
	{
		info = super.getPropertyInfo(info);

		PropUtils.setI18NPropertyInfo(i18n, info, LegendLayer.class,
				MapTitlePropertyString, i18n.get(LegendLayer.class, MapTitlePropertyString,
						"Map Title"),
				i18n.get(LegendLayer.class, MapTitlePropertyString, "Map Title"), null);
		PropUtils.setI18NPropertyInfo(i18n, info, LegendLayer.class,
				LegendTitlePropertyString, i18n.get(LegendLayer.class, LegendTitlePropertyString,
						"Legend Title"),
				i18n.get(LegendLayer.class, LegendTitlePropertyString,
						"Legend Title"), null);
		PropUtils.setI18NPropertyInfo(i18n, info, LegendLayer.class, XAnchorPropertyString,
				i18n.get(LegendLayer.class, XAnchorPropertyString, "X anchor"),
				i18n.get(LegendLayer.class, XAnchorPropertyString, "X anchor"), null);
		PropUtils.setI18NPropertyInfo(i18n, info, LegendLayer.class, YAnchorPropertyString,
				i18n.get(LegendLayer.class, YAnchorPropertyString, "Y anchor"),
				i18n.get(LegendLayer.class, YAnchorPropertyString, "Y anchor"), null);
		info.put(initPropertiesProperty, MapTitlePropertyString + " "
				+ LegendTitlePropertyString
				+ " " + XAnchorPropertyString + " " + YAnchorPropertyString);
		return info;
	}

	/**
	 * Picks up the LayerHandler, used to find the legendable layers.
	 * 
	 * @param someObj
	 *        an Object found in the MapHandler.
	 */
	public void findAndInit(Object someObj)
	{
		if (someObj instanceof LayerHandler)
		{
			layerHandler = (LayerHandler) someObj;
			// Layers are collected first because generateGraphics does nothing while
			// legendableLayers is null. prepare still returns null if there is no projection yet.
			updateLegendableLayers();
			prepare();
		}
	}

	/**
	 * Prefers the live graphic's text, so edits made on the map are what getProperties saves.
	 */
	public String getMapTitle()
	{
		if (omMapTitle != null) return omMapTitle.getText();
		return mapTitle;
	}

	public String getLegendTitle()
	{
		if (omLegendTitle != null) return omLegendTitle.getText();
		return legendTitle;
	}

	
	/**
	 * Loads layer settings, then recreates the additional texts, images and animation texts from
	 * their saved counts, applying each one's indexed properties. Graphics that already exist are
	 * updated immediately; otherwise the values are stored in props for the next rebuild.
	 */
	public void setProperties(String prefix, Properties properties)
	{
		super.setProperties(prefix, properties);
		setMouseModeIDsForEvents(new String[] { "Gestures" });
		setConsumeEvents(true);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		// Defaults to the current titles, so a missing key leaves them unchanged.
		mapTitle = properties.getProperty(prefix + MapTitlePropertyString,
				getMapTitle());
		legendTitle = properties.getProperty(prefix + LegendTitlePropertyString,
				getLegendTitle());
		// Integer.parseInt throws NumberFormatException on a non-numeric value. The literal keys
		// equal the XAnchor, YAnchor, Width and Height constants.
		xAnchor = Integer.parseInt(properties.getProperty(prefix
				+ "xAnchor", "5"));
		yAnchor = Integer.parseInt(properties.getProperty(prefix
				+ "yAnchor", "5"));
		width = Integer.parseInt(properties.getProperty(prefix
				+ "width", "100"));
		height = Integer.parseInt(properties.getProperty(prefix
				+ "height", "100"));
		explode = Boolean.parseBoolean(properties.getProperty(prefix
				+ ExplodePropertyString, "false"));
		
		int size = PropUtils.intFromProperties(properties, prefix + ADDITIONAL_TEXTS_COUNT_PROPERTY_NAME, 0);
		// A new list replaces existing texts only when the saved count is positive. Each
		// placeholder added here is then overwritten by its indexed properties.
		if (size > 0) additionalTexts = new OMResizeableGraphicList(this, mouseControlPointListener, "Additional texts");
		for (int i = 0; i < size; i++)
		{
			String otherPrefix = prefix
					+ ADDITIONAL_TEXT_PROPERTY_NAME + String.valueOf(i);
			OMResizeableText t = addAdditionalText("xxx " + i);
			if (t != null) t.setProperties(otherPrefix, properties);
		}
		int size1 = PropUtils.intFromProperties(properties, prefix + ADDITIONAL_IMAGES_COUNT_PROPERTY_NAME, 0);
		if (size1 > 0) additionalImages = new OMResizeableGraphicList(this, mouseControlPointListener, "Additional images");
		for (int i = 0; i < size1; i++)
		{
			String otherPrefix = prefix
					+ ADDITIONAL_IMAGE_PROPERTY_NAME + String.valueOf(i);
			OMResizeableFramedImage t = addAdditionalImage("unkown.png");
			if (t != null) t.setProperties(otherPrefix, properties);
		}
		// Rebuilds the animation texts only when a saved count is positive. This frame lasts only
		// until the next rebuild creates a new one.
		int size2 = PropUtils.intFromProperties(properties, prefix + AnimationTextsCountPropertyString, 0);
		if (size2 > 0)
			animationFrame = new OMResizeableFrame(this, mouseControlPointListener, 0, 0,0,0, "", i18n.get(LegendLayer.class, "animation", "Animation cartouche"),
					new FlowLayout());
		for (int i = 0; i < size2 ; i++)
		{
			String otherPrefix = prefix
					+ AnimationTextPropertyString + String.valueOf(i);
			OMResizeableText t = new OMResizeableText(this, mouseControlPointListener, 0, 0,"", java.awt.Label.CENTER, AnimationTextPropertyString
					+ String.valueOf(i));
			animationFrame.add(t);
			if (t != null) t.setProperties(otherPrefix, properties);
		}

		props = properties;
		// A non-null frame means a rebuild has already created the fixed elements, so they take
		// the new values at once.
		if (frame != null)
		{

			frame.setProperties(prefix + FRAME_PROPERTY_NAME, props);
			omMapTitle.setProperties(prefix + MapTitlePropertyString, props);
			omLegendTitle.setProperties(prefix + LegendTitlePropertyString, props);
			omScale.setProperties(prefix + SCALE_PROPERTY_NAME, props);
			omCompass.setProperties(prefix + COMPASS_PROPERTY_NAME, props);
			mapFrame.setProperties(prefix + MAP_FRAME_PROPERTY_NAME, props);
			if (animationFrame != null) animationFrame.setProperties(prefix + AnimationFramePropertyString, props);
		}
		
		// Each legendable layer reads its own legend entries under the same prefix.
		if (legendableLayers != null)
			for (LegendableLayer legendable : legendableLayers)
				legendable.setLegendProperties(prefix, properties);
		props = properties;
	}

	
	/**
	 * Uses the layer's own scoped prefix after the base class has written its properties.
	 */
	public Properties getProperties(Properties properties)
	{
		properties = super.getProperties(properties);
		String prefix = PropUtils.getScopedPropertyPrefix(this);
		return getProperties(prefix, properties);
	}

	/**
	 * Writes every element's properties, plus counts for the indexed texts and images, so
	 * setProperties can recreate the same number of items. The result also becomes props.
	 */
	public Properties getProperties(String prefix, Properties properties)
	{
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		properties.put(prefix + MapTitlePropertyString, getMapTitle());
		properties.put(prefix + LegendTitlePropertyString, getLegendTitle());
		
		properties.put(prefix + XAnchorPropertyString, String.valueOf(xAnchor));
		properties.put(prefix + YAnchorPropertyString, String.valueOf(yAnchor));
		properties.put(prefix + WidthPropertyString, String.valueOf(width));
		properties.put(prefix + HeightPropertyString, String.valueOf(height));
		properties.put(prefix + ExplodePropertyString, String.valueOf(explode));
		if (omScale != null) properties = omScale.getProperties(prefix + SCALE_PROPERTY_NAME, properties);
		if (omCompass != null) properties = omCompass.getProperties(prefix + COMPASS_PROPERTY_NAME, properties);
		if (frame != null)
		{
			properties = frame.getProperties(prefix + FRAME_PROPERTY_NAME, properties);
			// The animation frame's own properties are written only when the cartouche frame
			// exists.
			if (animationFrame != null) properties = animationFrame.getProperties(prefix + AnimationFramePropertyString, properties);
		}
		if (mapFrame != null) properties = mapFrame.getProperties(prefix + MAP_FRAME_PROPERTY_NAME, properties);
		if (omMapTitle != null) properties = omMapTitle.getProperties(prefix + MapTitlePropertyString, properties);
		if (omLegendTitle != null) properties = omLegendTitle.getProperties(prefix + LegendTitlePropertyString, properties);
		if (additionalTexts != null)
		{
			int size = additionalTexts.getResizeableGraphics().size();
			properties.put(prefix + ADDITIONAL_TEXTS_COUNT_PROPERTY_NAME, String.valueOf(size));
			for (int i = 0; i < size; i++)
			{
				String otherPrefix = prefix
						+ ADDITIONAL_TEXT_PROPERTY_NAME + String.valueOf(i);
				properties = ((OMResizeableGraphic) additionalTexts.getResizeableGraphics().get(i)).getProperties(otherPrefix, properties);
			}
		}
		if (additionalImages != null)
		{
			int size = additionalImages.getResizeableGraphics().size();
			properties.put(prefix + ADDITIONAL_IMAGES_COUNT_PROPERTY_NAME, String.valueOf(size));
			for (int i = 0; i < size; i++)
			{
				String otherPrefix = prefix
						+ ADDITIONAL_IMAGE_PROPERTY_NAME + String.valueOf(i);
				properties = ((OMResizeableGraphic) additionalImages.getResizeableGraphics().get(i)).getProperties(otherPrefix, properties);
			}
		}
		// This count includes both names and values, so it is twice the number of variables; three
		// variables give 6. generateGraphics relies on this when it halves the count.
		if (animationFrame != null) 
		{
			int size = animationFrame.getResizeableGraphics().size();
			properties.put(prefix + AnimationTextsCountPropertyString, String.valueOf(size)); 
			for (int i = 0; i < size; i++)
			{
				String otherPrefix = prefix
						+ AnimationTextPropertyString + String.valueOf(i);
				properties = ((OMResizeableGraphic) animationFrame.getResizeableGraphics().get(i)).getProperties(otherPrefix, properties);
			}
		}
		// Each legendable layer adds its legend entries under the same prefix.
		if (legendableLayers != null)
		{
			for (LegendableLayer legendable : legendableLayers)
				properties = legendable.getLegendProperties(prefix, properties);
		}
		props = properties;
		return properties;
	}

	private OMResizeableText omMapTitle;
	private OMResizeableText omLegendTitle;
	private OMResizeableFrame frame;
	private OMLegendFrame mapFrame;
	// ****************  DRAGGING INTERFACE *****************/

	public void setDragging(boolean b)
	{
		dragging = b;
		// When a drag ends, a prepare runs so the layer picks up the final positions.
		if (!dragging) doPrepare();
	}

	/**
	 * Recursive debug dump. Lists themselves are not printed, and each nesting level adds two
	 * dashes, so leaves of a top list printed with indent 0 get "--".
	 */
	public static void printOMGraphic(OMGraphic omg, int indent, PrintStream out)
	{
		if (omg instanceof OMGraphicList)
			for (int i = 0; i < ((OMGraphicList) omg).size(); i++)
				printOMGraphic(((OMGraphicList) omg).getOMGraphicAt(i), indent + 2,
						out);
		else
		{
			for (int n = indent; n > 0; n--)
				out.print("-");
			out.println(omg);
		}
	}

	public void propertyChange(PropertyChangeEvent pce)
	{
		// Only MapBean projection changes are handled, and they just mark the cache stale;
		// projectionChanged performs the rebuild.
		if (pce.getPropertyName().equals("MapBean.projection"))
		{
			badCache = true;
		}
	}

	public void offseterChanged(Offseter offseter)
	{
		// Marks the cache stale and repaints, but does not rebuild until the next prepare.
		badCache = true;
		refreshInteractiveGraphics();
	}

	public void layerRemoved(Layer l)
	{
	}

	/**
	 * Same lazy bean-context lookup as getMapBean. It returns null when there is no bean context
	 * or no MetaAnimator.
	 */
	protected MetaAnimator getMetaAnimator()
	{
		if (_metaAnimator == null)
		{
			BeanContext mapHandler = getBeanContext();
			if (mapHandler == null) return null;
			for (Iterator it = mapHandler.iterator(); it.hasNext();)
			{
				Object o = it.next();
				if (o instanceof MetaAnimator)
				{
					_metaAnimator = (MetaAnimator) o;
					break;
				}
			}
		}
		return _metaAnimator;
	}
	

	/**
	 * A horizontal box whose add(Component) wraps each component at the north of a BorderLayout
	 * panel with 1-pixel side margins. Sections therefore stay top-aligned at their preferred
	 * height instead of stretching. Other add overloads are not wrapped.
	 */
	public static class TopBox extends Box {
		public TopBox(){super(BoxLayout.X_AXIS);}
		public Component add(Component c)
		{
			JPanel p = new JPanel(new BorderLayout());
			p.add(c, BorderLayout.NORTH);
			p.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
			return super.add(p);
		}
	}

}
