/*
 * Plain record of parameters and run state for Art2Net. reset restores the defaults; the
 * constructor applies it, and Art2Net.init also calls it on the record being replaced.
 */
package com.samsung.art2;

// Art2Info holds the parameters and state of an ART2 net
public class Art2Info {
	public int featureSize; // size of each vector
	/**
	 * reset leaves this field alone, so it keeps Java's default 0 and Art2Net.init rejects the
	 * record until the caller sets it; featureSize is reset to 0 and must be set too.
	 */
	public int maxPatterns; // max count of feature vectors which the cluster can hold
	public int maxClusters;

	public int maxIterations;
	public int distanceType; // 0 manhattan, 1 euclidean (default), 2 negated sum of element-wise minimums
	public float vigilance; // a pattern closer than this joins the nearest cluster
	public float maxDistance;

	public boolean enabled;
	public boolean verbose;
	public boolean mergeOnOverflow; // when the cluster limit is reached, add to the nearest cluster

	public int clusterCount;
	public float averageDistance; // set by Art2Net.averageDistance()

	public boolean overflow; // set when the cluster limit is reached

	public Art2Info() {
		reset();
	}
	
	public void reset() {
		featureSize = 0;
		maxClusters = 100;
		maxIterations = 100;
		distanceType = 1;
		vigilance = 1.0f;
		maxDistance = 100.0f;
		enabled = true;

		verbose = true;

		mergeOnOverflow = false;

		clusterCount = 0;

		averageDistance = -1.0f;

		overflow = false;
	}
}
