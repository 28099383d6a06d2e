/*
 * Checks Utils' image, database and store-link helpers against Robolectric's shadow content
 * resolver, package manager and activity. Each test gets a fresh Activity and a resolver whose
 * insert ids restart, so expected row URIs can be built from fixed ids. Image tests read back the
 * recorded inserts, deletes and registered output streams. Intent tests pop the started activity
 * from the shadow.
 */
package com.welnetix.jingzi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welnetix.jingzi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Recreated in setUp before each test.
     */
    private Activity activity;
    /**
     * Shadow of the activity's resolver. It records insert and delete calls and hands out the
     * output streams registered per URI.
     */
    private ShadowContentResolver resolver;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = shadowOf(activity.getContentResolver());
        // With the counter set to 0, the tests expect the first insert to come back as id 1 and
        // the second as id 2.
        resolver.setNextDatabaseIdForInserts(0);
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    /**
     * Builds the row URI the shadow returns for an insert into external images; for example, id 2
     * gives that collection URI with /2 appended.
     */
    private static Uri imageUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Reads the values of the most recent insert. It throws if nothing was inserted, so call it
     * only after a call that is expected to insert.
     */
    private ContentValues lastInsert() {
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    /**
     * Checks the first two bytes for the JPEG start marker. The length test needs at least three
     * bytes, so an empty or two-byte buffer counts as not JPEG.
     */
    private static boolean isJpeg(byte[] bytes) {
        return bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
    }

    @Test
    public void isAndroidNewerThanMOnApi35() {
        // Expects true under the SDK level that the test runner uses.
        assertTrue(Utils.isAndroidNewerThanM());
    }

    @Test
    public void bitmapsToUrisWritesAJpegRowPerBitmap() {
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // Each row URI gets its own buffer, so the bytes written for the first and second bitmap
        // can be checked separately.
        resolver.registerOutputStream(imageUri(1), first);
        resolver.registerOutputStream(imageUri(2), second);

        Uri[] uris = Utils.bitmapsToUris(activity, Arrays.asList(bitmap(), bitmap()));

        assertArrayEquals(new Uri[] {imageUri(1), imageUri(2)}, uris);
        // Only the last insert is inspected. The display name is checked by prefix because the
        // test does not fix the rest of it.
        ContentValues values = lastInsert();
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("temp_image_"));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/MyAppImages", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(isJpeg(first.toByteArray()));
        assertTrue(isJpeg(second.toByteArray()));
    }

    @Test
    public void bitmapsToUrisOfAnEmptyListIsEmpty() {
        assertEquals(0, Utils.bitmapsToUris(activity, Collections.emptyList()).length);
        // An empty list must give an empty array and must not insert anything into the resolver.
        assertTrue(resolver.getInsertStatements().isEmpty());
    }

    @Test
    public void bitmapsToUrisDeletesAndDropsARowWhoseStreamFails() {
        // Both write and close throw, so the failure shows up whether the bitmap is compressed
        // into the stream or the stream is only closed.
        resolver.registerOutputStream(imageUri(1), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }

            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        });
        resolver.registerOutputStream(imageUri(2), new ByteArrayOutputStream());

        Uri[] uris = Utils.bitmapsToUris(activity, Arrays.asList(bitmap(), bitmap()));

        // The failed row must be deleted and left out of the result, while the second bitmap still
        // gets id 2. This shows the loop carries on after a failure.
        assertArrayEquals(new Uri[] {imageUri(2)}, uris);
        assertEquals(Collections.singletonList(imageUri(1)), resolver.getDeletedUris());
    }

    @Test
    public void codeLuuAnhSavesTheFileAndAddsItToTheGallery() {
        Uri[] uris = Utils.CodeLuuAnh(bitmap(), "mirror.jpg", "/Dir/", activity);

        // The "/Dir/" folder argument and the file name resolve under external storage, where the
        // test checks that bytes were written.
        File file = new File(Environment.getExternalStorageDirectory(), "Dir/mirror.jpg");
        assertTrue(file.length() > 0);
        // Expects two URIs: the file URI first, then the media row with id 1.
        assertArrayEquals(new Uri[] {Uri.fromFile(file), imageUri(1)}, uris);
        assertEquals("image/jpeg", lastInsert().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(file.toString(), lastInsert().getAsString(MediaStore.Images.Media.DATA));
        // The toast text must match the app's saveto string resource.
        assertEquals(activity.getString(R.string.saveto), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeLuuAnhReturnsNullWhenTheFileCannotBeWritten() {
        // A directory created at the target path makes writing the file fail. The helper is then
        // expected to return null, insert nothing and show no toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Dir/taken").mkdirs());

        assertNull(Utils.CodeLuuAnh(bitmap(), "taken", "/Dir/", activity));
        assertTrue(resolver.getInsertStatements().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void addImageToGalleryInsertsTheFileRow() {
        File file = new File(activity.getFilesDir(), "photo.png");
        // Taken before the call so the stored timestamps can be bounded on both sides.
        long before = System.currentTimeMillis();

        // The file is never created; the inserted row only records its path.
        Uri uri = Utils.addImageToGallery(activity.getContentResolver(), "png", file);

        assertEquals(imageUri(1), uri);
        ContentValues values = lastInsert();
        assertEquals("Guong", values.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("GUONG", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(file.toString(), values.getAsString(MediaStore.Images.Media.DATA));
        long added = values.getAsLong(MediaStore.Images.Media.DATE_ADDED);
        long taken = values.getAsLong(MediaStore.Images.Media.DATE_TAKEN);
        // DATE_ADDED is expected in seconds and DATE_TAKEN in milliseconds. With before at 5,500
        // ms, added must be at least 5 and taken at least 5,500.
        assertTrue(added >= before / 1000 && added <= System.currentTimeMillis() / 1000);
        assertTrue(taken >= before && taken <= System.currentTimeMillis());
    }

    @Test
    public void docfiledbOpensTheCopiedAssetDatabase() {
        SQLiteDatabase db = Utils.Docfiledb(Utils.DATABASE, activity);
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + Utils.TABLE_DATABASE, null)) {
            // The copied database must hold the table with exactly the two URI columns and no
            // rows.
            assertArrayEquals(new String[] {Utils.URI_1, Utils.URI_2}, cursor.getColumnNames());
            assertEquals(0, cursor.getCount());
        }
        db.close();
    }

    @Test
    public void docfiledbCopiesTheAssetOnFirstUseOnly() {
        // A row is inserted and the database closed before reopening. A count of 1 afterwards
        // shows the second call did not copy the asset over the existing file.
        SQLiteDatabase db = Utils.Docfiledb(Utils.DATABASE, activity);
        ContentValues row = new ContentValues();
        row.put(Utils.URI_1, "content://main");
        row.put(Utils.URI_2, "content://copy");
        db.insert(Utils.TABLE_DATABASE, null, row);
        db.close();

        db = Utils.Docfiledb(Utils.DATABASE, activity);
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + Utils.TABLE_DATABASE, null)) {
            assertEquals(1, cursor.getCount());
        }
        db.close();
    }

    @Test
    public void goToStoreOpensTheMarketDetails() {
        // With the shadow's default settings, starting an intent that nothing resolves still
        // succeeds, so the market link is recorded.
        Utils.goToStore(activity, "com.example.app");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.app"), intent.getData());
    }

    @Test
    public void goToStoreFallsBackToTheWebLinkWithoutAMarketApp() {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for any intent
        // that nothing resolves. Only the web intent gets a resolver, so the market intent fails
        // and the helper must fall back.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        Utils.goToStore(activity, "com.example.app");

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        // getNextStartedActivity pops intents, so null here shows the web intent was the only one
        // recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goToMoreAppOpensTheMarketDeveloperPage() {
        // The developer id is expected to pass through unchanged, plus sign included.
        Utils.goToMoreApp(activity, "Example+Dev");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://dev?id=Example+Dev"), intent.getData());
    }

    @Test
    public void shareAppSendsTheStoreLinkAsText() {
        Utils.ShareApp(activity, "com.example.app");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The shared text must be the full web store URL for the package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
