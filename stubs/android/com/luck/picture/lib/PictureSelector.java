/*
 * Stand-in for PictureSelector (com.luck.picture.lib, v2 fork): entry point. Instead of the
 * library's own gallery screens, picking opens the system content picker (ACTION_GET_CONTENT);
 * obtainMultipleResult reads the picker's answer (data Uri / ClipData) or a list of LocalMedia
 * that a picker put under PictureConfig.EXTRA_RESULT_SELECTION (see putIntentResult).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Application context kept for reading picked content Uris in obtainMultipleResult. */
    static Context appContext;
    /** Limits of the last started pick, applied to its result. */
    static int lastMaxSelectNum = Integer.MAX_VALUE;
    static int lastMimeType = PictureConfig.TYPE_ALL;
    static boolean lastCompress;

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
        Context context = fragment != null ? fragment.getContext() : activity;
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /**
     * @param mimeType PictureMimeType.ofAll() or ofImage()
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /** Result Intent that carries the given media, as a picker screen hands them back. */
    public static Intent putIntentResult(List<LocalMedia> data) {
        return new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION,
                new ArrayList<>(data));
    }

    /**
     * The media picked, read from the result Intent of forResult. Never null.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ArrayList<LocalMedia> passed = data.getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        if (passed != null) {
            result.addAll(passed);
            return result;
        }
        // The system picker answers with Uris: several in ClipData, or a single one in getData
        // when ClipData is empty. The library's own gallery instead returns LocalMedia objects,
        // which are handled just above.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // The system picker enforces neither the count nor the media kind, so both are checked
        // here. With lastMaxSelectNum 3 and five Uris, the first three that resolve are kept. Uris
        // that give null, or a non-image type for an image-only pick, are skipped without
        // counting.
        for (Uri uri : uris) {
            if (result.size() >= lastMaxSelectNum) {
                break;
            }
            LocalMedia media = toLocalMedia(uri);
            if (media == null) {
                continue;
            }
            if (lastMimeType == PictureConfig.TYPE_IMAGE
                    && (media.getPictureType() == null || !media.getPictureType().startsWith("image/"))) {
                continue;
            }
            result.add(media);
        }
        return result;
    }

    private static LocalMedia toLocalMedia(Uri uri) {
        String path = null;
        String type = null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (appContext != null && ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver resolver = appContext.getContentResolver();
            type = resolver.getType(uri);
            path = queryDataColumn(resolver, uri);
            // Providers with no _data column, or with a path that cannot be read, get a copy in
            // the cache folder picture_selector. Callers then receive a file path, as the
            // library's own results give.
            if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
                path = copyToCache(resolver, uri);
            }
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (TextUtils.isEmpty(type)) {
            type = PictureMimeType.fromPath(path);
        }
        long duration = 0;
        if (type != null && (type.startsWith("video/") || type.startsWith("audio/"))) {
            duration = readDuration(path);
        }
        LocalMedia media = new LocalMedia(path, duration, type);
        if (lastCompress && type != null && type.startsWith("image/")) {
            media.setCompressPath(path);
            media.setCompressed(true);
        }
        return media;
    }

    private static String queryDataColumn(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // providers without a _data column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // name stays unknown
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies a content Uri into the app's cache so callers get a readable file path. */
    private static String copyToCache(ContentResolver resolver, Uri uri) {
        String name = displayName(resolver, uri);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "picked";
        }
        name = name.replace('/', '_');
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The time prefix keeps two picks with the same display name from writing to one file.
        File out = new File(dir, System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
                // nothing more to do
            }
        }
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }
}
