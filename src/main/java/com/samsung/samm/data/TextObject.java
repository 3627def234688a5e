/*
 * A text object of a SAMM file.
 */
package com.samsung.samm.data;

public class TextObject extends AmsObject {
}
