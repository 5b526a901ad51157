/*
 * Path constants built from File.separator; TEMPPATH is ROOTPATH followed by the temp folder.
 */
package com.valrodor.crowd.utils;

import java.io.File;

public class Constants {

	public static final String POSTSTROKE_UPLOAD_IMAGE = "http:upload_image";

	/**
	 * 文件分隔符
	 */
	public static String sperator = File.separator;
	/**
	 * SD卡存储根目录
	 */
	public static final String ROOTPATH = sperator + "CaocaoDao";

	/**
	 * 临时文件目录
	 */
	public static final String TEMPPATH = ROOTPATH + sperator + "temp";

}
