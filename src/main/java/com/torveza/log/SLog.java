/*
 * Writes one log entry per thread run, appending it to a per-day text file under IPath.logs.
 * Callers create an SLog with a tag, text and an optional file-name prefix, then start it so the
 * disk write happens off their own thread. getFilePath picks the file with the highest part number
 * for that prefix and date, and moves on to the next number when the entry would push that file
 * past the size limit.
 */
package com.torveza.log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;

public class SLog extends Thread {

	/**
	 * Size limit per log file: 5 × 1024 × 1024 = 5,242,880 bytes.
	 */
	private static final long maxSize = 1024 * 1024 * 5;
	private static final String pkgName = "com.ysxsoft.lock2";
	private String prefix;
	private String tag, log;
	private String suffix;
	/**
	 * Reads the prefix field, which getFilePath assigns just before listing, so the filter is
	 * valid only after that assignment.
	 */
	private FilenameFilter nameFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(prefix) && filename.endsWith(".txt");
		}
	};

	public SLog(String tag, String log) {
		super();
		this.tag = tag;
		this.log = log;
	}

	public SLog(String suffix, String tag, String log) {
		super();
		this.suffix = suffix;
		this.tag = tag;
		this.log = log;
	}

	@Override
	public void run() {
		appendWrite(tag, log);
	}

	private void appendWrite(String tag, String content) {
		try {

			long time = System.currentTimeMillis();
			StringBuilder builder = new StringBuilder();
			builder.append("\n-------------------------------------------\n");
			builder.append("[");
			builder.append("]\t");
			builder.append(Stime.format(time, Stime.DF_01));
			builder.append("\n");
			builder.append(pkgName);
			builder.append("\t");
			builder.append(tag);
			builder.append("\n");
			builder.append(content);
			builder.append("\n");
			// The size check counts two bytes per character, so a 300-character entry counts as
			// 600.
			String path = getFilePath(Stime.format(time, Stime.DF_06),
					builder.length() * 2);
			// Opened in append mode and closed by try-with-resources; a new part file is created
			// here on first write.
			try (FileWriter writer = new FileWriter(path, true)) {
				writer.write(builder.toString());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getFilePath(String current, int increment) {
		StringBuilder prefixBuilder = new StringBuilder();
		prefixBuilder.append(suffix == null ? "log_" : suffix);
		prefixBuilder.append(current);
		prefix = prefixBuilder.toString();

		File[] logs = new File(IPath.logs).listFiles(nameFilter);
		if (logs != null) {
			String filename;
			int max = 0, i = logs.length - 1, num = -1;
			File temp, log = null;
			for (; i >= 0; i--) {
				temp = logs[i];
				filename = temp.getName();
				// The part number is the text between the last underscore and the last dot; the
				// first file ends in "_log.txt", and "log" parses to 0, so a later "_1.txt"
				// outranks it.
				num = Stype.toInt(filename.substring(
						filename.lastIndexOf("_") + 1,
						filename.lastIndexOf(".")));
				if (num >= max) {
					max = num;
					log = temp;
				}
			}
			if (log != null) {
				if (log.length() + increment >= maxSize) {
					return IPath.logs + prefix + "_" + (max + 1) + ".txt";
				} else {
					return log.getPath();
				}
			}
		}
		// Reached when the directory is missing (listFiles returns null) or holds no matching
		// file.
		return mkdirs(IPath.logs) + prefix + "_log.txt";
	}

	public String mkdirs(String path) {
		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}
		return path;
	}

}
