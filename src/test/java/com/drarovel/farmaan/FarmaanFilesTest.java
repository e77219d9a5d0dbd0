/*
 * Exercises the app's file provider through the ContentResolver, as a receiving app would. It
 * serves only a regular file exactly two segments below the cache's share folder, as
 * share/<folder>/<name>. For such a file it answers name and size columns, a MIME type from the
 * extension, and the file's bytes. Any other path gets null from query and getType, and
 * FileNotFoundException from opening it.
 */
package com.drarovel.farmaan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FarmaanFilesTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void resolver() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Each segment is appended as a single path segment, so ".." stays a segment of its own
     * instead of being resolved.
     */
    private static Uri uri(String... segments) {
        Uri.Builder b = new Uri.Builder().scheme("content").authority("com.drarovel.farmaan.files");
        for (String s : segments) b.appendPath(s);
        return b.build();
    }

    private File write(String path, String text) throws Exception {
        File f = new File(context.getCacheDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void servesASharedCopy() throws Exception {
        // The text is 13 bytes, the size the query must report. The upper-case ".PDF" still maps
        // to application/pdf.
        write("share/123/Report.PDF", "%PDF-1.4 body");
        Uri uri = uri("share", "123", "Report.PDF");
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Report.PDF", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(13L, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("application/pdf", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals("%PDF-1.4 body".getBytes("UTF-8"), in.readAllBytes());
        }
    }

    @Test
    public void answersOnlyTheColumnsItKnows() throws Exception {
        write("share/1/a", "x");
        // Of the two requested columns only SIZE is known, so the cursor holds that column alone.
        try (Cursor c = resolver.query(uri("share", "1", "a"), new String[]{OpenableColumns.SIZE, "_data"}, null, null, null)) {
            assertArrayEquals(new String[]{OpenableColumns.SIZE}, c.getColumnNames());
        }
        // A name with no extension gets the generic binary type.
        assertEquals("application/octet-stream", resolver.getType(uri("share", "1", "a")));
    }

    @Test
    public void refusesAnythingOutsideShareFolderName() throws Exception {
        write("secret.txt", "s");
        write("share/1/deep/x.txt", "x");
        write("share2/1/x.txt", "x");
        // In order: a ".." escape to the cache root, a path one level too deep, a folder with no
        // name, a sibling root "share2", a missing file, and a directory in the name position.
        Uri[] outside = {uri("share", "..", "secret.txt"), uri("share", "1", "deep", "x.txt"), uri("share", "1"),
                uri("share2", "1", "x.txt"), uri("share", "1", "missing.txt"), uri("share", "1", "deep")};
        for (Uri u : outside) {
            assertNull(u.toString(), resolver.query(u, null, null, null, null));
            assertNull(u.toString(), resolver.getType(u));
            try {
                resolver.openInputStream(u).close();
                fail(u + " was served");
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
