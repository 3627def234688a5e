/*
 * A stroke object of a SAMM file.
 */
package com.samsung.samm.data;

public class StrokeObject extends AmsObject {
}
