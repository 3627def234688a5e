/*
 * Return value of Art2Net.findNearest: the best distance and its cluster index, or -1 when no
 * cluster qualified.
 */
package com.samsung.art2;

public class MatchResult {
	public float distance;
	public int clusterIndex;
}
