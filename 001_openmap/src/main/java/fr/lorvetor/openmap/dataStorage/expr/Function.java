/*
 * Defines every function the expression language offers, grouped into enums by the types of their
 * arguments and result. Each constant carries a localized help text and an argument skeleton,
 * which are combined into FunctionDescription entries. Scalar groups compute directly in eval, and
 * most of them return null when an argument they need is null. Aggregate groups hand out preComp
 * objects instead: each object receives every row's value with a group key through add, summarizes
 * once in finish, then answers get for each row. The static is* helpers test a name against one
 * group, and getFunctionsDocs and getDescriptions assemble the whole catalogue for display.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.jts.JTS;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.classification.Classification;
import fr.lorvetor.openmap.util.classification.ClassificationOfDouble;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @brief Definition and classification of functions
 *
 */
public class Function {

	/**
	 *
	 * i18n
	 *
	 */
	protected static I18n i18n = Environment.getI18n();

	/**
	 *
	 * @brief Base interface of functions
	 *
	 */
	public interface Functions {
		/**
		 * Localized help text shown to users; every implementation here returns the string passed
		 * to its constructor, which comes from i18n.get with an English default.
		 */
		public String getDoc();
		/**
		 * Each implementation builds a new FunctionDescription from toString(), getPattern() and
		 * the help text, so an enum that overrides toString is listed under its sign rather than
		 * its constant name.
		 */
		public FunctionDescription getFunctionDescription();
		/**
		 * Argument skeleton shown after the function name in descriptions: an empty string for
		 * infix operators, "()" for one argument, "(,)" for two or more, "(,,)" for three, or a
		 * skeleton that pre-fills a default format.
		 */
		public String getPattern();
	}

	/**
	 *
	 * @brief the enumeration of relational and logical functions
	 *
	 */
	public enum FunctionRelationnalAndLogical implements Functions{
		/**
		 * Each constant stores the operator sign returned by toString and a help text looked up by
		 * i18n key with an English fallback; NOTEQ reuses the neq key and text of NEQ.
		 */
		LT  (  "<" , i18n.get(Function.class, "lt",    "x < y true if x is less than y")), 
		GT  (  ">" , i18n.get(Function.class, "gt",    "x < y true if x is greater than y")),
		LTE ( "<=" , i18n.get(Function.class, "lte",   "x < y true if x is less than or equal to y")),
		GTE ( ">=" , i18n.get(Function.class, "gte",   "x >= y true if x is greater or equal to y")),
		EQ  (  "=" , i18n.get(Function.class, "eq",    "x = y true if x equals y")),
		EQS ( "==" , i18n.get(Function.class, "eqs",   "x == y true if x equals y as a string")),
		NEQ ( "<>" , i18n.get(Function.class, "neq",   "x <> y, is true if x and y differs")),
		NOTEQ ( "!=" , i18n.get(Function.class, "neq",   "x <> y, is true if x and y differs")),
		LAND (  "and" , i18n.get(Function.class, "land",    "a and b, is true if both a and b are true")), 
		LOR  (  "or" , i18n.get(Function.class, "lor",    "a or b,  true if a is true or b is true"));

		private String sign;
		private String doc;

		@Override
		public String getDoc(){
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		FunctionRelationnalAndLogical(String s, String doc) {
			this.sign = s;
			this.doc = doc;
		}

		/**
		 * Maps an operator sign to its constant; both "<>" and "!=" give NEQ, so NOTEQ is never
		 * returned here. Signs outside the switch, which include "and" and "or", fail the
		 * assertion when assertions are enabled and otherwise return null.
		 */
		public static FunctionRelationnalAndLogical getFunctionRelationnalAndLogicalFromSign(String s) {
			switch (s) {
			case "<" : return LT;
			case ">" : return GT;
			case "<=": return LTE;
			case ">=": return GTE;
			case "=" : return EQ;
			case "==" : return EQS;
			case "<>": 
			case "!=": return NEQ;
			default: assert(false);
			}
			return null;
		}

		/**
		 * Compares two strings; a null on either side gives null rather than false, so the unknown
		 * result reaches the caller. Only the comparison members are handled; any other member
		 * reaches the default branch.
		 */
		public Boolean eval(String x, String y) {
			if (x == null || y == null)
				return null;
			// Ordering is lexicographic by UTF-16 code unit, so for LT "10" < "9" is true and "B"
			// < "a" is true as well.
			int cmp = x.compareTo(y);
			switch (this) {
			case LT : 
				return cmp<0;
			case GT : 
				return cmp>0;
			case LTE : 
				return cmp<=0;
			case GTE : 
				return cmp>=0;

			case EQS: 
				return cmp == 0;
			case EQ: 
				// to avoid a case where the string are not in the same format
				try {
					// For example "1.0" = "1" parses both sides to 1.0 and is true, while EQS
					// compares the raw strings and gives false; if either side is not a number the
					// parse throws and plain string equality decides.
					Double dx = Double.parseDouble(x);
					Double dy = Double.parseDouble(y);
					return dx.compareTo(dy) == 0;
				} catch (NumberFormatException e) {
					return cmp == 0;
				}
			case NEQ :
			case NOTEQ: 
				return cmp != 0;
			default: assert(false);
			}
			return false;
		}

		/**
		 * Uses Double.compareTo, so unlike the primitive operators NaN equals NaN and sorts above
		 * every other value, and -0.0 is less than 0.0; a null argument gives null.
		 */
		public Boolean eval(Double x, Double y) {
			if (x == null || y == null)
				return null;
			int cmp = x.compareTo(y);
			switch (this) {
			case LT : 
				return cmp<0;
			case GT : 
				return cmp>0;
			case LTE : 
				return cmp<=0;
			case GTE : 
				return cmp>=0;
			case EQ: 
				return cmp == 0;
			case NEQ :
			case NOTEQ: 
				return cmp != 0;
			default: assert(false);
			}
			return false;
		}

		/**
		 * Same comparisons on boxed integers; null on either side gives null.
		 */
		public Boolean eval(Integer x, Integer y) {
			if (x == null || y == null)
				return null;
			int cmp = x.compareTo(y);
			switch (this) {
			case LT : 
				return cmp<0;
			case GT : 
				return cmp>0;
			case LTE : 
				return cmp<=0;
			case GTE : 
				return cmp>=0;
			case EQ: 
				return cmp == 0;
			case NEQ :
			case NOTEQ: 
				return cmp != 0;
			default: assert(false);
			}
			return false;
		}

		@Override
		public String toString() {
			// The sign, not the constant name, is the public name: getFunctionDescription lists LT
			// as "<".
			return sign;
		}

		@Override
		public String getPattern() {
			// Infix operators need no argument skeleton after their sign.
			return "";
		}
	}

	/**
	 * 
	 * @brief enum for conversion
	 * 
	 */
	public enum Conversion implements Functions {
		/**
		 * Conversion constants carry only help text and no eval method; toString is the default
		 * constant name, so isConversion matches "INT" but not "int".
		 */
		ISNULL( i18n.get(Function.class, "isnull",  "isnull(x), returns true if x is null")),  
		INT   ( i18n.get(Function.class, "int",     "int(x), convert x in its integer value")),
		DOUBLE( i18n.get(Function.class, "double",  "double(x), convert x in its decimal numerical value")),
		STRING( i18n.get(Function.class, "string",  "string(x), convert x in its character string value")),
		BOOLEAN( i18n.get(Function.class, "boolean",    "boolean(x), convert x in its boolean value"));

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Conversion(String doc){
			this.doc = doc;
		}
		@Override
		public String getPattern() {
			return "()";
		}

	};

