/*
 * Shows a titled frame holding one pie whose sectors come from generalAngles, with one sector per
 * color name. init clears the frame and adds the title, builds the pie below it with a radius of
 * three title heights, moves it right to the middle of the frame, then sizes the border and
 * recentres the title. setProperties applies the frame's settings and hides the frame when the
 * properties hold no visible key for its prefix.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.Environment;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;
import java.util.Properties;

public class OMResizeableGlobalPieFrame extends OMResizeableFrame{
    protected OMResizeablePie generalPie;
    
    public OMResizeableGlobalPieFrame(Refreshable r, MouseControlPointsListener ml,
                             int xAnchor, int yAnchor, Resizer resizer, 
                             double[] generalAngles, Paint lineColor, Paint fillColor, 
                             ColorScale colorScale, String[] colorNames, String name){
        super(r, ml, xAnchor,
              yAnchor, 0,0, Environment.getI18n().get(OMResizeableGlobalPieFrame.class,"global","Average Distribution"), true, name);
        init(resizer, generalAngles, lineColor, fillColor, colorScale, colorNames);
    }

    public void init(Resizer resizer, double[] generalAngles,
            Paint lineColor, Paint fillColor,
            ColorScale colorScale,String[] colorNames){
        // how much extends border
        int deltaY0 = clearAndAddTitle();
        int offset = getOMTitleHeight();
        int x0 = getXAnchor() ;
        int y0 = getYAnchor()+deltaY0+offset;
        // The radius grows with the title font, e.g. a title height of 14 gives a radius of 42.
        int generalPieRadius = 3*offset;

        generalPie = new OMResizeablePie(refreshable, ml, x0,
                                         y0,
                                         generalPieRadius,
                                         colorNames.length,
                                         generalAngles, colorScale,
                                         lineColor, true,
                                         getName());
        add(generalPie);

        // The frame is as wide as the larger of the pie height and the title width.
        int width = Math.max(generalPie.getHeight(),getOMTitleWidth());
        // Moves the pie right by half the frame width and down by its radius, e.g. width 84 and
        // radius 42 move it 42 pixels each way.
        generalPie.translate(width/2, generalPieRadius);

        // extend border's width and height
        extendBorder(width,  y0 - getYAnchor()+2*generalPieRadius + offset );
        recenterTitle(getWidth());
    }

    @Override
    public void setProperties(String prefix, Properties props) {
        if(props == null) return;
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        super.setProperties(prefix, props);
       
        // With no visible key under this prefix the frame starts hidden, after the parent settings
        // are applied.
        if(props.get(prefix + "visible") == null){
            setVisible(false);
        }
    }
}
