/*
 * Builds a stand-alone HTML page that steps through a list of exported map images, either one per
 * click or on a timer. generateHTML collects the matching file names from a folder in sorted
 * order, getHTML turns them into a JavaScript array plus display code, and writeHTML saves the
 * page and confirms with a dialog. PNG files are shown with an img tag and SVG files with a
 * 1024x768 embed tag.
 */
package fr.lorvetor.openmap.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class HtmlGenerator {

    public static final String animationPrefix="AnimationExport-";
    public static final String benchtestPrefix="Benchtest-";

    public static String getHTML(ArrayList<String> images, ImageExporter.ImageType t) {
        String tab = "images = [";
        for (String im : images) {
            tab += "'" + im + "',";
        }
        // Drops the comma after the last name, so "images = ['a.png','b.png'," becomes "images =
        // ['a.png','b.png'".
        tab = tab.substring(0, tab.length() - 1);
        tab += "];";
        String src;
        if (t == ImageExporter.ImageType.PNG) {
            // src is a JavaScript expression spliced into next(), which builds the tag for the
            // image at the current index.
            src = "\"<img src='\"+images[index]+\"'/>\"";
        } else {
            src = "\"<embed width='1024px' height='768px' src='\"+images[index]+\"' type='image/svg+xml' />\"";
        }
        // animation() shows the next image and then re-schedules itself after the chosen 1 to 5
        // seconds while index is below images.size(), so it stops after the last image.
        return
                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"
                + "<html>\n"
                + "<head>\n"
                + "<title></title>\n"
                + "</head>\n"
                + "<script>\n"
                + "index = 0;\n"
                + tab + "\n"
                + "function next(){ \n"
                + " document.getElementById(\"carte\").innerHTML=" + src + ";"
                + "index = index + 1;\n"
                + "}\n"
                + "function animation(){\n"
                + "next();"
                + "time = parseInt(document.getElementById(\"select\").value) * 1000;"
                + "if(index<" + images.size() + "){\n"
                + "setTimeout(\"animation()\",time);\n"
                + "}\n"
                + "}\n"
                + "</script>\n"
                + "<body>\n"
                + "<h1>ThemaMap</h1>\n"
                + "<input type=\"button\" value=\"Start\" onClick=\"animation()\"/>\n "
                + "<select id=\"select\""
                + "><option>1</option>"
                + "<option>2</option>"
                + "<option>3</option>"
                + "<option>4</option>"
                + "<option>5</option>"
                + "</select>"
                + "<input type=\"button\" value=\"next >>\" onClick=\"next();\" /> \n "
                + "<div id=\"carte\"></div>\n"
                + "</body>\n"
                + "</html>\n";
    }

    public static void generateHTML(String folder, String fileName, ImageExporter.ImageType t) {
        ArrayList<String> images = new ArrayList();
        File f = new File(folder);
        String[] files = f.list();
        // Sorting by name fixes the slide order, so frames named in sequence play in that
        // sequence.
        Arrays.sort(files);
        for (String s : files) {
            // The suffix test is case-sensitive against the lower-case type name, so "map.png"
            // matches PNG but "map.PNG" does not.
            if (s.endsWith(t.toString().toLowerCase())) {
                images.add(s);
            }
        }
        writeHTML(folder + "/" + fileName, getHTML(images, t));
    }

    public static void writeHTML(String fileName, String html) {
        try {
            FileWriter writer = new FileWriter(fileName);
            writer.write(html, 0, html.length());
            writer.flush();
            writer.close();
            // The confirmation appears only after a successful write; an IOException just prints
            // its stack trace.
            JOptionPane.showMessageDialog(null, "Génération terminée");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
