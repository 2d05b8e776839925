/*
 * Declares an empty class with no fields or methods.
 */
package org.zennoza.reasoning.prodigy;

public class Prodigy {

}
