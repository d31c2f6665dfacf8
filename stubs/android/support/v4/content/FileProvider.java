// Stand-in for the Android support library's FileProvider: maps the cache-path and files-path
// entries of the provider's paths XML to content Uris and opens the files they name.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

	private static Map<String, File> getRoots(Context context, String authority) {
		Map<String, File> roots = new LinkedHashMap<String, File>();
		try {
			ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
			XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) continue;
				// Only cache-path and files-path tags make roots here. The library's FileProvider
				// also maps root-path and the external-storage tags, and it keeps the parsed roots
				// instead of reading the XML on every call.
				File base = "cache-path".equals(parser.getName()) ? context.getCacheDir()
						: "files-path".equals(parser.getName()) ? context.getFilesDir() : null;
				if (base != null) {
					String path = parser.getAttributeValue(null, "path");
					roots.put(parser.getAttributeValue(null, "name"), new File(base, path == null ? "" : path).getCanonicalFile());
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("No paths for " + authority, e);
		}
		return roots;
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
				String rootPath = root.getValue().getPath();
				// The first matching root in XML order wins, whereas the library picks the longest
				// matching root.
				if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
					String relative = path.substring(Math.min(path.length(), rootPath.length() + 1));
					return new Uri.Builder().scheme("content").authority(authority)
							.appendPath(root.getKey()).appendEncodedPath(Uri.encode(relative, "/")).build();
				}
			}
		} catch (IOException e) {
			// Falls through
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + file);
	}

	private File getFileForUri(Uri uri) throws FileNotFoundException {
		File root = getRoots(getContext(), uri.getAuthority()).get(uri.getPathSegments().get(0));
		String relative = uri.getPath().substring(uri.getPathSegments().get(0).length() + 2);
		if (root == null) throw new FileNotFoundException(uri.toString());
		return new File(root, relative);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			File file = getFileForUri(uri);
			// The projection is ignored and both columns always come back; the library returns
			// only the columns asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[] {file.getName(), file.length()});
			return cursor;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return getFileForUri(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}
}
