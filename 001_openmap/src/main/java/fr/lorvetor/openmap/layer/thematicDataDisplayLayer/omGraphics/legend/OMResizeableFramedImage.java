/*
 * Shows one image inside a frame. The image loaded from imagePath is drawn as an OMRaster inset
 * frameSize pixels from the anchor, and the frame's border is extended to the raster's size. init
 * rebuilds this content, extend rescales the icon to the frame's new inner size, and translate
 * moves the raster along with the frame. The GUI adds a file chooser whose change events update
 * the path, and the path is saved with the frame's properties.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.awt.Image;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Specialisation of OMResizeableFrame managing a framed image
 */
@SuppressWarnings("serial")
public class OMResizeableFramedImage extends OMResizeableFrame implements GUIChangeListener {
    protected String imagePath;
    protected ImageIcon icon;
    protected OMRaster omRaster;

    /**
     * The frame starts at size zero, so the first init keeps the image at its natural size.
     */
    public OMResizeableFramedImage(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, String imagePath, String nameForGUI) {
        super(r, ml, xAnchor, yAnchor, 0, 0, "", nameForGUI);
        init(imagePath);
    }

    /**
     * Only stores the path and asks the Refreshable to refresh; the image itself is reloaded by
     * init.
     */
    public void setImagePath(String path) {
        this.imagePath = path;
        refreshable.refreshGraphicsAndGUI();
    }

    protected void init() {
        init(imagePath);
    }

    /**
     * Gap in pixels left on each side between the border and the raster.
     */
    protected int frameSize = 2;

    public void init(String imagePath) {
        this.imagePath = imagePath;
        clear();
        icon = Util.loadIcon(imagePath);

        // The image is scaled only once the frame has a size: a 100x60 frame with frameSize 2
        // gives a 96x56 image.
        if (width > 0 && height > 0) {
            Image scaled = icon.getImage().getScaledInstance(width - 2 * frameSize, height - 2 * frameSize, Image.SCALE_SMOOTH);
            icon.setImage(scaled);
        }
        omRaster = new OMRaster(xAnchor + frameSize, yAnchor + frameSize, icon);

        // Index 0 places the raster first in the graphics list, before the border that add keeps
        // last.
        graphics.add(0, omRaster);
        // Sets the frame size to the raster size: a 0x0 frame and a 50x30 raster give dw = 50, dh
        // = 30.
        extendBorder(omRaster.getWidth() - getWidth(), omRaster.getHeight() - getHeight());
    }

    @Override
    public void translate(int dx, int dy) {
        super.translate(dx, dy);
        omRaster.setX(omRaster.getX() + dx);
        omRaster.setY(omRaster.getY() + dy);
    }

    @Override
    public void extend(int dw, int dh) {
        super.extend(dw, dh);
        // Rescales the current icon image to the new inner size using the faster scaling mode.
        Image scaled = icon.getImage().getScaledInstance(width - 2 * frameSize, height - 2 * frameSize, Image.SCALE_FAST);
        icon.setImage(scaled);
        omRaster.setImageIcon(icon);
    }

    private FileNamePanel imgFilePanel;

    @Override
    public JComponent getGUI() {
        JComponent gui = super.getGUI();

        // Accepts only png, jpg, gif, bmp or svg names, and reports changes back through
        // reloadFromGUI.
        imgFilePanel = new FileNamePanel(FileTypeDescription.IMG_DESCRIPTION, imagePath, "(.*)\\.(png|jpg|gif|bmp|svg)", this);
        gui.add(imgFilePanel);
        return gui;
    }

    public void reloadFromGUI(GUIChangeEvent event) {
        Object source = event.getSource();

        // event from FileNamePanel
        if (source == imgFilePanel) {
            String imgFile = imgFilePanel.getFilePath();
            setImagePath(imgFile);
            return;
        }
    }

    public final static String IMAGEPATH_PROPERTY_STRING = "imagePath";

    @Override
    public void setProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        super.setProperties(prefix, properties);
        setImagePath(properties.getProperty(prefix + IMAGEPATH_PROPERTY_STRING, imagePath));
        init();

        super.setProperties(prefix, properties);
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        properties = super.getProperties(prefix, properties);
        properties.put(prefix + IMAGEPATH_PROPERTY_STRING, imagePath);
        return properties;
    }
}
