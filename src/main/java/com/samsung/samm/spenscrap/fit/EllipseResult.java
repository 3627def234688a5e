/*
 * Public mutable holder pairing an EllipseFit with a centre, three flags and an index that starts
 * at -1.
 */
package com.samsung.samm.spenscrap.fit;

import android.graphics.PointF;

/** 
 * Ellipse result point  
* 
*/ 
public class EllipseResult {
    public PointF center = new PointF();
    public boolean enabled = true;
    public boolean flipped = false;
    public boolean closed = false;
    public EllipseFit ellipse = null;
    public int index = -1;

}
