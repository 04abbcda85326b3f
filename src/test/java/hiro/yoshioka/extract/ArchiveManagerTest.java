/*
 * Exercises ArchiveManager on zip archives that are built in memory and written under a JUnit
 * temporary folder. zip builds the archives, write stores them, and ear combines the two into an
 * ear that holds a nested jar. Each test drives an ArchiveManager through setExtractPath, setFile
 * and then run or extract, and checks the listener calls and the files left in the output folder.
 * The tests also cover ignore patterns, entries that point outside the folder, and lookups of
 * entries by regular expression.
 */
package hiro.yoshioka.extract;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An archive of name/content pairs; a byte[] content is written as is. */
	static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the archive's central directory, so toByteArray must
		// run after the try block or the bytes would not form a complete archive.
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Arguments are taken as name/content pairs, so an odd count fails on the last name;
			// content that is neither a String nor a byte[] fails the String cast.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				Object o = entries[i + 1];
				out.write(o instanceof byte[] ? (byte[]) o : ((String) o).getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}

	File write(File f, byte[] data) throws IOException {
		// Creates folders such as in or p/q so the stream can open; the result is ignored, so an
		// existing folder is fine.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * The lib/b.jar entry is itself an archive holding com/x/Foo.class, which gives two levels of
	 * nesting, and each call rewrites in/a.ear.
	 */
	File ear() throws IOException {
		return write(new File(tmp.getRoot(), "in/a.ear"),
				zip("META-INF/app.xml", "<app/>", "lib/b.jar", zip("com/x/Foo.class", "foo")));
	}

	@Test
	public void extractExpandsNestedArchivesAndTellsTheListener() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		ArchiveManager am = new ArchiveManager();
		final List<String> names = new ArrayList<String>();
		// A one-element array lets the anonymous listener store doneExtract's result, because a
		// captured local must be effectively final.
		final boolean[] done = new boolean[1];
		am.addArchiveManagerListener(new ArchiveManagerListener() {
			public void locationOfExtract(String dir) {
				names.add(dir);
			}

			public void doneExtract(boolean ret) {
				done[0] = ret;
			}
		});
		am.setExtractPath(out.getPath());
		// setFile reports false for a.txt and true for the ear; run is called only after the ear
		// is accepted.
		assertFalse(am.setFile("a.txt"));
		assertTrue(am.setFile(ear().getPath()));
		am.run();
		assertTrue(done[0]);
		assertTrue(names.contains("lib/b.jar") && names.contains("com/x/Foo.class"));
		// Each archive is expanded into a folder named after its file with the dot turned into an
		// underscore, so a.ear becomes a_ear and the nested lib/b.jar becomes lib/b_jar.
		assertEquals("<app/>", new String(Files.readAllBytes(new File(out, "a_ear/META-INF/app.xml").toPath())));
		assertEquals("foo", new String(Files.readAllBytes(new File(out, "a_ear/lib/b_jar/com/x/Foo.class").toPath())));
		assertFalse(new File(out, "a_ear/lib/b.jar").exists());

		// a second setFile clears the earlier output; an ignored archive stays a file
		assertTrue(am.addIgnorePattern("LIB/B[.]JAR").contains("!LIB/B[.]JAR!"));
		assertTrue(am.setFile(ear().getPath()));
		// extract returns its outcome directly, unlike run, which reports it through doneExtract.
		assertTrue(am.extract());
		assertTrue(new File(out, "a_ear/lib/b.jar").isFile());
		assertFalse(new File(out, "a_ear/lib/b_jar").exists());
	}

	@Test
	public void extractRefusesEntriesOutsideTheFolder() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// The entry name ../x would resolve one level above the output folder.
		File zip = write(new File(tmp.getRoot(), "evil.zip"), zip("../x", "bad"));
		ArchiveManager am = new ArchiveManager();
		am.setExtractPath(out.getPath());
		assertTrue(am.setFile(zip.getPath()));
		assertFalse(am.extract());
		assertFalse(new File(out, "x").exists());
		// Neither out/x nor a file beside out exists, so the refused entry was written nowhere.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	@Test
	public void lookupFindsEntriesInArchives() throws Exception {
		File dir = tmp.getRoot();
		write(new File(dir, "p/q/c.jar"), zip("com/x/Foo.class", "foo", "com/x/Bar.class", "bar"));
		write(new File(dir, "one/d.zip"), zip("com/y/Foo.class", "foo2", "readme.txt", "r"));
		// The regex matches com/x/Foo.class in c.jar and com/y/Foo.class in d.zip, and the
		// subfolders show that lookup walks the tree, giving one map key per archive.
		Map<File, List<ZipEntry>> found = new ArchiveManager().lookup(dir, ".*Foo.class");
		assertEquals(2, found.size());
		assertEquals("com/x/Foo.class", found.get(new File(dir, "p/q/c.jar")).get(0).getName());

		ArchiveManager.EntryInfo ei = new ArchiveManager().lookupEntrys(new File(dir, "one"), ".*[.]class");
		assertEquals(1, ei.getZipEntries().length);
		ZipEntry ze = ei.getZipEntries()[0];
		assertEquals("Foo", ei.getWithOutExtentionName(ze));
		// Only the part after the last slash loses its extension, so the dot in the folder a.b is
		// not taken as one.
		assertEquals("README", ei.getWithOutExtentionName(new ZipEntry("a.b/README")));
		try (InputStream in = ei.getInputStream(ze)) {
			assertEquals("foo2", new String(in.readAllBytes()));
		}
		ei.dispose();
		write(new File(dir, "one/e.jar"), zip("z", "z"));
		// Once one/ holds a second archive, lookupEntrys gives null instead of an EntryInfo.
		assertNull(new ArchiveManager().lookupEntrys(new File(dir, "one"), ".*"));

		// The entry path com/x/Foo.class comes back as the dotted name com.x.Foo.
		assertArrayEquals(new String[] { "com.x.Foo" }, ArchiveManager.lookupClassNames(new File(dir, "p/q"), ".*Foo.class"));
	}
}
