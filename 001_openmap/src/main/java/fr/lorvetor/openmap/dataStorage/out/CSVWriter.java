/*
 * Writes delimited text rows, optionally gzip-compressed. Call startWrite first, then writeData
 * for each field and newLine for each row, then close, which flushes.
 */
package fr.lorvetor.openmap.dataStorage.out;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Simple abstraction of CSV writer.
 * 
 *
 */
public class CSVWriter{
    private BufferedWriter writer;
    private String fileName;
    private String separator = ";" ;
    private Pattern spaceOrSeparator = Pattern.compile(".*[ \t"+separator+"].*");
    private boolean zip;
    /**
     * True at the start of a row, so the first field is written without a leading separator.
     */
    private boolean previousCallIsNewLine = true;
    
    public CSVWriter(String fileName, boolean zip){
        this.fileName = fileName; 
        this.zip = zip;
    }
    
    public void startWrite() throws IOException{
        // A true zip flag wraps the file stream in a GZIPOutputStream.
        this.writer = zip ? new BufferedWriter(new PrintWriter(new GZIPOutputStream(
                new FileOutputStream(fileName)))) :
                    new BufferedWriter(new FileWriter(fileName)) ;
            
    }
    
    public void writeData(Object data) throws IOException{
        if (previousCallIsNewLine)
            previousCallIsNewLine = false;
        else
            writer.write(separator);
        if (data != null) {
            String d = data.toString();
            // A value containing a space, tab or separator is wrapped in double quotes, so a b is
            // written as "a b"; a null value leaves the field empty between separators.
            if (spaceOrSeparator.matcher(d).matches())
                writer.write("\""+data.toString()+"\"");
            else
                writer.write(data.toString());
        }
    }
    
    public void newLine() throws IOException{
        previousCallIsNewLine = true;
        writer.newLine();            
    }
    
    public void close() throws IOException{
        writer.flush();
        writer.close();
    }
}
