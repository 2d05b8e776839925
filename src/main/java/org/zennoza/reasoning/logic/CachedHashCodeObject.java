package org.zennoza.reasoning.logic;

/**
 * an object where the hashCode is cached
 * based on the EFFECTIVE IMMUTABILITY reasoning.
 */
public abstract class CachedHashCodeObject {

	protected int myhashcode;

	abstract protected void computeHashCode();

	public CachedHashCodeObject()
	{
		myhashcode = 0;
	}

	public int hashCode()
	{
		// A computed hash of 0 is indistinguishable from "not computed", so it is recomputed on
		// every call.
		if (myhashcode == 0)
			computeHashCode();
		return myhashcode;
	}
}
