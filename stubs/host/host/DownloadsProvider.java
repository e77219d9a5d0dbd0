// Stand-in for MediaStore's Downloads collection, which has no provider under Robolectric: a small
// provider under MediaStore's authority that keeps each inserted row and writes its bytes to
// <external storage>/<relative_path>/<_display_name>, as the device does. The start and the tests
// register it with Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadsProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    /** Where a row's bytes are written. */
    public static File fileOf(ContentValues row) {
        File folder = new File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        return new File(folder, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = lastId.incrementAndGet();
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) throw new FileNotFoundException(uri.toString());
        File file = fileOf(row);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Every row, with the path its bytes went to. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, its arguments and the sort order are all ignored, where
        // MediaStore's provider applies them.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});
        rows.forEach((id, row) -> cursor.addRow(new Object[]{id, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
                row.getAsString(MediaStore.MediaColumns.MIME_TYPE), fileOf(row).getPath()}));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row is changed and 0 is answered, unlike MediaStore, which applies the values, such
        // as clearing IS_PENDING.
        return 0;
    }
}
