/*
 * Works with files named by uri or path. It checks suffixes against an allowed list, copies a
 * content or file uri into the app cache, and describes a file as JSON: the page count and page
 * sizes for a PDF, the pixel size for an image, and a JPEG thumbnail as base64. uri2File uses
 * getFileName to name its copy, both attribute methods go through thumbnail, and the file reads
 * share copy.
 */
package com.aldeza.app.yunzhan.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 文件工具类
 */
public class WcFileUtils {

    private static final List<String> IMG_SUFFIXS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * 解析允许上传的后缀，格式: ["pdf","doc"]。解析失败时抛出异常
     */
    public static String[] getFileSuffixFromStr(String str) {
        return JSON.parseArray(str, String.class).toArray(new String[0]);
    }

    /**
     * 文件后缀，不含点，没有后缀时返回空字符串
     */
    public static String getFileSuffix(String fileName) {
        // Takes what follows the last dot, so "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc";
        // null, or a name without a dot, gives the empty string.
        int index = fileName == null ? -1 : fileName.lastIndexOf(".");
        return index < 0 ? "" : fileName.substring(index + 1);
    }

    /**
     * 后缀是否在允许列表中（忽略大小写），没有设置列表时都允许
     */
    public static boolean checkUploadFileSuffix(String fileName, String[] fileSuffixs) {
        if (fileSuffixs == null || fileSuffixs.length == 0) {
            return true;
        }
        String suffix = getFileSuffix(fileName);
        for (String s : fileSuffixs) {
            // The comparison ignores case, so "PDF" passes a list that holds "pdf".
            if (suffix.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是图片后缀
     */
    public static boolean checkImgSuffix(String fileName) {
        return IMG_SUFFIXS.contains(getFileSuffix(fileName).toLowerCase());
    }

    public static String file2Base64(File file) throws Exception {
        // The whole file is read into memory before it is encoded, and NO_WRAP keeps the base64 on
        // a single line.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    public static byte[] base642ByteArray(String base64Str) {
        return Base64.decode(base64Str, Base64.DEFAULT);
    }

    /**
     * 通过activity读取uri，复制到缓存目录
     */
    public static File uri2File(Activity activity, Context context, Uri uri) {
        return uri2File(activity != null ? activity : context, uri);
    }

    /**
     * content:或file:的uri复制到缓存目录下各自的新目录，保留原文件名。读取失败时返回的文件不存在
     */
    public static File uri2File(Context context, Uri uri) {
        // When the uri yields no name, the current time in milliseconds becomes the file name.
        String fileName = getFileName(context, uri);
        if (WcStringUtils.isEmpty(fileName)) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        // A new UUID directory for each call keeps two copies with the same name from overwriting
        // each other.
        File dir = new File(context.getCacheDir(), UUID.randomUUID().toString());
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (Exception e) {
            // A failed read or write removes the partial copy, so callers must check exists() on
            // the result instead of waiting for an exception.
            file.delete();
        }
        return file;
    }

    /**
     * uri对应的文件名
     */
    public static String getFileName(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only content uris are queried. A null cursor or an empty result falls through to the
            // last path segment, and try-with-resources accepts a null cursor.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    public static int getPdfPageCount(Context context, File file) throws Exception {
        // PDFBox needs its Android resource loader set up with a context before it can load a
        // document.
        PDFBoxResourceLoader.init(context);
        try (PDDocument document = PDDocument.load(file)) {
            return document.getNumberOfPages();
        }
    }

    /**
     * pdf属性：页数和前maxPages页的尺寸；type为1时加上第一页的缩略图
     */
    public static JSONObject getPdfAttr(Context context, File file, int maxPages, int type, int tWidth, int tHeight, int tDpi) throws Exception {
        PDFBoxResourceLoader.init(context);
        JSONObject attr = new JSONObject();
        try (PDDocument document = PDDocument.load(file)) {
            int pageCount = document.getNumberOfPages();
            attr.put("pageCount", pageCount);
            JSONArray pageSize = new JSONArray();
            // Sizes are listed for at most maxPages pages: a 12-page file with maxPages 5 lists 5
            // sizes, while pageCount stays 12.
            for (int i = 0; i < pageCount && i < maxPages; i++) {
                PDPage page = document.getPage(i);
                JSONObject size = new JSONObject();
                size.put("width", page.getMediaBox().getWidth());
                size.put("height", page.getMediaBox().getHeight());
                pageSize.add(size);
            }
            attr.put("pageSize", pageSize);
            if (type == 1 && pageCount > 0) {
                // Page 0 is rendered at tDpi and then stretched to tWidth x tHeight, so the
                // thumbnail does not keep the page's aspect ratio.
                Bitmap bitmap = new PDFRenderer(document).renderImageWithDPI(0, tDpi);
                attr.put("thumbnail", thumbnail(bitmap, tWidth, tHeight));
            }
        }
        return attr;
    }

    /**
     * 图片属性：宽高和缩略图
     */
    public static JSONObject getImgAttr(String path, int tWidth, int tHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
        // allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        JSONObject attr = new JSONObject();
        attr.put("width", options.outWidth);
        attr.put("height", options.outHeight);
        options.inJustDecodeBounds = false;
        // The sample size is the smaller of the two ratios, and at least 1. A 4000x3000 image with
        // a 200x100 thumbnail gives min(20, 30) = 20. tWidth and tHeight must be nonzero for this
        // division.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / tWidth, options.outHeight / tHeight));
        attr.put("thumbnail", thumbnail(BitmapFactory.decodeFile(path, options), tWidth, tHeight));
        return attr;
    }

    /**
     * 缩放到tWidth x tHeight，jpeg的base64
     */
    private static String thumbnail(Bitmap bitmap, int tWidth, int tHeight) {
        // Stretches the bitmap to exactly the target size, then encodes it as JPEG at quality 80
        // and returns it as one-line base64.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, tWidth, tHeight, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here; the callers
        // own them.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
