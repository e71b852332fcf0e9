/*
 * Reads shapefile records one after another from a local file opened read-only. The constructor
 * resolves the name, opens the file and validates its 100-byte header. getNextRecord reads an
 * 8-byte record header and the record content into a reusable buffer, then returns an OpenMap
 * record object chosen by the shape type. getFilePointer and getFileLength let callers measure
 * progress, and close releases the file.
 */
package fr.lorvetor.openmap.dataStorage.shapefile;

import com.bbn.openmap.dataAccess.shape.ShapeUtils;
import com.bbn.openmap.layer.shape.ESRIBoundingBox;
import com.bbn.openmap.layer.shape.ESRIPointRecord;
import com.bbn.openmap.layer.shape.ESRIPolygonRecord;
import com.bbn.openmap.layer.shape.ESRIRecord;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class ShapeFileReadOnly {

    public final static int SHAPE_FILE_CODE = 9994;
    public final static int SHAPE_FILE_VERSION = 1000;
    /**
     * Initial record buffer size in bytes; getNextRecord replaces the buffer with a larger one
     * when a record needs more space.
     */
    public static final int DEFAULT_RECORD_BUFFER_SIZE = 50000;

    protected RandomAccessFile raf;

    protected byte[] header;
    protected long fileLength;
    protected int fileVersion;
    protected int fileShapeType;
    protected ESRIBoundingBox fileBounds;

    /**
     * Holds one 8-byte record header; the big-endian content length is at offset 4.
     */
    protected byte[] recHdr;
    protected byte[] recBuf;

    public ShapeFileReadOnly(String name, URI searchURI) throws IOException {
        // The name is resolved as a resource, file or URL against searchURI and then converted to
        // a File, so it must point to a local file.
        URL shp = Util.getResourceOrFileOrURL(name, searchURI);
        try {
            raf = new RandomAccessFile(new File(shp.toURI()), "r");
        } catch (URISyntaxException e) {
        }
        recHdr = new byte[8];
        recBuf = new byte[DEFAULT_RECORD_BUFFER_SIZE];
        // The header is read and validated before any record, which leaves the file pointer just
        // past it.
        initHeader();
    }

    public ShapeFileReadOnly(File file) throws IOException {
        this(file.getPath(), null);
    }

    protected void initHeader() throws IOException {
        readHeader();
    }

    protected void readHeader() throws IOException {
        header = new byte[100];

        raf.seek(0);
        raf.read(header, 0, 100);

        // Header integers use both byte orders: the file code and length are big-endian, while
        // version and shape type are little-endian.
        int fileCode = ShapeUtils.readBEInt(header, 0);
        if (fileCode != SHAPE_FILE_CODE) {
            throw new IOException("Invalid file code, probably not a shape file");
        }

        fileVersion = ShapeUtils.readLEInt(header, 28);
        if (fileVersion != SHAPE_FILE_VERSION) {
            throw new IOException("Unable to read shape files with version "
                    + fileVersion);
        }

        // The file length is stored in 16-bit words
        fileLength = ShapeUtils.readBEInt(header, 24);
        // Doubling gives bytes; for example, a stored 50 means 100 bytes, a file with only the
        // header.
        fileLength *= 2;

        fileShapeType = ShapeUtils.readLEInt(header, 32);

        fileBounds = ShapeUtils.readBox(header, 36);
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getShapeType() {
        return fileShapeType;
    }

    public ESRIBoundingBox getBoundingBox() {
        return fileBounds;
    }

    public ESRIRecord getNextRecord() throws IOException {
        int contentLength;
        int bytesToRead;
        int fullRecordSize;
        int result;

        // Reaching end of file before a record header returns null, which the caller's loop stops
        // on.
        result = raf.read(recHdr, 0, 8);
        if (result == -1) {
            return null;
        }

        // The content length is given in 16-bit words
        contentLength = ShapeUtils.readBEInt(recHdr, 4);
        long remaining = raf.length() - raf.getFilePointer();
        // Rejects negative lengths and lengths that run past the end of the file before the value
        // is used to size the buffer.
        if (contentLength < 0 || (long) contentLength * 2 > remaining) {
            throw new IOException("Invalid record content length: " + contentLength);
        }
        bytesToRead = contentLength * 2;
        // The content length excludes the 8-byte header, so 20 words give 40 bytes and a 48-byte
        // record.
        fullRecordSize = bytesToRead + 8;

        // Check the buffer size, if necessary, reallocate
        if (recBuf.length < fullRecordSize) {

            if (Debug.debugging("shape")) {
                Debug.output("record size: " + fullRecordSize);
            }

            // The buffer only grows and is reused for later records.
            recBuf = new byte[fullRecordSize];
        }

        // Copy the record header
        System.arraycopy(recHdr, 0, recBuf, 0, 8);

        // Read the rest of the data
        raf.read(recBuf, 8, bytesToRead);

        // The record's own shape type follows the 8-byte header. Types 3 and 5 share one record
        // class, as do 13 and 15, and types without a case raise IOException.
        int shapeType = ShapeUtils.readLEInt(recBuf, 8);
        switch (shapeType) {
            case 0:
                return new ESRINullRecord(recBuf, 0);
            case 1:
                return new ESRIPointRecord(recBuf, 0);
            case 3:
            case 5:
                return new ESRIPolygonRecord(recBuf, 0);
            case 8:
                throw new IOException("Multipoint shape not yet implemented");
            case 11:
                return new ESRIPointZRecord(recBuf, 0);
            case 13:
            case 15:
                return new ESRIPolygonZRecord(recBuf, 0);
            default:
                throw new IOException("Unknown shape type: " + shapeType);
        }

    }

    public void close() throws IOException {
        raf.close();
        // With raf cleared, any later read call fails with a NullPointerException.
        raf = null;
    }

    public long getFilePointer() throws IOException {
        return this.raf.getFilePointer();
    }

}
