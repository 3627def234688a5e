/*
 * Clusters feature vectors in an ART2 style: a pattern joins the nearest cluster when its distance
 * is below the vigilance threshold, and otherwise it opens a new cluster, up to a fixed capacity.
 * init preallocates the clusters, which are filled in order, and info.clusterCount marks how many
 * are live. A training pass calls resetClusters to snapshot centroids and zero counts, then feeds
 * every pattern through addPattern. averageDistance then gauges how far the centroids moved, and
 * removeEmpty compacts the clusters that received nothing.
 */
package com.samsung.art2;

import android.util.FloatMath;
import android.util.Log;

public class Art2Net {
	public Art2Info info;
	public Art2Cluster[] clusters;

	
	public Art2Net() {
		createInfo();
	}
	
	private void createInfo() {
		info = new Art2Info();
	}
	
	/************************************************************************/
	/* init art2 net*/
	/************************************************************************/
	public boolean init(Art2Info newart2Info) {
		if(newart2Info == null) {
			Log.e("ART2Net", "Invalide ART2Info");
			return false;
		}
		
		int maxClusters = newart2Info.maxClusters;
		int featureSize = newart2Info.featureSize;
		int maxFeaturePatterns = newart2Info.maxPatterns;

		// [verify]
		if(maxClusters <= 0) {
			Log.e("ART2Net", "Invalid max cluster num in ART2Info");
			return false;
		}
		if(featureSize <= 0) {
			Log.e("ART2Net", "Invalid feature size in ART2Info");
			return false;
		}
		if(maxFeaturePatterns <= 0) {
			Log.e("ART2Net", "Invalid max feature pattern num in ART2Info");
			return false;
		}
		
		// [reset & create]
		reset();
		// The caller's object is stored as is, so later changes made through either reference
		// affect this net.
		info = newart2Info;
		
		// create cluster
		clusters = new Art2Cluster[maxClusters];
		for(int i=0; i<maxClusters ;i++) {
			clusters[i] = new Art2Cluster();
			clusters[i].create(featureSize, maxFeaturePatterns);
		}


		return true;
	}
	
	/************************************************************************/
	/* reset */
	/************************************************************************/
	public boolean reset() {
		if (info == null){
			Log.e("ART2Net", "ART2Net does not created");
			return false;
		}
		info.reset();
		return true;
	}
	
	/************************************************************************/
	/* add pattern */
	/************************************************************************/
	public boolean addPattern(Art2Feature feature, int index)
	{
		if(info == null) {
			Log.e("ART2Net", "ART2Net does not created");
			return false;
		}

		boolean created;
		int clusterCount = info.clusterCount;
		// With no live clusters there is nothing to compare against, so the first pattern seeds
		// cluster 0.
		if(clusterCount == 0) { 
			// ----------------------------------------------------------
			// create first cluster
			created = createCluster(feature, index);
			// ----------------------------------------------------------
		} else {
			// ----------------------------------------------------------
			// find nearest cluster
			MatchResult result = findNearest(feature);
			// ----------------------------------------------------------

			// no nearest cluster
			if (result == null || result.clusterIndex == -1) {
				return false;
			}

			// if distance between centroid is less than vigilance
			if (result.distance <  info.vigilance) {
				// ------------------------------------
				// add to nearest cluster
				created = addToCluster(result.clusterIndex, feature, index);
				// ------------------------------------
			} 
			else if (info.mergeOnOverflow) {
				// Merging only makes a difference when the net is full: it marks overflow but
				// still places the pattern in the nearest cluster and reports success.
				if(clusterCount >= info.maxClusters) {
					// ------------------------------------
					// too many clusters -> just add to nearest cluster
					info.overflow =true;
					created = addToCluster(result.clusterIndex, feature, index);
					// ------------------------------------
				} else {
					// ------------------------------------
					// room left, create new cluster
					created = createCluster(feature,  index);
					// ------------------------------------
				}
			}
			else {
				// Without merging, a full net makes createCluster set overflow and return false,
				// so the pattern is dropped.
				created = createCluster(feature, index);	
			}	
		}

		return created;
	}
	
