/*
 * Wraps one OMFlow drawn between two points as a resizeable legend element, with a single control
 * point at the start point. The constructor builds the flow with the given arrow heads, width and
 * paints, then adds the control point and the flow to the group. translate moves both end points,
 * the flow and every control point by the same offset, so they stay aligned. The reported width is
 * a shared constant and the height comes from the flow width; extend does nothing.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ArrowHead;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMFlow;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Flow;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;

public class OMResizeableFlow extends OMResizeableGraphic{

    private OMFlow omFlow;
    private Point anchor;
    /**
     * End point of the flow, kept so translate can move it together with anchor, which also serves
     * as the x/y anchor.
     */
    private Point pEnd;
        
    public OMResizeableFlow(Refreshable r, MouseControlPointsListener ml, 
                            Flow f, Point p1, Point p2, 
                            ArrowHead.ArrowHeadType at1, ArrowHead.ArrowHeadType at2, 
                            int width, 
                            Paint fillColor, Paint lineColor){
        super(r, ml, "");
        anchor = p1;
        pEnd = p2;
        omFlow = new OMFlow(f, p1, p2, at1, at2,width);
        omFlow.setFillPaint(fillColor);
        omFlow.setLinePaint(lineColor);
        addOMControlPoint(new OMControlNPoint((int) p1.getX(), (int) p1.getY(), 4, Color.yellow, Color.red, refreshable.getMapBean()));
        add(omFlow);
    }

    @Override
    public void extend(int dw, int dh) {
    }

    @Override
    public int getHeight() {
        // Height is three times the flow's stroke width, e.g. a width of 5 reports 15.
        return omFlow.getWidth() * 3;
    }

    @Override
    public int getWidth() {
        // Reports the shared legend length, not the measured distance between the two end points.
        return OMResizeableFlowLegend.FLOW_SIZE;
    }

    @Override
    public int getXAnchor() {
        return (int) anchor.getX();
    }

    @Override
    public int getYAnchor() {
        return (int) anchor.getY();
    }

    @Override
    public void translate(int dx, int dy) {
        // New Points are built and handed both to the flow and to the fields, so the flow and this
        // wrapper hold the same coordinates after the move.
        Point p1 = new Point(getXAnchor() + dx, getYAnchor() + dy);
        Point p2 = new Point((int) pEnd.getX() + dx, (int) pEnd.getY() + dy);
        omFlow.setPStart(p1);
        omFlow.setPEnd(p2);
        this.anchor = p1;
        this.pEnd = p2;
        for(int i = 0; i < omControlPoints.size(); i++){
            ((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
        }
    }
}
