/*
 * Holds one styled span for the expression editor: an immutable start offset, a length and a Swing
 * AttributeSet. FormatTask in ExpressionPanel reads these back through the getters when it styles
 * the document. The public static sets form a shared palette that a listener can attach to tokens.
 * Each is built from the default StyleContext's empty set, with nested addAttribute calls when a
 * style combines a foreground colour with bold or underline.
 */
package fr.lorvetor.openmap.dataStorage.expr.gui;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class TokenFormat {

    /**
     * Shared default context; its addAttribute returns a new immutable set, so the empty set can
     * serve as the base for every style.
     */
    private static final StyleContext style_base = StyleContext.getDefaultStyleContext();

    public static final AttributeSet keyword_style = style_base.addAttribute(
													   style_base.getEmptySet(),
													   StyleConstants.Bold,
													   true);
    public static final AttributeSet conv_style =
        style_base.addAttribute(
                style_base.getEmptySet(), 
                StyleConstants.Foreground, 
                new Color(0x44,0x44,0x44)); 
    /**
     * Nested call: the inner addAttribute makes a colour-only set and the outer one adds bold to
     * it.
     */
    public static final AttributeSet stat_style = 
        style_base.addAttribute(
            style_base.addAttribute(
                style_base.getEmptySet(),
                StyleConstants.Foreground, 
                new Color(0xDD,0x65,0)),
            StyleConstants.Bold, true);
    public static final AttributeSet classif_style = 
        style_base.addAttribute(
            style_base.addAttribute(
                style_base.getEmptySet(), 
                StyleConstants.Foreground, 
                new Color(0,0xDD,0x65)), 
            StyleConstants.Bold, true);

    /**
     * Same foreground as datacol_style plus underline, so the two styles differ only by the
     * underline.
     */
    public static final AttributeSet unkown_datacol_style = 
        style_base.addAttribute(
            style_base.addAttribute(
                style_base.getEmptySet(), 
                StyleConstants.Foreground, 
                new Color(0,0,0x66)), 
            StyleConstants.Underline, true);    

    public static final AttributeSet datacol_style = 
            style_base.addAttribute(style_base.getEmptySet(), 
						      StyleConstants.Foreground, new Color(0,0,0x66));    

    public static final AttributeSet omcol_style =
	    style_base.addAttribute(style_base.getEmptySet(),
						StyleConstants.Foreground,
						new Color(0,0,0xCC));

    public static final AttributeSet comment_style =
	        style_base.addAttribute(style_base.getEmptySet(),
						StyleConstants.Foreground,
							   new Color(0x55,0x55,0x55));
    
    public static final AttributeSet string_style =
	        style_base.addAttribute(style_base.getEmptySet(),
						StyleConstants.Foreground,
						new Color(0x99,0,0x66));
    
    public static final AttributeSet quote_style =
	        style_base.addAttribute(style_base.getEmptySet(),
						StyleConstants.Foreground,
						new Color(0,0x44,0));
    
    public static final AttributeSet col_mod_style =
	        style_base.addAttribute(
	            style_base.addAttribute(
	                style_base.getEmptySet(),
	                StyleConstants.Foreground,
	                new Color(0,0,0x99)), 
	            StyleConstants.Bold, true);
    
    public static final AttributeSet err_style =
	    style_base.addAttribute(
        style_base.getEmptySet(),
        StyleConstants.Foreground,
	            Color.red);

	/**
	 * start index of style
	 */
	private final int start;

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public AttributeSet getStyle() {
		return style;
	}

	private final int length;
	
	private final AttributeSet style;

	/**
	 * Arguments are stored as given without checks; the span must fit the document text when
	 * FormatTask applies it.
	 */
	public TokenFormat(int start, int length, AttributeSet style) {
		super();
		this.start = start;
		this.length = length;
		this.style = style;
	}
}
