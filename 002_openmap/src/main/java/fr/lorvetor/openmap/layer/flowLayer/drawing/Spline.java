package fr.lorvetor.openmap.layer.flowLayer.drawing;

/**
 * Parametric natural cubic spline through a sequence of points, parameterized
 * by the cumulated length of the chords: x(t) and y(t) are cubic splines whose
 * second derivative is null at both ends.
 */
public class Spline {

	private Spline() {
	}

	/**
	 * Computes m points of the spline through the n points (x[i], y[i]),
	 * evenly spaced along the parameter, from the first point to the last.
	 * 
	 * @param n number of points to go through
	 * @param x abscissas of the points
	 * @param y ordinates of the points
	 * @param m number of points to compute
	 * @param xs receives the abscissas of the m computed points
	 * @param ys receives the ordinates of the m computed points
	 */
	public static void compute(int n, double[] x, double[] y, int m, double[] xs, double[] ys) {
		// xs and ys must hold at least m values, and x and y at least n. Nothing is written when n
		// or m is zero or less.
		if (n <= 0 || m <= 0) return;

		// parameter of each point (consecutive equal points are skipped)
		double[] px = new double[n];
		double[] py = new double[n];
		double[] t = new double[n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (k > 0) {
				double d = Math.hypot(x[i] - px[k - 1], y[i] - py[k - 1]);
				// A repeated point would give a null chord, and so a division by zero in
				// secondDerivatives and evaluate.
				if (d == 0) continue;
				t[k] = t[k - 1] + d;
			}
			px[k] = x[i];
			py[k] = y[i];
			k++;
		}

		// A single distinct point, whether n is 1 or all the points are equal, fills the m results
		// with that point.
		if (k == 1) {
			for (int j = 0; j < m; j++) {
				xs[j] = px[0];
				ys[j] = py[0];
			}
			return;
		}

		double[] ddx = secondDerivatives(k, t, px);
		double[] ddy = secondDerivatives(k, t, py);

		double length = t[k - 1];
		int seg = 0;
		for (int j = 0; j < m; j++) {
			// With m = 5 and a length of 8, u takes 0, 2, 4, 6 and 8; with m = 1 only the first
			// point is given.
			double u = m == 1 ? 0 : length * j / (m - 1);
			while (seg < k - 2 && u > t[seg + 1]) seg++;
			xs[j] = evaluate(t, px, ddx, seg, u);
			ys[j] = evaluate(t, py, ddy, seg, u);
		}
	}

	/*
	 * Second derivatives at the knots of the natural cubic spline through
	 * (t[i], v[i]), solving the tridiagonal system (Thomas algorithm).
	 */
	private static double[] secondDerivatives(int n, double[] t, double[] v) {
		double[] dd = new double[n];
		// With two points the second derivatives stay 0, so the curve is the straight chord.
		if (n < 3) return dd;
		double[] c = new double[n]; // modified upper diagonal
		double[] r = new double[n]; // modified right hand side
		for (int i = 1; i < n - 1; i++) {
			double h0 = t[i] - t[i - 1];
			double h1 = t[i + 1] - t[i];
			double a = h0 / 6;
			double b = (h0 + h1) / 3;
			double up = h1 / 6;
			double rhs = (v[i + 1] - v[i]) / h1 - (v[i] - v[i - 1]) / h0;
			double denom = b - a * c[i - 1];
			c[i] = up / denom;
			r[i] = (rhs - a * r[i - 1]) / denom;
		}
		// dd[0] and dd[n-1] stay 0, which makes the ends natural; back substitution runs from the
		// last inner knot down.
		for (int i = n - 2; i >= 1; i--) {
			dd[i] = r[i] - c[i] * dd[i + 1];
		}
		return dd;
	}

	/* value at u of the cubic of the segment [t[i], t[i+1]] */
	private static double evaluate(double[] t, double[] v, double[] dd, int i, double u) {
		double h = t[i + 1] - t[i];
		double a = (t[i + 1] - u) / h;
		double b = (u - t[i]) / h;
		return a * v[i] + b * v[i + 1] + ((a * a * a - a) * dd[i] + (b * b * b - b) * dd[i + 1]) * h * h / 6;
	}
}
