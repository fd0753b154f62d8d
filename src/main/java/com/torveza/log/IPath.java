/*
 * Fixed file extensions and directory paths under external storage, resolved once when the
 * interface is first used; every directory path except root ends in a slash, so a file name can be
 * appended directly.
 */
package com.torveza.log;

import android.os.Environment;

public interface IPath {

	String f_txt = ".txt";
	String f_doc = ".doc";
	String f_docx = ".docx";
	String f_amr = ".amr";
	String f_png = ".png";

	boolean ismine = true;
	String sdcard = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	String root = sdcard + "/android_lllw";
	String project = root + "/lllw/";
	String version = project + "version/";
	String image = project + "image/";
	String temp = project + "temp/";
	String logs = project + "logs/";
	String file = project + "file/";
	String share = root + "/share/";
	String chat = project + "chat/";
	String room = project + "room/";
	String mt_audio = project + "room/";
	String blog_image = image + "blog/";
	String head_image = image + "head/";

}
