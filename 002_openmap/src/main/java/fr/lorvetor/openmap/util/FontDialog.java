/*
 * Modal dialog for choosing a font from three lists (family, style, size), each with a text field
 * above it that echoes the current choice. Each list selection updates fontName, fontStyle or
 * fontSize and rebuilds font from all three, shown in the preview field. OK applies the size typed
 * in the size field. Cancel or closing the window sets canceled. Both dispose the dialog, which
 * ends the modal setVisible call. The caller then reads isCanceled, getSelectedFont and, when the
 * color swatch was shown, getFontColor.
 */
package fr.lorvetor.openmap.util;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* A dialog to choose a font for label display.
*/
public class FontDialog extends JDialog implements ListSelectionListener, ActionListener, WindowListener
{

    /**
     * Shared by all instances; each label is looked up by this class and a key below, falling back
     * to the English default given at the call.
     */
    public final static I18n i18n = new BasicI18n( );
    
    /**
     * The order of these four labels in stylesJL matters: list index 0..3 equals Font.PLAIN, BOLD,
     * ITALIC and BOLD|ITALIC, so an index is used directly as a style.
     */
    public final static String PLAIN_STYLE_PROPERTY_STRING = "plain";
    public final static String BOLD_STYLE_PROPERTY_STRING = "bold";
    public final static String ITALIC_STYLE_PROPERTY_STRING = "italic";
    public final static String BOLD_AND_ITALIC_STYLE_PROPERTY_STRING = "bold_italic";

    public final static String TITLE_PROPERTY_STRING = "title";
    public final static String FONT_PROPERTY_STRING = "font";
    public final static String FONT_STYLE_PROPERTY_STRING = "font.style";
    public final static String FONT_SIZE_PROPERTY_STRING = "font.size";
    public final static String PREVIEW_PROPERTY_STRING = "preview";
    public final static String PREVIEW_SAMPLE_PROPERTY_STRING = "preview.text";
    public final static String OK_PROPERTY_STRING = "ok";
    public final static String CANCEL_PROPERTY_STRING = "cancel";
    
    /**
     * the displays of the preview
     */
    private JTextField previewTF,fontTF,styleTF,sizeTF;

    /**
     * those buttons serve to quit
     */
    private JButton okB,cancelB;

    /**
     * the current font
     */
    private Font font;
    /**
     * the name of the font
     */
    private String fontName="Arial";
    /**
     * the font style
     */
    private int fontStyle=Font.PLAIN;
    /**
     * the size of the font
     */
    private String fontSize="10";
    /**
     * the color of the displayed font
     */
    private Color fontColor=Color.black;

