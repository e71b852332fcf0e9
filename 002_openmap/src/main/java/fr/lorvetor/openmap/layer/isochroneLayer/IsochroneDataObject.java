/*
 * Holds the settings of an isochrone computation and round-trips them through a small XML
 * fragment. It keeps four integer speed coefficients named autoroute, nationale, departementale
 * and liaison, an origin latitude and longitude, and an optional array of selected zone rows.
 * savetoXML writes every field in a fixed element order. loadFromXML reads them back from a DOM
 * element and leaves any field whose element is absent at its current value.
 */
package fr.lorvetor.openmap.layer.isochroneLayer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IsochroneDataObject {
	
	private int autoroute = 0;
	private int nationale = 0;
	private int departementale = 0;
	private int liaison = 0;
	private float origineLat = 0;
	private float origineLon = 0;
	/**
	 * Null means no selection. It is saved as an empty zones element, which reloads as a
	 * zero-length array rather than null.
	 */
	private int[] zones = null; /* lignes des zones selectionnees */
		
	/* Methode pour sauvegarder les donnees */
	public String savetoXML()
	{
		// All values are numbers, so their text forms contain no XML special characters.
		StringBuffer buf = new StringBuffer();
		buf.append("<isochroneDataObject>");
		buf.append("<autoroute>"+autoroute+"</autoroute>");
		buf.append("<nationale>"+nationale+"</nationale>");
		buf.append("<departementale>"+departementale+"</departementale>");
		buf.append("<liaison>"+liaison+"</liaison>");
		// Floats are written in their Java text form, e.g. 48.85 or 1.0E-4, and Double.parseDouble
		// reads either form back.
		buf.append("<originelat>"+origineLat+"</originelat>");
		buf.append("<originelon>"+origineLon+"</originelon>");
		buf.append("<zones>");
		if(zones != null)
		{
			for(int i=0;i < zones.length; i++)
				buf.append("<zone>"+zones[i]+"</zone>");
		}
		buf.append("</zones>");
		buf.append("</isochroneDataObject>");
		return buf.toString();	
	}
	
	/* Methode pour charger les donnees */
	public void loadFromXML(Element isochrone)
	{		
		// getElementsByTagName searches all descendants and only the first match is used. An empty
		// element has no first child and throws NullPointerException, and non-numeric text throws
		// NumberFormatException; fields set before the failure keep their new values.
		NodeList autoroute = isochrone.getElementsByTagName("autoroute");
		
		if(autoroute.getLength()>0)
			setAutorouteSpeedCoef(Integer.parseInt(autoroute.item(0).getFirstChild().getNodeValue()));
	
		NodeList nationale = isochrone.getElementsByTagName("nationale");
		if(nationale.getLength()>0)
			setNationaleSpeedCoef(Integer.parseInt(nationale.item(0).getFirstChild().getNodeValue()));
		
		NodeList departementale = isochrone.getElementsByTagName("departementale");
		if(departementale.getLength()>0)
			setDepartementaleSpeedCoef(Integer.parseInt(departementale.item(0).getFirstChild().getNodeValue()));
		
		NodeList liaison = isochrone.getElementsByTagName("liaison");
		if(liaison.getLength()>0)
			setLiaisonSpeedCoef(Integer.parseInt(liaison.item(0).getFirstChild().getNodeValue()));			

		//lecture coords origine
		NodeList originelat = isochrone.getElementsByTagName("originelat");
		NodeList originelon = isochrone.getElementsByTagName("originelon");
		// The origin is replaced only when both coordinates are present, so a lone latitude is
		// ignored.
		if((originelat.getLength()>0) && (originelon.getLength()>0))
			setOrigin((float) Double.parseDouble(originelat.item(0).getFirstChild().getNodeValue()),
					(float) Double.parseDouble(originelon.item(0).getFirstChild().getNodeValue()));

		//lecture selection de zones pour export
		NodeList zonesNodeList = isochrone.getElementsByTagName("zones");
		Element leszones = null;
		if (zonesNodeList.getLength()>0) { leszones=(Element) zonesNodeList.item(0); }
		if(leszones!=null)
		{
			NodeList leschoix = leszones.getElementsByTagName("zone");
			// Replaces any previous array; zone elements are read in document order.
			zones=new int[leschoix.getLength()];
			for(int i=0; i<leschoix.getLength(); i++)
				zones[i] = Integer.parseInt(leschoix.item(i).getFirstChild().getNodeValue());		
		}
	}
		
	public void setAutorouteSpeedCoef(int speed)
	{
		autoroute = speed;
	}
	
	public int getAutorouteSpeedCoef()
	{
		return autoroute;
	}
	
	public void setNationaleSpeedCoef(int speed)
	{
		nationale = speed;
	}

	public int getNationaleSpeedCoef()
	{
		return nationale;
	}
	
	public void setDepartementaleSpeedCoef(int speed)
	{
		departementale = speed;
	}

	public int getDepartementaleSpeedCoef()
	{
		return departementale;
	}
	
	public void setLiaisonSpeedCoef(int speed)
	{
		liaison = speed;
	}

	public int getLiaisonSpeedCoef()
	{
		return liaison;
	}
	
	public void setOrigin(float latitude, float longitude)
	{
		origineLat = latitude;
		origineLon = longitude;	
	}
	
	public float getOrigineLatitude()
	{
		return origineLat;
	}
	
	public float getOrigineLongitude()
	{
		return origineLon;
	}
	/**
	 * Stores the caller's array reference as given, and getZones returns that same reference, so
	 * outside edits show through.
	 */
	public void setZones(int[] zones)
	{
		this.zones = zones;
	}
	
	public int[] getZones() //ligne des zones
	{
		return zones;
	}
	
	
}