	/************************************************************************/
	/*  nearest cluster */
	/************************************************************************/
	public MatchResult findNearest(Art2Feature feature)
	{
		if(info == null) {
			Log.e("ART2Net", "ART2Net does not created");
			return null;
		}

		int size = info.featureSize;
		int clusterCount = info.clusterCount;
		MatchResult result = null;
		int neariestIndex = -1;
		// The starting bound scales with the vector length, e.g. 4 elements give 40000. A cluster
		// must score strictly below it to be picked, and ties keep the earlier cluster.
		float distance = size * 10000;
		float temp;
		
		switch(info.distanceType)
		{
			case 0: { // manhattan
				for(int i = 0; i < clusterCount; i++){
					Art2Feature centroid = clusters[i].centroid;
					temp = 0;
					for (int j = 0; j < size; j++) {
						temp += Math.abs(centroid.values[j] - feature.values[j]);
					}
					if (temp < distance) {
						distance = temp;
						neariestIndex = i;
					}
				}
			} break;
			case 1: { // euclidean
				for(int i = 0; i < clusterCount; i++){
					Art2Feature centroid = clusters[i].centroid;
					temp = 0;
					for (int j = 0; j < size; j++) {
						temp += (centroid.values[j] - feature.values[j])*(centroid.values[j] - feature.values[j]);
					}
					temp = FloatMath.sqrt(temp);
					if (temp < distance) {
						distance = temp;
						neariestIndex = i;
					}
				}
			} break;
			case 2: { // negated sum of element-wise minimums
				for(int i = 0; i < clusterCount; i++){
					Art2Feature centroid = clusters[i].centroid;
					temp = 0;
					for (int j = 0; j < size; j++) {
						// Subtracts the smaller element of each pair, so the most similar centroid
						// has the lowest total and wins, as in the other modes.
						temp -= (centroid.values[j] < feature.values[j] ? centroid.values[j] : feature.values[j]);
					}
					if (temp < distance) {
						distance = temp;
						neariestIndex = i;
					}
				}
			} break;
			default: return result;
		}

		result = new MatchResult();
		result.distance = distance;
		result.clusterIndex = neariestIndex;

		return result;
	}
	
	/************************************************************************/
	/* average distance */
	/************************************************************************/
	public float averageDistance()
	{
		// The result is also stored in info.averageDistance. getDistance compares each centroid
		// with its snapshot from the last resetClusters, so the value reflects movement since that
		// call.
		if(info != null) {
			int clusterCount = info.clusterCount;

			float avgDistance = 0;
			for(int ci=0; ci<clusterCount; ci++) {
				// getDistance already sums over every element of the feature
				avgDistance += clusters[ci].getDistance();
			}
			avgDistance /= (float)clusterCount;

			info.averageDistance = avgDistance;

			return info.averageDistance;
		}

		Log.e("ART2Net", "ART2Net does not created");
		return -1.0f;
	}
	
	/************************************************************************/
	/* reset cluster counts and store current centroids */
	/************************************************************************/
	public void resetClusters()
	{
		if(info == null) {
			Log.e("ART2Net", "ART2Net does not created");
			return;
		}

		int clusterCount = info.clusterCount;
		
		// Centroid values are kept and only counts go to zero, so the next addPattern on each
		// cluster replaces its centroid with that pattern, because the running mean with count 0
		// is the pattern itself.
		for(int i=0; i<clusterCount; i++) {
			clusters[i].count = 0;
			clusters[i].update();
		}

		return;
	}
	
	/************************************************************************/
	/* remove empty cluster */
	/************************************************************************/
	public int removeEmpty()
	{
		if(info == null) {
			Log.e("ART2Net", "ART2Net does not created");
			return 0;
		}

		int clusterCount = info.clusterCount;
		int newCount = 0;
		int j;

		// Compacts non-empty clusters to the front by swapping each empty slot with the next
		// non-empty one; e.g. counts [0,3,0,2] become [3,2,0,0] and clusterCount becomes 2. Empty
		// clusters keep their objects, so later createCluster calls reuse them.
		for(int i=0; i< clusterCount; i++)
		{
			if (clusters[i].count == 0) {
				for (j = i + 1; j < clusterCount; j++) {
					if (clusters[j].count != 0) {
						break;
					}
				}

				if (j < clusterCount) { // swap empty and non empty clusters
					Art2Cluster temp  = clusters[i];
					clusters[i] = clusters[j];
					clusters[j] = temp;
					
					clusters[j].count = 0;
					newCount++;
				}
			} else {
				newCount++;
			}
		}

		info.clusterCount = newCount;
		return info.clusterCount;
	}

	/************************************************************************/
	/* create cluster */
	/************************************************************************/
	// returns true if can create new
	private boolean createCluster(Art2Feature feature, int index) {
		boolean result = true;
		int clusterCount = info.clusterCount;
		if(clusterCount >= info.maxClusters ) {
			info.overflow = true;
			result = false;
		} else {
			// The next unused slot is reused as is; addFirst overwrites its centroid, its first
			// index and its count.
			clusters[clusterCount].addFirst(feature, index);
			info.clusterCount++;
		}
		return result;
	}

	/************************************************************************/
	/* add to cluster */
	/************************************************************************/
	private boolean addToCluster(int clusterIndex, Art2Feature feature, int index) {
		return clusters[clusterIndex].addPattern(feature, index);
	}
}
