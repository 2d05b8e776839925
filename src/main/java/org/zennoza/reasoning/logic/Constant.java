/*
 * Constant argument whose equality defers to Argument's; any object that fails the cast to
 * Constant compares unequal.
 */
package org.zennoza.reasoning.logic;

public class Constant extends Argument {

	public Constant(String nom) {
		super(nom);

	}

	public String toString() {
		return super.toString();
	}

	public boolean isVariable() {
		return false;
	}

	public boolean equals(Constant c2) {
		return super.equals(c2);
	}

	public boolean equals(Object o) {
		try {
			return equals((Constant) o);
		} catch (ClassCastException e) {
			return false;
		}
	}

}
