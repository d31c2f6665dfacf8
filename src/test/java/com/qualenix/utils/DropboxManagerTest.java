/*
 * Robolectric tests of DropboxManager mirroring the app's data directory into a local store folder
 * under DropboxService.STORE. setUp replaces the manager's messenger so that every status code it
 * posts lands in codes, then connects. Each test links, changes entries through DataStorage or
 * calls the sync methods directly, and waits with await or sync. It then compares files() of the
 * data directory with files() of the store. The tests expect 1000 first and 1002 last for a good
 * sync, and 1003 after a failed one.
 */
package com.qualenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dropbox.standin.DropboxService;
import com.qualenix.photomeasures.AppSettings;
import com.qualenix.photomeasures.Device;
import com.qualenix.photomeasures.PrimitivesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DropboxManagerTest {

	/**
	 * Filled on the main looper with msg.arg1 of each message the manager sends, in arrival order;
	 * tests clear it before the phase they check.
	 */
	final List<Integer> codes = new ArrayList<>();
	File store;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		store = new File(RuntimeEnvironment.getApplication().getFilesDir(), DropboxService.STORE + "/Data");
		// Set before connect() so that codes posted from the connection onward are captured.
		DropboxManager.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.arg1);
			}
		});
		DropboxManager.connect();
	}

	/**
	 * Polls at most 500 times, 20 ms apart (about 10 seconds), while a sync is running, then calls
	 * Device.settle before the test reads codes or files.
	 */
	static void await() throws Exception {
		for (int i = 0; i < 500 && DropboxManager.isSynchronizing(); i++)
			Thread.sleep(20);
		Device.settle();
	}

	static void sync() throws Exception {
		DropboxManager.refresh();
		await();
	}

	// relative path -> content of every file under dir; under Data without those that never leave the device
	static Map<String, String> files(File dir) throws Exception {
		Map<String, String> m = new TreeMap<>();
		// Local-only files are filtered out only when dir is the data directory itself, so any
		// such file that reached the store shows up as a difference.
		list(dir, "", m, dir.getPath().equals(DataStorage.getDataPath()));
		return m;
	}

	static void list(File f, String path, Map<String, String> m, boolean local) throws Exception {
		if (f.isDirectory()) {
			for (String n : f.list())
				list(new File(f, n), path.isEmpty() ? n : path + "/" + n, m, local);
		} else if (f.isFile() && !(local && path.matches("entries\\.db|deletedEntries\\.dat|RestorableEntries/.*|(.*/)?(\\.nomedia|.*\\.tmp)"))) {
			// ISO-8859-1 maps each byte to one char, so the content comparison is byte-exact for
			// any file, binary JPEGs included.
			m.put(path, new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
		}
	}

	static void write(String path) throws Exception {
		File f = new File(DataStorage.getDataPath(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Each file holds its own path, so the content of a mirrored file shows which source
			// it came from.
			out.write(path.getBytes("UTF-8"));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void linkedChangesAreMirroredAfterRefresh() throws Exception {
		DataStorage ds = DataStorage.getInstance();
		FSEntry kitchen = ds.createEntry("Kitchen");
		FSEntry old = ds.createFileEntry("Old", kitchen.getId());
		File data = new File(DataStorage.getDataPath());

		// Linking starts the first full upload; await lets it end before the two trees are
		// compared.
		DropboxManager.link();
		assertTrue(DropboxManager.isLinked());
		assertTrue(AppSettings.getDropboxLinked());
		await();
		assertEquals(files(data), files(store));
		assertTrue(files(store).containsKey(kitchen.getId() + "/" + old.getId() + "/data.xfo"));

		codes.clear();
		FSEntry garage = ds.createEntry("Garage");
		String g = garage.getId();
		String p = ds.createFileEntry("New", g).getId();
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
		ImageUtils.saveJpegFile(photo, jpg.getPath(), false);
		ImageUtils.ProcessedImage img = ImageUtils.processImage(Uri.fromFile(jpg), null, g, p);
		ImageUtils.saveThumbnail(img.image, img.orientation, g, p);
		ImageUtils.writeImageInfo(new ImageInfo(), g, p);
		new PrimitivesManager(p, g, new ArrayList<>()).finishEdit(true);
		ds.importEntry(p, "Door", g);
		// The new photo moves from Garage to Kitchen, so the mirror must hold it under Kitchen and
		// must not keep a Garage copy, as checked below.
		ds.moveEntry(ds.getEntry(p, g), kitchen.getId());
		ds.deleteEntry(old.getId(), kitchen.getId());
		sync();

		Map<String, String> mirrored = files(store);
		assertEquals(files(data), mirrored);
		for (String ext : new String[] {"jpg", "ctf", "xfo", "xpr"})
			assertTrue(ext, mirrored.containsKey(kitchen.getId() + "/" + p + "/data." + ext));
		assertFalse(new File(store, kitchen.getId() + "/" + old.getId()).exists());
		assertFalse(new File(store, g + "/" + p).exists());
		// One refresh is expected to report 1000 first, 1001 at least once and 1002 last.
		assertEquals(1000, (int) codes.get(0));
		assertTrue(codes.contains(1001));
		assertEquals(1002, (int) codes.get(codes.size() - 1));
	}

	@Test
	public void eachCallFormNamesItsFilesAndLocalFilesStay() throws Exception {
		DataStorage.getInstance();
		// Of these seven files only data.ord, F/data.ord and F/P/data.jpg may be mirrored on link;
		// the others match the local-only pattern in list().
		for (String path : new String[] {"data.ord", "deletedEntries.dat", "RestorableEntries/F/P/data.jpg",
				"F/data.ord", "F/data.ord.tmp", "F/P/data.jpg", "F/P/.nomedia"})
			write(path);
		DropboxManager.link();
		await();
		assertEquals(new TreeMap<>(Map.of("data.ord", "data.ord", "F/data.ord", "F/data.ord",
				"F/P/data.jpg", "F/P/data.jpg")), files(store));

		for (String path : new String[] {"G/data.ord", "G/P/data.jpg", "G/P/data.ctf", "G/Q/data.jpg", "G/Q/data.ctf",
				"H/data.xfo", "H/S/data.xfo", "G/R/data.xpr", "G/R/data.ctf", "K/data.xfo", "K/T/data.xfo"})
			write(path);
		// Each call form names a different set: G's own order file; every file of P in G (null
		// extension); only Q's jpg, so G/Q/data.ctf stays out; only H's own data.xfo, not H/S; R's
		// xpr and ctf through two calls; and, through syncRootEntry, all of K including K/T.
		// deleteEntry then removes F/P.
		DropboxManager.syncEntry("G/data.ord", null, null);
		DropboxManager.syncEntry("P", "G", null);
		DropboxManager.syncEntry("Q", "G", "jpg");
		DropboxManager.syncEntry(null, "H", "xfo");
		DropboxManager.syncEntry("R", "G", "xpr");
		DropboxManager.syncEntry("R", "G", "ctf");
		DropboxManager.syncRootEntry("K");
		DropboxManager.deleteEntry("P", "F");
		sync();
		assertEquals("[F/data.ord, G/P/data.ctf, G/P/data.jpg, G/Q/data.jpg, G/R/data.ctf, G/R/data.xpr, G/data.ord, "
				+ "H/data.xfo, K/T/data.xfo, K/data.xfo, data.ord]", files(store).keySet().toString());
		assertFalse(new File(store, "F/P").exists());

		// Removing folder G must leave the other folders in place; K is checked as a sample.
		DropboxManager.deleteFolder("G");
		sync();
		assertFalse(new File(store, "G").exists());
		assertTrue(new File(store, "K/data.xfo").exists());
	}

	@Test
	public void nothingIsQueuedOrSentWhileUnlinked() throws Exception {
		DataStorage ds = DataStorage.getInstance();
		ds.createEntry("Before");
		sync();
		// While unlinked, sync neither creates the store nor reports any code.
		assertFalse(store.exists());
		assertTrue(codes.isEmpty());

		DropboxManager.link();
		await();
		Map<String, String> linked = files(store);
		ds.createEntry("Queued");
		// Queued was created while linked, but no sync ran before unlinking, so it must not reach
		// the store.
		DropboxManager.unlink();
		assertFalse(DropboxManager.isLinked());
		codes.clear();
		ds.createEntry("After");
		ds.removeFolder(ds.listRootEntries().get(0).getId());
		sync();
		// The store still equals the snapshot taken just after linking.
		assertEquals(linked, files(store));
		assertTrue(codes.isEmpty());
	}

	@Test
	public void aFailedSyncReports1003AndIsSentAgain() throws Exception {
		DataStorage ds = DataStorage.getInstance();
		String f = ds.createEntry("Folder").getId();
		// A plain file is placed where the store directory goes; the test expects the first sync
		// after linking to report 1000 then 1003 and then stop synchronizing.
		store.getParentFile().mkdirs();
		store.createNewFile();

		DropboxManager.link();
		await();
		assertEquals(List.of(1000, 1003), codes);
		assertFalse(DropboxManager.isSynchronizing());

		// With the file gone, the next refresh sends the folder again and ends with 1002.
		store.delete();
		codes.clear();
		sync();
		assertTrue(new File(store, f + "/data.xfo").exists());
		assertEquals(1002, (int) codes.get(codes.size() - 1));
	}
}
