package fr.lorvetor.openmap.dataStorage.kml;

import java.awt.Color;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Style of a KML feature.
 *
 */
class KMLStyle
	implements
		Comparable<KMLStyle> {

	Color lineColor;

	double lineWidth;

	Color polyColor;

	KMLStyle(Color lineColor, double lineWidth, Color polyColor) {
		super();
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		this.polyColor = polyColor;
	}

	/**
	 * Two colors match only if all four channels are equal.
	 */
	public static boolean equals(Color c1, Color c2) {
		return c1.getAlpha() == c2.getAlpha() && c1.getBlue() == c2.getBlue()
			&& c1.getGreen() == c2.getGreen() && c1.getRed() == c2.getRed();
	}

	/**
	 * Compares two colors ((a, b, g, r) order).
	 *
	 * @param c1 the first color to be compared.
	 * @param c2 the second color to be compared.
	 * @return a negative integer, zero, or a positive integer as the c1 is less
	 *         than, equal to, or greater than c2.
	 */
	public static int compareTo(Color c1, Color c2) {
		// Channels compare in alpha, blue, green, red order, the same order as the AABBGGRR hex
		// string.
		return (c1.getAlpha() < c2.getAlpha()) ? -1
			: (c1.getAlpha() > c2.getAlpha()) ? 1
				: ((c1.getBlue() < c2.getBlue()) ? -1
					: (c1.getBlue() > c2.getBlue()) ? 1
						: ((c1.getGreen() < c2.getGreen()) ? -1
							: (c1.getGreen() > c2.getGreen()) ? 1
								: ((c1.getRed() < c2.getRed()) ? -1
									: (c1.getRed() > c2.getRed()) ? 1 : 0)));
	}

	@Override
	public boolean equals(Object s) {
		// Compares the same three fields as compareTo.
		return KMLStyle.equals(lineColor, ((KMLStyle) s).lineColor) && lineWidth == ((KMLStyle) s).lineWidth
			&& KMLStyle.equals(polyColor, ((KMLStyle) s).polyColor);
	}

	@Override
	public int compareTo(KMLStyle s) {
		int c;

		// The same instance compares equal without field checks.
		if (this == s) {
			return 0;
		}
		// Line color decides first; width and fill break ties.
		c = compareTo(lineColor, s.lineColor);
		if (c != 0) {
			return c;
		}

		if (lineWidth < s.lineWidth) {
			return -1;
		} else if (lineWidth > s.lineWidth) {
			return 1;
		}

		return compareTo(polyColor, s.polyColor);
	}

	void write(XMLStreamWriter styleWriter) {
		try {
			styleWriter.writeStartElement(KMLConstants.KML_STYLE);
			// The id is toString, which toURL references with a leading '#'.
			styleWriter.writeAttribute(KMLConstants.KML_ID, this.toString());
			styleWriter.writeCharacters("\n");

			styleWriter.writeStartElement(KMLConstants.KML_POLY_STYLE);
			styleWriter.writeCharacters("\n");
			styleWriter.writeStartElement("color");
			styleWriter.writeCharacters(KMLStyle.toHexString(polyColor));
			styleWriter.writeEndElement();//color
			styleWriter.writeCharacters("\n");
			styleWriter.writeEndElement();//polyStyle
			styleWriter.writeStartElement("LineStyle");
			styleWriter.writeCharacters("\n");
			styleWriter.writeStartElement("color");
			styleWriter.writeCharacters(KMLStyle.toHexString(lineColor));
			styleWriter.writeEndElement();//color
			styleWriter.writeCharacters("\n");
			styleWriter.writeStartElement("width");
			styleWriter.writeCharacters(Double.toString(lineWidth));
			styleWriter.writeEndElement();//width
			styleWriter.writeCharacters("\n");
			styleWriter.writeEndElement();//lineStyle
			styleWriter.writeCharacters("\n");
			styleWriter.writeEndElement();//style
		} catch (XMLStreamException e) {
			// Errors are printed, not thrown, so a failure can leave the Style element half
			// written.
			e.printStackTrace();
		}

	}

	/**
	 *
	 * @return The string of the RGBA color (as KML format : AABBGGRR)
	 */
	public static String toHexString(Color color) {
		// Opaque red (r 255, g 0, b 0, a 255) gives "ff0000ff".
		return String.format("%02x%02x%02x%02x", color.getAlpha(), color.getBlue(), color.getGreen(), color.getRed());
	}

	@Override
	public String toString() {
		// The width times 100 is truncated into the id: 1.5 gives 150, 1.234 gives 123.
		return String.format("style%s%s%d", toHexString(lineColor), toHexString(polyColor), (int) (lineWidth * 100));
	}

	public String toURL() {
		// Must match toString so the styleUrl resolves to the Style id.
		return String.format("#style%s%s%d", toHexString(lineColor), toHexString(polyColor), (int) (lineWidth * 100));
	}
}
