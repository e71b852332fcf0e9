/*
 * Draws a resizeable group inside a rectangular polygon border, with an optional bold title and
 * Swing controls for the border's paint, stroke, visibility and automatic alignment. Each added
 * graphic is inserted before the border, so the border stays the last entry of the graphics list,
 * and setXYsBorder rebuilds its corners from anchor and size after each translate or extendBorder.
 * A DrawingAttributes object reports paint and stroke changes through propertyChange, which pushes
 * them to the border. The legend subclasses call clearAndAddTitle, add their content, then
 * extendBorder and recenterTitle, because the title getters need the title to exist.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.Environment;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LegendGUIManager;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.omGraphics.DrawingAttributes;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OMResizeableFrame extends OMResizeableGroup implements PropertyChangeListener {

    /**
     * Closed rectangle stored as a polygon; kept as the last graphic by add.
     */
    protected OMPoly border;
    /**
     * The user's choice for the border, kept apart from the border's real visibility, which also
     * needs the frame itself to be visible.
     */
    protected boolean visibleBorder;
    private JButton daButton;
    protected LayoutManager layout;
    private DrawingAttributes da;
    /**
     * When true, getGUI wraps the panel in a collapsible ThematicConfPanel.
     */
    private boolean visuFrame = false;
    private OMResizeableText omTitle;
    private String title;
    /**
     * Set by the align button or by properties; when true, getProperties leaves out anchor and
     * size.
     */
    private boolean autoAlignement;
    public final static String autoAlignementPropertyString = "autoAlignement";
    protected Box guiContent;

    private void setAutoAlignement(boolean b){
        this.autoAlignement = b;
    }
    private boolean getAutoAlignement(){
        return autoAlignement;
    }

    protected boolean isVisuFrame(){
        return visuFrame;
    }

    public void setVisuFrame(boolean v){
        visuFrame = v;
    }
    public final static String BORDER_PROPERTY_NAME = "border";
    public final static String BORDER_LINE_COLOR_NAME = "border_line_color";
    public final static String BORDER_FILL_COLOR_NAME = "border_fill_color";

    public OMResizeableFrame(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, int width, int height, 
                             String title, String nameForGUI){
        // Uses control angles and sets ra to true.
        this(r, ml, xAnchor, yAnchor, width, height, title, true, nameForGUI,true);
    }

    public OMResizeableFrame(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, int width, int height, 
                             String title, String nameForGUI, boolean ra){
        this(r, ml, xAnchor, yAnchor, width, height, title, true, nameForGUI,ra);
    }

    public OMResizeableFrame(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, int width, int height, 
                             String title, String nameForGUI, LayoutManager l){
        this(r, ml, xAnchor, yAnchor, width, height, title, true, nameForGUI,true);
        // Keeps the layout; da is replaced by a new DrawingAttributes with this frame registered
        // as listener.
        layout = l;
        da = new DrawingAttributes();
        da.getPropertyChangeSupport().addPropertyChangeListener(this);
    }

    protected OMResizeableFrame(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, int width, int height, 
                             String title, boolean withControlAngles, String nameForGUI){
            this(r, ml, xAnchor, yAnchor, width, height, 
                             title, withControlAngles, nameForGUI,true);
    }
    
    protected OMResizeableFrame(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, int width, int height, 
                             String title, boolean withControlAngles, String nameForGUI, boolean ra){
        super(r, ml, xAnchor, yAnchor, width, height,
              withControlAngles, nameForGUI, ra);
        this.title = title;
        da = new DrawingAttributes();
        da.getPropertyChangeSupport().addPropertyChangeListener(this);
        // Starts as an empty polygon; setXYsBorder gives it its corners right away.
        border = new OMPoly(new int[0]);
        visibleBorder = true;
        setXYsBorder();
        add(border);
    }

    /**
     * Empties both lists, then adds back the border and the control points, so only the title and
     * content are dropped.
     */
    public void clear(){
        resizeableGraphics.clear();
        graphics.clear();
        add(border);
        add(omControlPoints);
        refreshGUI();
    }

    /**
     * Creates the title at the anchor, moves it down by its own height and returns that height, so
     * callers place content below it.
     */
    public int clearAndAddTitle(){
        clear();
        omTitle = new OMResizeableText(refreshable, ml, xAnchor, yAnchor, title, 1, "title");
        omTitle.setFontStyle(Font.BOLD);
        int h = omTitle.getHeight() ;
        omTitle.translate( 0, h);
        add(omTitle);
        return h;
    }

    /**
     * Moves the title right by half of dw; the legends pass the full width after a build, e.g. 200
     * moves it 100 pixels, and extend passes each resize delta. The null check allows calls before
     * any title exists.
     */
    public void recenterTitle(int dw){
        if(omTitle != null)
            omTitle.translate( dw/2, 0);
    }

    /**
     * Throws NullPointerException until clearAndAddTitle has created the title; the same holds for
     * getOMTitleHeight.
     */
    public int getOMTitleWidth(){
        return omTitle.getWidth();
    }

    public int getOMTitleHeight(){
        return omTitle.getHeight();
    }
    
    @Override
    public void add(OMResizeableGraphic g){
        // Removing and then re-adding the border after the new graphic keeps the border last in
        // the list.
        resizeableGraphics.add(g);
        graphics.remove(border);
        graphics.add(g.getGraphics());
        graphics.add(border);
    }
    
    /**
     * Adds the deltas to the size and gives the same deltas to each control point, then rebuilds
     * the border; children are not moved or resized, e.g. a 0x0 frame extended by 184x150 becomes
     * 184x150.
     */
    public void extendBorder(int dw, int dh){
        width += dw;
        height += dh;
        for(int i =0; i < omControlPoints.size(); i++){
            ((OMControlPoint) omControlPoints.getOMGraphicAt(i)).extend(dw, dh);
        }
        setXYsBorder();
    }

    @Override
    public String toString(){
        return "Frame@"+hashCode() + " "+width + "x" + height + "@"+ xAnchor + ","+ yAnchor +
                ((getVisible()) ? " v": " ")+ " border " + ((border == null)? "null" : border.isVisible());
    }

    protected void setXYsBorder(){
        // Five points, the last repeating the first to close the rectangle, e.g. anchor (10,20)
        // and size 100x50 give x 10,110,110,10,10 and y 20,20,70,70,20.
        border.setXs(new int[]{xAnchor, xAnchor + width, xAnchor+ width, xAnchor, xAnchor});
        border.setYs(new int[]{yAnchor, yAnchor , yAnchor+ height, yAnchor+height, yAnchor});
    }

    @Override
    public void translate(int dx, int dy){
        super.translate(dx, dy);
        // The border is computed from xAnchor, yAnchor, width and height, so it is rebuilt after
        // the parent translate.
        setXYsBorder();
    }

    @Override
    public void extend(int dw, int dh){
        super.extend(dw, dh);
        // After the parent resize, the title moves right by half the width change so it stays near
        // the centre.
        recenterTitle(dw);
    }

    @Override
    public void extendOnlyItSelf(int dw, int dh){
        // Resizes only the border and the control points, not the children.
        extendBorder(dw, dh);
    }

    @Override
    public int getXAnchor(){
        return xAnchor;
    }

    @Override
    public int getYAnchor(){
        return yAnchor;
    }

    public void setXAnchor(int x){
        xAnchor = x;
    }

    public void setYAnchor(int y){
        yAnchor = y;
    }
    
    @Override
    public int getWidth(){
        return width;
    }

    @Override
    public int getHeight(){
        return height;
    }

    public void showBorder(boolean b){
        visibleBorder = b;
        // The border is shown only when both the user flag and the frame's own visibility are
        // true.
        border.setVisible(visibleBorder && this.getVisible());
    }

    public boolean isVisibleBorder(){
        return visibleBorder;
    }

    public void setBorderFillPaint(Paint color){
        border.setFillPaint(color);
        // Each border setter refreshes the interactive graphics so the change shows at once.
        refreshable.refreshInteractiveGraphics();
    }

    public void setBorderLinePaint(Paint p){
        border.setLinePaint(p);
        refreshable.refreshInteractiveGraphics();
    }

    public void setBorderLineStroke(Stroke s){
        border.setStroke(s);
        refreshable.refreshInteractiveGraphics();
    }

    @Override
    public JComponent getToolGUI(){
        // Returns the cached panel once toolGUI is set; otherwise extends the parent's panel with
        // a title label, the border controls and, if enabled, the align button.
        if(toolGUI != null)
            return toolGUI;
        JComponent p =  super.getToolGUI();
        ComponentSizer.fixComponentSize(p, new Dimension(ThematicConfPanel.CONTENT_DIMENSION.width,50));
        p.setBackground(Color.WHITE);
        JLabel label = new JLabel(getName(), SwingConstants.CENTER);
        ComponentSizer.fixComponentSize(label, new Dimension(100,20));
        p.add(label);

        p.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK));
        JComponent daGUI = (JComponent) da.getGUI();
        daGUI.setBackground(new Color(0,0,0,0));
        daGUI.setBorder(null);

        daButton = (JButton) da.getGUI();
        if(!isVisibleBorder())
            daButton.setIcon(Util.loadIcon("empty.png"));
        daButton.setToolTipText(Environment.getI18n().get(this,
                                     "frameBorderDrawingAttributesButton", 3, "Modify Frame Border Drawing Parameters"));

        final JCheckBox borderVisibleCB = new JCheckBox();
        borderVisibleCB.setBackground(Color.WHITE);
        //Check if border is visible
        borderVisibleCB.setSelected(isVisibleBorder());
        borderVisibleCB.setIcon(Util.loadIcon((!isVisibleBorder()) ? "disabled.png" : "enabled.png"));
        borderVisibleCB.setToolTipText("Frame border visible");
        //set Action for when check box is hit
        borderVisibleCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                JCheckBox borderVisibleCB = (JCheckBox)(JCheckBox) ce.getSource();
                Paint linePaint = da.getLinePaint();
                da.setLinePaint(DrawingAttributes.transparentColor);
                showBorder(borderVisibleCB.isSelected());
                da.setLinePaint(linePaint);
                borderVisibleCB.setIcon(Util.loadIcon((!isVisibleBorder()) ? "disabled.png" : "enabled.png"));
                // When the border is shown again, the drawing attributes button is reset from da;
                // when it is hidden, the button gets an empty icon.
                if(borderVisibleCB.isSelected()){
                    da.resetGUI();
                }else{
                    daButton.setIcon(Util.loadIcon("empty.png"));
                }
            }
        });

        JPanel pp = new JPanel();
        pp.add(daButton);
        pp.add(borderVisibleCB);
        pp.setBackground(Color.WHITE);
        pp.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        p.add(pp);

        // Only subclasses overriding hasAutoAlign get the button; pressing it sets the flag and
        // refreshes the graphics.
        if(hasAutoAlign()){
            JButton autoAlignCB = new JButton(Environment.getI18n().get(OMResizeableFrame.class, "align", "align"));
            autoAlignCB.setToolTipText(Environment.getI18n().get(OMResizeableFrame.class, "align", 3,
                                                                 "Automatic frame content alignment"));
            autoAlignCB.setOpaque(false);
            ComponentSizer.fixComponentSize(autoAlignCB, new Dimension(100,20));
            autoAlignCB.setSelected(getAutoAlignement());
            //set Action for when button is hit
            autoAlignCB.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent ae){
                    setAutoAlignement(true);
                    refreshGraphics();
                }
            });
            p.add(autoAlignCB);
        }

        return p;
    }

    protected boolean hasAutoAlign(){
        return false;
    }

    

    @Override
    public JComponent getGUI(){
        JComponent c = super.getGUI();
        // The collapsible panel is registered with the layer's legend manager, and its expanded or
        // collapsed state is restored by the frame's name.
        if(isVisuFrame()){
            
            LegendGUIManager guiManager = ThematicDataDisplayLayer.legendManager;
            ThematicConfPanel tcp = ThematicConfPanel.createThematicConfPanel(getName(),false);
            tcp.addCollapseListener(guiManager);
            
            JPanel wrap = new JPanel();
            wrap.add(c);
            tcp.setContent(wrap);
            
            if(guiManager.isOpened(getName()))
                tcp.expand();
            else
                tcp.collapse();

            return tcp;
        }
        return c;
    }

    @Override
    protected void refreshGUI(){
        super.refreshGUI();
        // guiPanel is null until the parent has built the GUI.
        if(guiPanel != null){
            guiPanel.setBorder(null);
            visibleCB.setBackground(Color.WHITE);
            visibleCB.setText("");
        }
    }

    public Component getGuiContent(){
        return guiContent;
    }

    @Override
    public void setProperties(String prefix, Properties properties) {
        // The parent is given the unscoped prefix; the border and alignment keys below use the
        // scoped prefix.
        super.setProperties(prefix, properties);
        if(properties == null)return;
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        da.setProperties(prefix, properties);
        // A missing border key keeps the current visibility; the auto alignment key defaults to
        // false.
        showBorder(PropUtils.booleanFromProperties(properties, prefix
                + BORDER_PROPERTY_NAME, visibleBorder));
        // Copies da's fill, line paint and stroke to the border after da has loaded its
        // properties.
        setBorderFillPaint(da.getFillPaint());
        setBorderLinePaint(da.getLinePaint());
        setBorderLineStroke(da.getStroke());

        setAutoAlignement(PropUtils.booleanFromProperties(properties, prefix + autoAlignementPropertyString, false));
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        properties = da.getProperties(properties);
        properties.put(prefix + BORDER_PROPERTY_NAME, Boolean.toString(visibleBorder));
        // With auto alignment on, anchor and size keys are removed so they are not stored.
        if(getAutoAlignement()){
            properties = this.removeAnchorFromProperties(prefix, properties);
            properties = this.removeSizeFromProperties(prefix, properties);
        }
        // The flag is always written as false, whatever its current value.
        properties.put(prefix + autoAlignementPropertyString, Boolean.toString(false));
        return properties;
    }
    
    @Override
    protected void setGraphicsVisible(boolean v){
        super.setGraphicsVisible(v);
        // Re-applies showBorder so the border follows the frame's new visibility while keeping the
        // user's choice.
        showBorder(visibleBorder);
    }

    public Component createStrokeEditor(){
        return da.getGUI();
    }

    /**
     * Maps the stroke, fillPaint and linePaint events of da to the matching border setter; other
     * property names are ignored.
     */
    public void propertyChange(PropertyChangeEvent pce){
        String propertyName = pce.getPropertyName();
        if(propertyName.equals("stroke")){
            setBorderLineStroke((Stroke) pce.getNewValue());
            return;
        }
        if(propertyName.equals("fillPaint")){
            setBorderFillPaint((Paint) pce.getNewValue());
            return;
        }
        if(propertyName.equals("linePaint")){
            setBorderLinePaint((Paint) pce.getNewValue());
            return;
        }
    }
}
