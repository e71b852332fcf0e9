package fr.lorvetor.openmap.util;

import com.bbn.openmap.proj.coords.LatLonPoint;

public class Convert
{

    /**
     * changes the class of a point, if necessary
     * @param p the LatLonPoint to change into an array
     * @return an array with the coordinates of the point
     */
    public static float[] transform( LatLonPoint p )
    {
        // Order is latitude then longitude, matching what transform(float[]) expects.
        float[] res =
        {
            p.getLatitude(), p.getLongitude()
        };
        return res;
    }

    /**
     * changes the class of a point, if necessary
     * @param p the array (latitude, longitude) to change into a LatLonPoint
     * @return the point with the coordinates of the array
     */
    public static LatLonPoint transform( float[] p )
    {
        // p needs at least two elements; the floats are widened to double.
        return new LatLonPoint.Double( p[0], p[1] );
    }
}
