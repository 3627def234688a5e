/*
 * Holds one ART2 cluster: a centroid kept as the running mean of the patterns added to it, the
 * indices of those patterns, and a snapshot of the centroid. create must run before the add
 * methods. update copies the centroid into the snapshot, and getDistance then sums the absolute
 * change of each element, so the pair measures how far the centroid moved between passes.
 */
package com.samsung.art2;

import android.util.Log;

public class Art2Cluster {
	public Art2Feature centroid = null;
	/**
	 * Written only by update and compared against centroid in getDistance.
	 */
	private Art2Feature prevCentroid = null;
	public int count = 0;
	public int[] indices; // indices of the patterns added to this cluster

	/************************************************************************/
	/* Init */
	/************************************************************************/
	public void create(int featureSize, int maxFeaturePatterns)
	{
		centroid = new Art2Feature();
		prevCentroid = new Art2Feature();
		centroid.setSize(featureSize);
		prevCentroid.setSize(featureSize);
		count = 0;
		
		// The capacity fixes how many patterns one cluster can record; addPattern writes
		// indices[count], so count reaching this length throws ArrayIndexOutOfBoundsException.
		indices = new int[maxFeaturePatterns];
	}

	/************************************************************************/
	/* Cluster - first pattern */
	/************************************************************************/
	public boolean addFirst(Art2Feature pattern, int index)
	{
		if(centroid == null) {
			Log.e("ART2Cluster", "Cluster does not created");
			return false;
		}
		
		centroid.setFrom(pattern);
		indices[0] = index;
		// Replaces any earlier contents: the centroid becomes a copy of the pattern and the count
		// restarts at 1.
		count = 1;

		return true;
	}

	/************************************************************************/
	/* Cluster - add pattern */
	/************************************************************************/
	public boolean addPattern(Art2Feature pattern, int index)
	{
		if(centroid == null) {
			Log.e("ART2Cluster", "Cluster does not created");
			return false;
		}
		
		if(pattern == null) {
			Log.e("ART2Cluster", "add feature is null");
			return false;
		}

		// running mean of the centroid
		for(int i=0; i<centroid.size; i++) {
			// Weights the old mean by count: a mean of 2 over 1 pattern plus a value of 4 gives
			// (2*1+4)/2 = 3. With count 0, as after resetClusters, the result is the pattern
			// itself.
			centroid.values[i] = (centroid.values[i] * count + pattern.values[i]) / (count+1);
		}
		indices[count] = index;
		count++;

		return true;
	}
	
	/************************************************************************/
	/* Store current centroid as previous centroid */
	/************************************************************************/	
	public boolean update()
	{
		if(centroid == null) {
			Log.e("ART2Cluster", "Cluster does not created");
			return false;
		}

		return prevCentroid.setFrom(centroid);
	}
	
	/************************************************************************/
	/* Distance */
	/************************************************************************/	
	public float getDistance()
	{
		if(centroid == null) {
			Log.e("ART2Cluster", "Cluster does not created");
			return Float.MAX_VALUE;
		}

		// manhattan distance between current and previous centroid
		float distance = 0.0f;
		for(int i=0; i<centroid.size; i++) {
			distance += Math.abs(centroid.values[i] - prevCentroid.values[i]);
		}
		return distance;
	}

}
