/*
 * A dense matrix of doubles with a linear solve (Gaussian elimination with partial pivoting).
 */
package com.samsung.samm.spenscrap.shape.math;

public class Matrix2 {
	private final double[][] m;

	public Matrix2(double[][] rows) {
		m = new double[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			m[i] = rows[i].clone();
		}
	}

	public double get(int row, int col) {
		return m[row][col];
	}

	/** Solves this * X = b; null when this is not square, the sizes differ or it is singular. */
	public Matrix2 solve(Matrix2 b) {
		int n = m.length;
		if (b.m.length != n) {
			return null;
		}
		int cols = b.m[0].length;
		double[][] a = new double[n][];
		double[][] x = new double[n][];
		for (int i = 0; i < n; i++) {
			if (m[i].length != n) {
				return null;
			}
			a[i] = m[i].clone();
			x[i] = b.m[i].clone();
		}
		for (int c = 0; c < n; c++) {
			int pivot = c;
			for (int r = c + 1; r < n; r++) {
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
					pivot = r;
				}
			}
			if (Math.abs(a[pivot][c]) < 1e-12) {
				return null;
			}
			double[] t = a[c]; a[c] = a[pivot]; a[pivot] = t;
			t = x[c]; x[c] = x[pivot]; x[pivot] = t;
			for (int r = 0; r < n; r++) {
				if (r == c) {
					continue;
				}
				double f = a[r][c] / a[c][c];
				for (int k = c; k < n; k++) {
					a[r][k] -= f * a[c][k];
				}
				for (int k = 0; k < cols; k++) {
					x[r][k] -= f * x[c][k];
				}
			}
		}
		for (int r = 0; r < n; r++) {
			for (int k = 0; k < cols; k++) {
				x[r][k] /= a[r][r];
			}
		}
		return new Matrix2(x);
	}
}
