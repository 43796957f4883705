/*
 * Exposes one permission name string constant as Manifest.permission.JPUSH_MESSAGE.
 */
package com.cyvolia.xnpa;

public final class Manifest{
	public static final class permission{
		public static final String JPUSH_MESSAGE =  "com.cyvolia.xnpa.permission.JPUSH_MESSAGE";
	}
}
