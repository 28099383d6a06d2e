package com.welnetix.jingzi.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welnetix.jingzi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static final String TABLE_DATABASE = "list_anh";
    public static final String DATABASE = "listanh.db";
    public static final String URI_2 = "uri";
    public static final String URI_1 = "urimain";

    public static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_DETAILS_ID = "market://details?id=";
    public static final String PLAY_DEV_LINK = "https://play.google.com/store/apps/dev?id=";
    public static final String MARKET_DEV_ID = "market://dev?id=";
    public static final String HDP_SOLUTION_ID = "YOUR_DEVELOPER_ID";

    // Hàm kiểm tra API >= 23
    public static boolean isAndroidNewerThanM() {
        // VERSION_CODES.M is API 23, so this is true on 23 and above.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Chuyển danh sách Bitmap thành mảng Uri.
     * Các ảnh được lưu tạm vào MediaStore để lấy Uri.
     *
     * @param context Context từ Activity/View.
     * @param bitmaps Danh sách ảnh Bitmap cần convert.
     * @return Mảng Uri đại diện cho ảnh đã lưu.
     */
    public static Uri[] bitmapsToUris(Context context, List<Bitmap> bitmaps) {
        // A bitmap that fails to save is dropped, so the result can be shorter than the input and
        // indexes need not match. An empty list gives an empty array.
        List<Uri> uriList = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            Uri uri = bitmapToUri(context, bitmap);
            if (uri != null) {
                uriList.add(uri);
            }
        }
        return uriList.toArray(new Uri[0]);
    }

    /**
     * Lưu Bitmap vào MediaStore bằng ContentResolver.
     * Trả về Uri của ảnh trong thư viện người dùng, hoặc null nếu lỗi.
     */
    private static Uri bitmapToUri(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The name carries the current time in milliseconds so each entry differs, e.g.
        // "temp_image_1700000000000". Two calls in the same millisecond get the same name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "temp_image_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is a MediaStore column only from API 29, so this put assumes that level.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyAppImages");

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Nếu lỗi, xóa entry tạm
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
        }
        return uri;
    }

    /**
     * Hàm `CodeLuuAnh` dùng để lưu Bitmap thành file trong bộ nhớ ngoài và đồng thời thêm ảnh vào thư viện.
     *
     * @param bm           Bitmap cần lưu.
     * @param fileImageName Tên file ảnh cần lưu.
     * @param Directory     Đường dẫn thư mục lưu ảnh (ví dụ: "/MyDirectory/").
     * @param context      Context từ Activity hoặc View.
     * @return Mảng Uri trả về, chứa URI của file ảnh đã lưu và URI của ảnh trong thư viện.
     */
    public static Uri[] CodeLuuAnh(Bitmap bm, String fileImageName, String Directory, Context context) {
        // Lấy đường dẫn thư mục lưu ảnh
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + Directory;
        // The directory is appended straight onto the storage root, so it should begin with a
        // slash, e.g. "/MyDirectory/" gives "<root>/MyDirectory/". The result of mkdirs is not
        // checked, and a failure shows up as an IOException when the file is opened.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Tạo đối tượng File cho ảnh cần lưu
        File fileImage = new File(path, fileImageName);
        try {
            // Lưu Bitmap vào file ảnh
            try (FileOutputStream out = new FileOutputStream(fileImage)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
            }

            // Thêm ảnh vào thư viện
            Uri galleryUri = Utils.addImageToGallery(context.getContentResolver(), "jpeg", fileImage);

            // Hiển thị thông báo khi hoàn thành
            Toast.makeText(context, context.getString(R.string.saveto), Toast.LENGTH_SHORT).show();

            // Trả về URI của file ảnh và ảnh trong thư viện
            Uri[] uris = new Uri[2];
            // The array always has length 2 on success. Index 1 is null if insert() returned null.
            // The whole result is null only when an IOException occurred.
            uris[0] = Uri.fromFile(fileImage);  // URI của file ảnh
            uris[1] = galleryUri;  // URI ảnh trong thư viện

            return uris;

        } catch (IOException e) {
            // Báo lỗi nếu có vấn đề khi lưu ảnh
            e.printStackTrace();
        }
        return null;  // Nếu gặp lỗi, trả về null
    }


    /**
     * Hàm `addImageToGallery` dùng để lưu ảnh vào thư viện (Gallery).
     *
     * @param cr           ContentResolver để ghi dữ liệu vào ContentProvider.
     * @param imgType     Loại ảnh (ví dụ: "jpeg", "png").
     * @param fileImage    File ảnh cần lưu.
     * @return Uri trả về là URI của ảnh trong thư viện hoặc null nếu có lỗi xảy ra.
     */
    public static Uri addImageToGallery(final ContentResolver cr, final String imgType, File fileImage) {
        // Đối tượng `ContentValues` dùng để chứa dữ liệu ảnh cần ghi vào ContentProvider
        final ContentValues values = new ContentValues();

        // Every row gets the same title and display name whatever file is passed. The file itself
        // is named only through the DATA path.
        values.put(MediaStore.Images.Media.TITLE, "Guong");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "GUONG");
        values.put(MediaStore.Images.Media.DESCRIPTION, "");
        // imgType is joined as-is into the MIME type, e.g. "jpeg" gives "image/jpeg".
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + imgType);
        // DATE_ADDED is kept in seconds, DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, fileImage.toString());

        // Lưu ảnh vào ContentProvider và lấy URI của ảnh trong thư viện
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Hàm `Docfiledb` dùng để đọc file cơ sở dữ liệu từ thư mục "Assets" và tạo lại cơ sở dữ liệu trong
     * thiết bị của người dùng nếu cần.
     *
     * @param TenDB        Tên cơ sở dữ liệu cần kiểm tra và mở hoặc tạo.
     * @param context      Context từ Activity hoặc Application.
     * @return SQLiteDatabase object trả về là đối tượng cơ sở dữ liệu được mở hoặc tạo.
     */
    public static SQLiteDatabase Docfiledb(String TenDB, Context context) {
        // Đường dẫn đến cơ sở dữ liệu trong hệ thống
        File databasepath = context.getDatabasePath(TenDB);

        // Kiểm tra xem cơ sở dữ liệu đã tồn tại chưa
        if (!databasepath.exists()) {
            // Kiểm tra xem thư mục cha của cơ sở dữ liệu có tồn tại chưa
            if (!databasepath.getParentFile().exists()) {
                // mkdir makes only one level; this assumes the parent of the parent already
                // exists.
                databasepath.getParentFile().mkdir();  // Tạo thư mục cha nếu chưa tồn tại
            }

            // If the asset cannot be opened, myIn stays null and the read below throws
            // NullPointerException. The same holds for myOut below.
            InputStream myIn = null;
            try {
                myIn = context.getAssets().open(TenDB);  // Mở file cơ sở dữ liệu từ Assets
            } catch (IOException e) {
                e.printStackTrace();
            }

            OutputStream myOut = null;
            try {
                myOut = new FileOutputStream(databasepath);  // Tạo đầu ra cho tệp cơ sở dữ liệu
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Copies in 8 KB chunks. read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[8192];
            int length;

            try {
                // Copy dữ liệu từ tệp trong thư mục "Assets" vào file cơ sở dữ liệu trong hệ thống
                while ((length = myIn.read(buffer)) > 0) {
                    myOut.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both streams are closed even if the copy failed midway. A partial file would then
            // remain and is never copied again, since the exists() check skips the copy.
            try {
                myIn.close();  // Đóng luồng vào tệp Assets
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                myOut.close();  // Đóng luồng ra tệp cơ sở dữ liệu
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Mở hoặc tạo cơ sở dữ liệu từ tệp
        return SQLiteDatabase.openOrCreateDatabase(databasepath, null);
    }



    /**
     * Hàm `goToStore` điều hướng người dùng đến Google Play Store hoặc trình duyệt web để hiển thị ứng dụng.
     *
     * @param context      Context từ Activity hoặc Application.
     * @param idPackage    ID gói của ứng dụng trên Google Play.
     */
    public static void goToStore(Context context,String idPackage){
        // The market: scheme needs an app that handles it. If none is installed, startActivity
        // throws ActivityNotFoundException, and the https link is tried instead. If no browser
        // handles that either, the exception propagates.
        try {
            // Cố gắng mở ứng dụng Google Play Store
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_DETAILS_ID + idPackage)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // Nếu ứng dụng Google Play Store không có sẵn, mở trình duyệt web với liên kết đến ứng dụng
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.PLAY_STORE_LINK + idPackage)));
        }
    }


    /**
     * Hàm `goToMoreApp` điều hướng người dùng đến Google Play Store hoặc trình duyệt web để hiển thị danh sách các ứng dụng của nhà phát triển.
     *
     * @param context      Context từ Activity hoặc Application.
     * @param idDev        ID của nhà phát triển trên Google Play.
     */
    public static void goToMoreApp(Context context,String idDev){
        // Same fallback as goToStore, using the developer-page URIs.
        try {
            // Cố gắng mở ứng dụng Google Play Store
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_DEV_ID + idDev)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // Nếu ứng dụng Google Play Store không có sẵn, mở trình duyệt web với liên kết đến ứng dụng nhà phát triển
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.PLAY_DEV_LINK + idDev)));
        }
    }

    /**
     * Hàm `ShareApp` được sử dụng để chia sẻ liên kết đến ứng dụng trên Google Play.
     *
     * @param context    Context của Activity hoặc Fragment mà từ đó hàm này được gọi.
     * @param idPackage     ID của gói (app package) trên Google Play để chia sẻ.
     */
    public static void ShareApp(Context context,String idPackage){
        // Tạo Intent với hành động gửi (SEND) để chia sẻ nội dung
        Intent myIntent = new Intent();
        // No chooser is wrapped around this intent, and startActivity throws
        // ActivityNotFoundException if no app accepts text/plain. A non-Activity context may also
        // need FLAG_ACTIVITY_NEW_TASK.
        myIntent.setAction(Intent.ACTION_SEND);

        // Đặt nội dung chia sẻ là liên kết đến ứng dụng trên Google Play
        myIntent.putExtra(Intent.EXTRA_TEXT,Utils.PLAY_STORE_LINK + idPackage);

        // Đặt loại nội dung là "text/plain" để chia sẻ dưới dạng văn bản
        myIntent.setType("text/plain");

        // Bắt đầu chia sẻ qua Intent
        context.startActivity(myIntent);
    }
}
