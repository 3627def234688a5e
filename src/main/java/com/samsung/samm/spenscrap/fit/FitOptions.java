/*
 * Holds a tolerance and an integer mode as mutable values, with no checks in either setter;
 * nothing in this class reads them.
 */
package com.samsung.samm.spenscrap.fit;

/**
 * Tolerance and mode settings for shape fitting.
* 
*/
public class FitOptions {
    /**
   * The tolerance.
   */
    private float tolerance;
    /**
   * The mode.
     * @see #setMode(int)
   */
    private int mode;

    public FitOptions() {
        // The defaults are a tolerance of 0 and a mode of -1, which stay until a setter replaces
        // them.
        tolerance = 0.0f;
        mode = -1;
    }

    /**
   * Gets the tolerance.
     * @see #setTolerance(float)
   */
    public float getTolerance() {
        return tolerance;
    }

    /**
   * Sets the tolerance.
   * @param tolerance the tolerance
     * @see #getTolerance()
   */
    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    /**
   * Gets the mode.
     * @see #setMode(int)
   */
    public int getMode() {
        return mode;
    }

    /**
   * Sets the mode.
   * @param mode the mode
     * @see #getMode()
   */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
