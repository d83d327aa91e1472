/*
 * Declares an empty helper class with no fields or methods.
 */
package com.selmemex.itek.helper;

public class ProgressHelper {
}
