/*
 * Prints four candidate boxes, each next to the same fixed area and the result of intersects, so
 * the results can be checked by eye.
 */
package fr.lorvetor.openmap.test;

import fr.lorvetor.openmap.dataStorage.BoundingBox;

public class TestBoundingBox {

   public static void main(String[] argv){

      BoundingBox area = new BoundingBox(0.0, 50.0, 50.0, 0.0);
      BoundingBox poly = new BoundingBox(10.0, 10.0, 20.0, -10.0);
      // The leading empty string forces string concatenation of both boxes and the boolean.
      System.out.println("" + poly + area + poly.intersects(area));


      poly = new BoundingBox(10.0, 60.0, 20.0, -5.0);
      System.out.println("" + poly + area + poly.intersects(area));

      poly = new BoundingBox(-5.0, 60.0, 50.0, -5.0);
      System.out.println("" + poly + area + poly.intersects(area));

      poly = new BoundingBox(-5.0, 20.0, 60.0, 5.0);
      System.out.println("" + poly + area + poly.intersects(area));

   }
   
   
}
