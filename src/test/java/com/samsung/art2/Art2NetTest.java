/*
 * Exercises Art2Net on one- and two-element features: each test builds settings through info(),
 * calls init before adding patterns and checks cluster counts, centroids and findNearest; calling
 * init again on the same net starts it over with new settings.
 */
package com.samsung.art2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Art2NetTest {

	private static Art2Feature feature(float... v) {
		Art2Feature f = new Art2Feature();
		f.setSize(v.length);
		f.setValues(v);
		return f;
	}

	private static Art2Info info(int maxClusters) {
		Art2Info info = new Art2Info();
		info.featureSize = 1;
		info.maxPatterns = 10;
		info.maxClusters = maxClusters;
		info.distanceType = 0;
		info.vigilance = 5;
		return info;
	}

	@Test
	public void clustersValuesAndFindsNearest() {
		Art2Net net = new Art2Net();
		assertTrue(net.init(info(10)));
		// With vigilance 5 the asserts expect 10, 11 and 12 as one cluster (mean 11, count 3), 50
		// and 51 as a second (mean 50.5) and 100 alone.
		float[] values = {10, 11, 12, 50, 51, 100};
		for (int i = 0; i < values.length; i++) {
			assertTrue(net.addPattern(feature(values[i]), i));
		}
		assertEquals(3, net.info.clusterCount);
		assertEquals(11f, net.clusters[0].centroid.values[0], 1e-4);
		assertEquals(3, net.clusters[0].count);
		assertEquals(50.5f, net.clusters[1].centroid.values[0], 1e-4);
		assertEquals(100f, net.clusters[2].centroid.values[0], 1e-4);
		assertEquals(0, net.findNearest(feature(9)).clusterIndex);
		assertEquals(2, net.findNearest(feature(90)).clusterIndex);
	}

	@Test
	public void fullNetDropsOrMergesByOption() {
		Art2Net net = new Art2Net();
		net.init(info(1));
		net.addPattern(feature(10), 0);
		// Only one cluster is allowed, so 80 is refused and overflow is set; with mergeOnOverflow,
		// 30 joins cluster 0 and its centroid becomes (10 + 30) / 2 = 20.
		assertFalse(net.addPattern(feature(80), 1));
		assertTrue(net.info.overflow);

		Art2Info merging = info(1);
		merging.mergeOnOverflow = true;
		net.init(merging);
		net.addPattern(feature(10), 0);
		assertTrue(net.addPattern(feature(30), 1));
		assertEquals(20f, net.clusters[0].centroid.values[0], 1e-4);
	}

	@Test
	public void removeEmptyCompactsClusters() {
		Art2Net net = new Art2Net();
		net.init(info(10));
		net.addPattern(feature(10), 0);
		net.addPattern(feature(50), 1);
		net.resetClusters();
		net.addPattern(feature(50), 0);
		// Only 50 is re-added after resetClusters, so the cluster at 10 is left empty; dropping it
		// moves the 50 cluster to index 0.
		assertEquals(1, net.removeEmpty());
		assertEquals(50f, net.clusters[0].centroid.values[0], 1e-4);
	}

	@Test
	public void movementAndSimilarityCountEachElementOnce() {
		Art2Info info = info(10);
		info.featureSize = 2;
		Art2Net net = new Art2Net();
		net.init(info);
		net.addPattern(feature(0, 0), 0);
		net.resetClusters();
		net.addPattern(feature(1, 2), 1);
		// The centroid moves from (0,0) to (1,2), and 3 = 1 + 2 counts each element's change once.
		assertEquals(3f, net.averageDistance(), 1e-4);

		Art2Info similarity = info(10);
		similarity.featureSize = 2;
		similarity.distanceType = 2;
		// Distance type 2 is paired with a negative vigilance, yet (1,1) and (10,10) still form
		// two clusters.
		similarity.vigilance = -5;
		net.init(similarity);
		net.addPattern(feature(1, 1), 0);
		net.addPattern(feature(10, 10), 1);
		assertEquals(2, net.info.clusterCount);
		assertEquals(1, net.findNearest(feature(9, 9)).clusterIndex);
	}

	@Test
	public void invalidInfoIsRejected() {
		assertFalse(new Art2Net().init(null));
		Art2Info noSize = info(10);
		noSize.featureSize = 0;
		assertFalse(new Art2Net().init(noSize));
	}
}
