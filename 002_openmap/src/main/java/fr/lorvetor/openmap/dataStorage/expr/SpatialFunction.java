/*
 * Spatial operations on OpenMap graphics and data locations: most methods convert OMGraphic shapes
 * to JTS geometries through JTSFactory, call JTS for distance, intersection, union,
 * simplification, hull or translation, and convert the result back to an OMGraphic or
 * OMDataLocation. Area, length and centroid are instead computed directly from interleaved lat/lon
 * arrays with planar formulas, where the ring's closing point must be repeated for the last edge
 * to count. Methods taking lists skip null entries and entries without a graphic. The class holds
 * no state beyond the shared tolerance constant.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.util.Debug;
import com.vividsolutions.jts.algorithm.ConvexHull;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.distance.DistanceOp;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.jts.JTSFactory;
import fr.lorvetor.openmap.layer.flowLayer.drawing.Spline;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpatialFunction {


	/**
	 * Default tolerance for simplify and the buffer width used to merge shapes in the list union.
	 */
	public static final double distanceTolerance = 0.001;

	/**
	 * Uses each location's graphic, or a point built from its centroid when there is no graphic;
	 * returns 0 as soon as either side has neither, which looks the same as touching shapes. The
	 * distance is the planar JTS minimum distance between the converted geometries.
	 */
	public static double distance(OMDataLocation omdl1, OMDataLocation omdl2) {
		Geometry geom1 = null, geom2 = null;
		if (omdl1.getOMGraphic() == null) {
			if (omdl1.getCentroid() == null) {
				return 0;
			}
			geom1 = JTSFactory.LonLatToJTSGeometry(omdl1.getCentroid().getLon(), omdl1.getCentroid().getLat());
		} else {
			geom1 = JTSFactory.OMGraphicToJTSGeometry(omdl1.getOMGraphic());
		}

		if (omdl2.getOMGraphic() == null) {
			if (omdl2.getCentroid() == null) {
				return 0;
			}
			geom2 = JTSFactory.LonLatToJTSGeometry(omdl2.getCentroid().getLon(), omdl2.getCentroid().getLat());
		} else {
			geom2 = JTSFactory.OMGraphicToJTSGeometry(omdl2.getOMGraphic());
		}

		return DistanceOp.distance(geom1, geom2);
	}

	public static double distance(OMGraphic omg1, OMGraphic omg2) {
		return DistanceOp.distance(JTSFactory.OMGraphicToJTSGeometry(omg1), JTSFactory.OMGraphicToJTSGeometry(omg2));
	}

	/**
	 * The bounding-box test only rejects early; when either box is missing it falls through to the
	 * exact graphic test, which returns false if either graphic is null.
	 */
	public static boolean intersects(OMDataLocation omdl1, OMDataLocation omdl2) {
		BoundingBox b1 = omdl1.getBoundingBox();
		BoundingBox b2 = omdl2.getBoundingBox();			
		if (b1 != null && b2 != null) { 
			if (!b1.intersects(b2)) {
				return false;
			}
		}
		return intersects(omdl1.getOMGraphic(), omdl2.getOMGraphic());
	}

	/**
	 * A list on either side is tested member by member, recursing so nested lists work; the first
	 * hit returns true.
	 */
	public static boolean intersects(OMGraphic omg1, OMGraphic omg2) {
		if (omg1 != null && omg2 != null) {
			if (omg1 instanceof OMGraphicList) {
				return intersects((OMGraphicList)omg1, omg2);
			}
			if (omg2 instanceof OMGraphicList) {
				return intersects((OMGraphicList)omg2, omg1);
			}
			return JTSFactory.OMGraphicToJTSGeometry(omg1).intersects(JTSFactory.OMGraphicToJTSGeometry(omg2));
		}
		return false;
	}

	public static boolean intersects(OMGraphicList omglist, OMGraphic omg) {
		for (OMGraphic o: omglist) {
			if (intersects(o, omg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the graphic is smoothed; the centroid and bounding box are carried over unchanged from
	 * the source.
	 */
	public static OMDataLocation spline(OMDataLocation omdl, int arc_length) {
		return new OMDataLocation(spline(omdl.getOMGraphic(), arc_length), omdl.getCentroid(), omdl.getBoundingBox());
	}

	/**
	 * Non-polygon graphics, including null, are returned as they are.
	 */
	public static OMGraphic spline(OMGraphic omg, int arc_length) {
		if (!(omg instanceof OMPoly)) {
			return omg;
		}
		return spline((OMPoly)omg, arc_length);
	}

	/**
	 * Splits interleaved lat/lon pairs into x = lon and y = lat, resamples them with
	 * Spline.compute into nbarc points per input point, and re-interleaves them as lat/lon.
	 * Example: a 4-vertex polygon with nbarc 3 gives 12 output points, 24 array entries. Units and
	 * line type of the source are kept.
	 */
	public static OMPoly spline(OMPoly omp, int nbarc) {
		double[] rawllpts = omp.getLatLonArray();
		int nbPts = rawllpts.length/2;
		double[] x = new double[nbPts];
		double[] y = new double[nbPts];
		for (int i=0; i < nbPts; i++) {
			y[i] = rawllpts[i * 2];
			x[i] = rawllpts[i * 2 + 1];
		}
		
		double[] xs = new double[nbarc * nbPts];
		double[] ys = new double[nbarc * nbPts];
		Spline.compute(nbPts, x, y, nbarc * nbPts, xs, ys);
		rawllpts = new double[2 * nbarc * nbPts];
		for (int i=0; i < nbarc * nbPts; i++) {
			rawllpts[2 * i] = ys[i];
			rawllpts[2 * i + 1] = xs[i];
		}
		return new OMPoly(rawllpts, omp.getUnits(), omp.getLineType());
	}
	
	public static OMDataLocation simplify(OMDataLocation omdl) {
		return simplify(omdl, distanceTolerance);
	}

	/**
	 * As with spline, only the graphic changes; the stored centroid and bounding box are reused.
	 */
	public static OMDataLocation simplify(OMDataLocation omdl, double distanceTolerance) {
		return new OMDataLocation(simplify(omdl.getOMGraphic(), distanceTolerance), omdl.getCentroid(), omdl.getBoundingBox());
	}

	public static OMGraphic simplify(OMGraphic omg) {
		return simplify(omg, distanceTolerance);
	}

	/**
	 * TopologyPreservingSimplifier drops vertices within the tolerance without letting rings
	 * collapse or self-intersect.
	 */
	public static OMGraphic simplify(OMGraphic omg, double distanceTolerance) {
		Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
		return JTSFactory.JTSGeometryToOMGraphic(TopologyPreservingSimplifier.simplify(geom, distanceTolerance));
	}
	
	/**
	 * The result is rebuilt by JTSFactory from the merged geometry rather than copied from either
	 * input.
	 */
	public static OMDataLocation union(OMDataLocation omdl1, OMDataLocation omdl2) {
		return JTSFactory.JTSGeometryToOMDataLocation(union(omdl1.getOMGraphic(), omdl2.getOMGraphic()));
	}

	public static Geometry union(OMGraphic omg1, OMGraphic omg2) {
		Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg1);
		return geom.union(JTSFactory.OMGraphicToJTSGeometry(omg2));
	}
	
	public static OMDataLocation intersection(OMDataLocation omdl1, OMDataLocation omdl2) {
		return JTSFactory.JTSGeometryToOMDataLocation(intersection(omdl1.getOMGraphic(), omdl2.getOMGraphic()));
	}

	public static Geometry intersection(OMGraphic omg1, OMGraphic omg2) {
		return intersection(JTSFactory.OMGraphicToJTSGeometry(omg1), JTSFactory.OMGraphicToJTSGeometry(omg2));
	}
	
	/**
	 * Returns null if either geometry is null; a collection on either side is split so each member
	 * is intersected on its own.
	 */
	public static Geometry intersection(Geometry g1, Geometry g2) {
		if (g1 == null || g2 == null) {
			return null;
		}
		if (g1 instanceof GeometryCollection) {
			return intersection((GeometryCollection)g1, g2);
		} 
		if (g2 instanceof GeometryCollection) {
			return intersection((GeometryCollection)g2, g1);
		} 
		return g1.intersection(g2);
	}
	
	/**
	 * Intersects each member with g2 and unions the partial results, so members A and B give (A ∩
	 * g2) ∪ (B ∩ g2). An empty collection returns null.
	 */
	public static Geometry intersection(GeometryCollection g1, Geometry g2) {
		Geometry res = null;
		for (int n = 0; n <g1.getNumGeometries(); n++) {
			Geometry g = intersection(g1.getGeometryN(n), g2);
			if (res == null) {
				res = g;
			} else {
				res =res.union(g);
			}
		}
		return res;
	}
	
	/**
	 * Gathers every usable graphic into one list geometry and buffers it by distanceTolerance,
	 * which dissolves overlaps into a single shape, slightly enlarged by that tolerance.
	 */
	public static OMDataLocation union(List<OMDataLocation> l) {
		OMGraphicList omgl = new OMGraphicList();
		for (OMDataLocation omdl : l) {
			if (omdl == null) {
				continue;
			}
			OMGraphic omg = omdl.getOMGraphic();
			if (omg == null) {
				continue;
			}
			omgl.add(omg);			
		}
		Geometry res = JTSFactory.OMGraphicToJTSGeometry(omgl).buffer(distanceTolerance);
		return JTSFactory.JTSGeometryToOMDataLocation(res);
	}
		
	/**
	 * Folds the pairwise intersection over the graphics in list order, the first usable graphic
	 * seeding the result; if none is usable, null is handed to JTSFactory for conversion.
	 */
	public static OMDataLocation intersection(List<OMDataLocation> l) {
		Geometry inter = null;
		for (OMDataLocation omdl : l) {
			if (omdl == null) {
				continue;
			}
			OMGraphic omg = omdl.getOMGraphic();
			if (omg == null) {
				continue;
			}
			if (inter == null) {
				inter = JTSFactory.OMGraphicToJTSGeometry(omg);
			} else {
				inter = intersection(inter, JTSFactory.OMGraphicToJTSGeometry(omg));
			}
		}
		return JTSFactory.JTSGeometryToOMDataLocation(inter);
	}
		
	/**
	 * Locations without a graphic contribute a point at their centroid, and those with neither are
	 * skipped; only the gathered coordinates are fed to the JTS ConvexHull.
	 */
	public static OMDataLocation convexHull(List<OMDataLocation> l) {
		OMGraphicList omgl = new OMGraphicList();		
        for (OMDataLocation omdl: l) {
            if (omdl == null) {
                continue;
            }
            OMGraphic omg = omdl.getOMGraphic();
            if (omg != null) {
                omgl.add(omg);
            } else {
                Centroid c = omdl.getCentroid();
                if (c == null) {
                    continue;
                }
                // OMPoint takes latitude first, whereas Centroid is built with longitude first
                // throughout this class.
                omgl.add(new OMPoint(c.getLat(), c.getLon()));
            }
        }
        ConvexHull convexHull = new ConvexHull(JTSFactory.extractCoordinates(omgl), JTSFactory.defaultFactory);
        return JTSFactory.JTSGeometryToOMDataLocation(convexHull.getConvexHull());
	}
	
	/**
	 * Unweighted: every location counts with weight 1.
	 */
	public static OMDataLocation centroid(List<OMDataLocation> l) {
		return barycenter(l, null);
	}

    /**
     * Kind of geometry the barycenter is averaging, fixed by the first non-null location.
     */
    private enum TypeGeo {ANY, POINT, POLY}

	/**
	 * The first non-null location fixes the mode, points (including locations with only a stored
	 * centroid) or polygons, and later locations of the other kind are skipped with a warning.
	 * Weights are read from weightList in step with l and parsed with Util.parseDouble. Point mode
	 * takes the weighted mean; polygon mode weights each polygon's centroid by weight times area.
	 * Returns a point location whose box is that single point, or null if nothing contributed.
	 */
	public static OMDataLocation barycenter(List<OMDataLocation> l, List<Object> weightList) {
		boolean warning = false;	
		TypeGeo typeGeo = TypeGeo.ANY;
		List<CentroidAreaAndWeight> centroidAreaAndWeights = new ArrayList<CentroidAreaAndWeight>();
		double latSum=0, lonSum=0;
		int nbPoint=0;
        double totalWeight = 0;
        Iterator weightIter = null;
        if (weightList != null) {
            weightIter = weightList.iterator();
        }

		for (OMDataLocation omdl: l) {
			if (omdl == null) {
				// A null location must still consume its weight so later weights stay aligned with
				// their locations.
				if (weightIter != null && weightIter.hasNext()) {
					weightIter.next();
				}
				continue;
			}
			OMGraphic omg = omdl.getOMGraphic();
            double weight = 1;
            if (weightList != null) {
                // When weightList is shorter than l, the remaining locations keep weight 1 and a
                // warning is printed for each.
                if (weightIter.hasNext()) {
                    weight = Util.parseDouble(weightIter.next());
                } else {
                    System.err.println("### Warning: Spatial function barycenter weightList too short");
                }
            }
			if (omg instanceof OMPoint) {
				if (typeGeo == TypeGeo.ANY) {
					typeGeo = TypeGeo.POINT;
				}
				if (typeGeo != TypeGeo.POINT) {
					warning = true;
					continue;
				}
                nbPoint++;
				totalWeight += weight;
				latSum += weight * ((OMPoint)omg).getLat();
				lonSum += weight * ((OMPoint)omg).getLon();
			} else if (omg instanceof OMPoly) {
				if (typeGeo == TypeGeo.ANY) {
					typeGeo = TypeGeo.POLY;
				}
				if (typeGeo != TypeGeo.POLY) {
					warning = true;
					continue;
				}
				nbPoint++;
				double[] llPoints = ((OMPoly)omg).getRawllpts();
				double a = area(llPoints);
				// lType 1 converts the centroid to degrees, and the area is passed in so it is not
				// computed twice.
				Centroid c = centroid(llPoints, 1, a);
                centroidAreaAndWeights.add(new CentroidAreaAndWeight(c, a, weight));
			} else { // uses the stored centroid
				if (typeGeo == TypeGeo.ANY) {
					typeGeo = TypeGeo.POINT;
				}
				if (typeGeo != TypeGeo.POINT) {
					warning = true;
					continue;
				}
                Centroid c = omdl.getCentroid();
                if (c != null) {
                    nbPoint++;
                    totalWeight += weight;
                    latSum += weight * c.getLat();
                    lonSum += weight * c.getLon();
                }
			}
		}
		if (warning) {
			System.err.println("*** Centroid Warning: Only the centroid is used for geometry that are not polygons");
		}
		if (nbPoint == 0) {
			return null;
		} else if (typeGeo == TypeGeo.POINT) {
			// Example: points at lat 10 and 20 with weights 1 and 3 give lat = (10 + 60) / 4 =
			// 17.5.
			double lon = lonSum / totalWeight, lat = latSum / totalWeight;
			Centroid c = new Centroid(lon, lat);
			Debug.message("DataStorage", "[expr] new centroid : " + c);
			return new OMDataLocation(new OMPoint(lat, lon),
					c, new BoundingBox(lon, lat, lon, lat));
		} else if (typeGeo == TypeGeo.POLY) {
			if (centroidAreaAndWeights.size() == 0) {
				return null;
			}
			// latSum and lonSum are still 0 here, since in polygon mode no point branch added to
			// them; only the weight total needs resetting. Two polygons of weight 1 and areas 1
			// and 3 pull the result three quarters of the way toward the larger one's centroid.
			totalWeight = 0;
			for (CentroidAreaAndWeight caw: centroidAreaAndWeights) {
				double w = caw.weight * caw.area;
				totalWeight += w;
				latSum += w * caw.centroid.getLat();
				lonSum += w * caw.centroid.getLon();
			}
			double lon = lonSum / totalWeight, lat = latSum / totalWeight;
			Centroid c = new Centroid(lon, lat);
			Debug.message("DataStorage", "[expr] new centroid : " + c);
			return new OMDataLocation(new OMPoint(lat, lon),
					c, new BoundingBox(lon, lat, lon, lat));
		}
		return null;
	}

	/**
	 * area yields square radians for radian coordinates, so each of the two radian factors is
	 * converted to kilometres in turn.
	 */
	public static double areaInSQKM(OMGraphic omg) {
		return Length.KM.fromRadians(Length.KM.fromRadians(area(omg)));
	}
	
	public static double lengthInKM(OMGraphic omg) {
		return Length.KM.fromRadians(length(omg));
	}
	
	/**
	 * Closed ring of the rectangle's corners as lat/lon pairs; the first corner is repeated at the
	 * end so area, length and centroid include the closing edge.
	 */
	public static double[] getRawllpts(OMRect omr) {
		double[] llpts = {omr.getNorthLat(), omr.getEastLon(),
				omr.getNorthLat(), omr.getWestLon(),
				omr.getSouthLat(), omr.getWestLon(),
				omr.getSouthLat(), omr.getEastLon(),
				omr.getNorthLat(), omr.getEastLon()};
		return llpts;
	}

	/**
	 * Lists sum their members' areas, so overlapping members are counted twice; any other graphic,
	 * null included, has area 0.
	 */
	public static double area(OMGraphic omg) {
		if (omg instanceof OMPoly) {
			return area(((OMPoly) omg).getRawllpts());
		} else 	if (omg instanceof OMRect) {
			return area(getRawllpts((OMRect)omg));		
		} else 	if (omg instanceof OMGraphicList) {
			double a = 0;
			for (OMGraphic om : (OMGraphicList)omg) {
				a+= area(om);
			}
			return a;
		} else {
			return 0;
		}
	}

	/**
	 * Shoelace formula over consecutive lat/lon pairs, with no wrap from last to first, so the
	 * ring must already be closed. Example: (0,0),(0,1),(1,1),(1,0),(0,0) gives terms 0, -1, -1,
	 * 0, a sum of -2 and area 1.
	 */
	public static double area(double[] llPoints) {
		double a = 0;
		for (int i=0; i<=llPoints.length/2-2; i++) {
			a+=llPoints[i*2]*llPoints[(i+1)*2+1]-llPoints[(i+1)*2]*llPoints[i*2+1];
		}
		return Math.abs(a/2);
	}

	/**
	 * JTS planar area of the converted geometry, computed apart from the shoelace code above.
	 */
	public static double jst_area(OMGraphic omg) {
		return JTSFactory.OMGraphicToJTSGeometry(omg).getArea();
	}

	/**
	 * Sums straight segment lengths in raw coordinate units; lines use their two endpoints, lists
	 * sum their members, and any other graphic, null included, is logged and counts 0. A polygon's
	 * closing edge counts only if its array repeats the first point.
	 */
	public static double length(OMGraphic omg) {
		if (omg instanceof OMPoly) {
			return length(((OMPoly) omg).getRawllpts());
		} else 	if (omg instanceof OMRect) {
			return length(getRawllpts((OMRect)omg));
		} else 	if (omg instanceof OMLine) {
			return length(((OMLine) omg).getLL());
		} else 	if (omg instanceof OMGraphicList) {
			double p = 0;
			for (OMGraphic om : (OMGraphicList)omg) {
				p+= length(om);
			}
			return p;
		} else {
			System.err.println("*** Length of "+omg+ " -> 0");
			return 0;
		}
	}

	public static double length(double[] llPoints) {
		double p = 0;
		for (int i=0; i<=llPoints.length/2-2; i++) {
			p+=length(llPoints[i*2],llPoints[i*2+1],llPoints[(i+1)*2],llPoints[(i+1)*2+1]);
		}
		return p;
	}

	public static double length(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}

	public static double jst_length(OMGraphic omg) {
		return JTSFactory.OMGraphicToJTSGeometry(omg).getLength();
	}

    /**
     * For a list, the member with the largest length (for lines) or area (for others) wins, the
     * first on a tie, and its centroid is returned; an empty list or an unhandled graphic gives
     * null.
     */
    public static Centroid centroid(OMGraphic omg) {
		if (omg instanceof OMPoint) {
			return new Centroid(((OMPoint)omg).getLon(), ((OMPoint)omg).getLat());
		} 
		else if (omg instanceof OMRect) {
		    return centroid((OMRect)omg);
		}
		else if (omg instanceof OMPoly) {
		    return centroid((OMPoly)omg);
		}
		else if (omg instanceof OMLine) {
		    return centroid((OMLine)omg);
		}
		else if (omg instanceof OMGraphicList) {
			double maxsize = -1;
			double s;
			Centroid centroid = null;
			for (OMGraphic g: (OMGraphicList)omg) {
				if (g instanceof OMLine) {
					s = length(g);
				} else {
					s = area(g);
				}
				if (s > maxsize) {
					maxsize = s;
					centroid = centroid(g);
				}
			}
		    if (centroid != null) {return centroid;}
		}
		return null;
	}

	/**
	 * Midpoint of the two endpoints; getLL is ordered lat1, lon1, lat2, lon2.
	 */
	public static Centroid centroid(OMLine oml) {
		double[] ll = oml.getLL();
		return new Centroid((ll[1]+ll[3])/2, (ll[0]+ll[2])/2);
	}

	public static Centroid centroid(OMPoly omp) {
		return centroid(omp.getRawllpts(), 1, null);
	}

	public static Centroid centroid(OMRect omr) {
		return new Centroid((omr.getEastLon()
							 + omr.getWestLon())/2,
							(omr.getNorthLat()
							 + omr.getSouthLat())/2);
	} 
	
	public static Centroid centroid(double[] llPoints, int lType) {
		return centroid(llPoints, lType, null);
	}

	// lType 1: the points are in radians and the result is converted to degrees
	public static Centroid centroid(double[] llPoints, int lType, Double _area) {
		double lat = 0;
		double lon = 0;
		
		for (int i=0; i<=llPoints.length/2-2; i++) {
			lat+=
				(llPoints[i*2]+llPoints[(i+1)*2])*
				(llPoints[i*2]*llPoints[(i+1)*2+1]-llPoints[(i+1)*2]*llPoints[i*2+1]);
			lon+=
				(llPoints[i*2+1]+llPoints[(i+1)*2+1])*
				(llPoints[i*2]*llPoints[(i+1)*2+1]-llPoints[(i+1)*2]*llPoints[i*2+1]);
		}
		if (_area == null) {
			_area = area(llPoints);
		}
		double a = _area*6;
		lat /= a;
		lon /= a;
		
		if (lType == 1) {
			lat = Geo.degrees(lat);
			lon = Geo.degrees(lon);
		}
		
		return new Centroid(lon, lat);
	}

	/**
	 * Direction from the first to the second endpoint in radians, with the longitude difference as
	 * x and the latitude difference as y.
	 */
	private static double angle(OMLine oml) {
		double[] coords = oml.getLL();
		double lat = coords[2]-coords[0];
		double lon = coords[3]-coords[1];
		return Math.atan2(lat, lon);
	}

	/**
	 * Raises a1 - a2 by full turns until it is positive, so a zero difference becomes 2π rather
	 * than 0; 0.5 - 1.0 = -0.5 becomes about 5.78.
	 */
	private static double subractAngle(double a1, double a2) {
		double angle = a1 - a2;
		while (angle < 0.0000000001) {
			angle += 2*Math.PI;
		}
		return angle;
	}

	/**
	 * The result is rebuilt by JTSFactory from the shifted geometry.
	 */
	public static OMDataLocation translate(OMDataLocation omdl, double lon, double lat) {
		return JTSFactory.JTSGeometryToOMDataLocation(translate(omdl.getOMGraphic(), lon, lat));
	}

	/**
	 * Shifts x by lon and y by lat with a JTS affine translation, which returns a new geometry and
	 * leaves the converted input as it was.
	 */
	public static Geometry translate(OMGraphic omg, double lon, double lat) {
		Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
		return AffineTransformation.translationInstance(lon, lat).transform(geom);
	}
}
