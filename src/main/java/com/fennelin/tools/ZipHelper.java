/*
 * Decompresses gzip bytes to text, extracts all or name-matched entries of a zip archive into a
 * directory, and packs files and directory trees into a new archive. Extraction builds each output
 * path from the directory and the entry name, re-decodes it from ISO-8859-1 bytes as GB2312, and
 * passes it through checkInsideDirectory before creating anything. Packing starts in zipFiles,
 * which owns the output stream and hands each file to the recursive zipFile at the archive root.
 */
package com.fennelin.tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipHelper {

	private static MyLogger mLogger = MyLogger.getLogger(ZipHelper.class.getName());
	/**
	 * Copy buffer size for extraction and compression, and also the buffer size of the output
	 * stream that zipFiles opens.
	 */
	private final static int BUFF_SIZE = 1024;

	/**
	 * Throws ZipException unless target's canonical path lies under outputDirectory. The directory
	 * string gets the same 8859_1-to-GB2312 re-decoding as the entry paths, so both sides of the
	 * comparison are built alike. Canonical paths resolve ".." segments.
	 */
	private static void checkInsideDirectory(String outputDirectory, File target) throws IOException {
		File base = new File(new String(outputDirectory.getBytes("8859_1"), "GB2312"));
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /out2/x from passing a prefix test
		// against /out.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new ZipException("Entry is outside of the target dir: " + target.getPath());
		}
	}


	/**
	 * Maps a slash-separated name onto baseDir. Every segment but the last becomes a subdirectory,
	 * and those directories are created. For example, base /out with a/b/c.txt creates /out/a/b
	 * and returns /out/a/b/c.txt. A name with no slash skips the loop and returns baseDir itself.
	 * Any exception is printed and gives null.
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		if (dirs.length > 1) {
			try {
				for (int i = 0; i < dirs.length; i++) {
					if (i < dirs.length - 1) {
						String dirName = new String(dirs[i].getBytes("8859_1"), "GB2312");

						ret = new File(ret, dirName);

					} else {
						if (!ret.exists()) {
							ret.mkdirs();
						}
						String fileName = new String(dirs[i].getBytes("8859_1"), "GB2312");

						ret = new File(ret, fileName);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * 解压gzip数据
	 *
	 * @throws java.io.IOException
	 */
	public static String unZip(byte[] data) throws IOException {
		// Null or empty input returns this empty string without opening a gzip stream.
		String value = "";
		if (data != null && data.length > 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The GZIPInputStream constructor reads the gzip header, so non-gzip data fails here
			// with an IOException.
			GZIPInputStream gzis = new GZIPInputStream(bais);
			DataOutputStream out = new DataOutputStream(bos);

			// 完成对gzip数据的解压
			int count, bufferLen;
			int totalLen = 0;
			bufferLen = data.length;
			byte buffer[] = new byte[bufferLen];
			while ((count = gzis.read(buffer)) != -1) {
				totalLen += count;
				out.write(buffer, 0, count);
			}
			out.flush();
			// Bytes become text in the platform default charset.
			value = bos.toString();
			gzis.close();
			bais.close();
			out.close();
			bos.close();
		}
		return value;
	}


	/**
	 * 解压文件
	 *
	 * @throws ZipException  压缩格式有误时抛出
	 * @throws IOException 　IO错误时抛出
	 */
	public static void upZipFile(File zipFileName, String outputDirectory)
			throws ZipException, IOException {

		// Holds the last opened output stream outside the loop so the finally block can close it
		// when a copy fails midway.
		File outFile = null;
		FileOutputStream out = null;
		InputStream in = null;

		File f = new File(outputDirectory);
		if (!f.exists()) {
			f.mkdirs();
		}
		ZipFile zipFile = new ZipFile(zipFileName);
		try {
			Enumeration<?> e = zipFile.entries();

			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();

				// The path is the output directory plus the entry name, with the whole string
				// re-decoded from ISO-8859-1 bytes as GB2312. It is checked before any directory
				// or file is created.
				outFile = new File(new String((outputDirectory + File.separator + zipEntry.getName()).getBytes("8859_1"),"GB2312"));
				checkInsideDirectory(outputDirectory, outFile);
				if (zipEntry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				in = zipFile.getInputStream(zipEntry);
				if (!outFile.exists()) {
					File fileParent = outFile.getParentFile();
					if (!fileParent.exists()) {
						fileParent.mkdirs();
					}
					outFile.createNewFile();
				}

				// FileOutputStream truncates an existing file, so an entry overwrites a file
				// already at the same path.
				out = new FileOutputStream(outFile);

				byte[] buffer = new byte[BUFF_SIZE];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {//写入文件
					out.write(buffer, 0, len);
				}
				out.flush();
				in.close();
				out.close();
			}
		} finally {
			// 关闭zipFile时一并关闭各条目的输入流
			if (out != null) {
				out.close();
			}
			zipFile.close();
		}
	}
	/**
	 * 解压名称包含指定字符串的文件
	 *
	 * @throws ZipException  压缩格式有误时抛出
	 * @throws IOException 　IO错误时抛出
	 */
	public static ArrayList<File> upZipSelectedFile(File zipFileName, String outputDirectory, String fileName)
			throws ZipException, IOException {

		ArrayList<File> ret = new ArrayList<File>();

		File outFile = null;

		FileOutputStream out = null;

		InputStream in = null;

		File f = new File(outputDirectory);

		if (!f.exists()) {

			// Unlike upZipFile, only the last level is created here. Missing ancestors come from
			// the later mkdirs calls for entries.
			f.mkdir();

		}

		ZipFile zipFile = new ZipFile(zipFileName);
		try {

			Enumeration<?> e = zipFile.entries();

			ZipEntry zipEntry = null;

			while (e.hasMoreElements()) {
				zipEntry = (ZipEntry) e.nextElement();

				// This is a case-sensitive substring test on the full entry path, so "a.txt" also
				// matches "dir/data.txt", and an empty fileName matches every entry.
				if(zipEntry.getName().contains(fileName)) {

					outFile = new File(new String((outputDirectory + File.separator + zipEntry.getName()).getBytes("8859_1"), "GB2312"));
					checkInsideDirectory(outputDirectory, outFile);

					if (zipEntry.isDirectory()) {
						outFile.mkdirs();
						continue;
					}
					in = zipFile.getInputStream(zipEntry);


					if (!outFile.exists()) {
						File fileParent = outFile.getParentFile();

						if (!fileParent.exists()) {

							fileParent.mkdirs();

						}

						outFile.createNewFile();

					}

					out = new FileOutputStream(outFile);

					byte[] buffer = new byte[BUFF_SIZE];

					int len = 0;

					while ((len = in.read(buffer)) != -1) {
						//写入文件

						out.write(buffer, 0, len);
					}

					out.flush();

					in.close();

					out.close();
					ret.add(outFile);

				}
			}
		} finally {
			// 关闭zipFile时一并关闭各条目的输入流
			if (out != null) {
				out.close();
			}
			zipFile.close();
		}

		return ret;
	}

	/**
	 * 压缩文档。
	 *
	 * @param file 待压缩的源文档
	 * @param out  压缩包文档
	 * @param parentPath 压缩包内的路径
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public static void zipFile(File file, ZipOutputStream out, String parentPath)
			throws FileNotFoundException, IOException {
		// A directory adds an entry ending in "/" and then recurses. Each child's name is the
		// parent path plus its own name, so parentPath "docs" with child a.txt gives "docs/" and
		// then "docs/a.txt".
		if (file.isDirectory()) {
			// 如果 源是目录
			File[] files = file.listFiles();
			out.putNextEntry(new ZipEntry(parentPath + "/"));
			String path = parentPath.length() == 0 ? "" : parentPath + "/";
			for (File f : files) {
				zipFile(f, out, path + f.getName());
			}
		} else {
			// 如果是 目标文件
			if (parentPath.length() > 0)
				out.putNextEntry(new ZipEntry(parentPath));
			else
				out.putNextEntry(new ZipEntry(file.getName()));
			// The entry stays open after copying; the next putNextEntry or close ends it.
			FileInputStream in = new FileInputStream(file);
			int b;
			byte[] buffer = new byte[BUFF_SIZE];
			while ((b = in.read(buffer)) != -1) {
				out.write(buffer, 0, b);
			}
			in.close();
		}
	}

	/**
	 * 批量压缩
	 *
	 * @param files   多个文档
	 * @param zipFile 最终压缩文档
	 * @param comment 注解
	 * @throws IOException
	 */
	public static void zipFiles(List<File> files, File zipFile, String comment)
			throws IOException {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));
		for (File file : files) {
			// Each listed file or directory goes in at the archive root.
			zipFile(file, out, "");
		}
		// The comment is written with the central directory when close finishes the archive, so it
		// has to be set before close.
		out.setComment(comment);
		out.close();
	}
}
