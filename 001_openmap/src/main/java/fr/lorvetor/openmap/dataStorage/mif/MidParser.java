/*
 * Reads a MapInfo-style pair of files that share one base path: the column names come from the
 * header of the .mif file and the rows come from the .mid file, one list of string fields per
 * line. parse first fills columnNames from the .mif, then reads the .mid line by line, splitting
 * each line on semicolons. While reading, it reports progress to the worker's ProgressAndCancel so
 * the load can be cancelled. getColumnNames is meaningful only after parse has run.
 */
package fr.lorvetor.openmap.dataStorage.mif;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Parses the given MID file. Very simple implementation.
 * </p>
 *
 */
public class MidParser {

    private String mifPath;
    private String midPath;
    /**
     * Filled by parseColumnNames; each entry is a whole line following the COLUMNS header, kept
     * exactly as written.
     */
    private ArrayList<String> columnNames;
    
    public static final String MID_EXTENSION = ".mid";
    public static final String MIF_EXTENSION = ".mif";
    public static final String MID_FIELD_SEPARATOR = ";";
    public static final String COLUMNS_PATTERN = "COLUMNS";
    
    /**
     * @param path to mif and mid files without extensions
     */
    public MidParser(String path){
        this.mifPath = path + MIF_EXTENSION;
        this.midPath = path + MID_EXTENSION;
        this.columnNames = new ArrayList<String>();
    }
    
    public ArrayList<String> getColumnNames(){
      return this.columnNames;
    }
    
    public ArrayList<ArrayList<Object>> parse(DataStorage.DataStorageWorker.ProgressAndCancel progressAndCancel){
        parseColumnNames();
        ArrayList<ArrayList<Object>> midList = new ArrayList<ArrayList<Object>>();
        try {
            Util.InputStreamAndLength inputStreamAndLength = Util.open(midPath, false, null);
            if (inputStreamAndLength.in == null) return null;
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStreamAndLength.in));
            int length = inputStreamAndLength.length;
            progressAndCancel.init(length/100);
            
            String line;
            int nbLoop = 10;
            int loop = nbLoop;
            int lineCount = 0;
            while ((line = in.readLine()) != null) {
              lineCount++;
              loop--;
              if (loop <= 0) {
                  loop = nbLoop;
                  // Progress is reported on every tenth line; a true result from test cancels the
                  // read, and parse then returns null instead of the rows.
                  if (progressAndCancel.test(lineCount)) return null;
              }
              // split takes a regular expression and drops trailing empty fields, so "a;b;;" gives
              // two fields, not four.
              String[] tab = line.split(MID_FIELD_SEPARATOR);
              ArrayList<Object> tmpList = new ArrayList<Object>();
              for(int i=0; i < tab.length; i++){
                  tmpList.add(tab[i]);
              } 
              midList.add(tmpList);
            }                        
            in.close();
          } catch (IOException e) {
          } 
        return midList;
    }
    
    
    private void parseColumnNames(){
        BufferedReader in;
        try {
            in = 
              new BufferedReader(new FileReader(Util.openFile(mifPath)));
            String line;

            while ((line = in.readLine()) != null) 
              if(line.startsWith(COLUMNS_PATTERN)) break;
            
            // Matching is case-sensitive; for a header line "COLUMNS 3" the second space-separated
            // token gives 3, and the next three lines become the column names.
            int nbCols = Integer.parseInt(line.split(" ")[1]);
            for(int i=0; i < nbCols; i++ ){
                line = in.readLine();
                columnNames.add(line);
            }
        }
        catch(Exception ex) {
            Logger.getLogger(MidParser.class.getName()).log(Level.SEVERE, null, ex);
            System.err.println("** Unable to open: " +  mifPath);
        }      
        
    }
}
