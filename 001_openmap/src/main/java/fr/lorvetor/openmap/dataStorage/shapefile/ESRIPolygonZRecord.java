package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.layer.shape.ESRIPolygonRecord;

/**
 * A record of shape type 13 (PolyLineZ) or 15 (PolygonZ): the x/y parts
 * are read and drawn as a polyline or polygon record; the z and measure
 * values are not used.
 */
public class ESRIPolygonZRecord extends ESRIPolygonRecord {

    public ESRIPolygonZRecord(byte[] b, int off) {
        // All reading is left to the polygon record parser, for both Z shape types.
        super(b, off);
    }
}
