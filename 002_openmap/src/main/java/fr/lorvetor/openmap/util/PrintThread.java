package fr.lorvetor.openmap.util;

import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * This class supports the printing of any Printable element.
 * A thread has to be create and started in order to open the
 * print dialog box and print.
 */
public class PrintThread extends Thread implements ActionListener
{
    private JFrame owner = null;
    private Printable toPrint = null;
    private String documentTitle = "";
    
    /**
     * This constructor supports the printing of any Printable element.
     * This element and the owner of the dialog box have to be specified.
     * Printing under MS Windows is not supported.
     * @param owner the dialog box owner
     * @param toPrint Printable element to be printed 
     * @param documentTitle the title of the print job
     */
    public PrintThread(JFrame owner, Printable toPrint,String documentTitle ) throws Exception
    {
        // Construction fails when os.name starts with "Win", so no instance exists on Windows.
        if(System.getProperty("os.name").startsWith("Win")) //NOI18N
        {
            //Printing under Windows
            throw new Exception("[PrintThread]  Printing under windows is not supported."); //NOI18N
        }//end if
        
        this.owner = owner;
        this.toPrint = toPrint;
        this.documentTitle = documentTitle;
        
    }//end constructor

    public void run()
    {
        System.err.println("[PrintThread] starts"); //NOI18N
        
        boolean win = System.getProperty("os.name").startsWith("Win"); //NOI18N
        
        //parameters for printjob
        Properties printProperties = new Properties();
        // With this constructor, the job goes to the file /tmp/output.ps on A4 paper.
        printProperties.put("awt.print.destination", (win?"printer":"file")); //NOI18N
        printProperties.put("awt.print.fileName", (win?"":"/tmp/output.ps")); //NOI18N
        printProperties.put("awt.print.paperSize", "a4"); //NOI18N
        
        PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(owner, documentTitle, printProperties);            

        // getPrintJob returns null when the user cancels the dialog.
        if (job != null)
        {
            Graphics graphics = job.getGraphics();
            try
            {
                // Prints only page 0 with a default PageFormat. Exceptions from print are ignored,
                // and the graphics are still disposed and the job still ended.
                toPrint.print(graphics, new PageFormat(), 0);
            }//end try
            catch (Exception dd)
            {
                //nothing to do
            }//end catch
            graphics.dispose(); 
            job.end();
        }//end if
        else
        {
            System.err.println("[PrintThread] print canceled"); //NOI18N
        }//end else
                
        System.err.println("[PrintThread] ends"); //NOI18N
    }//end run   

    public void actionPerformed(ActionEvent e)
    {
    }
}//end class