    /**
     * the lists from which selections are done
     */
    private JList fontsJL = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()),
            stylesJL=new JList(new Object[]{i18n.get(FontDialog.class, PLAIN_STYLE_PROPERTY_STRING, "Plain"),
                                               i18n.get(FontDialog.class, BOLD_STYLE_PROPERTY_STRING, "Bold"),
                                               i18n.get(FontDialog.class, ITALIC_STYLE_PROPERTY_STRING, "Italic"),
                                               i18n.get(FontDialog.class, BOLD_AND_ITALIC_STYLE_PROPERTY_STRING, "Bold & Italic")}),
            sizesJL=new JList(new Object[]{"6", "8", "10", "12", "14", "16", "18", "20", "24", "36", "48", "56", "64", "72"});

    /**
     * true if the user canceled the manipulations and clicked cancel
     */
    private boolean canceled=false;

    /**
     * creates a JPanel containing a Scroller containing a list, and above it the JtextField
     * @param label the name of the list
     * @param list the list
     * @param field the field above (no editing)
     * @return pan
     */
    private JPanel createList( String label,JList list, JTextField field)
    {
        // Registering here means programmatic selections made in selectFont also fire
        // valueChanged.
        list.addListSelectionListener(this);
        list.setBorder(new EmptyBorder(0, 2, 0, 2));

        // Read-only echo of the list choice; the size field is made editable again by the
        // constructor.
        field.setEditable(false);

        JPanel middle, top;

        middle = new JPanel( );
        middle.setLayout( new BorderLayout( ) );
        middle.add( field, BorderLayout.NORTH );
        middle.add( new JScrollPane( list ), BorderLayout.CENTER );

        top = new JPanel( );
        top.setLayout( new BorderLayout( ) );
        top.add( middle, BorderLayout.CENTER );
        top.add( new JLabel( label ), BorderLayout.NORTH );

        return top;
    }

    /**
     *
     * @param name the name of the font to find
     * @return the index of the matching font in the list
     */
    private int getFontIndex(String name){
        // Case-insensitive linear search over the installed family names; -1 when the family is
        // not installed.
        for(int i=0;i<fontsJL.getModel().getSize();i++)
            if(((String)fontsJL.getModel().getElementAt(i)).equalsIgnoreCase(name))
                return i;
        return -1;
    }
    /**
     * resets the selected font when the font dialog is set up.
     * @param font the font
     */
    public void selectFont(Font font){
        // The fields are set before any list selection because each setSelected call fires
        // valueChanged, which rebuilds font from these three fields; set afterwards, the rebuilt
        // font would mix old and new values.
        fontName=font.getFamily();
        fontStyle=font.getStyle();
        fontSize=""+font.getSize();
        // For a family that is not installed, the list selection is left as it was, but fontName
        // and fontTF still hold the requested family.
        int index=getFontIndex(font.getFamily());
        if(index!=-1){
            fontsJL.setSelectedIndex(index);
		    fontsJL.ensureIndexIsVisible( index );
        }
        fontTF.setText(font.getFamily());
        stylesJL.setSelectedIndex(font.getStyle());
        styleTF.setText((String)stylesJL.getSelectedValue());
        // A size missing from the list, e.g. 11, leaves the list selection unchanged, yet fontSize
        // and sizeTF hold "11", so OK keeps 11.
        sizesJL.setSelectedValue(""+font.getSize(),true);
        sizeTF.setText(""+font.getSize());


    }
    
    public FontDialog( Font font , boolean displayColor )
    {
    	// No owner frame; font must be non-null because selectFont dereferences it.
    	this( (JFrame)null, font, displayColor, null );
    }
    
    public FontDialog( Font font , boolean displayColor, Component justificationGUI )
    {
    	this( (JFrame)null, font, displayColor, justificationGUI );
    }
    

    public FontDialog( JFrame jFrame, final Font font , boolean displayColor, Component justificationGUI )
    {
        // Modal, so setVisible blocks until dispose is called from a button or from windowClosing.
        super( jFrame ,i18n.get(FontDialog.class, TITLE_PROPERTY_STRING, "Select font ..."), true);
        JPanel topRight;
        topRight=new JPanel();
        this.getContentPane().setLayout( new BorderLayout( ) );
        this.font=font;
        previewTF= new JTextField(i18n.get(FontDialog.class, PREVIEW_SAMPLE_PROPERTY_STRING, "0123456789 abcdefijk ABCDEFIJK"));
        previewTF.setFont(font);
        
        JPanel top,up,right,preview,bottom;
        top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        up=new JPanel();
        up.setLayout(new BorderLayout());
        right=new JPanel();
        right.setLayout(new BorderLayout());
        preview=new JPanel();
        preview.setLayout(new BorderLayout());
        bottom=new JPanel();
        preview.setBorder(new TitledBorder(i18n.get(FontDialog.class, PREVIEW_PROPERTY_STRING, "Preview")));
        preview.add(previewTF,BorderLayout.CENTER);
        up.add( BorderLayout.CENTER, createList(i18n.get(FontDialog.class, FONT_PROPERTY_STRING, "Font"), fontsJL, fontTF = new JTextField( )));
        right.add( BorderLayout.CENTER, createList(i18n.get(FontDialog.class, FONT_STYLE_PROPERTY_STRING, "Style"), stylesJL,styleTF = new JTextField( )));
        right.add( BorderLayout.EAST,createList(i18n.get(FontDialog.class, FONT_SIZE_PROPERTY_STRING, "Size"),sizesJL,sizeTF = new JTextField( )));
        // Unlike the other two fields, the size can be typed; actionPerformed reads it on OK.
        sizeTF.setEditable(true);
        up.add( BorderLayout.EAST,right);
        JPanel colorPan = new JPanel();
        
        // Swatch showing fontColor, which starts black; clicking it opens the color chooser.
        final JButton sampleColor=new JButton(" ");//select a color
		sampleColor.setBorderPainted(false);
        sampleColor.setFocusable(false);
		sampleColor.setBackground(Color.black);
        sampleColor.setPreferredSize(new Dimension(50,20));
        sampleColor.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent arg0)
            {
                // The chooser starts from the current color and its result becomes both fontColor
                // and the swatch background.
                fontColor=ThemaMapColorChooser.showDialog( sampleColor, "", fontColor );
                sampleColor.setBackground(fontColor);

            }

        });
		JLabel colorLabel = new JLabel("couleur");
        colorPan.add(colorLabel);
		colorPan.add(sampleColor);

        top.add(up);
        // Components stack top to bottom: lists, optional color row, optional caller-supplied
        // justification component, preview.
        if(displayColor) top.add(colorPan);
		if( justificationGUI != null )
			top.add( justificationGUI );
        top.add(preview);
        top.setBorder(new EmptyBorder(2, 6, 0, 6));
        okB=new JButton(i18n.get(FontDialog.class, OK_PROPERTY_STRING, "Ok"));
        okB.addActionListener(this);
        cancelB=new JButton(i18n.get(FontDialog.class, CANCEL_PROPERTY_STRING, "Cancel"));
        cancelB.addActionListener(this);
        bottom.add(okB);
        bottom.add(cancelB);
        this.getContentPane().add(BorderLayout.CENTER,top);
        this.getContentPane().add(BorderLayout.SOUTH,bottom);
        // Must follow the createList calls, which create fontTF, styleTF and sizeTF that
        // selectFont writes to.
        selectFont(font);
        addWindowListener(this);
        setSize(new Dimension( 500, 350 ));

    }

    /**
     * Every selection event, from any of the three lists, rebuilds font from all three current
     * fields and refreshes the preview.
     */
    public void valueChanged( ListSelectionEvent e )
    {
        Object source=e.getSource();
        if(source==fontsJL){
            fontName=(String)fontsJL.getSelectedValue();
		    fontTF.setText( (String)fontsJL.getSelectedValue());
        }else if (source==stylesJL){
            fontStyle=stylesJL.getSelectedIndex();
		    styleTF.setText((String)stylesJL.getSelectedValue());
        }else if(source==sizesJL){
            fontSize=(String)sizesJL.getSelectedValue();
		    sizeTF.setText((String)sizesJL.getSelectedValue());
        }
        
        // fontSize holds a list string such as "12", so parsing it gives the point size.
        font=new Font(fontName,fontStyle,Integer.parseInt(fontSize));
        previewTF.setFont(font);
    }
    public boolean isCanceled(){
        return canceled;
    }

    public void actionPerformed( ActionEvent e )
    {
        // Only okB and cancelB send action events here, so anything but OK counts as cancel.
        canceled=e.getSource()!=okB;
        if(!canceled){
            try{
                // The typed size overrides the list: with 12 selected and "15" typed, font becomes
                // the same family and style at 15.0; non-numeric text leaves font as previewed.
                font=font.deriveFont((float)Integer.parseInt(sizeTF.getText().trim()));
            }catch(NumberFormatException ex){
            }
        }
        dispose();

    }

    public Font getSelectedFont(){
        return font;
    }

    public void windowActivated( WindowEvent e )
    {
    }

    public void windowClosed( WindowEvent e )
    {

    }

    /**
     * Closing the window counts as cancel, same as the Cancel button.
     */
    public void windowClosing( WindowEvent e )
    {
        canceled=true;
        dispose();
    }

    public void windowDeactivated( WindowEvent e )
    {
    }

    public void windowDeiconified( WindowEvent e )
    {
    }

    public void windowIconified( WindowEvent e )
    {

    }

    public void windowOpened( WindowEvent e )
    {
    }


    /**
     * Manual demo: shows the dialog for SansSerif bold 14 with no color row, then exits once it is
     * closed.
     */
    public static void main(String[] s){
        FontDialog fd=new FontDialog(new  Font("SansSerif", Font. BOLD,14),false);


        fd.setVisible(true);
        System.exit( 0 );
    }
	/**
	 * Black unless a color was picked through the swatch, which only appears when displayColor was
	 * true.
	 */
	public Color getFontColor() {
		return fontColor;
	}
}
