package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.layer.shape.ESRIBoundingBox;
import com.bbn.openmap.layer.shape.ESRIRecord;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;

/**
 * A record of shape type 0 (null shape): it has no geometry.
 */
public class ESRINullRecord extends ESRIRecord {

    public ESRINullRecord(byte[] b, int off) {
        super(b, off);
    }

    /** @return null: a null shape has no bounding box */
    public ESRIBoundingBox getBoundingBox() {
        // Code that merges record bounds gets null here and has to skip this record.
        return null;
    }

    /** Adds nothing. */
    public void addOMGraphics(OMGraphicList list, DrawingAttributes drawAtts) {
    }
}
