/*
 * Finds or creates a MediaStore row for a file. It queries the image or video collection by the
 * file's display name only and returns the first match's content Uri; otherwise it inserts a row
 * holding just that name and returns the Uri the resolver gives back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** MediaStore content Uri of a file on API 29+: an image when isImage, a video otherwise. */
public final class MediaUriHelper {

    private MediaUriHelper() {
    }

    public static Uri getUri(Context ctx, File file, boolean isImage) {
        Uri coll = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = ctx.getContentResolver().query(coll, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{file.getName()}, null)) {
            // A row whose _ID is 42 gives the collection Uri with /42 appended.
            if (c != null && c.moveToFirst()) return Uri.withAppendedPath(coll, "" + c.getLong(0));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        return ctx.getContentResolver().insert(coll, values);
    }
}
