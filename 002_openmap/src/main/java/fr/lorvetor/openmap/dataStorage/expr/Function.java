/*
 * Evaluates a parsed ANTLR CommonTree expression against one DataObject (one row) at a time, and
 * also lists every function the expression language offers. Each nested enum groups functions that
 * take and return the same kinds of values (numbers, OMDataLocation geometries or strings), and
 * each holds a localized doc string and a static or instance eval. The instance eval walks the
 * tree, evaluates child 0 first, and then switches on the token type to call one of these enums.
 * Aggregate and classification functions read the whole ExprDataStorage once per call node, store
 * the per-group result with putEnviron under that node, and later rows look their group up in it.
 * getFunctionsDocs and getDescriptions turn the same enums into HTML help and grouped
 * FunctionDescription lists.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.jts.JTS;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.classification.Classification;
import fr.lorvetor.openmap.util.classification.ClassificationOfDouble;
import fr.lorvetor.openmap.util.classification.DiscreteOfString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

public class Function
{

	/**
	 * Shared translator for every doc string and heading below; each lookup passes a key and an
	 * English default, so the default text is what shows when no translation exists.
	 */
	protected static I18n i18n = Environment.getI18n();
	/**
	 * Instance with no tree and no storage, used only as the owner argument of the i18n.get calls
	 * in the enum constants and the doc builders; it is never evaluated.
	 */
	protected static Function f = new Function(null, null);

	/**
	 * Infix comparison and logic operators. They have no isFunction check because they are written
	 * as symbols, not names; evaluation happens in evalRelOp and in the logic cases of eval, and
	 * this enum only supplies their descriptions.
	 */
	public static enum FunctionRelationnalAndLogical {
		LT("<", i18n.get(f, "lt", "x < y true if x is less than y")), GT(">",
				i18n.get(f, "gt", "x < y true if x is greater than y")), LTE(
				"<=", i18n.get(f, "lte",
						"x < y true if x is less than or equal to y")), GTE(
				">=", i18n.get(f, "gte",
						"x >= y true if x is greater or equal to y")), EQ("=",
				i18n.get(f, "eq", "x = y true if x equals y")), NEQ("<>", i18n
				.get(f, "neq", "x <> y, is true if x and y differs")), LAND(
				"and", i18n.get(f, "land",
						"a and b, is true if both a and b are true")), LOR(
				"or", i18n.get(f, "lor", "a or b,  true if a is true or b is true"));
		private String sign;
		private String doc;

		public String getDoc()
		{
			return doc;
		}

		/**
		 * The description name comes from toString, which returns the operator symbol, so the list
		 * shows "<=" rather than the constant name LTE.
		 */
		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		FunctionRelationnalAndLogical(String s, String doc)
		{
			sign = s;
			this.doc = doc;
		}

		public String toString()
		{
			return sign;
		}

		/**
		 * Empty because these operators are written between their operands, so there is no
		 * parenthesised argument list to insert.
		 */
		public static String getPattern()
		{
			return "";
		}
	}

	/**
	 * Infix arithmetic operators, used here for descriptions only; eval computes them directly on
	 * parsed doubles. The DIV symbol includes its surrounding spaces, so the inserted text is " /
	 * ", which keeps it apart from a geometry column name that contains a slash, as the doc string
	 * explains.
	 */
	public static enum Function_n_n_to_n {
		ADD("+", i18n.get(f, "add", "x+y, computes the sum of the two numbers")), MUL(
				"*", i18n.get(f, "mul",
						"x*y, computes the product of the two numbers")), SUB(
				"-", i18n
						.get(f, "sub",
								"x-y, computes the difference of the two numbers")), DIV(
				" / ", i18n
						.get(f, "div",
								"x/y, computes the quotient of the two numbers<br>Beware: put space around / in case of confusion with a LAT/LON geometry column name")), MOD(
				"%", i18n.get(f, "mod",
						"x%y, computes the remainder of the two numbers"));
		private String sign;
		private String doc;

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_n_n_to_n(String s, String doc)
		{
			sign = s;
			this.doc = doc;
		}

		public String toString()
		{
			return sign;
		}

		public static String getPattern()
		{
			return "";
		}
	}

	/**
	 * One-number-to-one-number functions, called from eval with child 0 already turned into a
	 * double. The constant name is the function name users type, matched case-insensitively
	 * through isFunction_n_to_n and valueOf on the uppercased node text.
	 */
	public static enum Function_n_to_n {
		ABS(
				i18n.get(f, "abs",
						"abs(x), returns the the absolute value of x")), FLOOR(
				i18n.get(f, "floor",
						"floor(x), returns the largest integer  that is less than or equal to x")), INT(
				i18n.get(f, "int",
						"int(x), returns the largest integer  that is less than or equal to x")), CEIL(
				i18n.get(f, "ceil",
						"ceil(x), returns the smallest integer  that is greater than or equal to x")), LOG(
				i18n.get(f, "log",
						"log(x), computes the natural logarithm (base e) of x")), LOG10(
				i18n.get(f, "log10", "log10(x), computes the base 10 logarithm of x")), DEGTOKM(
				i18n.get(
						f,
						"degtokm",
						"degtokm(x), computes the length in km of an x degrees arc on the surface of the Earth. Beware, it uses a rather crude method")), KMTODEG(
				i18n.get(
						f,
						"kmtodeg",
						"kmtodeg(x), give the angle of an arc of x km long. Beware, it uses the same crude method as degtokm")), SIN(
				i18n.get(f, "sin",
						"sin(x), computes the trigonometric sine of an angle x")), COS(
				i18n.get(f, "cos",
						"cos(x), computes the trigonometric cosine of an angle.")), TAN(
				i18n.get(f, "tan",
						"tan(x), computes the trigonometric tangent of an angle x")), NZ(
				i18n.get(f, "nz", "nz(x), returns 0 if x is null, x otherwise"));
		private String doc;

		/**
		 * "()" is the one-argument template that FunctionDescription inserts after the name.
		 */
		public static String getPattern()
		{
			return "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_n_to_n(String doc)
		{
			this.doc = doc;
		}

		/**
		 * Maps each constant onto a java.lang.Math call or an OpenMap Length conversion. A NaN
		 * input passes through most of these unchanged, because the Math functions return NaN for
		 * it.
		 */
		public static double eval(Function_n_to_n f, double d)
		{
			switch (f) {
			case ABS:
				return Math.abs(d);
			case FLOOR:
			// FLOOR and INT share one branch, so int(-2.5) gives -3.0, not -2.0 as truncation
			// would.
			case INT:
				return Math.floor(d);
			case CEIL:
				return Math.ceil(d);
			case LOG:
				return Math.log(d);
			case LOG10:
				return Math.log10(d);
			case DEGTOKM:
				// Converts through radians: degrees to radians with DECIMAL_DEGREE, then radians
				// to km with KM, so the result depends on the Earth radius that Length uses.
				// KMTODEG applies the same two steps in reverse.
				return Length.KM.fromRadians(Length.DECIMAL_DEGREE
						.toRadians(d));
			case KMTODEG:
				return Length.DECIMAL_DEGREE.fromRadians(Length.KM
						.toRadians(d));
			case SIN:
				return Math.sin(d);
			case COS:
				return Math.cos(d);
			case TAN:
				return Math.tan(d);
			// Returns d as is. The swap of null, empty or NaN for 0 happens earlier in eval, which
			// returns before reaching this call when the node text is NZ.
			case NZ:
				return d;
			default:
				return 0;
			}
		}
	}

	/**
	 * Case-insensitive name test: the input is uppercased and compared with each constant name, so
	 * "log10" matches LOG10. A null name throws, because toUpperCase is called on it. The other
	 * isFunction_ methods below follow the same pattern for their own enum.
	 */
	public static boolean isFunction_n_to_n(String f)
	{
		for (Function_n_to_n ff : Function_n_to_n.values())
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		return false;
	}

	/**
	 * Functions that take one or two numbers. eval passes every child's raw value as args, so each
	 * branch converts them with Util.parseDouble and chooses its behaviour from args.length.
	 */
	public static enum Function_n1or2_to_n {
		MOD(i18n.get(f, "mod", "mod(x, y), returns x modulo y")), ROUND(
				i18n.get(f, "round", "round(x), round x to the closest integer"));
		private String doc;

		/**
		 * An instance method, unlike the static getPattern of the other enums, because the two
		 * constants differ: MOD shows two argument slots and ROUND shows one.
		 */
		public String getPattern()
		{
			return this == MOD ? "(,)" : "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_n1or2_to_n(String doc)
		{
			this.doc = doc;
		}

		public static double eval(Function_n1or2_to_n f, Object[] args)
		{
			switch (f) {
			case MOD:
				// With a single argument MOD just returns that argument as a double; with two it
				// is Java's %, which keeps the sign of the dividend, so mod(-7, 3) gives -1.
				if (args.length == 1)
					return (Util.parseDouble(args[0]));
				else
					return Util.parseDouble(args[0]) % Util.parseDouble(args[1]);
			case ROUND:

				if (args.length == 1)
					return Math.round(Util.parseDouble(args[0]));
				else {
					// The second argument is a number of decimals. round(3.14159, 2): power =
					// 10^-2 = 0.01, then 3.14159 / 0.01 = 314.159 rounds to 314, and 314 * 0.01
					// gives 3.14. A negative count rounds to tens: round(1234, -1) uses power 10
					// and gives 1230.
					double power = Math.pow(10, -Util.parseDouble(args[1]));
					return Math
							.round(Util.parseDouble(args[0]) / power) * power;
				}
			default:
				return 0;
			}
		}
	}

	public static boolean isFunction_n1or2_to_n(String f)
	{
		for (Function_n1or2_to_n ff : Function_n1or2_to_n.values())
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		return false;
	}

	/**
	 * Functions that reduce one geometry to a number. eval casts child 0 to OMDataLocation, so a
	 * node whose child does not produce one throws a ClassCastException, which eval catches and
	 * turns into null.
	 */
	public static enum Function_g_to_n {
		ST_LATITUDE(i18n.get(f, "st_latitude",
				"st_latitude(geom) returns the latitude of the centroid of the geom")), ST_LONGITUDE(
				i18n.get(f, "st_longitude",
						"st_longitude(geom) returns the longitude of the centroid of the geom")), ST_AREA(
				i18n.get(f, "st_area", "st_area(geom) returns the area of the geom")), ST_LENGTH(
				i18n.get(f, "st_length",
						"st_length(geom) returns the length (or perimeter) of the geom"));
		private String doc;

		public static String getPattern()
		{
			return "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_g_to_n(String doc)
		{
			this.doc = doc;
		}

		/**
		 * A missing location, centroid or graphic gives 0 rather than null or NaN, so a row
		 * without a geometry counts as 0 in later arithmetic.
		 */
		public static double eval(Function_g_to_n f, OMDataLocation om)
		{
			switch (f) {
			case ST_LONGITUDE:
				if (om == null || om.getCentroid() == null)
					return 0;
				return om.getCentroid().getLon();
			case ST_LATITUDE:
				if (om == null || om.getCentroid() == null)
					return 0;
				return om.getCentroid().getLat();
			case ST_AREA:
				if (om == null)
					return 0;
				if (om.getOMGraphic() == null)
					return 0;
				// Area and length are measured on the OMGraphic by SpatialFunction, not on the
				// centroid or the bounding box.
				return SpatialFunction.areaInSQKM(om.getOMGraphic());
			case ST_LENGTH:
				if (om == null)
					return 0;
				if (om.getOMGraphic() == null)
					return 0;
				return SpatialFunction.lengthInKM(om.getOMGraphic());
			default:
				return 0;
			}
		}
	}

	public static boolean isFunction_g_to_n(String f)
	{
		for (Function_g_to_n ff : Function_g_to_n.values())
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		return false;
	}

	/**
	 * Functions that take two geometries and return a number. ST_INTERSECTS fits this numeric form
	 * by returning 1 or 0.
	 */
	public static enum Function_g_g_to_n {
		CENTROIDDISTANCE(
				i18n.get(
						f,
						"centroidDistance",
						"centroidDistance(geom1, geom2) returns the distance between the centroids of geom1 and geom2")), ST_DISTANCE(
				i18n.get(
						f,
						"st_distance",
						"st_distance(geom1, geom2) returns the shortest distance between the 2 geometries geom1 and geom2")), ST_INTERSECTS(
				i18n.get(f, "st_intersects",
						"st_intersects(geom1, geom2) returns true if the two geometries intersects"));
		private String doc;

		public static double eval(Function_g_g_to_n f, OMDataLocation om1,
				OMDataLocation om2)
		{
			// One guard for all cases: if either side is missing the result is 0, which means "no
			// intersection" for ST_INTERSECTS and a distance of 0 for the other two.
			if (om1 == null || om2 == null)
				return 0;
			switch (f) {
			case CENTROIDDISTANCE:
				if (om1.getCentroid() == null || om2.getCentroid() == null)
					return 0;
				// Great-circle distance between the two stored centroids, in km as returned by
				// Geo.distanceKM. Only the centroids are used, so two large touching polygons can
				// still be far apart by this measure.
				return Geo.distanceKM(om1.getCentroid().getLat(), om1
						.getCentroid().getLon(), om2.getCentroid().getLat(), om2
						.getCentroid().getLon());
			case ST_DISTANCE:
				if (om1 == null || om2 == null)
					return 0;
				return SpatialFunction.distance(om1, om2);
			case ST_INTERSECTS:
				if (om1 == null || om2 == null)
					return 0;
				// The boolean is mapped to 1 or 0 so the result stays a double, and relational
				// operators then compare it like any number.
				return SpatialFunction.intersects(om1, om2) ? 1 : 0;
			default:
				return 0;
			}
		}

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_g_g_to_n(String doc)
		{
			this.doc = doc;
		}
	}

	public static boolean isFunction_g_g_to_n(String f)
	{
		for (Function_g_g_to_n ff : Function_g_g_to_n.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Functions that combine two geometries into a new OMDataLocation. Null input or a missing
	 * graphic gives null rather than an empty geometry.
	 */
	public static enum Function_g_g_to_g {
		ST_INTERSECTION(
				i18n.get(
						f,
						"st_intersection",
						"st_intersection(geom1, geom2) computes the set intersection of the two geometries")), ST_UNION(
				i18n.get(
						f,
						"st_union",
						"st_union(geom1, geom2) computes the set union of the two geometries"));
		private String doc;

		public static OMDataLocation eval(Function_g_g_to_g f,
				OMDataLocation om1, OMDataLocation om2)
		{
			if (om1 == null || om2 == null)
				return null;
			switch (f) {
			case ST_UNION:
				if (om1.getOMGraphic() == null || om2.getOMGraphic() == null)
					return null;
				return SpatialFunction.union(om1, om2);
			case ST_INTERSECTION:
				if (om1.getOMGraphic() == null || om2.getOMGraphic() == null)
					return null;
				return SpatialFunction.intersection(om1, om2);
			default:
				return null;
			}
		}

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_g_g_to_g(String doc)
		{
			this.doc = doc;
		}
	}

	public static boolean isFunction_g_g_to_g(String f)
	{
		for (Function_g_g_to_g ff : Function_g_g_to_g.values())
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		return false;
	}

	/**
	 * Builds a geometry from two numbers. The first argument is the latitude and the second the
	 * longitude.
	 */
	public static enum Function_n_n_to_g {
		MAKEPOINT(
				i18n.get(f, "makepoint",
						"makePoint(lat, lon) makes a point geometry given a latitude and a longitude"));
		private String doc;

		public static OMDataLocation eval(Function_n_n_to_g f, double d1,
				double d2)
		{
			switch (f) {
			case MAKEPOINT:
				// makePoint(48.8, 2.3) gives OMPoint(48.8, 2.3) in lat, lon order, but
				// Centroid(2.3, 48.8) and BoundingBox(2.3, 48.8, 2.3, 48.8) in lon, lat order, so
				// the box shrinks to the point itself.
				return new OMDataLocation(new OMPoint(d1, d2), new Centroid(d2,
						d1), new BoundingBox(d2, d1, d2, d1));
			default:
				return null;
			}
		}

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_n_n_to_g(String doc)
		{
			this.doc = doc;
		}
	}

	public static boolean isFunction_n_n_to_g(String f)
	{
		for (Function_n_n_to_g ff : Function_n_n_to_g.values())
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		return false;
	}

	/**
	 * Functions that turn one geometry into another. Neither case checks om for null, so a null
	 * child causes an exception that eval catches and turns into null.
	 */
	public static enum Function_g_to_g {
		CENTROID(i18n.get(f, "centroid",
				"centroid(geom) returns a point centroid of the geometry")), ST_CONVEXHULL(
				i18n.get(f, "st_convexhull",
						"convexhull(geom) returns a convex hull of the geometry"));

		private String doc;

		public static OMDataLocation eval(Function_g_to_g f, OMDataLocation om)
		{
			switch (f) {
			case CENTROID:
				// Prefers the stored centroid and computes one from the graphic only when it is
				// missing. The returned location has no graphic and no bounding box, only the
				// centroid.
				return new OMDataLocation(null, om.getCentroid() != null ? om
						.getCentroid() : SpatialFunction.centroid(om
						.getOMGraphic()), null);
			case ST_CONVEXHULL:
				// SpatialFunction.convexHull takes a list, so the single location is wrapped in a
				// one-element list.
				ArrayList<OMDataLocation> l = new ArrayList<OMDataLocation>(1);
				l.add(om);
				return SpatialFunction.convexHull(l);
			default:
				return null;
			}
		}

		public static String getPattern()
		{
			return "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_g_to_g(String doc)
		{
			this.doc = doc;
		}
	}

	public static boolean isFunction_g_to_g(String f)
	{
		for (Function_g_to_g ff : Function_g_to_g.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Functions that take a geometry and a number. The number arrives already parsed to a double
	 * by eval.
	 */
	public static enum Function_g_n_to_g {
		ST_BUFFER(
				i18n.get(f, "st_buffer",
						"st_buffer(geom, d) makes a geometry that is the buffer of the geom at distance d")), MAKEDISC(
				i18n.get(f, "makeDisc",
						"makeDisc(geom, r) makes a disk geometry centered on the centroid of the geom and with the radius r")), SIMPLIFY(
				i18n.get(f, "simplify",
						"simplify(geom, t) simplify the geom using the distance tolerance t")), SPLINE(
				i18n.get(f, "spline",
						"spline(geom, nbsegs) constructs a spline using nbsegs for each line"));
		private String doc;

		public static OMDataLocation eval(Function_g_n_to_g f,
				OMDataLocation om, double d)
		{
			if (om == null)
				return null;
			switch (f) {
			case ST_BUFFER:
				if (om.getOMGraphic() == null)
					return null;
				// Reads the centroid without a null check, so a geometry that has a graphic but no
				// centroid throws here, and eval catches that and returns null.
				double lat = om.getCentroid().getLat();
				double lon = om.getCentroid().getLon();
				// JTS.buffer gets d unchanged, while the bounding box takes d as km and turns it
				// into degrees through radians. The box is the centroid plus or minus that many
				// degrees in both latitude and longitude.
				double dInRadians = Length.KM.toRadians(d);
				double dBox = Length.DECIMAL_DEGREE.fromRadians(dInRadians);
				return new OMDataLocation(JTS.buffer(om.getOMGraphic(), d), om
						.getCentroid(), new BoundingBox(lon - dBox, lat
						- dBox, lon + dBox, lat + dBox));
			// Needs only a centroid, not a graphic, so it also works on the output of
			// centroid(geom).
			case MAKEDISC:
				if (om.getCentroid() == null)
					return null;
				lat = om.getCentroid().getLat();
				lon = om.getCentroid().getLon();
				dInRadians = Length.KM.toRadians(d);
				double dInDegrees = Length.DECIMAL_DEGREE
						.fromRadians(dInRadians);
				// The circle radius is d km turned into radians and passed with Length.RADIAN. The
				// box reaches dInDegrees from the centroid in each direction, and its latitude
				// corners are given top first.
				return new OMDataLocation(
						f == MAKEDISC ? new OMCircle(lat, lon, dInRadians,
								Length.RADIAN) : new OMRect(lat + dInDegrees,
								lon - dInDegrees, lat - dInDegrees, lon
										+ dInDegrees, 1), om.getCentroid(),
						new BoundingBox(lon - dInDegrees, lat + dInDegrees, lon
								+ dInDegrees, lat - dInDegrees));
			case SIMPLIFY:

				if (om.getOMGraphic() == null)
					return null;
				return SpatialFunction.simplify(om, d);
			case SPLINE:

				if (om.getOMGraphic() == null)
					return null;
				// The segment count is truncated, so spline(geom, 3.9) uses 3 segments for each
				// line.
				return SpatialFunction.spline(om, (int) d);
			default:
				return null;
			}
		}

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_g_n_to_g(String doc)
		{
			this.doc = doc;
		}
	}

	public static boolean isFunction_g_n_to_g(String f)
	{
		for (Function_g_n_to_g ff : Function_g_n_to_g.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Functions that take a geometry and two numbers. om is not checked for null, so a missing
	 * geometry throws, and eval catches it and returns null.
	 */
	public static enum Function_g_n_n_to_g {
		MAKERECT(
				i18n.get(f, "makeRect",
						"makeRect(geom, l, h) makes a rectangle centered on the centroid of the geom and with the length l and height h in km")), ST_TRANSLATE(
				i18n.get(
						f,
						"translate",
						"translate(geom, dlon, dlat) translates the geom of dlat km in latitude and dlon km in longitude"));
		private String doc;

		public static OMDataLocation eval(Function_g_n_n_to_g f,
				OMDataLocation om, Double d1, Double d2)
		{
			switch (f) {
			case MAKERECT:
				if (om.getCentroid() == null)
					return null;
				double lat = om.getCentroid().getLat();
				double lon = om.getCentroid().getLon();
				// d1 is the width and d2 the height, both in km, and each is halved after turning
				// into degrees. makeRect(g, 20, 10) therefore reaches half of 20 km east and west
				// of the centroid and half of 10 km north and south of it.
				double dlonInRadians = Length.KM.toRadians(d1);
				double rlonInDegrees = Length.DECIMAL_DEGREE
						.fromRadians(dlonInRadians) / 2;
				double dlatInRadians = Length.KM.toRadians(d2);
				double rlatInDegrees = Length.DECIMAL_DEGREE
						.fromRadians(dlatInRadians) / 2;
				return new OMDataLocation(new OMRect(lat + rlatInDegrees, lon
						- rlonInDegrees, lat - rlatInDegrees, lon
						+ rlonInDegrees, 1), om.getCentroid(),
						new BoundingBox(lon - rlonInDegrees, lat + rlatInDegrees,
								lon + rlonInDegrees, lat - rlatInDegrees));
			case ST_TRANSLATE:
				// d1 and d2 go to SpatialFunction.translate in that order, so the first number is
				// the longitude shift and the second the latitude shift, as the doc string states.
				return SpatialFunction.translate(om, d1, d2);
			default:
				return null;
			}
		}

		public static String getPattern()
		{
			return "(,,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_g_n_n_to_g(String doc)
		{
			this.doc = doc;
		}
	}

	public static boolean isFunction_g_n_n_to_g(String f)
	{
		for (Function_g_n_n_to_g ff : Function_g_n_n_to_g.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Functions that take a string and return a number. Any non-null value is turned into a string
	 * first, so numbers work too.
	 */
	public static enum Function_s_to_n {
		LENGTH(
				i18n.get(f, "length",
						"length(s), returns the number of character of the string s"));
		private String doc;

		public static String getPattern()
		{
			return "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_s_to_n(String doc)
		{
			this.doc = doc;
		}

		public static Object eval(Function_s_to_n f, Object o)
		{
			if (o == null)
				return null;
			String s = o.toString();
			switch (f) {
			case LENGTH:
				// Counts the characters of toString, so a Double value 12.0 gives 4.0 because its
				// text is "12.0".
				return new Double(s.length());
			default:
				return null;
			}
		}
	}

	public static boolean isFunction_s_to_n(String f)
	{
		for (Function_s_to_n ff : Function_s_to_n.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Functions whose argument is handled as a string. A null argument gives null; any other value
	 * goes through toString first.
	 */
	public static enum Function_s_to_s {
		TRIM(
				i18n.get(f, "trim",
						"trim(s), trims white spaces at both ends of the string s")), ORD(
				i18n.get(f, "ord",
						"ord(s), returns the code of the first character of the string s")), CHAR(
				i18n.get(f, "char",
						"char(n), returns a character whose code is n"));
		private String doc;

		public static String getPattern()
		{
			return "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_s_to_s(String doc)
		{
			this.doc = doc;
		}

		public static Object eval(Function_s_to_s f, Object o)
		{
			if (o == null)
				return null;
			String s = o.toString();
			switch (f) {
			case TRIM:
				return s.trim();
			case ORD:
				// Returns an Integer code point, not a Double, and 0 for an empty string: ord("A")
				// gives 65.
				return s.length() > 0 ? s.codePointAt(0) : 0;
			case CHAR:
				// The text is parsed as a number and truncated, so char("65.9") uses 65 and gives
				// "A". A negative or out-of-range code makes Character.toChars throw, and eval
				// then returns null.
				return new String(Character.toChars((int) parseDouble(s)));
			default:
				return null;
			}
		}
	}

	public static boolean isFunction_s_to_s(String f)
	{
		for (Function_s_to_s ff : Function_s_to_s.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Joins any number of values. eval does not apply its null check to this token type, so a null
	 * first argument still reaches this method.
	 */
	public static enum Function_s_splus_to_s {
		CONCAT(
				i18n.get(f, "concat",
						"concat(s1, s2, ...), catenate the strings s1, s2, ..."));
		private String doc;

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_s_splus_to_s(String doc)
		{
			this.doc = doc;
		}

		public static Object eval(Function_s_splus_to_s f, Object... args)
		{
			switch (f) {
			case CONCAT:
				StringBuffer buffer = new StringBuffer();
				// Null parts are skipped rather than written as "null": concat("a", null, 1.0)
				// gives "a1.0".
				for (Object o : args) {
					if (o == null)
						continue;
					buffer.append(o.toString());
				}
				return buffer.toString();
			default:
				return 0;
			}
		}
	}

	public static boolean isFunction_s_splus_to_s(String f)
	{
		for (Function_s_splus_to_s ff : Function_s_splus_to_s.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Picks one of several values by a numeric index. The index is the first argument; the values
	 * follow it and start at position 0.
	 */
	public static enum Function_n_splus_to_s {
		CHOOSE(
				i18n.get(
						f,
						"choose",
						"choose(n, s0, s1, s2, ...), chooses the nth string expression argument sn,"));
		private String doc;

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_n_splus_to_s(String doc)
		{
			this.doc = doc;
		}

		public static Object eval(Function_n_splus_to_s f, double d,
				Object... args)
		{
			switch (f) {
			case CHOOSE:
				// The index is truncated, so choose(1.7, "a", "b", "c") gives "b". An index below
				// 0 or past the last value gives null, so choose(3, "a", "b", "c") is null.
				int index = (int) d;
				if (index < 0 || index >= args.length)
					return null;
				return args[(int) d];
			default:
				return null;
			}
		}
	}

	public static boolean isFunction_n_splus_to_s(String f)
	{
		for (Function_n_splus_to_s ff : Function_n_splus_to_s.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Substring with a start index and an optional end index. Indexes arrive as raw values and are
	 * parsed and rounded here.
	 */
	public static enum Function_s_n1or2_to_s {
		SUBSTRING(
				i18n.get(
						f,
						"substring",
						"substring(s, i[, j]), extract a substring from s starting at index i and extending to character at index j or at the end of the string s if j is omitted. Indexes start at 0."));
		private String doc;

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_s_n1or2_to_s(String doc)
		{
			this.doc = doc;
		}

		public static Object eval(Function_s_n1or2_to_s f, Object o,
				Object... args)
		{
			String s;
			if (o == null)
				return null;
			s = o.toString();
			try {
				switch (f) {
				case SUBSTRING:
					// Indexes are rounded, not truncated: substring("abcdef", 1.6) starts at 2 and
					// gives "cdef". With two indexes the end is excluded, as in String.substring,
					// so ("abcdef", 1, 3) gives "bc".
					if (args.length == 1)
						return s.substring((int) Math.round(Util
								.parseDouble(args[0])));
					else
						return s.substring((int) Math.round(Util
								.parseDouble(args[0])), (int) Math.round(Util
								.parseDouble(args[1])));
				default:
					return null;
				}
			}
			catch (Exception e) {
				// An out-of-range index throws inside the try, so the error is logged with the
				// string and its arguments and null is returned, rather than the exception
				// reaching eval.
				Debug.error("Error for " + f + "(" + s + Arrays.asList(args)
						+ ")");
				return null;
			}
		}
	}

	public static boolean isFunction_s_n1or2_to_s(String f)
	{
		for (Function_s_n1or2_to_s ff : Function_s_n1or2_to_s.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * A string-pair test. Its result is a Boolean, so it can feed and, or and if directly.
	 */
	public static enum Function_s_s_to_n {
		MATCH(
				i18n.get(f, "match",
						"match(s, r), returns true if the regexp r matches the string s"));
		private String doc;

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_s_s_to_n(String doc)
		{
			this.doc = doc;
		}

		public static Object eval(Function_s_s_to_n f, Object o1, Object o2)
		{
			switch (f) {
			case MATCH:
				// String.matches must match the whole string: match("abc", "b") is false, while
				// match("abc", ".*b.*") is true. Either value being null gives null.
				return o1 == null || o2 == null ? null : o1.toString().matches(
						o2.toString());
			default:
				return 0;
			}
		}
	}

	public static boolean isFunction_s_s_to_n(String f)
	{
		for (Function_s_s_to_n ff : Function_s_s_to_n.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Renvoit la map des classifications pour chaque groupe de donnees
	 * 
	 * @param classificationClassName
	 *            le nom de la classe de la classification
	 * @param columnName
	 *            le nom de la colonne contenant les donnees a classer
	 * @param nbClasses
	 *            le nombre de classe pour la classification
	 * @param groupbyValueTree
	 *            l'expression arborescente correspondant au group by
	 * @param dataStorage
	 *            le dataStorage contenant les donnees
	 * @param function
	 *            la fonction servant a evaluer le group by
	 * @return la map des classifications, chaque element etant associe a un
	 *         groupe.
	 */
	public static Map<Object, Classification> initClassif(
			String classificationClassName, String columnName, int nbClasses,
			CommonTree groupbyValueTree, ExprDataStorage dataStorage,
			Function function)
	{
		// Every failure inside, whether from reflection, a bad class name or a cast, is caught at
		// the end, which logs it and returns null instead of a map.
		try {
			Map<Object, Classification> ret = new HashMap<Object, Classification>();
			Class cls = Class.forName(classificationClassName);
			Constructor constructor = null;
			cls.getConstructors();
			// Takes the first public constructor with exactly two parameters and calls it later as
			// (list of values, nbClasses). The parameter types are not checked, so a mismatch only
			// shows up when newInstance throws.
			for (Constructor c : cls.getConstructors()) {
				Type[] params = c.getGenericParameterTypes();
				if (params.length == 2) {
					constructor = c;
					break;
				}
			}
			if (constructor == null) {
				Debug
						.error("[Function] *** construction failure for "
								+ classificationClassName
								+ " No constructor");
				return null;
			}
			Class clsClassificationOfDouble = Class
					.forName("fr.lorvetor.openmap.util.classification.ClassificationOfDouble");
			// Classes outside the ClassificationOfDouble family are treated as discrete: values
			// are kept as strings and the instance is cast to DiscreteOfString, so such a class
			// must extend it or the cast fails.
			if (!clsClassificationOfDouble.isAssignableFrom(cls)) {
				// discrete
				Map<Object, ArrayList<String>> dataMap = new HashMap<Object, ArrayList<String>>();
				DataStorageIterator dsi = new DataStorageIteratorAdapter(
						dataStorage.getDataStorage());
				while (dsi.hasNext()) {
					DataObject dataObject = dsi.next();

					Object data = dataObject.getData(columnName);
					// A null cell becomes the text "null", so missing values form their own
					// discrete class instead of being dropped.
					String value = data == null ? NULL : data.toString();
					// With no group-by tree, every row is filed under NULL, so the map has one
					// entry; callers look that entry up with NULL too.
					Object groupbyValue = groupbyValueTree == null ? NULL
							: function.eval(groupbyValueTree, dataObject);
					ArrayList<String> dataGroupbyValue = (ArrayList<String>) dataMap
							.get(groupbyValue);
					if (dataGroupbyValue == null)
						dataGroupbyValue = new ArrayList<String>();
					dataGroupbyValue.add(value);
					dataMap.put(groupbyValue, dataGroupbyValue);
				}
				for (Object groupbyValue : dataMap.keySet()) {
					// Each group gets its own classification, built from and then reinitialized
					// with that group's values, so class breaks are computed separately for each
					// group.
					DiscreteOfString classif = (DiscreteOfString) constructor
							.newInstance(dataMap.get(groupbyValue), nbClasses);
					classif.reInit(dataMap.get(groupbyValue));
					ret.put(groupbyValue, classif);
				}
				return ret;

			}
			// In the numeric branch, rows that are null, empty, NaN or infinite after parsing are
			// left out, so they never move the class breaks.
			Map<Object, ArrayList<Double>> dataMap = new HashMap<Object, ArrayList<Double>>();
			DataStorageIterator dsi = new DataStorageIteratorAdapter(
					dataStorage.getDataStorage());
			while (dsi.hasNext()) {
				DataObject dataObject = dsi.next();

				Object d = dataObject.getData(columnName);
				if (d == null || "".equals(d.toString()))
					continue;
				double value = Util.parseDouble(d);
				if (Double.isNaN(value)
						|| value == Double.NEGATIVE_INFINITY
						|| value == Double.POSITIVE_INFINITY)
					continue;
				Object groupbyValue = groupbyValueTree == null ? NULL
						: function.eval(groupbyValueTree, dataObject);
				ArrayList<Double> dataGroupbyValue = (ArrayList<Double>) dataMap
						.get(groupbyValue);
				if (dataGroupbyValue == null)
					dataGroupbyValue = new ArrayList<Double>();
				dataGroupbyValue.add(value);
				dataMap.put(groupbyValue, dataGroupbyValue);
			}
			for (Object groupbyValue : dataMap.keySet()) {
				ClassificationOfDouble classif = (ClassificationOfDouble) constructor
						.newInstance(dataMap.get(groupbyValue), nbClasses);
				classif.reInit(dataMap.get(groupbyValue));
				ret.put(groupbyValue, classif);
			}
			return ret;
		}
		catch (Exception e) {
			Debug.error("[Function] *** construction failure for "
					+ classificationClassName);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Key for "no group" and text for a null value, shared by the init methods and the eval
	 * lookups; both sides must use this same string for the lookups to find their entries.
	 */
	static final String NULL = "null";

	/**
	 * Renvoit la map du nth percentile pour chaque groupe de donnees, calcule
	 * a partir d'une classification en quantiles de 100 classes.
	 */
	public static Map<Object, Double> initPercentile(String columnName,
			int nth, CommonTree groupbyValueTree, ExprDataStorage ds,
			Function function)
	{
		// Builds a 100-class Quantile classification and reads its nth break for each group; nth =
		// 50 is how MEDIAN is computed. This relies on initClassif returning a map.
		Map<Object, Classification> classifMap = initClassif(
				"fr.lorvetor.openmap.util.classification.Quantile", columnName,
				100, groupbyValueTree, ds, function);
		Map<Object, Double> ret = new HashMap<Object, Double>();
		for (Object groupbyValue : classifMap.keySet()) {
			ret.put(groupbyValue, ((ClassificationOfDouble) classifMap
					.get(groupbyValue)).getNthBreak(nth));
		}
		return ret;
	}

	/**
	 * Renvoit la map des minimum ou max pour chaque groupe de donnees
	 * 
	 * @param f
	 *            MIN pour un minimum, MAX pour un maximum
	 * @param columnName
	 *            le nom de la colonne contenant les donnees
	 * @param groupbyValueTree
	 *            l'expression arborescente correspondant au group by
	 * @param dataStorage
	 *            le dataStorage contenant les donnees
	 * @return la map des minimums ou maximums, chaque element etant associe a
	 *         un groupe.
	 */
	public static Map<Object, Double> initMinOrMax(
			Function_Classif_No_Class_Number f, String columnName,
			CommonTree groupbyValueTree, ExprDataStorage dataStorage,
			Function function)
	{
		// Starts from the opposite extreme, so the first value of a group always replaces it: MIN
		// starts at Double.MAX_VALUE, and MAX at its negative.
		double initValue = f == Function_Classif_No_Class_Number.MIN ? Double.MAX_VALUE
				: -Double.MAX_VALUE;
		Map<Object, Double> ret = new HashMap<Object, Double>();
		DataStorageIterator dsi = new DataStorageIteratorAdapter(dataStorage
				.getDataStorage());
		while (dsi.hasNext()) {
			DataObject dataObject = dsi.next();
			// Unlike initVariance, no row is skipped here. A value that parses to NaN compares
			// false both ways, so it never updates its group, and a group whose rows are all NaN
			// gets no entry, which makes the lookup in eval return null.
			double value = Util.parseDouble(dataObject.getData(columnName));
			Object groupbyValue = groupbyValueTree == null ? NULL : function
					.eval(groupbyValueTree, dataObject);
			Double retGroupbyValue = (Double) ret.get(groupbyValue);
			if (retGroupbyValue == null)
				retGroupbyValue = initValue;
			if (f == Function_Classif_No_Class_Number.MIN) {
				if (value < retGroupbyValue)
					ret.put(groupbyValue, value);
			}
			else {
				if (value > retGroupbyValue)
					ret.put(groupbyValue, value);
			}
		}
		return ret;
	}

	/**
	 * Renvoit les donnees de moyennes, sommes, nombre, variances et écart type
	 * de l'échantillon (var, stdev) ou de la population (varp, stdevp).
	 * 
	 * @param f
	 *            la fonction a appliquer au groupe de donnees
	 * @param columnName
	 *            le nom de la colonne contenant les donnees
	 * @param groupbyValueTree
	 *            l'expression arborescente correspondant au group by
	 * @param dataStorage
	 *            le dataStorage contenant les donnees
	 * @return la map des resultats, chaque element etant associe a un groupe.
	 */
	public static Map<Object, Double> initVariance(
			Function_Classif_No_Class_Number f, String columnName,
			CommonTree groupbyValueTree, ExprDataStorage dataStorage,
			Function function)
	{
		DataStorageIterator dsi = new DataStorageIteratorAdapter(dataStorage
				.getDataStorage());
		// Sums of squares are needed only for the variance and standard deviation results, so
		// average, sum and count skip that work.
		boolean needSum2 = f != Function_Classif_No_Class_Number.AVERAGE
				&& f != Function_Classif_No_Class_Number.SUM
				&& f != Function_Classif_No_Class_Number.COUNT;
		Map<Object, Integer> nb = new HashMap<Object, Integer>();
		Map<Object, Double> sum = new HashMap<Object, Double>();
		Map<Object, Double> sum2 = new HashMap<Object, Double>();
		while (dsi.hasNext()) {
			DataObject dataObject = dsi.next();
			Object data = dataObject.getData(columnName);
			// Null cells and empty strings are left out, so COUNT counts only non-empty values,
			// not rows.
			if (data == null || data instanceof String && "".equals(data))
				continue;
			// Only Double cells are checked for NaN or infinity. A string that parses to NaN is
			// still added and makes its group's results NaN.
			if (data instanceof Double) {
				Double d = (Double) data;
				if (d.isNaN() || d == Double.NEGATIVE_INFINITY
						|| d == Double.POSITIVE_INFINITY)
					continue;
			}
			double value = Util.parseDouble(data);
			Object groupbyValue = groupbyValueTree == null ? NULL : function
					.eval(groupbyValueTree, dataObject);
			Integer nbGroupbyValue = (Integer) nb.get(groupbyValue);
			Double sumGroupbyValue = (Double) sum.get(groupbyValue);
			Double sum2GroupbyValue = (Double) sum2.get(groupbyValue);
			// The first row of a group starts all three running totals at zero; the three maps
			// always share the same keys because they are filled together.
			if (nbGroupbyValue == null) {
				nbGroupbyValue = 0;
				sumGroupbyValue = 0d;
				sum2GroupbyValue = 0d;
			}
			nbGroupbyValue = nbGroupbyValue + 1;
			nb.put(groupbyValue, nbGroupbyValue);
			sumGroupbyValue = sumGroupbyValue + value;
			sum.put(groupbyValue, sumGroupbyValue);
			if (needSum2) {
				sum2GroupbyValue = sum2GroupbyValue + value * value;
				sum2.put(groupbyValue, sum2GroupbyValue);
			}
		}
		// calcul
		Map<Object, Double> ret = new HashMap<Object, Double>();
		for (Object groupbyValue : nb.keySet()) {
			switch (f) {
			case AVERAGE:
				ret.put(groupbyValue, sum.get(groupbyValue)
						/ nb.get(groupbyValue));
				break;
			case SUM:
				ret.put(groupbyValue, sum.get(groupbyValue));
				break;
			case COUNT:
				ret.put(groupbyValue, new Double(nb.get(groupbyValue)));
				break;
			default:

				double sumGroupbyValue = sum.get(groupbyValue);
				double sum2GroupbyValue = sum2.get(groupbyValue);
				int nbGroupbyValue = nb.get(groupbyValue);
				// Population variance as E[x²] − E[x]². For values 1, 2, 3: sum = 6, sum2 = 14, n
				// = 3, so var = 14/3 − 36/9 = 0.667, and STDEVP = 0.816.
				double var = sum2GroupbyValue
						/ nbGroupbyValue
						- sumGroupbyValue * sumGroupbyValue
						/ (nbGroupbyValue * nbGroupbyValue);
				switch (f) {
				case VARP:
					ret.put(groupbyValue, var);
					break;
				case STDEVP:
					ret.put(groupbyValue, Math.sqrt(var));
					break;
				case VAR:
					// The sample forms scale by n/(n−1): 0.667 × 3/2 = 1 for the example above. A
					// group with a single value divides by zero here, which gives a non-finite
					// double, not an exception.
					ret.put(groupbyValue, var * nbGroupbyValue
							/ (nbGroupbyValue - 1));
					break;
				case STDEV:
					ret.put(groupbyValue, Math.sqrt(var * nbGroupbyValue
							/ (nbGroupbyValue - 1)));
					break;
				}
			}
		}
		return ret;
	}

	// Function_Classif
	public static enum Function_Classif {
		/**
		 * Classifications that take a column and a class count, each naming the class that
		 * initClassif loads by reflection. PERCENTILE carries no class name: its number is the
		 * percentile to read, and it is computed through initPercentile.
		 */
		CL_QUANTILE(
				i18n.get(
						f,
						"cl_quantile",
						"cl_quantile(column, nbclasses), returns the class number regarding the classification of the column"),
				"fr.lorvetor.openmap.util.classification.Quantile"), CL_NESTEDMEANS(
				i18n.get(
						f,
						"cl_nestedmeans",
						"cl_nestedmeans(column, nbclasses), returns the class number regarding the classification of the column"),
				"fr.lorvetor.openmap.util.classification.NestedMeans"), CL_STEPCLASSIFICATION(
				i18n.get(
						f,
						"cl_stepclassification",
						"cl_stepclassification(column, nbclasses), returns the class number regarding the classification of the column"),
				"fr.lorvetor.openmap.util.classification.StepClassification"), CL_STANDARDIZATION(
				i18n.get(
						f,
						"cl_standardization",
						"cl_standardization(column, nbclasses), returns the class number regarding the classification of the column"),
				"fr.lorvetor.openmap.util.classification.Standardization"), CL_BOXPLOT(
				i18n.get(
						f,
						"cl_boxplot",
						"cl_boxplot(column, nbclasses), returns the class number regarding the classification of the column"),
				"fr.lorvetor.openmap.util.classification.BoxPlot"), PERCENTILE(
				i18n.get(
						f,
						"percentile",
						"percentile(column, n), returns the nth percentile regarding the distribution defined by the column"),
				null);
		private String doc;
		/**
		 * Fully qualified class name passed to Class.forName, or null for PERCENTILE, whose branch
		 * never reads it.
		 */
		private String classificationClass;

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		public String getClassificationClass()
		{
			return classificationClass;
		}

		Function_Classif(String doc, String classificationClass)
		{
			this.doc = doc;
			this.classificationClass = classificationClass;
		}

		/**
		 * Computes the per-group map once for each call node and stores it in the storage under
		 * that node (tree). Each later row reuses it, so every row sees results computed from the
		 * whole storage, not only from the rows seen so far.
		 */
		private Object eval(String columnName, Object value, int nbClasses,
				Object groupbyValue, CommonTree groupbyValueTree,
				ExprDataStorage ds, CommonTree tree, Function function)
		{
			switch (this) {
			case PERCENTILE:
				Map<Object, Double> result = (Map<Object, Double>) ds
						.getEnviron(tree);
				if (result == null) {
					result = initPercentile(columnName, nbClasses,
							groupbyValueTree, ds, function);
					ds.putEnviron(tree, result);
				}
				// A null group value is mapped to NULL so it finds the entry that was filed under
				// NULL when no group-by tree was given.
				return result.get(groupbyValue == null ? NULL : groupbyValue);
			default:
				Map<Object, Classification> classifmap = (Map<Object, Classification>) ds
						.getEnviron(tree);
				if (classifmap == null) {
					classifmap = initClassif(getClassificationClass(),
							columnName, nbClasses, groupbyValueTree, ds,
							function);
					ds.putEnviron(tree, classifmap);
				}
				// A group with no classification, for example one whose values were all skipped as
				// NaN, gives null instead of a class number.
				Classification classif = classifmap.get(groupbyValue == null ? NULL
						: groupbyValue);
				if (classif == null)
					return null;
				// The row's own value is passed as a string and the classification returns its
				// class number; a null value is looked up as "null".
				return classif.getClass(value == null ? NULL
						: value.toString());
			}
		}
	}

	public static boolean isFunction_Classif(String f)
	{
		for (Function_Classif ff : Function_Classif.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	// Function_Classif_No_Class_Number
	public static enum Function_Classif_No_Class_Number {
		/**
		 * Functions that take only a column: aggregates plus CL_DISCRETE. Every constant other
		 * than CL_DISCRETE has a null class name and is computed by initVariance, initMinOrMax or
		 * through PERCENTILE.
		 */
		CL_DISCRETE(
				i18n.get(f, "cl_discrete",
						"cl_discrete(column), returns the class number regarding a discrete classification of the column"),
				"fr.lorvetor.openmap.util.classification.DiscreteOfString"), MIN(
				i18n.get(f, "min",
						"min(column), return the minimun value of the given column"),
				null), MAX(
				i18n.get(f, "max",
						"max(column), return the maximum value of the given column"),
				null), COUNT(
				i18n.get(f, "count",
						"count(column), return the numbers of lines of the given column"),
				null), SUM(
				i18n.get(f, "sum",
						"sum(column), return the sum od the values of the given column"),
				null), AVERAGE(
				i18n.get(f, "average",
						"average(column), return the average of the values of the given column"),
				null), MEDIAN(
				i18n.get(
						f,
						"median",
						"median(column), return the median value of the values of the given column (value separating the higher half, from the lower half)"),
				null), STDEVP(
				i18n.get(
						f,
						"stdevp",
						"stdevp(column), return the standard deviation of the population given by the values of the given column"),
				null), VARP(
				i18n.get(
						f,
						"varp",
						"varp(column), return the variance of the population given by the values of the given column"),
				null), STDEV(
				i18n.get(
						f,
						"stdev",
						"stdev(column), return the standard deviation of the sample given by the values of the given colum (also known as the N-1-standard deviationn)"),
				null), VAR(
				i18n.get(
						f,
						"var",
						"var(column), return the variance of the sample given by the values of the given column (also known as th N-1 variance)"),
				null);
		private String doc;
		private String classificationClass;

		public static String getPattern()
		{
			return "()";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		public String getClassificationClass()
		{
			return classificationClass;
		}

		Function_Classif_No_Class_Number(String doc, String classificationClass)
		{
			this.doc = doc;
			this.classificationClass = classificationClass;
		}

		/**
		 * Each branch stores its per-group map under this call node and reuses it for later rows,
		 * so, for example, average(x) is computed over the whole storage once and then returned
		 * for every row of a group.
		 */
		public Object eval(String columnName, Object value,
				Object groupbyValue, CommonTree groupbyValueTree,
				ExprDataStorage ds, CommonTree tree, Function function)
		{
			switch (this) {
			case AVERAGE:
			case SUM:
			case COUNT:
			case VARP:
			case STDEVP:
			case VAR:
			case STDEV:
				// All seven statistics come from one initVariance pass, which is told through this
				// which result to produce.
				Map<Object, Double> result = (Map<Object, Double>) ds
						.getEnviron(tree);
				if (result == null) {
					result = initVariance(this, columnName, groupbyValueTree,
							ds, function);
					ds.putEnviron(tree, result);
				}
				return result.get(groupbyValue == null ? NULL : groupbyValue);
			case MEDIAN:
				// Calls PERCENTILE with 50, passing the median's own node as the cache key, so its
				// stored map does not collide with that of a separate percentile call.
				return Function_Classif.PERCENTILE.eval(columnName, value, 50,
						groupbyValue, groupbyValueTree, ds, tree, function);
			case CL_DISCRETE:
				Map<Object, Classification> classif = (Map<Object, Classification>) ds
						.getEnviron(tree);
				if (classif == null) {
					// nbClasses 0 is passed because the discrete classification gets its classes
					// from the distinct values, not from a count.
					classif = initClassif(getClassificationClass(), columnName,
							0, groupbyValueTree, ds, function);
					ds.putEnviron(tree, classif);
				}
				Classification cls = classif.get(groupbyValue == null ? NULL
						: groupbyValue);
				// A missing group gives the text "null" here, while the other branches give a Java
				// null.
				return cls == null ? NULL
						: cls
								.getClass(value == null ? NULL : value
										.toString());
			case MIN:
			case MAX:
				result = (Map<Object, Double>) ds.getEnviron(tree);
				if (result == null) {
					result = initMinOrMax(this, columnName, groupbyValueTree,
							ds, function);
					ds.putEnviron(tree, result);
				}
				return result.get(groupbyValue == null ? NULL : groupbyValue);
			default:
				return 0;
			}
		}
	}

	public static boolean isFunction_Classif_No_Class_Number(String f)
	{
		for (Function_Classif_No_Class_Number ff : Function_Classif_No_Class_Number
				.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	// Function_Classif_Custom
	public static enum Function_Classif_Custom {
		/**
		 * Classification with breaks listed by the user. The first argument is the value to
		 * classify and the rest are the breaks, which are expected in ascending order.
		 */
		CL_CUSTOM(
				i18n.get(
						f,
						"cl_custom",
						"cl_custom(column, v1, v2, vn-1), returns the class number regarding the breaks v1, v2, vn-1"));
		private String doc;

		public static String getPattern()
		{
			return "(,)";
		}

		public String getDoc()
		{
			return doc;
		}

		public FunctionDescription getFunctionDescription()
		{
			return new FunctionDescription(toString(), getPattern(), doc);
		}

		Function_Classif_Custom(String doc)
		{
			this.doc = doc;
		}

		public Object eval(double value, double[] args)
		{
			int i;
			switch (this) {
			case CL_CUSTOM:
				// index of the first break greater than the value
				for (i = 0; i < args.length && !(value < args[i]); i++) {
					;
				}
				// value 5 with breaks [2, 4, 6] stops at index 2, since 5 is not below 2 or 4 but
				// is below 6. A value below every break gives 0, and one at or above every break
				// gives args.length, so n−1 breaks make n classes.
				return i;
			default:
				return null;
			}
		}
	}

	public static boolean isFunction_Classif_Custom(String f)
	{
		for (Function_Classif_Custom ff : Function_Classif_Custom.values()) {
			if (ff.toString().equals(f.toUpperCase()))
				return true;
		}
		return false;
	}

	/**
	 * Result kind of a node, judged by its token type only. eval uses it to decide what a node
	 * returns when its first child is null or empty.
	 */
	public static enum TreeType {
		NUMERIC, STRING, GEOMETRY, BOOLEAN, UNKNOWN;
		public static TreeType getType(CommonTree t)
		{
			// Grouped as the code's comments label them. Field nodes, for which the kind depends
			// on the column, and the conditional node both give UNKNOWN.
			switch (t.getType()) {
			// relationnels et logiques
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 58:
			case 59:
				return TreeType.BOOLEAN;
			// operateurs
			case 18:
			case 19:
			case 20:
			case 21:
			case 26:
			case 29:
			case 30:
				return TreeType.NUMERIC;
			// champ
			case 31:
				return TreeType.UNKNOWN;
			case 32:
				return TreeType.GEOMETRY;
			// booleans
			case 33:
			case 34:
				return TreeType.BOOLEAN;
			// nombres
			case 35:
			case 36:
				return TreeType.NUMERIC;
			// classifications et fonctions numeriques
			case 37:
			case 38:
			case 39:
			case 45:
				return TreeType.NUMERIC;
			case 40:
			case 41:
			case 42:
			case 43:
				return TreeType.NUMERIC;
			case 44:
				return TreeType.NUMERIC;
			// if
			case 46:
				return TreeType.UNKNOWN;
			// geoms
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
				return TreeType.GEOMETRY;
			// chaines
			case 52:
				return TreeType.STRING;
			case 53:
			case 54:
			case 55:
			case 56:
				return TreeType.STRING;
			default:
				return TreeType.UNKNOWN;
			}
		}
	}

	/**
	 * The root of the expression and the storage whose environ map caches aggregate and
	 * classification results under each call node.
	 */
	protected CommonTree _tree;
	protected ExprDataStorage _dataStorage;

	/**
	 * Package-private; the static f above is the only instance made in this class.
	 */
	Function(CommonTree tree, ExprDataStorage ds)
	{
		_tree = tree;
		_dataStorage = ds;
	}

	/**
	 * Evaluates the whole expression for one row.
	 */
	public Object eval(DataObject data)
	{
		return eval(_tree, data);
	}

	/**
	 * @param tree
	 *            l'arbre a evaluer
	 * @param data
	 *            l'objet dans lequel evaluer l'arbre
	 * @return la valeur de l'expression, ou null en cas d'erreur
	 */
	protected Object eval(CommonTree tree, DataObject data)
	{
		// Either argument being null gives null. A child index past the end of the children also
		// arrives here as null, which is how an absent optional group-by child becomes a null
		// group value.
		if (tree == null || data == null)
			return null;
		Object child0 = null;
		try {
			// Child 0 is evaluated before the switch for every node that has children, and several
			// cases reuse it. NZ is handled here and returns 0.0 when the child is null, empty or
			// NaN, so nz(x) never reaches the null shortcut below.
			if (tree.getChildCount() > 0) {
				child0 =
					eval((CommonTree) tree.getChild(0), data);
				// NZ convert NULL values to 0
				if (tree.getType() == 40
						&& "NZ".equals(tree.getText().toUpperCase()))
					return child0 == null || "".equals(child0.toString())
							|| ((child0 instanceof Double) && ((Double) child0).isNaN())
							? Double.valueOf(0) : child0;
				else if (tree.getType() != 53
						&& (child0 == null || "".equals(child0.toString()))) {
					// A null or empty first child ends the evaluation early except for
					// concatenation nodes: numeric nodes give NaN and boolean nodes give false;
					// other nodes return that child as is. For a conditional node this means
					// neither branch is evaluated.
					switch (TreeType.getType(tree)) {
					case NUMERIC:
						return Double.NaN;
					case BOOLEAN:
						return false;
					default:
						return child0;
					}
				}
			}

			// Each case assumes the number of children that the grammar gives it; a missing child
			// arrives as null and usually becomes NaN or an exception, which the catch turns into
			// null.
			switch (tree.getType()) {
			// calcul conditionnel
			case 46:
				// Only the chosen branch is evaluated, so the other branch's errors or costs never
				// occur.
				return toBoolean(child0)
						? eval((CommonTree) tree.getChild(1), data)
						: eval((CommonTree) tree.getChild(2), data);

			// relationnels
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				// The right operand is evaluated here, after child 0; evalRelOp then decides
				// whether to compare them as strings, booleans or numbers.
				return evalRelOp(
						tree.getType(),
						child0,
						eval((CommonTree) tree.getChild(1), data));
			// logiques
			case 58:
				// Java's && and || short-circuit, so child 1 is not evaluated when child 0 already
				// decides the result.
				return toBoolean(child0)
						&& toBoolean(eval((CommonTree) tree.getChild(1), data));
			case 59:
				return toBoolean(child0)
						|| toBoolean(eval((CommonTree) tree.getChild(1), data));
			// booleans
			case 33:
				return true;
			case 34:
				return false;
			// champ
			case 31:
				// A field node's text is the column name. Type 32 reads that column as a geometry
				// location instead of a plain value.
				return data.getData(tree.getText());
			case 32:
				return data.getOMDataLocation(tree.getText());
			// nombres
			case 35:
				// Integer literals stay Integer rather than Double; parseDouble converts them
				// wherever arithmetic follows.
				return Integer.parseInt(tree.getText());
			case 36:
				return Double.parseDouble(tree.getText());
			// operateurs
			case 18:
				// Both operands are converted by parseDouble, so booleans count as 1 or 0: (a > b)
				// + 1 gives 2.0 when the comparison holds.
				return parseDouble(child0)
						+ parseDouble(eval((CommonTree) tree.getChild(1), data));
			case 19:
				return parseDouble(child0)
						- parseDouble(eval((CommonTree) tree.getChild(1), data));

			case 20:
				return parseDouble(child0)
						* parseDouble(eval((CommonTree) tree.getChild(1), data));

			case 21:
				return parseDouble(child0)
						% parseDouble(eval((CommonTree) tree.getChild(1), data));

			case 26:
				return parseDouble(child0)
						/ parseDouble(eval((CommonTree) tree.getChild(1), data));

			case 30:
				return parseDouble(child0);

			// Negates child 0; the type 30 case above returns child 0 unchanged apart from the
			// conversion to double.
			case 29:
				return -parseDouble(child0);
			// fonctions
			case 37:
				// Child 0 supplies both the column name, from its node text, and this row's value;
				// child 1 is the group-by expression, evaluated for this row and also passed whole
				// so the aggregate can group every row by it.
				return Function_Classif_No_Class_Number.valueOf(
						tree.getText().toUpperCase()).eval(
						((CommonTree) tree.getChild(0)).getText(),
						child0,
						eval((CommonTree) tree.getChild(1), data),
						(CommonTree) tree.getChild(1),
						_dataStorage,
						tree,
						this);
			case 38:
				// Child 1 must be an integer literal such as 5, because its text goes to
				// Integer.parseInt; "5.0" throws and the result is null. Child 2 is the group-by
				// expression.
				return Function_Classif.valueOf(tree.getText().toUpperCase())
						.eval(
								((CommonTree) tree.getChild(0)).getText(),
								child0,
								Integer.parseInt(((CommonTree) tree.getChild(1))
										.getText()),
								eval((CommonTree) tree.getChild(2), data),
								(CommonTree) tree.getChild(2),
								_dataStorage,
								tree,
								this);
			case 39:
				// Children 1 to n are the breaks, each evaluated and parsed to double; child 0 is
				// the value to classify.
				double[] args = new double[tree.getChildCount() - 1];
				for (int i = 1; i < tree.getChildCount(); i++) {
					args[i - 1] = parseDouble(eval(
							(CommonTree) tree.getChild(i),
							data));
				}
				return Function_Classif_Custom
						.valueOf(tree.getText().toUpperCase())
						.eval(parseDouble(child0), args);
			case 40:
				return Function_n_to_n.eval(Function_n_to_n.valueOf(tree
						.getText().toUpperCase()), parseDouble(child0));
			case 41:
				// Every child, child 0 included, is placed in args, so the one-or-two-argument
				// functions read their first argument from args[0] and not from child0.
				Object[] args0 = new Object[tree.getChildCount()];
				for (int i = 0; i < tree.getChildCount(); i++)
					args0[i] = eval((CommonTree)tree.getChild(i), data);
				return Function_n1or2_to_n.eval(Function_n1or2_to_n.valueOf(tree
						.getText().toUpperCase()), args0);
			case 42:
				return Function_g_to_n.eval(Function_g_to_n.valueOf(tree
						.getText().toUpperCase()), (OMDataLocation) child0);
			case 43:
				return Function_g_g_to_n.eval(
						Function_g_g_to_n.valueOf(tree.getText().toUpperCase()),
						(OMDataLocation) child0,
						(OMDataLocation) eval(
								(CommonTree) tree.getChild(1),
								data));
			case 44:
				return Function_s_to_n.eval(
						Function_s_to_n.valueOf(tree.getText().toUpperCase()),
						child0);
			case 45:
				return Function_s_s_to_n.eval(Function_s_s_to_n.valueOf(tree
						.getText().toUpperCase()), child0, eval(
						(CommonTree) tree.getChild(1),
						data));

			// chaine litterale, sans ses delimiteurs
			case 52:
				// Drops the first and last characters, which are the quote delimiters, so a
				// literal written 'abc' gives abc.
				return tree.getText().substring(1, tree.getText().length() - 1);
			// geoms

			case 47:
				return Function_n_n_to_g.eval(Function_n_n_to_g.valueOf(tree
						.getText().toUpperCase()), parseDouble(child0),
						parseDouble(eval((CommonTree) tree.getChild(1), data)));
			case 48:
				return Function_g_to_g.eval(Function_g_to_g.valueOf(tree
						.getText().toUpperCase()), (OMDataLocation) child0);
			case 51:
				return Function_g_g_to_g.eval(Function_g_g_to_g.valueOf(tree
						.getText().toUpperCase()), (OMDataLocation) child0,
						(OMDataLocation) eval((CommonTree) tree.getChild(1),
								data));
			case 49:
				return Function_g_n_to_g.eval(Function_g_n_to_g.valueOf(tree
						.getText().toUpperCase()), (OMDataLocation) child0,
						parseDouble(eval((CommonTree) tree.getChild(1), data)));
			case 50:
				return Function_g_n_n_to_g.eval(Function_g_n_n_to_g
						.valueOf(tree.getText().toUpperCase()),
						(OMDataLocation) child0,
						parseDouble(eval((CommonTree) tree.getChild(1), data)),
						parseDouble(eval((CommonTree) tree.getChild(2), data)));
			// chaines
			case 53:
				// Collects every child, nulls included; concat then skips the nulls.
				Object[] args2 = new Object[tree.getChildCount()];
				for (int i = 0; i < tree.getChildCount(); i++)
					args2[i] = eval((CommonTree)tree.getChild(i), data);
				return Function_s_splus_to_s.eval(Function_s_splus_to_s.valueOf(tree.getText().toUpperCase()), args2);
			case 54:
				// Child 0 is the index and is passed separately; the remaining children become the
				// values that are chosen from.
				Object[] args3 = new Object[tree.getChildCount() - 1];
				for (int i = 1; i < tree.getChildCount(); i++)
					args3[i - 1] = eval((CommonTree)tree.getChild(i), data);
				return Function_n_splus_to_s.eval(Function_n_splus_to_s.valueOf(tree.getText().toUpperCase()), parseDouble(child0), args3);
			case 55:
				Object[] args4 = new Object[tree.getChildCount() - 1];
				for (int i = 1; i < tree.getChildCount(); i++)
					args4[i - 1] = eval((CommonTree)tree.getChild(i), data);
				return Function_s_n1or2_to_s.eval(Function_s_n1or2_to_s.valueOf(tree.getText().toUpperCase()), child0, args4);
			case 56:
				return Function_s_to_s.eval(Function_s_to_s.valueOf(tree.getText().toUpperCase()), child0);

				 default : {
		      // An unknown token type is logged and falls through to the final return null.
		      Debug.error("[Eval expr] invalid token type: " + tree.getType() + " for text: " + tree.getText());
			 }
			}
		}
		catch (Exception e) {
			// Any runtime failure below this node, such as a bad cast, a number format error or a
			// null dereference, makes the node and its parents return null, so one bad row does
			// not stop the evaluation of the others.
			Debug.error("[Eval expr] exception " + e + " for " + tree.getType());
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Compares by the runtime types of both operands. Mixed types, for example a string and a
	 * number, fall through to numeric comparison.
	 */
	private static Boolean evalRelOp(int op, Object child0, Object child1)
	{
		// Lexicographic and case-sensitive through String.compareTo, so "B" < "a" holds and "10" <
		// "9" holds.
		if (child0 instanceof String && child1 instanceof String) {
			int cmp = ((String) child0).compareTo((String) child1);
			switch (op) {
			case 11:
				return cmp < 0;
			case 12:
				return cmp > 0;
			case 13:
				return cmp <= 0;
			case 14:
				return cmp >= 0;
			case 15:
				return cmp == 0;
			case 16:
				return cmp != 0;
			default:
				return false;
			}
		}
		// Booleans are ordered false < true by mapping them to 0 and 1.
		if (child0 instanceof Boolean && child1 instanceof Boolean) {
			int bchild0 = ((Boolean) child0).booleanValue() ? 1 : 0;
			int bchild1 = ((Boolean) child1).booleanValue() ? 1 : 0;
			switch (op) {
			case 11:
				return bchild0 < bchild1;
			case 12:
				return bchild0 > bchild1;
			case 13:
				return bchild0 <= bchild1;
			case 14:
				return bchild0 >= bchild1;
			case 15:
				return bchild0 == bchild1;
			case 16:
				return bchild0 != bchild1;
			default:
				return false;
			}
		}
		// If either side parses to NaN, every comparison is false except <>, which is true.
		double dchild0 = parseDouble(child0);
		double dchild1 = parseDouble(child1);
		switch (op) {
		case 11:
			return dchild0 < dchild1;
		case 12:
			return dchild0 > dchild1;
		case 13:
			return dchild0 <= dchild1;
		case 14:
			return dchild0 >= dchild1;
		case 15:
			return dchild0 == dchild1;
		case 16:
			return dchild0 != dchild1;
		default:
			return false;
		}
	}

	/**
	 * Turns any value into a condition for if, and and or.
	 */
	private static boolean toBoolean(Object o)
	{
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		else if (o instanceof String) {
			// Only the exact lowercase text "true" counts; "TRUE" and " true" are false.
			return ((String) o).matches("true");
		}
		else {
			// Any other value counts as true when it is non-zero, so a NaN counts as true, because
			// NaN != 0.
			return parseDouble(o) != 0;
		}
	}

	/**
	 * Adds the booleans-as-1-or-0 rule on top of Util.parseDouble, so comparison results can take
	 * part in arithmetic.
	 */
	static double parseDouble(Object o)
	{
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue() ? 1 : 0;
		else
			return Util.parseDouble(o);
	}

	/**
	 * Tests only the numeric and geometry function groups listed here; string, classification and
	 * aggregate names such as "concat" or "sum" return false.
	 */
	public static boolean isFunctionName(String name)
	{
		return isFunction_n_to_n(name) || isFunction_n1or2_to_n(name)
				|| isFunction_g_to_n(name) || isFunction_g_g_to_n(name)
				|| isFunction_n_n_to_g(name) || isFunction_g_to_g(name)
				|| isFunction_g_n_to_g(name);
	}

	/**
	 * Builds one HTML page with a heading for each group and a paragraph for each function doc.
	 * Some headings have empty text, so they show as blank lines above their functions.
	 */
	public static String getFunctionsDocs()
	{
		StringBuffer buffer = new StringBuffer();
		// Math unary
		buffer
				.append("<h2>"
						+ i18n.get(f, "unaryfunction", "Numerical unary functions")
						+ "</h2>");
		for (Function_n_to_n ff : Function_n_to_n.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		for (Function_n1or2_to_n ff : Function_n1or2_to_n.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		// Math binary
		buffer.append("<h2>"
				+ i18n.get(f, "binaryfunction", "Numerical binary functions")
				+ "</h2>");
		for (Function_n_n_to_n ff : Function_n_n_to_n.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		// geometries to number
		buffer
				.append("<h2>"
						+ i18n.get(f, "g_to_n_function", "Numerical functions from geometries")
						+ "</h2>");
		for (Function_g_to_n ff : Function_g_to_n.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		// 2 geometries to number
		buffer.append("<h2>"
				+ ""
				+ "</h2>");
		for (Function_g_g_to_n ff : Function_g_g_to_n.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		// numbers to geometry
		buffer.append("<h2>"
				+ i18n.get(f, "to_g_function", "Geometry constructors")
				+ "</h2>");
		for (Function_n_n_to_g ff : Function_n_n_to_g.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		buffer.append("<h2>"
				+ ""
				+ "</h2>");
		for (Function_g_to_g ff : Function_g_to_g.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		buffer.append("<h2>"
				+ ""
				+ "</h2>");
		for (Function_g_n_to_g ff : Function_g_n_to_g.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		for (Function_g_n_n_to_g ff : Function_g_n_n_to_g.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		for (Function_g_g_to_g ff : Function_g_g_to_g.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		// strings
		buffer.append("<h2>"
				+ i18n.get(f, "s_function", "String manipulation functions")
				+ "</h2>");
		for (Function_s_to_n ff : Function_s_to_n.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		for (Function_s_to_s ff : Function_s_to_s.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		for (Function_s_splus_to_s ff : Function_s_splus_to_s.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		for (Function_s_n1or2_to_s ff : Function_s_n1or2_to_s.values())
			buffer.append("<p>" + ff.getDoc() + "</p>");
		// Doc strings may carry their own <html> tags; all of them are removed with the regex so
		// the page has a single html wrapper.
		return "<html>" + buffer.toString().replaceAll("</?html>", "")
				+ "</html>";
	}

	/**
	 * Groups the function descriptions into Logic, Math, Geom, String, Stats and Classif lists for
	 * display. A few members are placed outside their own enum's list, as the filters below show.
	 */
	public static List<FunctionDescriptionList> getDescriptions()
	{
		List<FunctionDescriptionList> descriptions = new ArrayList<FunctionDescriptionList>();
		FunctionDescriptionList description = new FunctionDescriptionList(i18n.get(Function.class,
				"logic", "Logic"));
		for (FunctionRelationnalAndLogical ff : FunctionRelationnalAndLogical
				.values())
			description.add(ff.getFunctionDescription());
		// The conditional has no enum, so its description is written out here with a
		// three-argument pattern.
		description.add(new FunctionDescription("if", "(,,)", i18n.get(f,
				"if", "if(b, x, y) gives x if b is true, y oterwise")));
		for (Function_n_splus_to_s ff : Function_n_splus_to_s.values())
			description.add(ff.getFunctionDescription());
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "math",
				"Math"));
		for (Function_n_n_to_n ff : Function_n_n_to_n.values())
			description.add(ff.getFunctionDescription());
		for (Function_n1or2_to_n ff : Function_n1or2_to_n.values())
			description.add(ff.getFunctionDescription());
		// DEGTOKM and KMTODEG are left out of Math because they are listed under Geom below.
		for (Function_n_to_n ff : Function_n_to_n.values())
			if (ff != Function_n_to_n.DEGTOKM && ff != Function_n_to_n.KMTODEG)
				description.add(ff.getFunctionDescription());
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "geometry",
				"Geom"));
		description.add(Function_n_to_n.DEGTOKM.getFunctionDescription());
		description.add(Function_n_to_n.KMTODEG.getFunctionDescription());
		for (Function_g_to_n ff : Function_g_to_n.values())
			description.add(ff.getFunctionDescription());
		for (Function_g_g_to_n ff : Function_g_g_to_n.values())
			description.add(ff.getFunctionDescription());
		for (Function_n_n_to_g ff : Function_n_n_to_g.values())
			description.add(ff.getFunctionDescription());
		for (Function_g_to_g ff : Function_g_to_g.values())
			description.add(ff.getFunctionDescription());
		for (Function_g_n_to_g ff : Function_g_n_to_g.values())
			description.add(ff.getFunctionDescription());
		for (Function_g_n_n_to_g ff : Function_g_n_n_to_g.values())
			description.add(ff.getFunctionDescription());
		for (Function_g_g_to_g ff : Function_g_g_to_g.values())
			description.add(ff.getFunctionDescription());
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "string",
				"String"));
		for (Function_s_to_n ff : Function_s_to_n.values())
			description.add(ff.getFunctionDescription());
		for (Function_s_to_s ff : Function_s_to_s.values())
			description.add(ff.getFunctionDescription());
		for (Function_s_splus_to_s ff : Function_s_splus_to_s.values())
			description.add(ff.getFunctionDescription());
		for (Function_s_n1or2_to_s ff : Function_s_n1or2_to_s.values())
			description.add(ff.getFunctionDescription());
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "stats",
				"Stats"));
		// CL_DISCRETE is left out of Stats and listed under Classif, while PERCENTILE moves the
		// other way.
		for (Function_Classif_No_Class_Number ff : Function_Classif_No_Class_Number
				.values())
			if (ff != Function_Classif_No_Class_Number.CL_DISCRETE)
				description.add(ff.getFunctionDescription());
		description.add(Function_Classif.PERCENTILE.getFunctionDescription());
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "classif",
				"Classif"));
		description.add(Function_Classif_No_Class_Number.CL_DISCRETE
				.getFunctionDescription());
		// Every classification except PERCENTILE, followed by the custom-break classification.
		for (Function_Classif ff : Function_Classif.values())
			if (ff != Function_Classif.PERCENTILE)
				description.add(ff.getFunctionDescription());
		description.add(Function_Classif_Custom.CL_CUSTOM
				.getFunctionDescription());
		descriptions.add(description);

		return descriptions;
	}
}
