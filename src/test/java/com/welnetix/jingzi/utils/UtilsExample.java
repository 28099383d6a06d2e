/*
 * Exercises the Utils helpers in a Robolectric Activity without asserting anything. It builds two
 * small solid-colour bitmaps, passes them to the image-saving calls, opens the packaged database,
 * fires the store and share intents, and prints each result. The calls must run in this order
 * because addImageToGallery reuses the file that the save step wrote.
 */
package com.welnetix.jingzi.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Calls each of Utils' static methods from an Activity, as the app's screens do, and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class UtilsExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each bitmap is 8 by 8 pixels and filled with a single colour, so the saved output stays
        // small.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);

        System.out.println("isAndroidNewerThanM: " + Utils.isAndroidNewerThanM());

        System.out.println("bitmapsToUris: " + Arrays.toString(Utils.bitmapsToUris(activity, Arrays.asList(red, blue))));

        Uri[] saved = Utils.CodeLuuAnh(red, "example.jpg", "/Jingzi/", activity);
        // This path joins the "/Jingzi/" folder argument and the file name under external storage.
        // A printed length of 0 means nothing was written there.
        File file = new File(Environment.getExternalStorageDirectory(), "Jingzi/example.jpg");
        System.out.println("CodeLuuAnh: " + Arrays.toString(saved) + ", " + file.length() + " bytes, toast \""
                + ShadowToast.getTextOfLatestToast() + "\"");

        // Passes the file written just above, so this line depends on the save having run first.
        System.out.println("addImageToGallery: " + Utils.addImageToGallery(activity.getContentResolver(), "jpeg", file));

        SQLiteDatabase db = Utils.Docfiledb(Utils.DATABASE, activity);
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + Utils.TABLE_DATABASE, null)) {
            System.out.println("Docfiledb: " + db.getPath() + ", " + Utils.TABLE_DATABASE + " "
                    + Arrays.toString(cursor.getColumnNames()));
        }
        // The database is closed after the try-with-resources block has already closed the cursor.
        db.close();

        Utils.goToStore(activity, "com.welnetix.jingzi");
        // getNextStartedActivity removes the intent it returns, so each print sees only the intent
        // started by the call just before it.
        System.out.println("goToStore: " + shadowOf(activity).getNextStartedActivity().getData());

        Utils.goToMoreApp(activity, Utils.HDP_SOLUTION_ID);
        System.out.println("goToMoreApp: " + shadowOf(activity).getNextStartedActivity().getData());

        Utils.ShareApp(activity, "com.welnetix.jingzi");
        System.out.println("ShareApp: " + shadowOf(activity).getNextStartedActivity().getExtras());
    }
}
