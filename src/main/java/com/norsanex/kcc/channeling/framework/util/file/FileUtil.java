/*
 * Builds a timestamped JPEG path under the public DCIM/Camera folder for a camera capture and
 * resolves a picked image Uri to a File through MediaStore. The last generated path is kept in the
 * static outputFileName. removeOutputMediaTempFile reads it later and deletes the file if it holds
 * fewer than 512 bytes. So a path must be generated before cleanup does anything, and each new
 * path replaces the one remembered before it.
 */
package com.norsanex.kcc.channeling.framework.util.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.norsanex.kcc.channeling.constants.CLConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    /**
     * Shared between getOutputMediaFile and removeOutputMediaTempFile; an empty value means no
     * path is pending.
     */
    static String outputFileName = "";

    public static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        outputFileName = "";
        // The name has one-second resolution, so two calls within the same second produce the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Only CLConstants.IMAGE (JPEG image) is supported; any other type yields null.
        if (type == CLConstants.IMAGE) {
            outputFileName = mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg";
            return new File(outputFileName);
        } else {
            return null;
        }
    }

    public static void removeOutputMediaTempFile() {
        try {
            // No path was generated since the last reset, so there is nothing to remove.
            if (outputFileName.length() <= 0) {
                return;
            } else {
                File file = new File(outputFileName);
                long length = file.length();

                // File.length() is 0 for a missing file, so a capture that never wrote data counts
                // as under the 512-byte threshold. Files of 512 bytes or more are kept, and any
                // exception is swallowed.
                if (length < 512) {
                    file.delete();
                }
            }
        } catch(Exception e) {
        }
    }

    public static File uriToFile(Context context, Uri uri) {
        String filePath = "";

        // : 포함 : images
        if (uri.getPath().contains(":")) {
            // File ID
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[] { id }, null);
            try {
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
            } finally {
                // The finally block closes the cursor even when reading the column throws.
                cursor.close();
            }
        } else {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // A content Uri is queried directly for its DATA column; any other scheme, such as
            // file, uses the Uri's own path.
            if (uri.getScheme().equalsIgnoreCase("content")) {
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A provider without the data column (e.g. a cloud picker) leaves the path empty.
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                filePath = uri.getPath();
            }
        }
        // When no row was found, filePath is still "" and the returned File has an empty path.
        return new File(filePath);
    }

}
