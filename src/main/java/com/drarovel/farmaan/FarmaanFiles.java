package com.drarovel.farmaan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import text.StringIndex;
import text.StringMatch;

/**
 * Read-only provider for files under the app's own `cacheDir/share/…`. The resolved file's
 * canonical path must begin with that directory's canonical path, so `..` segments and
 * lookalike prefixes (`…/cache2/…`) can't escape.
 */

final public class FarmaanFiles extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		// Nothing to set up; every path is resolved per call.
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Read-only: inserts, deletes and updates change nothing.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	/**
	 * The *only* path resolver. Accepts exactly `/share/<dir>/<fileName>` — literally two
	 * one-segment parts under the `share/` root, and only an existing regular file. Returns null
	 * for anything else rather than throwing.
	 */
	public File findShareFile(Uri uri)
	{
		Context ctx = getContext();
		if(ctx == null) return null;
		List<String> parts = uri.getPathSegments();
		// Requires exactly three decoded segments with "share" first. Deeper or shallower paths
		// get null before any file access.
		if(parts.size() != 3 || !Objects.equals(parts.get(0), "share")) return null;
		try
		{
			// The root is canonicalized too, so both sides of the prefix test use the same
			// resolved form.
			File root = new File(ctx.getCacheDir(), "share").getCanonicalFile();
			File file = new File(new File(root, parts.get(1)), parts.get(2)).getCanonicalFile();
			// The trailing separator rejects the root itself and siblings like "share2". isFile
			// rejects directories and missing files.
			if(file.isFile() && StringMatch.startsWith(file.getPath(), root.getPath() + File.separator))
				return file;
		}
		catch(Throwable t) {}
		// Any failure while resolving, including canonicalization errors, ends here as null.
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		File file = findShareFile(uri);
		if(file == null) return null;
		String name = file.getName();
		// "Photo.PDF" gives "pdf". A name with no dot, or one ending in ".", gives an empty
		// extension.
		int dot = name.lastIndexOf('.', StringIndex.lastIndex(name));
		String ext = dot == -1 ? "" : name.substring(dot + 1, name.length()).toLowerCase(Locale.ROOT);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mime == null ? "application/octet-stream" : mime;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = findShareFile(uri);
		if(file == null) throw new FileNotFoundException(uri.toString());
		// Always opened read-only, whatever mode the caller asks for.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		File file = findShareFile(uri);
		if(file == null) return null;
		if(projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
		/* Build names and values together, skipping any column we can't answer, so the row always
		 * matches the columns. */
		List<String> names = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for(String col : projection)
		{
			if(Objects.equals(col, OpenableColumns.DISPLAY_NAME))
			{
				names.add(col);
				values.add(file.getName());
			}
			else if(Objects.equals(col, OpenableColumns.SIZE))
			{
				names.add(col);
				values.add(file.length());  /* Long — MatrixCursor.addRow(Object[]) accepts it */
			}
		}
		// Unknown columns are dropped. If none are known, this is one empty row with no columns.
		MatrixCursor cursor = new MatrixCursor(names.toArray(new String[0]), 1);
		cursor.addRow(values.toArray(new Object[0]));
		return cursor;
	}
}
