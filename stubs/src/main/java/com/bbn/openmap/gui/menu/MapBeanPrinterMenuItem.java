// Stand-in for OpenMap's com.bbn.openmap.gui.menu.MapBeanPrinterMenuItem: holds only what ThemaMap calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.util.Debug;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** Prints the map, scaled to fit the page, after the print dialog. */
public class MapBeanPrinterMenuItem extends MapHandlerMenuItem implements ActionListener {

    protected MapBean map;

    public MapBeanPrinterMenuItem() {
        super(Environment.getI18n().get(MapBeanPrinterMenuItem.class, "print", "Print"));
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (map == null) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new MapPrintable(map));
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                Debug.error("MapBeanPrinterMenuItem: can't print: " + ex);
            }
        }
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            map = (MapBean) obj;
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            map = null;
        }
    }

    /** One page: the map with its layers, scaled to the page's printable area. */
    private static class MapPrintable implements Printable {
        private final MapBean map;

        MapPrintable(MapBean map) {
            this.map = map;
        }

        public int print(Graphics g, PageFormat format, int page) {
            if (page > 0 || map.getWidth() <= 0 || map.getHeight() <= 0) {
                return NO_SUCH_PAGE;
            }
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(format.getImageableX(), format.getImageableY());
            double scale = Math.min(1.0, Math.min(format.getImageableWidth() / map.getWidth(),
                    format.getImageableHeight() / map.getHeight()));
            g2.scale(scale, scale);
            g2.clipRect(0, 0, map.getWidth(), map.getHeight());
            map.printAll(g2);
            g2.dispose();
            return PAGE_EXISTS;
        }
    }
}
