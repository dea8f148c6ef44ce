/*
 * Turns content and document Uris into filesystem paths, and copies the content into a private
 * cache folder when no path is found. resolveDocumentPath branches on document authority or Uri
 * scheme, building a path from the document id or querying through queryDataColumn. When it makes
 * a copy, it names it with getFileName, reserves it with createUniqueFile inside getCacheFolder,
 * and fills it with copyUriToFile. getRealPath first reads a column directly and only then falls
 * back to resolveDocumentPath. getVideoUriByPath works the other way, finding or inserting a video
 * MediaStore row for a path.
 */
package com.lanlatec.app.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriPathUtil {

    /**
     * Name of the subfolder that getCacheFolder creates under the context cache directory.
     */
    private static final String cacheDirName = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 根据cacheFileDir和很fileName创建一个新文件,如果目录中已经有了fileName这个文件,会创建一个fileName(1).extension,
     * 如果已经有了fileName(1).extension,会创建fileName(2).extension
     *
     * @return null 如果失败, 否则返回一个新文件。
     */
    public static File createUniqueFile(@Nullable String fileName, File cacheFileDir) {
        // A null name gives null, which resolveDocumentPath treats as no copy and leaves the path
        // null.
        if (fileName == null) {
            return null;
        }

        File cacheFile = new File(cacheFileDir, fileName);
        if (cacheFile.exists()) {
            // 创建一个唯一的文件名出来
            String realFileName;
            String extension;
            final int index = fileName.lastIndexOf('.');
            // An index above 0 is required, so a name starting with its only dot, such as
            // ".nomedia", is treated as having no extension and the counter goes at the end.
            if (index > 0) {
                realFileName = fileName.substring(0, index);
                extension = fileName.substring(index);
            } else {
                realFileName = fileName;
                extension = "";
            }
            int counter = 0;
            // The counter restarts at 1 on each call and climbs until a name is free. For example,
            // with "clip.mp4" and "clip(1).mp4" already present, it stops at "clip(2).mp4".
            while (cacheFile.exists()) {
                counter++;
                fileName = realFileName + "(" + counter + ")" + extension;
                cacheFile = new File(cacheFileDir, fileName);
            }
        }
        try {
            // Canonical paths are compared, so a name whose ".." segments or separators resolve
            // outside cacheFileDir gives null instead of a file.
            if (!isInsideDir(cacheFile, cacheFileDir)) {
                return null;
            }
            // Returns false if the name got taken after the exists check. That gives null, not
            // another try with the next counter.
            if (!cacheFile.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return cacheFile;
    }

    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is added so that a directory "/a/cache" is not taken as containing
        // "/a/cache2/x".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Reads the column named by data from the first row of the query. The result can be null if
     * that cell is null. It is "" when there is no cursor or no row, or when anything throws,
     * including a null uri. Callers therefore check for both null and "".
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String data = StringDecoder.decode(new byte[]{}, new byte[]{});
        String[] proj = {};
        try {
            cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(data);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";

    }

    /**
     * If the folder cannot be created, createNewFile in createUniqueFile fails or throws, and that
     * method returns null.
     */
    public static File getCacheFolder(@NonNull Context context) {
        File file = new File(context.getCacheDir(), cacheDirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getFileName(@NonNull Context context, Uri uri) {
        String fileName = null;
        // With no MIME type, the name comes from the data-column path or, if that is empty, from
        // the text after the last '/' of the whole Uri string. Otherwise it comes from a column of
        // the first row of a full query.
        final String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            String path = queryDataColumn(context, uri, null, null);
            if (path == null || path.isEmpty()) {
                fileName = getNameFromPath(uri.toString());
            } else {
                File file = new File(path);
                fileName = file.getName();
            }
        } else {
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            if (returnCursor != null) {
                int nameIndex = returnCursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}));
                returnCursor.moveToFirst();
                fileName = returnCursor.getString(nameIndex);
                returnCursor.close();
            }
        }
        // Null when the query gives no cursor, and createUniqueFile then returns null too.
        return fileName;
    }

    /**
     * Reads a path column from the first row. Only a missing column (IllegalArgumentException) or
     * a null cursor leads to resolveDocumentPath. A cursor that has the column but no rows returns
     * "" without any fallback.
     */
    public static String getRealPath(Context context, Uri uri) {
        String path = "";
        String key = StringDecoder.decode(new byte[]{}, new byte[]{});
        final String[] projection = {};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(key);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
            } catch (IllegalArgumentException e) {
                path = resolveDocumentPath(context, uri);
            } finally {
                // The cursor is closed even after the fallback ran inside the catch.
                cursor.close();
            }
        } else {
            path = resolveDocumentPath(context, uri);
        }
        return path;
    }

    /**
     * 取路径中最后一个'/'之后的部分
     */
    public static String getNameFromPath(String path) {
        if (path == null) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String resolveDocumentPath(final Context context, final Uri uri) {
        String path = null;
        // Document Uris are handled only from KITKAT on. Other Uris, or older releases, go on to
        // the scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                context, uri)) {
            if (UriPathUtil.isDownloadsDocument(uri)) {
                // 获取Document的id
                final String id = DocumentsContract.getDocumentId(uri);
                final String[] split = id.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // The id is split and its first part is the type. split[1] is read only when that
                // type matches, and any other type falls through to return null.
                final String type = split[0];

                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + StringDecoder.decode(new byte[]{}, new byte[]{}) + split[1];
                }
            } else if (UriPathUtil.isExternalStorageDocument(uri)) {
                //这部分文件实在是找不到了所以我们采用将它拷贝一份到应用的缓存目录下
                String reference = DocumentsContract.getDocumentId(uri);
                // A matching reference returns everything after its first four characters as the
                // path.
                if (reference != null && reference.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    return reference.substring(4);
                } else {
                    String[] contentUriPrefixesToTry = new String[]{};
                    // For each of the first two prefixes, the reference is parsed as a number and
                    // appended as an id. A non-numeric reference, or any failed lookup, is
                    // swallowed and the next prefix is tried.
                    for (int i = 0; i < 2; i++) {
                        try {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefixesToTry[i]), Long.valueOf(reference));
                            String dataPath = queryDataColumn(context, contentUri, null, null);
                            if (dataPath != null && !dataPath.equals(""))
                                return dataPath;
                        } catch (Exception e) {

                        }
                    }
                    //查询失败后，退而求其次：将文件拷贝到缓存目录下
                    File file = createUniqueFile(getFileName(context, uri), getCacheFolder(context));

                    // If no unique file could be made, path stays null and null is returned.
                    if (file != null) {
                        path = file.getAbsolutePath();
                        // Copy errors are only printed, so the path is returned even when the copy
                        // is empty or partial.
                        copyUriToFile(context, uri, path);
                    }

                    return path;
                }
            } else if (UriPathUtil.isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode(new byte[]{}, new byte[]{}));

                final String type = split[0];
                // A type matching none of the three tables leaves contentUri null. The query on it
                // fails inside queryDataColumn, which then returns "".
                Uri contentUri = null;
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = StringDecoder.decode(new byte[]{}, new byte[]{});
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                path = queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
            //如果没找到原文件的位置，我们将它拷贝到缓存目录下，再将它返回
            if (path == null || path.equals("")) {
                // Set to null so that a failed copy returns null rather than the "" from the
                // query.
                path = null;
                File file = createUniqueFile(getFileName(context, uri), getCacheFolder(context));
                if (file != null) {
                    path = file.getAbsolutePath();
                    copyUriToFile(context, uri, path);
                }
            }
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path, so it is returned without any query.
            return uri.getPath();
        }
        // Null when no branch applied, for example a document Uri from an authority not listed
        // here.
        return path;
    }

    /**
     * 将path转化成MediaStore的Video Uri
     */
    public static Uri getVideoUriByPath(String imageFilePath) {
        // Looks up a video row by path and builds a Uri from the id it finds. When there is no
        // row, it inserts one holding the path and returns the Uri from insert, which can be null.
        // Exceptions from the query are not caught, and the finally block only closes the cursor.
        Uri uri;
        Cursor cursor = null;
        try {
            cursor = BaseApplication.getApplication().getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{StringDecoder.decode(new byte[]{}, new byte[]{})},
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            new String[]{imageFilePath}, null);

            // do we have a record?
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
                // Build and return result Uri
                uri = Uri.withAppendedPath(Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), "" + id);

            } else {
                ContentValues values = new ContentValues();
                values.put(StringDecoder.decode(new byte[]{}, new byte[]{}), imageFilePath);
                // Request new video record
                uri = BaseApplication.getApplication().getContentResolver()
                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * A null authority never matches, since equals(null) is false. The same holds for the two
     * checks below.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    /**
     * Overwrites the target file, since append is false, copying in 1024-byte chunks. IOExceptions
     * are printed and not thrown, so callers cannot tell a failed copy from a good one.
     */
    private static void copyUriToFile(Context context, Uri from, String toFilePath) {

        InputStream inputSteam = null;
        BufferedOutputStream bos = null;
        try {
            inputSteam = context.getContentResolver().openInputStream(from);
            bos = new BufferedOutputStream(new FileOutputStream(toFilePath, false));
            byte[] buffer = new byte[1024];
            //通过输入/输出流节点，将文档的内容写入另一个文件
            int length;
            while ((length = inputSteam.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input is closed before the output. Closing bos also flushes its buffered bytes
            // to the file.
            try {
                if (inputSteam != null) {
                    inputSteam.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
