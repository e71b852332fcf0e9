package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.layer.shape.ESRIPointRecord;

/**
 * A record of shape type 11 (PointZ): the x/y point is read and drawn as a
 * point record; the z and measure values are not used.
 */
public class ESRIPointZRecord extends ESRIPointRecord {

    public ESRIPointZRecord(byte[] b, int off) {
        // All reading is left to the point record parser.
        super(b, off);
    }
}
