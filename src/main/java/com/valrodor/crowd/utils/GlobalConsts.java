/*
 * Holds a single upload string constant with the same value as in Constants.
 */
package com.valrodor.crowd.utils;

public class GlobalConsts {

	public static final String POSTSTROKE_UPLOAD_IMAGE = "http:upload_image";

}
