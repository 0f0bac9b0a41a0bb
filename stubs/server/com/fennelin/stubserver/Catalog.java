// Stand-in for the book server (书城服务器的替身): the catalogue it serves, read from the plain files under
// stubs/server/data/books (see data/README.txt), plus the chapter zips and the Des3 ciphertext it builds from them.
package com.fennelin.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Catalog {

	public static class Book {
		public int id, tagid, chargeMode, price, complete, serial;
		public String name, author, category, intro;
		public File dir;
		public final List<Chapter> chapters = new ArrayList<Chapter>();
		public final List<Pack> packs = new ArrayList<Pack>();

		public int words() throws IOException {
			int n = 0;
			for (Chapter c : chapters) {
				n += c.words();
			}
			return n;
		}
	}

	public static class Chapter {
		public int id, seq, price;
		public String name;
		public boolean cipher;
		public Book book;
		public Chapter prev, next;

		public String text() throws IOException {
			return new String(Files.readAllBytes(new File(book.dir, id + ".txt").toPath()), UTF_8);
		}

		public int words() throws IOException {
			return text().replaceAll("\\s", "").length();
		}
	}

	/** 章节包：书中连续的几章，一起出售、一起下载 */
	public static class Pack {
		public int id, seq, price;
		public Book book;
		public final List<Chapter> chapters = new ArrayList<Chapter>();

		public String name() {
			return chapters.get(0).seq + "_" + chapters.get(chapters.size() - 1).seq + ".zip";
		}
	}

	static final Charset GBK = Charset.forName("GBK");
	public final File dir;
	public final Map<Integer, Book> books = new LinkedHashMap<Integer, Book>();
	public final Map<Integer, Chapter> chapters = new LinkedHashMap<Integer, Chapter>();
	public final Map<Integer, Pack> packs = new LinkedHashMap<Integer, Pack>();

	public Catalog(File dir) throws IOException {
		this.dir = dir;
		File[] dirs = new File(dir, "books").listFiles(File::isDirectory);
		if (dirs == null) {
			throw new IOException("no catalogue under " + dir.getAbsolutePath());
		}
		java.util.Arrays.sort(dirs);
		for (File d : dirs) {
			Properties p = new Properties();
			try (Reader r = Files.newBufferedReader(new File(d, "book.properties").toPath(), UTF_8)) {
				p.load(r);
			}
			Book b = new Book();
			b.id = Integer.parseInt(d.getName());
			b.dir = d;
			b.name = p.getProperty("name");
			b.author = p.getProperty("author");
			b.category = p.getProperty("category");
			b.intro = p.getProperty("intro");
			b.tagid = Integer.parseInt(p.getProperty("tagid", "23"));
			b.chargeMode = Integer.parseInt(p.getProperty("chargeMode", "0"));
			b.price = Integer.parseInt(p.getProperty("price", "0"));
			b.complete = Integer.parseInt(p.getProperty("complete", "1"));
			b.serial = Integer.parseInt(p.getProperty("serial", "0"));
			for (String line : Files.readAllLines(new File(d, "chapters.txt").toPath(), UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.trim().split("\\|");
				Chapter c = new Chapter();
				c.id = Integer.parseInt(f[0]);
				c.price = Integer.parseInt(f[1]);
				c.name = f[2];
				c.cipher = f.length > 3 && "des3".equals(f[3]);
				c.book = b;
				c.seq = b.chapters.size() + 1;
				if (!b.chapters.isEmpty()) {
					c.prev = b.chapters.get(b.chapters.size() - 1);
					c.prev.next = c;
				}
				b.chapters.add(c);
				chapters.put(c.id, c);
			}
			String packDef = p.getProperty("packages", "").trim();
			for (String def : packDef.isEmpty() ? new String[0] : packDef.split(",")) {
				String[] range = def.trim().split("[-:]");
				Pack k = new Pack();
				k.book = b;
				k.seq = b.packs.size() + 1;
				k.id = b.id * 10 + k.seq;
				k.price = Integer.parseInt(range[2]);
				k.chapters.addAll(b.chapters.subList(Integer.parseInt(range[0]) - 1, Integer.parseInt(range[1])));
				b.packs.add(k);
				packs.put(k.id, k);
			}
			books.put(b.id, b);
		}
	}

	/** 下发给客户端的正文：明文，或 Des3 密文（isCiphertext "2"） */
	public String content(Chapter c) throws IOException {
		return c.cipher ? des3(c.text()) : c.text();
	}

	/**
	 * 章节包 zip：根目录下 chapterinfo.txt（JSON 数组）和每章一个 GBK 编码的 <章节号>.txt
	 * （密文章节写 Base64 文本）。
	 */
	public byte[] zip(List<Chapter> list) throws IOException {
		List<Object> info = new ArrayList<Object>();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Chapter c : list) {
				info.add(Json.obj("id", c.id, "cname", c.name, "upId", c.prev == null ? 0 : c.prev.id,
						"nextId", c.next == null ? 0 : c.next.id, "price", c.price, "fee", c.price > 0 ? 1 : 0,
						"wordCount", c.words(), "isCiphertext", c.cipher ? "2" : "1"));
			}
			zip.putNextEntry(new ZipEntry("chapterinfo.txt"));
			zip.write(Json.write(info).getBytes(US_ASCII));
			for (Chapter c : list) {
				zip.putNextEntry(new ZipEntry(c.id + ".txt"));
				zip.write(content(c).getBytes(GBK));
			}
		}
		return out.toByteArray();
	}

	/** DESede/CBC/PKCS5Padding over UTF-8, Base64; the app's com.fennelin.reader.mybooks.Des3.decode reverses it */
	public static String des3(String text) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("fennelin@reader#des3key!".getBytes(US_ASCII), "DESede"),
					new IvParameterSpec("01234567".getBytes(US_ASCII)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
