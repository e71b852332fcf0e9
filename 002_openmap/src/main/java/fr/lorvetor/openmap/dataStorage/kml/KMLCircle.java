/*
 * Builds a KML coordinate string that traces a circle around a centre point on a sphere, using the
 * great-circle destination formula for each compass bearing.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import org.w3c.dom.Element;

public class KMLCircle implements KMLElement{

	public static String genCircle(double centerlat_form, double centerlong_form, int num_points, double radius_form, double startAngle){
       
		double lat1 = Math.toRadians(centerlat_form); // Radians
        double long1 = Math.toRadians(centerlong_form); // Radians
        double d = radius_form;
        double radial, lat_rad, dlon_rad, lon_rad;
        // Angular distance in radians is the radius in metres divided by the Earth's equatorial
        // radius of 6378137 m; 1000 m gives about 0.000157.
        double d_rad= d / 6378137 ;

        StringBuffer coords = new StringBuffer();
        coords.append(centerlong_form + "," + centerlat_form + ",0\n");
        
        // Bearings step one degree per point from startAngle, inclusive of both ends, so
        // num_points 360 closes the ring. The centre is written first and last.
        for (int i = 0; i <= num_points; i++){
	            radial = Math.toRadians(i + startAngle) ; //radian compass 'bearing'
	            lat_rad = Math.asin(Math.sin(lat1)*Math.cos(d_rad) + Math.cos(lat1)*Math.sin(d_rad)*Math.cos(radial));
	            dlon_rad = Math.atan2(Math.sin(radial)*Math.sin(d_rad)*Math.cos(lat1), Math.cos(d_rad)-Math.sin(lat1)*Math.sin(lat_rad));
	            lon_rad = (long1 + dlon_rad + Math.PI) % (2*Math.PI) - Math.PI; 
	
	            coords.append(Math.toDegrees(lon_rad) + ",");
	            coords.append(Math.toDegrees(lat_rad) + "," + 0);
	            coords.append('\n');
        }
        coords.append(centerlong_form + "," + centerlat_form + ",0\n");
        return coords.toString();
    }

	@Override
	public Element toKml(KMLDocument doc) {
		return null;
	}

	@Override
	public void exportWithStax(KMLWriter writer) {
	}
	

}
