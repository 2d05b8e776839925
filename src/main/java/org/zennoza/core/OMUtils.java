package org.zennoza.core;

/**
 * Helpers for OpenMath objects.
 */
public class OMUtils {
}