	/**
	 * Linear scan comparing each constant's toString() exactly, case included; a null or unknown
	 * name matches nothing and returns false.
	 */
	public static boolean isConversion(String f) {
		for (Conversion ff: Conversion.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief modifier for using the index pointed by the line data
	 * like a window function in ORACLE
	 * 
	 */
	public enum IndexModifier implements Functions{
		/**
		 * Help entries for prev and next; they hold no evaluation logic and share the one-argument
		 * skeleton.
		 */
		PREV( i18n.get(Function.class, "prev",  "prev(expression), return the value of the given expression evaluated in the previous line.")),
		NEXT( i18n.get(Function.class, "next",    "next(expression), return the value of the given expression evaluated in the next line."));

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		IndexModifier(String doc){
			this.doc = doc;
		}
	}

	/**
	 * 
	 * @brief enumeration of the infix binary numeric operators
	 * 
	 */
	public enum FunctionI_n_n_to_n implements Functions {
		/**
		 * DIV and INTDIV store their signs padded with spaces, so toString and descriptions show "
		 * / " and " // ", while getFunctionI_n_n_to_nFromSign expects the bare "/" and "//".
		 */
		ADD( "+",    i18n.get(Function.class, "add", "x+y, computes the sum of the two numbers")),
		MUL( "*",   i18n.get(Function.class, "mul",  "x*y, computes the product of the two numbers")),
		SUB( "-",   i18n.get(Function.class, "sub", "x-y, computes the difference of the two numbers")),
		DIV( " / ",   i18n.get(Function.class, "div", "x/y, computes the quotient of the two numbers<br>Beware: put space around / in case of confusion with a LAT/LON geometry column name")),
		INTDIV( " // ",   i18n.get(Function.class, "intdiv", "x//y, computes the integral quotient of the two numbers threated as integers <br>Beware: put space around // in case of confusion with a LAT/LON geometry column name")),
		MOD( "%",   i18n.get(Function.class, "mod", "x%y, computes the remainder of the two numbers"));

		private String sign;

		@Override
		public String getDoc(){
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		/**
		 * Maps a bare operator sign to its constant; an unknown sign fails the assertion when
		 * assertions are enabled and otherwise returns null.
		 */
		public static FunctionI_n_n_to_n getFunctionI_n_n_to_nFromSign(String s) {
			switch (s) {
			case "+" : return ADD;
			case "-" : return SUB;
			case "*" : return MUL;
			case "/" : return DIV;
			case "//" : return INTDIV;
			case "%" : return MOD;
			}
			assert(false);
			return null;
		}

		/**
		 * Integer arithmetic: the result is null only when both operands are null; a single null
		 * is replaced by 0, so 5 + null gives 5 and 5 * null gives 0.
		 */
		public Integer eval(Integer x, Integer y) {
			if (x == null && y == null) return null;
			x = (null == x ? 0 : x.intValue());
			y = (null == y ? 0 : y.intValue());
			switch (this) {
			case ADD:
				return x+y;
			case MUL:
				return x*y;
			case SUB:
				return x-y;
			case INTDIV:
				// Java integer division truncates toward zero, so 7 // 2 is 3 and -7 // 2 is -3; a
				// zero divisor throws ArithmeticException.
				return x/y;
			case DIV:
				assert(false);
			case MOD:
				// The remainder takes the sign of the dividend: -7 % 3 is -1 and 7 % -3 is 1; a
				// zero divisor throws ArithmeticException.
				return x%y;
			default: assert(false);
			}
			return null;
		}

		/**
		 * Floating-point version with the same null handling; a zero divisor in DIV or MOD does
		 * not throw but follows IEEE rules, so 1.0 / 0.0 is Infinity and 1.0 % 0.0 is NaN.
		 */
		public Double eval(Double x, Double y) {
			if (x == null && y == null) return null;
			x = (null == x ? 0.0 : x.doubleValue());
			y = (null == y ? 0.0 : y.doubleValue());
			switch (this) {
			case ADD:
				return x+y;
			case MUL:
				return x*y;
			case SUB:
				return x-y;
			case INTDIV:
				// Both operands go through Util.toInt before an int division, and the int quotient
				// is widened back to double, so the result is always a whole number.
				return (double) (Util.toInt(x)/Util.toInt(y));
			case DIV:
				return x/y;
			case MOD:
				// Floating remainder also keeps the dividend's sign: -7.5 % 2 is -1.5.
				return x%y;
			default: assert(false);
			}
			return null;
		}

		private String doc;
		FunctionI_n_n_to_n(String s, String doc) {
			this.sign = s;
			this.doc = doc;
		}

		@Override
		public String toString() {
			return sign;
		}

		@Override
		public String getPattern() {
			return "";
		}

	}

	/**
	 * 
	 * @brief enumeration of functions that take two numbers and return a number
	 * 
	 */
	public enum Function_n_n_to_n implements Functions {
		/**
		 * Two-argument numeric functions written in call form; toString is the constant name.
		 */
		ATAN2(i18n.get(Function.class, "atan2","atan2(y, x), returns the angle theta from the conversion of rectangular coordinates (x, y) to polar coordinates (r, theta).")),  
		MOD(i18n.get(Function.class, "mod2","mod(x, y), returns x modulo y"));

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_n_n_to_n(String doc){
			this.doc = doc;
		}

		/**
		 * Unlike the infix operators, a single null argument already gives null instead of being
		 * treated as 0.
		 */
		public Double eval(Double x, Double y) {
			if (x == null || y == null) return null;
			switch (this) {
			case MOD: 
				// Delegates to the infix % operator, so mod(x, y) and x % y share one
				// implementation and the dividend's sign rule.
				return FunctionI_n_n_to_n.MOD.eval(x, y);
			case ATAN2:
				// The first argument is passed as Math.atan2's y and the second as its x, matching
				// the documented atan2(y, x) order; atan2(1, 0) is pi/2.
				return Math.atan2(x, y);
			default: assert(false);
			}
			return null;
		}
	};

	/**
	 * Exact, case-sensitive match against the constant names ATAN2 and MOD.
	 */
	public static boolean isFunction_n_n_to_n(String f) {
		for (Function_n_n_to_n ff: Function_n_n_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief enumeration of functions numeric_to_numeric
	 * 
	 */
	public enum Function_n_to_n implements Functions {
		/**
		 * Single-argument numeric functions; getDescriptions lists DEGTOKM and KMTODEG with the
		 * geometry functions, but they are evaluated here.
		 */
		ABS(     i18n.get(Function.class, "abs",  "abs(x), returns the the absolute value of x")),  
		FLOOR(     i18n.get(Function.class, "floor",  "floor(x), returns the largest integer  that is less than or equal to x")),
		CEIL(     i18n.get(Function.class, "ceil",    "ceil(x), returns the smallest integer  that is greater than or equal to x")),
		LOG(    i18n.get(Function.class, "log",    "log(x), computes the natural logarithm (base e) of x")),
		LOG10(  i18n.get(Function.class, "log10",  "log10(x), computes the base 10 logarithm of x")),
		DEGTOKM(i18n.get(Function.class, "degtokm", "degtokm(x), computes the length in km of an x degrees arc on the surface of the Earth. Beware, it uses a rather crude method")),
		KMTODEG(i18n.get(Function.class, "kmtodeg", "kmtodeg(x), give the angle of an arc of x km long. Beware, it uses the same crude method as degtokm")),
		SIN(     i18n.get(Function.class, "sin",  "sin(x), computes the trigonometric sine of an angle x")),
		COS(      i18n.get(Function.class, "cos",  "cos(x), computes the trigonometric cosine of an angle.")),
		TAN(      i18n.get(Function.class, "tan",  "tan(x), computes the trigonometric tangent of an angle x")),
		ATAN(      i18n.get(Function.class, "atan",  "atan(x), computes the arc tangent of x; the returned angle is in the range -pi/2 through pi/2.")),
		RAD2DEG(     i18n.get(Function.class, "rad2deg", "rad2deg(x), converts radians to decimal degrees.")),
		DEG2RAD(     i18n.get(Function.class, "deg2rad", "deg2rad(x), converts decimal degrees to radians.")),
		NZ(     i18n.get(Function.class, "nz", "nz(x), returns 0 if x is null, x otherwise"));

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_n_to_n(String doc){
			this.doc = doc;
		}

		public Double eval(Double x) {
			// NZ must be tested before the general null guard below, otherwise a null argument
			// would return null instead of 0.0.
			if (this == NZ && x == null) return 0.0;
			if (x == null) return null;
			switch (this) {
			case ABS: 
				return Math.abs(x);
			case FLOOR: 
				return Math.floor(x);
			case CEIL: 
				return Math.ceil(x);
			case LOG: 
				return Math.log(x);
			case LOG10: 
				return Math.log10(x);
			case DEGTOKM:
				// Converts degrees to radians, then radians to kilometres on the Earth model of
				// Length, roughly 111 km for one degree.
				return	Length.KM.fromRadians(Length.DECIMAL_DEGREE.toRadians(x));
			case KMTODEG: 
				// Inverse path, kilometres to radians then radians to decimal degrees, so
				// kmtodeg(degtokm(x)) gives back x up to rounding.
				return	Length.DECIMAL_DEGREE.fromRadians(Length.KM.toRadians(x));
			case SIN: 
				return Math.sin(x);
			case COS: 
				return Math.cos(x);
			case TAN: 
				return Math.tan(x);
			case ATAN: 
				return Math.atan(x);
			case RAD2DEG:
				return Math.toDegrees(x);
			case DEG2RAD:
				return Math.toRadians(x);
			case NZ:
				return x;
			default: 
			}
			return null;
		}
	};

	/**
	 * Exact, case-sensitive match against the constant names, for example "ABS" but not "abs".
	 */
	public static boolean isFunction_n_to_n(String f) {
		for (Function_n_to_n ff: Function_n_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief fonction that take one or two numeric arguments 
	 *
	 */
	public enum Function_n1or2_to_n implements Functions {
		/**
		 * ROUND has one eval overload per argument count.
		 */
		ROUND(  i18n.get(Function.class, "round",    "round(x), round x to the closest integer"));

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_n1or2_to_n(String doc){
			this.doc = doc;
		}

		public Double eval(Double x) {
			if (x == null) 
				return null;
			switch (this) {
			case ROUND:
				// Math.rint rounds halves to the even neighbour, so round(2.5) is 2.0 and
				// round(3.5) is 4.0.
				return Math.rint(x); // same as round(x, 0)
			default: 
			}
			return null;
		}

		/**
		 * The second argument chooses the rounding step as a power of ten: zero or positive y
		 * rounds to a multiple of 10^y, negative y keeps -y decimals; a null on either side gives
		 * null.
		 */
		public Double eval(Double x, Double y) {
			if (x == null || y == null) 
				return null;
			switch (this) {
			case ROUND:
				if (y >= 0) {
					// For round(1234, 2): power is 100, 1234 / 100 = 12.34 rounds to 12, and times
					// 100 gives 1200. Math.pow is cast to int, so a very large y saturates at
					// Integer.MAX_VALUE.
					int power = (int) Math.pow(10, Util.toInt(y));
					return Math.rint(x / power) * power;
				} else {
					int power = (int) Math.pow(10, -Util.toInt(y));
					// For round(3.14159, -2): power is 100, 314.159 rounds to 314, and divided by
					// 100 gives 3.14.
					return Math.rint(x * power) / power;
				}
			default: 
			}
			return null;
		}
	 };

	public static boolean isFunction_n1or2_to_n(String f) {
		for (Function_n1or2_to_n ff: Function_n1or2_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief numeric functions of one geometry
	 *
	 */
	public enum Function_g_to_n implements Functions {
		/**
		 * Geometry-to-number functions; ST_LENGTH_GC reuses the st_length i18n key, so a
		 * translation for that key replaces both help texts.
		 */
		ST_LATITUDE(  i18n.get(Function.class, "st_latitude",  "st_latitude(geom) returns the latitude of the centroid of the geom")),
		ST_LONGITUDE( i18n.get(Function.class, "st_longitude",    "st_longitude(geom) returns the longitude of the centroid of the geom")),
		ST_AREA( i18n.get(Function.class, "st_area",    "st_area(geom) returns the area of the geom")),
		ST_LENGTH( i18n.get(Function.class, "st_length",    "st_length(geom) returns the length (or perimeter) of the geom")),
		ST_LENGTH_GC( i18n.get(Function.class, "st_length",    "st_length(geom) returns the length (or perimeter) of the geom along great circle (in radians)"));

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_to_n(String doc){
			this.doc = doc;
		}

		/**
		 * Latitude and longitude come from the stored centroid, area and lengths from the
		 * OMGraphic through SpatialFunction; a null location, centroid or graphic gives null
		 * rather than an exception.
		 */
		public Double eval(OMDataLocation om) {
			if (om == null) 
				return null;
			switch (this) {
			case ST_LONGITUDE:
				if (om.getCentroid() == null) 
					return null;
				return     om.getCentroid().getLon(); 
			case ST_LATITUDE:
				if (om.getCentroid() == null) 
					return null;
				return     om.getCentroid().getLat(); 
			case ST_AREA:
				if (om.getOMGraphic() == null) 
					return null;
				return     SpatialFunction.areaInSQKM(om.getOMGraphic());			
			case ST_LENGTH:
				if (om.getOMGraphic() == null) 
					return null;
				return     SpatialFunction.lengthInKM(om.getOMGraphic());			
			case ST_LENGTH_GC:
				if (om.getOMGraphic() == null) 
					return null;
				return     SpatialFunction.st_length(om.getOMGraphic());			
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_g_to_n(String f) {
		for (Function_g_to_n ff: Function_g_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief boolean function on two geometries 
	 *
	 */
	public enum Function_g_g_to_b implements Functions {
		ST_INTERSECTS(  i18n.get(Function.class, "st_intersects", "st_intersects(geom1, geom2) returns true if the two geometries intersects")),
		ST_WITHIN( i18n.get(Function.class, "st_within", "st_within(geom1, geom2) returns true if geom1 in completely inside geom2"));

		/**
		 * Both locations must be non-null; the spatial test itself is delegated to SpatialFunction
		 * with the whole locations.
		 */
		public Boolean eval(OMDataLocation om1, OMDataLocation om2) {
			if (om1 == null || om2 == null)
				return null;
			switch (this) {
			case ST_INTERSECTS: return SpatialFunction.intersects(om1, om2);
			case ST_WITHIN: return SpatialFunction.within(om1, om2);
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_g_to_b(String doc){
			this.doc = doc;
		}
	};

	public static boolean isFunction_g_g_to_b(String f) {
		for (Function_g_g_to_b ff: Function_g_g_to_b.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @brief fonction that take two geometries
	 *
	 */
	public enum Function_g_g_to_n implements Functions {
		CENTROIDDISTANCE(  i18n.get(Function.class, "centroidDistance", "centroidDistance(geom1, geom2) returns the distance between the centroids of geom1 and geom2")),
		ST_DISTANCE( i18n.get(Function.class, "st_distance", "st_distance(geom1, geom2) returns the shortest distance between the 2 geometries geom1 and geom2")),
		HEADING( i18n.get(Function.class, "heading", "heading(geom1, geom2) is the angle that the line passing through the two centroids of the geom make with rthe north"));

		/**
		 * Only CENTROIDDISTANCE checks centroids here; ST_DISTANCE and HEADING pass the full
		 * locations to SpatialFunction.
		 */
		public Double eval(OMDataLocation om1, OMDataLocation om2) {
			if (om1 == null || om2 == null)
				return null;
			switch (this) {
			case CENTROIDDISTANCE:
				if (om1.getCentroid() ==null || om2.getCentroid() == null) 
					return null;
				// Great-circle distance in kilometres between the two stored centroids, computed
				// by OpenMap's Geo helper; a missing centroid gives null.
				return Geo.distanceKM(om1.getCentroid().getLat(), om1.getCentroid().getLon(), om2.getCentroid().getLat(), om2.getCentroid().getLon());
			case ST_DISTANCE: return SpatialFunction.distance(om1, om2);
			case HEADING: return SpatialFunction.heading(om1, om2);
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_g_to_n(String doc){
			this.doc = doc;
		}
	};

	public static boolean isFunction_g_g_to_n(String f) {
		for (Function_g_g_to_n ff: Function_g_g_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	public enum Function_g_g_to_g implements Functions {
		ST_INTERSECTION(  i18n.get(Function.class, "st_intersection", "st_intersection(geom1, geom2) computes the set intersection of the two geometries")),
		ST_UNION( i18n.get(Function.class, "st_union", "st_union(geom1, geom2) computes the set union of the two geometries")),
		MAKELINE(  i18n.get(Function.class, "makeline", "mkline(geom1, geom2) creates a line joining the centroids of the 2 geometries"));

		/**
		 * Union and intersection need both graphics and delegate to SpatialFunction, which returns
		 * a new OMDataLocation.
		 */
		public OMDataLocation eval(OMDataLocation om1, OMDataLocation om2) {
			if (om1 == null || om2 == null)
				return null;
			switch (this) {
			case ST_UNION:
				if (om1.getOMGraphic() ==null || om2.getOMGraphic() == null) 
					return null;
				return         SpatialFunction.union(om1, om2);
			case ST_INTERSECTION:
				if (om1.getOMGraphic() ==null || om2.getOMGraphic() == null) 
					return null;
				return         SpatialFunction.intersection(om1, om2);
			case MAKELINE:
				// Builds a two-point OMLine from the first centroid to the second; the trailing 1
				// is the OpenMap line type argument, and the new location is given null for
				// centroid and bounding box.
				return new OMDataLocation(new OMLine(
						om1.getCentroid().getLat(),
						om1.getCentroid().getLon(),
						om2.getCentroid().getLat(),
						om2.getCentroid().getLon(),
						1), null, null);
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_g_to_g(String doc){
			this.doc = doc;
		}
	};

	public static boolean isFunction_g_g_to_g(String f) {
		for (Function_g_g_to_g ff: Function_g_g_to_g.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief geometry constructors from two numbers
	 *
	 */
	public enum Function_n_n_to_g implements Functions {
		MAKEPOINT(  i18n.get(Function.class, "makepoint",  "makePoint(lat, lon) makes a point geometry given a latitude and a longitude"));


		/**
		 * Builds a point location from latitude d1 and longitude d2; a null on either side gives
		 * null.
		 */
		public OMDataLocation eval(Double d1, Double d2) {
			if (d1 == null || d2 == null)
				return null;
			switch (this) {
			case MAKEPOINT:
				// OMPoint takes (lat, lon) while Centroid and BoundingBox here take longitude
				// first, so makePoint(48, 2) yields Centroid(2, 48) and a zero-size box with both
				// corners at (2, 48).
				return new OMDataLocation(
						new OMPoint(d1, d2),
						new Centroid(d2, d1), 
						new BoundingBox( d2,  d1,  d2,  d1));
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_n_n_to_g(String doc){
			this.doc = doc;
		}
	};

	public static boolean isFunction_n_n_to_g(String f) {
		for (Function_n_n_to_g ff: Function_n_n_to_g.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @brief fonction with geometric output that take one geometry
	 *
	 */
	public enum Function_g_to_g implements Functions {
		CENTROID(  i18n.get(Function.class, "centroid", "centroid(geom) returns a point centroid of the geometry")),
		ST_ENVELOPE( i18n.get(Function.class, "st_envelope", "st_envelope(geom) returns the minimum bounding box of the geometry")),
		ST_CONVEXHULL(  i18n.get(Function.class, "st_convexhull",  "convexhull(geom) returns a convex hull of the geometry")),
		ST_INTERIORRINGS(  i18n.get(Function.class, "st_interiorrings",  "st_interiorrings(geom) returns a list of all the interior rings of the geometry")),
		ST_EXTERIORRING( i18n.get(Function.class, "st_exteriorring", "st_exteriorring(geom) returns the exterior ring if it exists and the entire collection otherwise"));


		/**
		 * Unary geometry transforms; a null location gives null, and each case decides which of
		 * graphic, centroid and box it needs.
		 */
		public OMDataLocation eval(OMDataLocation om) {
			if (om == null)
				return null;
			switch (this) {
			case CENTROID : 
				// The result carries only a centroid: the stored one when present, otherwise one
				// computed from the graphic by SpatialFunction.centroid.
				return new OMDataLocation(null,
						(om.getCentroid() != null ? 
								om.getCentroid() : SpatialFunction.centroid(om.getOMGraphic())), 
						null);
			case ST_ENVELOPE:
				// Without a stored bounding box there is no envelope and the result is null.
				BoundingBox bb = om.getBoundingBox();
				if (bb == null)
					return null;
				Double lt1 = bb.getUpperLeftLat();
				Double ln1 =  bb.getUpperLeftLon();
				Double lt2 = bb.getLowerRightLat();
				Double ln2 = bb.getLowerRightLon();
				// The rectangle spans from the upper-left to the lower-right corner, the trailing
				// 1 is the OpenMap line type, and the same BoundingBox object is attached to the
				// new location.
				return new OMDataLocation(new OMRect (
						lt1, ln1, 
						lt2, ln2,1),
						null,
						bb);
			case ST_CONVEXHULL:
				// convexHull works on a list of locations, so the single input is wrapped in a
				// one-element list.
				ArrayList<OMDataLocation> l = new ArrayList<OMDataLocation>(1);
				l.add(om);
				return SpatialFunction.convexHull(l);
			case ST_INTERIORRINGS:
				return SpatialFunction.interiorRings(om);
			case ST_EXTERIORRING:
				return SpatialFunction.exteriorRing(om);
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_to_g(String doc){
			this.doc = doc;
		}
	};

	public static boolean isFunction_g_to_g(String f) {
		for (Function_g_to_g ff: Function_g_to_g.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief fonction with geometric output that take one geometry and a number
	 *
	 */
	public enum Function_g_n_to_g implements Functions {
		ST_BUFFER(  i18n.get(Function.class, "st_buffer", "st_buffer(geom, d) makes a geometry that is the buffer of the geom at distance d")),
		MAKEDISC(  i18n.get(Function.class, "makeDisc", "makeDisc(geom, r) makes a disk geometry centered on the centroid of the geom and with the radius r")),
		SIMPLIFY(  i18n.get(Function.class, "simplify", "simplify(geom, t) simplify the geom using the distance tolerance t")),
		SPLINE(  i18n.get(Function.class, "spline", "spline(geom, nbsegs) constructs a spline using nbsegs for each line")),
		GEOMETRYN( i18n.get(Function.class, "geometryn", "geometryN(geom, n) returns the nth geometry of the list"));

		/**
		 * Unary geometry builders with a numeric parameter; a null location gives null. ST_BUFFER
		 * and MAKEDISC unbox d, so callers must pass a non-null value, and ST_BUFFER also needs a
		 * centroid.
		 */
		public OMDataLocation eval(OMDataLocation om, Double d) {
			if (om == null)
				return null;
			switch (this) {
			case ST_BUFFER:{
				if (om.getOMGraphic() == null) 
					return null;
				Double lat = om.getCentroid().getLat();
				Double lon = om.getCentroid().getLon();
				// The distance d is turned into degrees through radians only to size the bounding
				// box; JTS.buffer receives d as passed in.
				Double dInDegrees = Length.DECIMAL_DEGREE.fromRadians(Length.KM.toRadians(d));
				// The box is given longitude first: for a centroid at lat 45, lon 5 and d of about
				// 111 km, roughly 1 degree, it runs from (4, 44) to (6, 46).
				return new OMDataLocation(JTS.buffer(
						om.getOMGraphic(), 
						d), 
						om.getCentroid(), 
						new BoundingBox(
								lon - dInDegrees, 
								lat-dInDegrees, 
								lon+dInDegrees, 
								lat+ dInDegrees));
			}
			case MAKEDISC:{
				if (om.getCentroid() == null) 
					return null;
				Double lat = om.getCentroid().getLat();
				Double lon = om.getCentroid().getLon();
				// The radius in kilometres becomes radians for the OMCircle, built with
				// Length.RADIAN as its unit, and degrees for the square bounding box around the
				// centroid; the stored centroid is reused for the result.
				Double dInRadians = Length.KM.toRadians(d);
				Double dInDegrees = Length.DECIMAL_DEGREE.fromRadians(dInRadians);
				return new OMDataLocation( 
						this == MAKEDISC? 
								new OMCircle(
										lat, 
										lon,
										dInRadians,
										Length.RADIAN):
											new OMRect( 
													lat + dInDegrees, 
													lon - dInDegrees,
													lat - dInDegrees,
													lon + dInDegrees,1),
													om.getCentroid(), 
													new BoundingBox (
															lon - dInDegrees,
															lat + dInDegrees,
															lon + dInDegrees,
															lat - dInDegrees));
			}
			case SIMPLIFY:
				if (om.getOMGraphic() == null) 
					return null;
				// The tolerance d is passed to SpatialFunction.simplify unchanged.
				return         SpatialFunction.simplify(om, d);
			case SPLINE:
				if (om.getOMGraphic() == null) 
					return null;
				// The segment count goes through Util.toInt before the spline is built.
				return SpatialFunction.spline(om, Util.toInt(d));
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_n_to_g(String doc){
			this.doc = doc;
		}
	};

	/**
	 * Exact, case-sensitive match against the constant names of this group.
	 */
	public static boolean isFunction_g_n_to_g(String f) {
		for (Function_g_n_to_g ff: Function_g_n_to_g.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief fonction with geometric output that take one geometry and two numbers
	 *
	 */
	public enum Function_g_n_n_to_g implements Functions {
		MAKERECT(  i18n.get(Function.class, "makeRect", "makeRect(geom, l, h) makes a rectangle centered on the centroid of the geom and with the length l and height h in km")),
		ST_TRANSLATE( i18n.get(Function.class, "translate", "translate(geom, dlon, dlat) translates the geom of dlat km in latitude and dlon km in longitude"));


		/**
		 * All three arguments must be non-null. MAKERECT uses only the centroid of the input as
		 * the centre; ST_TRANSLATE moves the whole location by d1 and d2.
		 */
		public OMDataLocation eval(OMDataLocation om, Double d1, Double d2) {
			if (om == null || d1 == null || d2 == null)
				return null;
			switch (this) {
			case MAKERECT:
				return         SpatialFunction.makerect(om.getCentroid(), d1, d2);
			case ST_TRANSLATE:
				return         SpatialFunction.translate(om, d1, d2);
			default:
			}
			return null;
		}

		@Override
		public String getPattern() {
			return "(,,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_g_n_n_to_g(String doc){
			this.doc = doc;
		}
	};

	public static boolean isFunction_g_n_n_to_g(String f) {
		for (Function_g_n_n_to_g ff: Function_g_n_n_to_g.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief function that take a string and returns a number 
	 *
	 */
	public enum Function_s_to_n implements Functions {
		LENGTH( i18n.get(Function.class, "length",  "length(s), returns the number of character of the string s")),  
		ORD(   i18n.get(Function.class, "ord",      "ord(s), returns the code of the first character of the string s"));

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_to_n(String doc){
			this.doc = doc;
		}

		/**
		 * LENGTH counts UTF-16 code units, so a character outside the Basic Multilingual Plane
		 * counts as 2.
		 */
		public Double eval(String s) {
			if (s == null) 
				return null;
			switch (this) {
			case LENGTH:
				return Double.valueOf(s.length());
			case ORD:
				// ORD reads the full code point at index 0, and an empty string gives null instead
				// of throwing.
				return s.length() > 0 ? Double.valueOf(s.codePointAt(0)) : null;
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_s_to_n(String f) {
		for (Function_s_to_n ff: Function_s_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief  fonction that take a string and return a string
	 *
	 */
	public enum Function_s_to_s implements Functions {
		TRIM( i18n.get(Function.class, "trim",  "trim(s), trims white spaces at both ends of the string s"));  

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_to_s(String doc){
			this.doc = doc;
		}

		public String eval(String s) {
			if (s == null) 
				return null;
			switch (this) {
			case TRIM:
				// String.trim removes leading and trailing characters up to U+0020, which covers
				// spaces, tabs and line breaks.
				return s.trim();
			default: 
			}
			return null;
		}
	};


	public static boolean isFunction_s_to_s(String f) {
		for (Function_s_to_s ff: Function_s_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief fonction that take an integer and returns a character
	 *
	 */
	public enum Function_n_to_s implements Functions {
		CHAR( i18n.get(Function.class, "char",  "char(n), returns a character whose code is n"));  

		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_n_to_s(String doc){
			this.doc = doc;
		}

		public String eval(Double d) {
			if (d == null) 
				return null;
			// The number goes through Util.toInt, then Character.toChars builds one or two chars
			// for that code point, so char(65) is "A"; an invalid code point makes toChars throw
			// IllegalArgumentException.
			int i = Util.toInt(d);
			switch (this) {
			case CHAR:
				return new String(Character.toChars(i));
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_n_to_s(String f) {
		for (Function_n_to_s ff: Function_n_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief concatenation and such 
	 *
	 */
	public enum Function_s_splus_to_s implements Functions {
		CONCAT( i18n.get(Function.class, "concat",  "concat(s1, s2, ...), catenate the strings s1, s2, ...")); 


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_splus_to_s(String doc){
			this.doc = doc;
		}

		public String eval(String ...args) {
			switch (this) {
			case CONCAT:
				StringBuffer buffer  = new StringBuffer();
				// Null arguments are skipped rather than printed, so concat("a", null, "b") is
				// "ab" and a call with no arguments gives an empty string.
				for (String o: args) {
					if (o != null)
						buffer.append(o);
				}
				return buffer.toString();
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_s_splus_to_s(String f) {
		for (Function_s_splus_to_s ff: Function_s_splus_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 *
	 * @brief doc for printing function 
	 */
	public enum Function_s_oplus_to_s implements Functions {
		PRINTF( i18n.get(Function.class, "printf",  "printf(s, e1, e2, ...), print the expressions e1, e2, \u2026 using the format string s")); 

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_oplus_to_s(String doc){
			this.doc = doc;
		}

		public String eval(String s, Object ...args) {
			switch (this) {
			case PRINTF:
				// Arrays.copyOfRange over the whole array passes the values on as the varargs of
				// String.format; a format that does not fit its arguments makes String.format
				// throw an IllegalFormatException.
				return String.format(s, Arrays.copyOfRange(args, 0, args.length));
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_s_oplus_to_s(String f) {
		for (Function_s_oplus_to_s ff: Function_s_oplus_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief selection 
	 *
	 */
	public enum Function_n_splus_to_s implements Functions {
		CHOOSE( i18n.get(Function.class, "choose",  "choose(n, s1, s2, s3, ...), chooses the nth string expression argument sn,")); 


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_n_splus_to_s(String doc){
			this.doc = doc;
		}

		public String eval(Double d, String o[]) {
			if (d == null) 
				return null;
			int index = Util.toInt(d);
			switch (this) {
			case CHOOSE:
				// CHOOSE is 1-based: choose(2, "a", "b", "c") gives "b", and an index below 1 or
				// above the number of strings gives null.
				return index >= 1 && index <= o.length ? o[index-1] : null;
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_n_splus_to_s(String f) {
		for (Function_n_splus_to_s ff: Function_n_splus_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @brief substring functions 
	 *
	 */
	public enum Function_s_n_to_s implements Functions {
		LEFT(  i18n.get(Function.class, "left",
				"left(s, i), extract a specified number of characters j from the left of the string s.")), 
		RIGHT(          i18n.get(Function.class, "right", 
				"right(s, i), extract  a specified number of characters j from the right (i.e. the end) of the string s.")); 

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_n_to_s(String doc){
			this.doc = doc;
		}


		/**
		 * The count goes through Util.toInt; any out-of-range count, negative or longer than s, is
		 * caught below and gives an empty string rather than an error.
		 */
		public String eval(String s, Double d) {
			if (s == null || d == null) 
				return null;
			int i = Util.toInt(d);
			try {
				switch (this) {
				case LEFT:
					// left("hello", 2) is "he"; left("hi", 5) throws inside substring and becomes
					// "".
					return s.substring(0, i);
				case RIGHT:
					// right("hello", 2) starts at index 3 and gives "lo".
					return s.substring(s.length() - i);
				default: 
				}
			} catch (StringIndexOutOfBoundsException e) {
				return "";
			}
			return null;
		}
	};

	public static boolean isFunction_s_n_to_s(String f) {
		for (Function_s_n_to_s ff: Function_s_n_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief substring selection: 
	 * this function can take two or three argument: eg. mid(s, i, j), substring(s, i[, j])
	 *
	 */
	public enum Function_s_n1or2_to_s implements Functions {
		MID(  i18n.get(Function.class, "mid",
				"mid(s, i, j), extract a specified number of characters j from the middle of a supplied text string s, starting from the ith character. Indexes start at 0.")), 
		SUBSTRING(          i18n.get(Function.class, "substring", 
				"substring(s, i[, j]), extract a substring from s starting at index i and extending to character at index j or at the end of the string s if j is omitted. Indexes start at 0.")); 

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_n1or2_to_s(String doc){
			this.doc = doc;
		}


		/**
		 * The numeric arguments arrive as a varargs array: MID reads d[0] and d[1], SUBSTRING
		 * reads one or two. Indexes are 0-based, and out-of-range positions give an empty string.
		 */
		public String eval(String s, Double ... d) {
			if (s == null) 
				return null;
			try {
				switch (this) {
				case MID:
					// mid(s, i, j) takes j characters from i: mid("abcdef", 1, 3) is substring(1,
					// 4), "bcd".
					return s.substring(Util.toInt(d[0]), Util.toInt(d[0]) + Util.toInt(d[1]));
				case SUBSTRING:
					// With one index the substring runs to the end, so substring("abcdef", 2) is
					// "cdef"; with two the end is exclusive, so substring("abcdef", 1, 3) is "bc".
					return d.length == 1 ? s.substring(
							Util.toInt(d[0])) :
								s.substring(
										Util.toInt(d[0]),
										Util.toInt(d[1]));
				default: 
				}
			} catch (StringIndexOutOfBoundsException e) {
				return "";
			}
			return null;
		}
	};

	public static boolean isFunction_s_n1or2_to_s(String f) {
		for (Function_s_n1or2_to_s ff: Function_s_n1or2_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	public enum Function_s_s_n_to_s implements Functions {
		NTHSPLIT(  i18n.get(Function.class, "nthsplit",
				"nthsplit(s, r, n), returns the nth split of the string s along the "
				+ "regular expression r.")); 

		@Override
		public String getPattern() {
			return "(,,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_s_n_to_s(String doc){
			this.doc = doc;
		}

		/**
		 * All three arguments must be non-null; n is 1-based after Util.toInt.
		 */
		public String eval(String s, String r, Double n) {
			if (s == null || r == null || n == null) 
				return null;
			switch (this) {
			case NTHSPLIT:
				int nth = Util.toInt(n);
				// A count of zero or less returns the whole string unsplit.
				if (nth <= 0)
					return s;
				// The limit of nth + 1 stops splitting after the wanted piece and keeps the rest
				// together: nthsplit("a,b,c,d", ",", 2) splits into [a, b, "c,d"] and returns "b".
				String splits[] = s.split(r, nth + 1);
				// Too few pieces gives null: nthsplit("a", ",", 2) yields one piece, fewer than 2.
				return splits.length < nth ? null : splits[nth-1];
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_s_s_n_to_s(String f) {
		for (Function_s_s_n_to_s ff: Function_s_s_n_to_s.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	public enum Function_s_s_to_b implements Functions {
		MATCH(  i18n.get(Function.class, "match",
				"match(s, r), returns true if the regexp r matches the string s")); 

		/**
		 * Optional argument skeleton; when null, getPattern falls back to "(,)".
		 */
		private String pattern;

		@Override
		public String getPattern() {
			return pattern != null ? pattern : "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		/**
		 * The one-argument constructor chains to the two-argument one with no skeleton.
		 */
		Function_s_s_to_b(String doc){
			this(doc, null);
		}

		Function_s_s_to_b(String doc, String pattern){
			this.doc = doc;
			this.pattern= pattern;
		}


		public Boolean eval(String s1, String s2) {
			if (s1 == null || s2 == null) 
				return null;
			switch (this) {
			case MATCH:
				// String.matches must match the whole string: match("abc", "b") is false,
				// match("abc", ".*b.*") is true.
				return s1.matches(s2);
			default: 
				return false;
			}
		}
	};

	public static boolean isFunction_s_s_to_b(String f) {
		for (Function_s_s_to_b ff: Function_s_s_to_b.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	public enum Function_s_s_to_n implements Functions {
		INDEX(  i18n.get(Function.class, "index",
				"index(s, r), returns the index of the occurence of the regular expression r in the string s.")), 
		/**
		 * The date members supply a skeleton that pre-fills the format argument, and getPattern
		 * returns it in place of "(,)".
		 */
		YEAR(  i18n.get(Function.class, "year",
				"year(date, format), returns the year part of the date parsed using format."),
				"(, \"dd/MM/yyyy\")"), 
		MONTH(  i18n.get(Function.class, "month",
				"month(date, format), returns the month (1-12) part of the date parsed using format."),
				"(, \"dd/MM/yyyy\")"), 
		DAY(  i18n.get(Function.class, "day",
				"day(date, format), returns the day of the month (1-31) part of the date parsed using format."),
				"(, \"dd/MM/yyyy\")"), 
		HOUR(  i18n.get(Function.class, "hour",
				"hour(date, format), returns the hour of the day (1-24) part of the date parsed using format."),
				"(, \"dd/MM/yyyy H:m\")"), 
		MINUTE(  i18n.get(Function.class, "minute",
				"minute(date, format), returns the minute (0-59) within the hour part of the date parsed using format."),
				"(, \"dd/MM/yyyy H:m\")"), 
		TIMESTAMP(  i18n.get(Function.class, "timestamp",
				"timestamp(date, format), returns the timestamp in milliseconds of the date parsed using format."),
				"(, \"dd/MM/yyyy H:m\")"); 


		private String pattern;

		@Override
		public String getPattern() {
			return pattern != null ? pattern : "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_s_s_to_n(String doc){
			this(doc, null);
		}

		Function_s_s_to_n(String doc, String pattern){
			this.doc = doc;
			this.pattern= pattern;
		}


		/**
		 * Both strings must be non-null. INDEX treats s2 as a regular expression; the date members
		 * treat it as a SimpleDateFormat pattern used to parse s1.
		 */
		public Double eval(String s1, String s2) {
			if (s1 == null || s2 == null) 
				return null;
			switch (this) {
			case INDEX:
				try {
					Matcher m = Pattern.compile(s2).matcher(s1);
					// When find fails, start throws IllegalStateException, caught below, so a
					// regex that never occurs gives positive infinity; index("hello", "l+") gives
					// 2.
					m.find();
					return Double.valueOf(m.start());
				} catch (IllegalStateException  e) {
					return Double.POSITIVE_INFINITY;
				}
			case YEAR:
			case MONTH:
			case DAY:
			case HOUR:
			case MINUTE:
			case TIMESTAMP:
				try {
					// A new formatter is made per call; after parsing, its own calendar is set to
					// the parsed date, so the fields follow the formatter's default time zone.
					SimpleDateFormat df = new SimpleDateFormat(s2);
					Date date = df.parse(s1);
					Calendar cal = df.getCalendar();
					cal.setTime(date);
					switch (this) {
					case YEAR:
						return    (double) cal.get(Calendar.YEAR);
					case MONTH:
						// Calendar months count from 0, hence the + 1 to give 1 to 12.
						return    cal.get(Calendar.MONTH) + 1.;
					case DAY:
						return    (double) cal.get(Calendar.DATE);
					case HOUR:
						// HOUR_OF_DAY gives the 24-hour clock value from 0 to 23.
						return    (double) cal.get(Calendar.HOUR_OF_DAY);
					case MINUTE:
						return    (double) cal.get(Calendar.MINUTE);
					case TIMESTAMP:
						// Milliseconds since the epoch of the parsed instant, widened to double.
						return     (double) cal.getTimeInMillis();
					default:
					}
				} catch (ParseException e) {
					// Text that the format cannot parse gives NaN rather than null.
					return Double.NaN;
				}
			default: 
			}
			return null;
		}
	};

	public static boolean isFunction_s_s_to_n(String f) {
		for (Function_s_s_to_n ff: Function_s_s_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief enum for statistical aggregate numeric functions
	 * 
	 */
	public enum Function_stat_n_to_n implements Functions {
		/**
		 * Aggregate functions: each needs a preComp from newPreComp that sees every value before
		 * any result is read.
		 */
		MIN( i18n.get(Function.class, "min",      "min(expression), return the minimun value of the given expression")), 
		MAX( i18n.get(Function.class, "max",      "max(expression), return the maximum value of the given expression")), 
		COUNT( i18n.get(Function.class, "count",      "count(expression), return the numbers of lines of the given expression")), 
		SUM( i18n.get(Function.class, "sum",      "sum(expression), return the sum od the values of the given expression")), 
		AVERAGE( i18n.get(Function.class, "average",      "average(expression), return the average of the values of the given expression")), 
		MEDIAN( i18n.get(Function.class, "median",      "median(expression), return the median value of the values of the given expression (value separating the higher half, from the lower half)")), 
		STDEVP( i18n.get(Function.class, "stdevp",      "stdevp(expression), return the standard deviation of the population given by the values of the given expression")), 
		VARP( i18n.get(Function.class, "varp",      "varp(expression), return the variance of the population given by the values of the given expression")), 
		STDEV( i18n.get(Function.class, "stdev",      "stdev(expression), return the standard deviation of the sample given by the values of the given expression (also known as the N-1-standard deviationn)")), 
		VAR( i18n.get(Function.class, "var",      "var(expression), return the variance of the sample given by the values of the given expression (also known as th N-1 variance)")); 


		@Override
		public String getPattern() {
			return "()";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;

		Function_stat_n_to_n(String doc){
			this.doc = doc;
		}

		/**
		 * Accumulates per group key: add once per row, finish once, then get per row. One instance
		 * serves the single function chosen in its constructor.
		 */
		public class preCompImpl implements preComp<Double, Double> {
			/**
			 * Running state for one group: count, sum and sum of squares for the moment-based
			 * functions, extremes for MIN and MAX, the raw values for MEDIAN, and results filled
			 * in by finish.
			 */
			class Stat_info {
				int nb;
				Double sum;
				Double square_sum;
				Double min;
				Double max;
				List<Double>medianlist;
				Double median;
				Double var;
				Stat_info() {
					nb = 0;
					sum = 0.;
					square_sum = 0.;
					// Extremes start at the opposite ends of the double range so the first real
					// value replaces them; a group with no usable values returns these sentinels
					// for MIN and MAX.
					min = Double.MAX_VALUE;
					max = -Double.MAX_VALUE;
					medianlist = new ArrayList<Double>();
					median = 0.;
					var = 0.;
				}
			}

			/**
			 * One Stat_info per group key, created on the first add for that key.
			 */
			private Map<Object, Stat_info> preComputeData;
			private Function_stat_n_to_n function;

			@Override
			public void add(Double d, Object o_class) {
				// The group is registered before the null check, so a group whose values are all
				// null or NaN still exists for get, with a count of 0.
				if (!preComputeData.containsKey(o_class))
					preComputeData.put(o_class, new Stat_info());
				if (d == null || Double.isNaN(d.doubleValue()))
					return;
				Stat_info s = preComputeData.get(o_class);
				switch (function) {
				case MIN:
					s.min = Math.min(s.min, d);
					break;
				case MAX:
					s.max = Math.max(s.max, d);
					break;
				// MEDIAN keeps every value for sorting in finish; MIN and MAX leave the count
				// untouched since they never read it.
				case MEDIAN:
					s.nb++;
					s.medianlist.add(d);
					break;
				default:
					// SUM, AVERAGE, COUNT and the variance family share the count, sum and sum of
					// squares.
					s.nb++;
					s.sum += d;
					s.square_sum += d * d;
				}
			}
			@Override
			public void finish() {
				switch (function) {
				case MEDIAN:
					for (Map.Entry<Object, Stat_info> entry : preComputeData.entrySet()) {
						Stat_info data = entry.getValue();
						Collections.sort(data.medianlist);
						// After sorting, an odd count takes the middle element and an even count
						// averages the two central ones: [1, 2, 3, 4] gives (2 + 3) / 2 = 2.5; an
						// empty group gives NaN.
						if (data.nb == 0)
							data.median = Double.NaN;
						else if (data.nb % 2 == 1)
							data.median = data.medianlist.get(data.nb / 2);
						else
							data.median = (data.medianlist.get(data.nb / 2 - 1) + data.medianlist.get(data.nb / 2))/2;
					}
				case STDEV:
				case STDEVP:
				case VAR:
				case VARP:
					for (Map.Entry<Object, Stat_info> entry : preComputeData.entrySet()) 
					{
						Stat_info data = entry.getValue();
						// Population variance from the running sums, (sum of squares - sum * sum /
						// n) / n: values 1, 2, 3 give (14 - 36 / 3) / 3 = 0.667.
						data.var = (data.square_sum - data.sum * data.sum / data.nb ) / data.nb;
					}
				default:
				}
			}
			@Override
			public Double get(Double d, Object o_class) {
				// The key must have gone through add first; the result is the same for every row
				// of a group, and the value argument is ignored.
				Stat_info data = preComputeData.get(o_class);
				switch (function) {
				case MIN:
					return data.min;
				case MAX:
					return data.max;
				case MEDIAN:
					return data.median;
				case STDEV:
					// Sample figures rescale the population variance by n / (n - 1): for 1, 2, 3
					// the sample variance is 0.667 * 3 / 2 = 1.0 and STDEV is 1.0.
					return Math.sqrt(data.var * data.nb  / (data.nb - 1));
				case STDEVP:
					return Math.sqrt(data.var);
				case VAR:
					return data.var * data.nb  / (data.nb - 1);
				case VARP:
					return data.var;
				case COUNT:
					return (double) data.nb;
				case SUM:
					return data.sum;
				case AVERAGE:
					// AVERAGE divides the running sum by the count; for a group with no usable
					// values both are 0 and the result is NaN.
					return data.sum  / data.nb;
				default: assert(false);
				}
				return null;
			}

			public preCompImpl(Function_stat_n_to_n f) {
				this.function = f;
				this.preComputeData = new HashMap<Object, Stat_info>();
			}
		}

		/**
		 * Each call returns a fresh accumulator, so the groups of one aggregate never mix with
		 * another's.
		 */
		public  preComp<Double, Double> newPreComp () {
			return new preCompImpl(this);
		}
	}

	public static boolean isFunction_stat_n_to_n(String f) {
		for (Function_stat_n_to_n ff: Function_stat_n_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief enum for statistical aggregate numeric functions
	 * 
	 */
	public enum Function_stat_n_i_to_n implements Functions {
		/**
		 * PERCENTILE picks an actual value from the sorted group rather than interpolating between
		 * values.
		 */
		PERCENTILE( i18n.get(Function.class, "percentile",      "percentile(expression, n), returns the nth percentile regarding the distribution defined by the expression")); 

		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_stat_n_i_to_n(String doc){
			this.doc = doc;
		}


		/**
		 * Raw values per group sit in preComputeData until finish stores one percentile per group
		 * in preComputedData.
		 */
		public class preCompImpl implements preComp<Double, Double> {
			private Map<Object, List<Double>> preComputeData;
			private Map<Object, Double> preComputedData;
			private Function_stat_n_i_to_n function;
			/**
			 * The percentile n from the call, applied to every group.
			 */
			private int nbClass;
			@Override
			public void add(Double v, Object o_class) {
				if (!preComputeData.containsKey(o_class))
					preComputeData.put(o_class, new ArrayList<Double>());
				// A null value still registers its group but is not stored.
				if (v == null)
					return;
				preComputeData.get(o_class).add(v);
			}
			@Override
			public void finish() {
				for (Map.Entry<Object, List<Double>> entry : preComputeData.entrySet()) {
					List<Double> data = entry.getValue();
					// Groups without values are skipped, so get returns null for them.
					if (data.isEmpty())
						continue;
					Collections.sort(data);
					// Index min(size - 1, size * n / 100) with int division: 10 values at n = 25
					// give 250 / 100 = 2, the third smallest; n = 100 gives 10, capped to 9, the
					// maximum.
					preComputedData.put(entry.getKey(), 
							data.get(Math.min(data.size() - 1, (int) Math.floor((data.size() * nbClass / 100)))));
				}
			}

			@Override
			public Double get(Double v, Object o_class) {
				// Same result for every row of a group; the value argument is ignored.
				return  preComputedData.get(o_class);
			}

			public preCompImpl(Function_stat_n_i_to_n f, int nbClass) {
				this.nbClass = nbClass;
				this.function = f;
				this.preComputeData = new HashMap<Object, List<Double>>();
				this.preComputedData = new HashMap<Object, Double>();
			}
		}

		public preComp<Double, Double> newPreComp(int nbClasses) {
			return new preCompImpl(this, nbClasses);
		}
	}

	public static boolean isFunction_stat_n_i_to_n(String f) {
		for (Function_stat_n_i_to_n ff: Function_stat_n_i_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @brief enum for statistical aggregate numeric functions
	 * classification function with an argument
	 * 
	 */
	public enum Function_classif implements Functions {
		/**
		 * Each member names, as text, the class that performs its classification; that class is
		 * loaded by reflection when a preComp is built.
		 */
		CL_QUANTILE( i18n.get(Function.class, "cl_quantile",      "cl_quantile(expression, nbclasses), returns the class number regarding the classification of the expression"), "fr.lorvetor.openmap.util.classification.Quantile"), 
		CL_STEPCLASSIFICATION( i18n.get(Function.class, "cl_stepclassification",      "cl_stepclassification(expression, nbclasses), returns the class number regarding the classification of the expression"), "fr.lorvetor.openmap.util.classification.StepClassification"), 
		CL_STANDARDIZATION( i18n.get(Function.class, "cl_standardization",      "cl_standardization(expression, nbclasses), returns the class number regarding the classification of the expression"), "fr.lorvetor.openmap.util.classification.Standardization"),
		CL_NESTEDMEANS( i18n.get(Function.class, "cl_nestedmeans",      "cl_nestedmeans(expression, nbclasses), returns the class number regarding the classification of the expression"), "fr.lorvetor.openmap.util.classification.NestedMeans"), 
		CL_HIERARCHICAL( i18n.get(Function.class, "cl_hierarchical",    "cl_hierarchical(expression, nbclasses), returns the class number regarding the classification of the expression"), "fr.lorvetor.openmap.util.classification.WardHierarchical"), 
		CL_BOXPLOT( i18n.get(Function.class, "cl_boxplot",    "cl_boxplot(expression, nbclasses), returns the class number regarding the classification of the expression"), "fr.lorvetor.openmap.util.classification.BoxPlot"); 


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		/**
		 * Fully qualified class name loaded by initConstructor.
		 */
		private String classificationClass;

		Function_classif(String doc, String classificationClass){
			this.doc = doc;
			this.classificationClass = classificationClass;
		}

		public class preCompImpl implements preComp<Double, Double> {
			/**
			 * The constructor is looked up once per preComp and used for every group in finish.
			 */
			private Constructor classificationConstructor;
			private Function_classif function;
			private Map<Object, List<Double>> preComputeData;
			private Map<Object, Classification> preComputedData;
			private int nbClasses;
			
			/**
			 * Scans the public constructors for one with two parameters, an ArrayList type first
			 * and int second; a missing constructor is only logged, and a missing class prints its
			 * stack trace, both leaving the constructor null.
			 */
			public final void initConstructor() {
				try {
					Class<?> cls = Class.forName(function.classificationClass);
					for (Constructor c: cls.getConstructors()) {
						Class<?> params[] = c.getParameterTypes();
						if (params.length == 2 &&
								params[0].getName().startsWith("java.util.ArrayList") &&
								params[1] == int.class) {
									classificationConstructor = c;
									break;
						}
					} if (classificationConstructor == null) {
						Debug.error("[Function] *** construction failure for " + function.classificationClass + " No constructor");
					}
				} catch (ClassNotFoundException | SecurityException e) {
					e.printStackTrace();
					classificationConstructor = null;
				}
			}

			@Override
			public void add(Double v, Object o_class) {
				if (!preComputeData.containsKey(o_class))
					preComputeData.put(o_class, new ArrayList<Double>());
				// Values, null included, are kept per group for the classification.
				preComputeData.get(o_class).add(v);
			}
			@Override
			public void finish() {
				for (Map.Entry<Object, List<Double>> entry : preComputeData.entrySet()) {
					try {
						ClassificationOfDouble classif = 
								(ClassificationOfDouble) classificationConstructor.newInstance(
										entry.getValue(), nbClasses);
						preComputedData.put(entry.getKey(), classif);
					} catch (IllegalAccessException | IllegalArgumentException | InstantiationException
							| InvocationTargetException e) {
						Debug.error("Exeption in contruction of " + function.classificationClass
								+ " with " + classificationConstructor
								+ " and (" + entry.getValue() + ", " + nbClasses );
						e.printStackTrace();
						assert(false);
					}
				}
			}

			@Override
			public Double get(Double v, Object o_class) {
				// Returns the class number that the group's classification gives the value, as a
				// double; the key must have been classified in finish.
				return (double) preComputedData.get(o_class).getClass(v);
			}

			public preCompImpl(Function_classif f, int nbClasses) {
				this.function = f;
				this.nbClasses = nbClasses;
				this.function = f;
				this.preComputeData = new HashMap<Object, List<Double>>();
				this.preComputedData = new HashMap<Object, Classification>();
				this.initConstructor();
			}
		}

		public preComp<Double, Double> newPreComp(int nbClasses) {
			return new preCompImpl(this, nbClasses);
		}
	}

	public static boolean isFunction_classif(String f) {
		for (Function_classif ff: Function_classif.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief enum for statistical aggregate numeric functions
	 * classification with constant
	 * 
	 */
	public enum Function_classif_const implements Functions {
		/**
		 * The breaks are given as constants in the call, so its preComps need no pass over the
		 * data.
		 */
		CL_CUSTOM( i18n.get(Function.class, "cl_custom",      
				"cl_custom(expression, v1, v2, vn-1), returns the class number regarding the breaks v1, v2, vn-1"));
		// v0 = min = -infinity, vn = max = +infinity


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;

		Function_classif_const(String doc){
			this.doc = doc;
		}

		public class preCompImplDouble implements preComp<Double, Double> {
			private Double[] preComputedData;

			@Override
			public void add(Double d, Object c) {
				return;
			}
			@Override
			public void finish() {
				return;
			}

			@Override
			public Double get(Double d, Object c) {
				if (d == null) 
					return null;
				// Returns the index of the first break greater than or equal to d, or the number
				// of breaks when d is above them all: with breaks [10, 20], 5 and 10 give 0, 15
				// gives 1 and 25 gives 2. Breaks must be ascending for these intervals to hold; a
				// null d gives null.
				for (int i=0; i < preComputedData.length; i++) {
					if (d <= preComputedData[i])
						return (double) i;
				}
				return (double) preComputedData.length;
			}

			public preCompImplDouble(Function_classif_const f, Double[] args) {
				this.preComputedData = args;
			}	
		}

		public class preCompImplString implements preComp<String, Double> {
			private String[] preComputedData;

			@Override
			public void add(String d, Object c) {
				return;
			}
			@Override
			public void finish() {
				return;
			}

			@Override
			public Double get(String s, Object c) {
				// Same rule in String.compareTo order: with breaks ["m"], "k" gives 0 and "p"
				// gives 1.
				for (int i=0; i < preComputedData.length; i++) {
					if (s.compareTo(preComputedData[i]) <= 0)
						return (double) i;
				}
				return (double) (preComputedData.length);
			}

			public preCompImplString(Function_classif_const f, String[] args) {
				this.preComputedData = args;
			}
		}

		/**
		 * Overloads on the break type: numeric breaks compare numbers, string breaks compare text.
		 */
		public preComp<Double, Double> newPreComp(Double[] args) {
			return new preCompImplDouble(this, args);
		}

		public preComp<String, Double> newPreComp(String[] args) {
			return new preCompImplString(this, args);
		}
	}

	public static boolean isFunction_classif_const(String f) {
		for (Function_classif_const ff: Function_classif_const.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief enum for ranking (by sorting)
	 * 
	 */
	public enum Function_rank_n_to_n implements Functions {
		/**
		 * RANK numbers the distinct values of a group in ascending order, starting at 0.
		 */
		RANK( i18n.get(Function.class, "rank",
				"rank(expression), returns the rank of the value of the expression. Same result as a discrete classification of numbers")); 


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_rank_n_to_n(String doc){
			this.doc = doc;
		}

		public class preCompImpl implements preComp<Double, Double> {
			/**
			 * Distinct values per group before finish, then their sorted list after it.
			 */
			private Map<Object, HashSet<Double>> preComputeData;
			private Map<Object, List<Double>> preComputedData;

			public preCompImpl(Function_rank_n_to_n function_rank_n_to_n) {
				this.preComputeData = new HashMap<Object, HashSet<Double>>();
				this.preComputedData = new HashMap<Object, List<Double>>();
			}

			@Override
			public void add(Double v, Object o_class) {
				if (!preComputeData.containsKey(o_class))
					preComputeData.put(o_class, new HashSet<Double>());
				preComputeData.get(o_class).add(v);
			}

			@Override
			public void finish() {
				for (Map.Entry<Object, HashSet<Double>> entry : preComputeData.entrySet()) {
					HashSet<Double> data = entry.getValue();
					List<Double> l = new ArrayList<Double>(data);
					// Sorting the distinct values makes the rank a position in that list: values
					// 5, 3, 5, 8 give [3, 5, 8], so both 5s get rank 1.
					Collections.sort(l);
					preComputedData.put(entry.getKey(), l);
				}
			}

			@Override
			public Double get(Double v, Object o_class) {
				// indexOf gives -1 for a value that was never added to the group.
				return (double) preComputedData.get(o_class).indexOf(v);
			}
		}

		public preComp<Double, Double> newPreComp() {
			return new preCompImpl(this);
		}
	}

	public static boolean isFunction_rank_n_to_n(String f) {
		for (Function_rank_n_to_n ff: Function_rank_n_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @brief enum for ranking string (by sorting)
	 * 
	 */
	public enum Function_rank_s_to_n implements Functions {
		/**
		 * Ranks the distinct string values of each group alphabetically, so equal strings share
		 * one class number.
		 */
		CL_DISCRETE( i18n.get(Function.class, "cl_discrete",
				"cl_discrete(expression), returns the class number regarding a discrete classification of the expression, taking the value as strings")); 


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;

		Function_rank_s_to_n(String doc){
			this.doc = doc;
		}

		public class preCompImpl implements preComp<String, Double> {
			private Map<Object, HashSet<String>> preComputeData;
			private Map<Object, List<String>> preComputedData;

			public preCompImpl(Function_rank_s_to_n function_rank_s_to_n) {
				this.preComputeData = new HashMap<Object, HashSet<String>>();
				this.preComputedData = new HashMap<Object, List<String>>();
			}

			@Override
			public void add(String v, Object o_class) {
				if (!preComputeData.containsKey(o_class))
					preComputeData.put(o_class, new HashSet<String>());
				preComputeData.get(o_class).add(v);
			}

			@Override
			public void finish() {
				for (Map.Entry<Object, HashSet<String>> entry : preComputeData.entrySet()) {
					HashSet<String> data = entry.getValue();
					List<String> l = new ArrayList<String>(data);
					Collections.sort(l);
					preComputedData.put(entry.getKey(), l);
				}
			}

			@Override
			public Double get(String v, Object o_class) {
				// Position in the sorted distinct strings: values "b", "a", "b" give [a, b] and
				// "b" maps to 1; an unseen value gives -1.
				return (double) preComputedData.get(o_class).indexOf(v);
			}
		}

		public preComp<String, Double> newPreComp() {
			return new preCompImpl(this);
		}
	}

	public static boolean isFunction_rank_s_to_n(String f) {
		for (Function_rank_s_to_n ff: Function_rank_s_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @brief enum for sequential ranking (by sorting and without number break)
	 * 
	 */
	public enum Function_rank_o_to_n implements Functions {
		/**
		 * SEQ_RANK counts value changes in row order, not in sorted order.
		 */
		SEQ_RANK( i18n.get(Function.class, "seq_rank",
				"seq_rank(expression), return the rank starting at 0 and incremented by 1 at each value change of the given expression")); 


		@Override
		public String getPattern() {
			return "(,)";
		}

		@Override
		public String getDoc() {
			return doc;
		}

		@Override
		public FunctionDescription getFunctionDescription() {
			return new FunctionDescription(this.toString(), this.getPattern(), doc);
		}

		private String doc;
		Function_rank_o_to_n(String doc){
			this.doc = doc;
		}

		public class preCompImpl implements preComp<Object, Double> { 
			/**
			 * Per group, the last value seen and the current rank, both updated as get is called.
			 */
			private Map<Object, Object> lastSeen;
			private Map<Object, Double> lastIndex;
			public preCompImpl(Function_rank_o_to_n function_rank_o_to_n) {
				this.lastSeen = new HashMap<Object, Object>();
				this.lastIndex = new HashMap<Object, Double>();
			}

			@Override
			public void add(Object x, Object o_class) {
			}

			@Override
			public void finish() {
			}

			@Override
			public Double get(Object x, Object o_class) {
				if (!lastSeen.containsKey(o_class)) {
					// The first value of a group starts at rank 0.
					lastSeen.put(o_class, x);
					lastIndex.put(o_class, 0.);
				} if (!lastSeen.get(o_class).equals(x)) {
					lastSeen.put(o_class, x);
					lastIndex.put(o_class, lastIndex.get(o_class) + 1);
				}
				return lastIndex.get(o_class);
			}
		}

		public preComp<Object, Double> newPreComp() {
			return new preCompImpl(this);
		}
	}

	public static boolean isFunction_rank_o_to_n(String f) {
		for (Function_rank_o_to_n ff: Function_rank_o_to_n.values()) {
			if (ff.toString().equals(f))
				return true;
		}
		return false;
	}


	/**
	 * 
	 * @brief reconstruct a functions documentation with internationalised strings
	 */
	public static String getFunctionsDocs() {
		// Builds one HTML string: a heading per category followed by one paragraph per help text,
		// in a fixed category order.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<h2>" + i18n.get(Function.class, "logicfunction", "Logic") + "</h2>");
		for (FunctionRelationnalAndLogical ff: FunctionRelationnalAndLogical.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		// The if construct has no enum here, so its help text is added by hand in the Logic
		// section.
		buffer.append("<p>" +  i18n.get(Function.class, "if", "if(b, x, y) gives x if b is true, y otherwise") + "</p>");
		for (Function_n_splus_to_s ff: Function_n_splus_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}

		buffer.append("<h2>" + i18n.get(Function.class, "unaryfunction", "Numerical unary functions") + "</h2>");
		for (Function_n_to_n ff: Function_n_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2>" + i18n.get(Function.class, "binaryfunction", "Numerical binary functions") + "</h2>");
		for (FunctionI_n_n_to_n ff: FunctionI_n_n_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_n_n_to_n ff: Function_n_n_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_n1or2_to_n ff: Function_n1or2_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2>" + i18n.get(Function.class, "g_to_n_function", "Numerical functions from geometries") + "</h2>");
		for (Function_g_to_n ff: Function_g_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		// Empty headings separate subgroups within the previous section.
		buffer.append("<h2></h2>");
		for (Function_g_g_to_n ff: Function_g_g_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_g_g_to_b ff: Function_g_g_to_b.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2>" + i18n.get(Function.class, "to_g_function", "Geometry constructors") + "</h2>");
		for (Function_n_n_to_g ff: Function_n_n_to_g.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2></h2>");
		for (Function_g_to_g ff: Function_g_to_g.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2></h2>");
		for (Function_g_n_to_g ff: Function_g_n_to_g.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_g_n_n_to_g ff: Function_g_n_n_to_g.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_g_g_to_g ff: Function_g_g_to_g.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2>" + i18n.get(Function.class, "s_function", "String manipulation functions") + "</h2>");
		for (Function_n_to_s ff: Function_n_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_to_n ff: Function_s_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_s_to_b ff: Function_s_s_to_b.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_s_to_n ff: Function_s_s_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_to_s ff: Function_s_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_splus_to_s ff: Function_s_splus_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_oplus_to_s ff: Function_s_oplus_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_n_to_s ff: Function_s_n_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_n1or2_to_s ff: Function_s_n1or2_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_s_s_n_to_s ff: Function_s_s_n_to_s.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}

		buffer.append("<h2>" + i18n.get(Function.class, "stats", "Stats") + "</h2>");
		for (Function_stat_n_to_n ff: Function_stat_n_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_stat_n_i_to_n ff: Function_stat_n_i_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_rank_n_to_n ff: Function_rank_n_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_rank_o_to_n ff: Function_rank_o_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}

		for (IndexModifier ff: IndexModifier.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2>" + i18n.get(Function.class, "classif", "Classif") + "</h2>");
		for (Function_rank_s_to_n ff: Function_rank_s_to_n.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_classif ff: Function_classif.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		for (Function_classif_const ff: Function_classif_const.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		buffer.append("<h2>" + i18n.get(Function.class, "conversion", "Conversion") + "</h2>");
		for (Conversion ff: Conversion.values()) {
			buffer.append("<p>" +  ff.getDoc() + "</p>");
		}
		// Help texts may carry their own html tags; these are stripped before the whole text is
		// wrapped once, so "<html>x</html>" becomes "x" inside the final document.
		return "<html>" + buffer.toString().replaceAll("</?html>", "" ) + "</html>";
	}

	/**
	 * Same catalogue as getFunctionsDocs, grouped into titled lists of FunctionDescription for
	 * logic, math, geometry, geometry constructors, strings, statistics and conversion.
	 */
	public static List<FunctionDescriptionList> getDescriptions() {
		List<FunctionDescriptionList> descriptions = new ArrayList<FunctionDescriptionList>();

		FunctionDescriptionList description = new FunctionDescriptionList(i18n.get(Function.class, "logic", "Logic"));

		for (FunctionRelationnalAndLogical ff: FunctionRelationnalAndLogical.values()) {
			description.add(ff.getFunctionDescription());
		}
		// if has no enum, so its description is built by hand with a three-argument skeleton.
		description.add(new FunctionDescription("if", "(,,)", 
				i18n.get(Function.class, "if", "if(b, x, y) gives x if b is true, y otherwise")));
		for (Function_n_splus_to_s ff: Function_n_splus_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "math", "Math"));
		for (FunctionI_n_n_to_n ff: FunctionI_n_n_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_n_n_to_n ff: Function_n_n_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_n1or2_to_n ff: Function_n1or2_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_n_to_n ff: Function_n_to_n.values()) {
			// DEGTOKM and KMTODEG are left out of the math list because they are added to the
			// geometry list below.
			if (ff != Function_n_to_n.DEGTOKM && ff != Function_n_to_n.KMTODEG)
				description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "geometry", "Geom"));

		// the degree/km conversions are listed with the geometry functions
		description.add(Function_n_to_n.DEGTOKM.getFunctionDescription());
		description.add(Function_n_to_n.KMTODEG.getFunctionDescription());
		for (Function_g_to_n ff: Function_g_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_g_g_to_n ff: Function_g_g_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_g_g_to_b ff: Function_g_g_to_b.values()) {
			description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);
		description = new FunctionDescriptionList(i18n.get(Function.class, "geometryctor", "Geom Ctor"));
		for (Function_n_n_to_g ff: Function_n_n_to_g.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_g_to_g ff: Function_g_to_g.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_g_n_to_g ff: Function_g_n_to_g.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_g_n_n_to_g ff: Function_g_n_n_to_g.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_g_g_to_g ff: Function_g_g_to_g.values()) {
			description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);

		description = new FunctionDescriptionList(i18n.get(Function.class, "titlestring", "String"));
		for (Function_n_to_s ff: Function_n_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_to_n ff: Function_s_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_s_to_b ff: Function_s_s_to_b.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_s_to_n ff: Function_s_s_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_to_s ff: Function_s_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_splus_to_s ff: Function_s_splus_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_oplus_to_s ff: Function_s_oplus_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_n_to_s ff: Function_s_n_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_n1or2_to_s ff: Function_s_n1or2_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_s_s_n_to_s ff: Function_s_s_n_to_s.values()) {
			description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);


		description = new FunctionDescriptionList(i18n.get(Function.class, "stats", "Stats"));
		for (Function_stat_n_to_n ff: Function_stat_n_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_stat_n_i_to_n ff: Function_stat_n_i_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_rank_n_to_n ff: Function_rank_n_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_rank_o_to_n ff: Function_rank_o_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (IndexModifier ff: IndexModifier.values()) {
			description.add(ff.getFunctionDescription());
		}
		
		
		for (Function_rank_s_to_n ff: Function_rank_s_to_n.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_classif ff: Function_classif.values()) {
			description.add(ff.getFunctionDescription());
		}
		for (Function_classif_const ff: Function_classif_const.values()) {
			description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);


		description = new FunctionDescriptionList(i18n.get(Function.class, "conversion", "Conv"));
		for (Conversion ff: Conversion.values()) {
			description.add(ff.getFunctionDescription());
		}
		descriptions.add(description);
		return descriptions;
	}
	
	/**
	 * @brief interface for the prepared computation
	 */
	public interface preComp<I, O> {

		/**
		 * Feeds one row's value with its group key; implementations keep separate data per key.
		 */
		public abstract void add(I v, Object oclass);

		/**
		 * Called once after every add and before any get, to compute the per-group results.
		 */
		public abstract void finish();

		/**
		 * Returns the result for a row from its value and group key; some implementations ignore
		 * the value and answer per group.
		 */
		public abstract O get(I v, Object oclass);

	};


}
