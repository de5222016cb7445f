/*
 * Wraps SharedPreferences for strings, ints, floats and Java-serialized objects, using the
 * "default" file unless a name is given. setContext must be called before any read or write, since
 * every access goes through the static context, and only the first context passed is kept. Objects
 * are serialized with ObjectOutputStream and stored as uppercase hex from bytesToHexString; on
 * read, StringToBytes and ObjectInputStream rebuild them. Writes use commit, which writes
 * synchronously on the calling thread.
 */
package com.aldeza.app.yunzhan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储工具类
 */

public class WcStorageUtils {
    private static Context context;
    private static final String defualeName = "default";

    private static SharedPreferences getSharedPreferences(){
        return getSharedPreferences(defualeName);
    }

    private static SharedPreferences getSharedPreferences(String name){
        // A null or empty name falls back to "default", so it reads the same file as the overloads
        // without a name.
        if(name == null || name.equals("") || name.length() == 0){
            name = defualeName;
        }
        return context.getSharedPreferences(name,Context.MODE_PRIVATE);
    }

    /**
     * Only the first call takes effect; later calls are ignored even with a different context.
     */
    public static void setContext(Context mContext){
        if(context==null){
            context=mContext;
        }
    }

    public static void saveString(String key,String value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * 自定义空间名称
     * @param key
     * @param value
     */
    public static void saveString(String key,String value,String spaceName){
        SharedPreferences sharedPreferences = getSharedPreferences(spaceName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * A value that is not Serializable raises NotSerializableException, an IOException, so the
     * trace is printed and nothing is stored.
     */
    public static void saveObject(String key, Object value){
        try{
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            String afterBytesToString = bytesToHexString(bos.toByteArray());
            editor.putString(key, afterBytesToString);
            editor.commit();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing or empty, and on any decode or class-loading failure; a
     * malformed hex string comes back from StringToBytes as null, and the stream then fails inside
     * the try.
     */
    public static Object getObject(String key){
        try{
            SharedPreferences sharedPreferences = getSharedPreferences();

            String hexString = sharedPreferences.getString(key,"");
            if (WcStringUtils.isEmpty(hexString)) {
                return null;
            }
            byte[] afterStringToBytes = StringToBytes(hexString);
            ByteArrayInputStream bis = new ByteArrayInputStream(afterStringToBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            return ois.readObject();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing key comes back as "", not null.
     */
    public static String getString(String key){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(key,"");
    }
    /**
     * 自定义空间名称
     * @param key
     * @return
     */
    public static String getString(String key,String spaceName){
        SharedPreferences sharedPreferences = getSharedPreferences(spaceName);
        return sharedPreferences.getString(key,"");
    }

    public static void saveInteger(String key, Integer value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * A missing key reads as 0, the same as a stored 0; getFloat behaves alike with 0f.
     */
    public static int getInteger(String key){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt(key,0);
    }

    public static void saveFloat(String key, float value){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public static float getFloat(String key){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getFloat(key,0f);
    }

    /**
     * Null or empty keys give null rather than an empty list. Keys with no stored object are
     * skipped, so the result can be shorter than keys and loses the pairing with them.
     */
    public static List<Object> getObjectList(List<String> keys){
        if(keys == null || keys.isEmpty()){
            return null;
        }
        List<Object> list = new ArrayList<>();
        Object obj;
        for (String key: keys) {
            try{
                obj = getObject(key);
                if(obj != null){
                    list.add(obj);
                }
            }catch(Exception e){
            }
        }
        return list;
    }

    /**
     * Same contract as getObjectList, for strings from the default file; empty values are skipped.
     */
    public static  List<String> getStrList(List<String> keys){
        if(keys == null || keys.isEmpty()){
            return null;
        }
        List<String> list = new ArrayList<>();
        String str;
        for (String key: keys) {
            str = getString(key);
            if(WcStringUtils.isNotEmpty(str)){
                list.add(str);
            }
        }
        return list;
    }



    /**
     * Each byte is masked to 0–255 and written as two uppercase hex digits: 0x0A gives "a", padded
     * to "0A", and -1 gives "FF". Null gives null and an empty array gives "".
     */
    public static String bytesToHexString(byte[] src){
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(src.length);
        String tmp;
        for (int i = 0; i < src.length; i++) {
            tmp = Integer.toHexString(src[i] & 0xFF);
            if (tmp.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(tmp.toUpperCase());
        }
        return stringBuffer.toString();

    }

    /**
     * Reverses bytesToHexString, accepting lowercase because the input is uppercased and trimmed
     * first; an odd length or any non-hex character gives null.
     */
    public static byte[] StringToBytes(String src){
        src = src.toUpperCase().trim();
        if (src.length() % 2 != 0) {
            return null;
        }
        int value;
        int valueTmp;
        byte[] bytes = new byte[src.length() / 2];
        for (int i = 0; i < src.length(); i += 2) {
            // Digits '0'–'9' (0x30–0x39) map to 0–9 by subtracting 48, and 'A'–'F' (0x41–0x46) to
            // 10–15 by subtracting 55. For "7F", '7' gives 7 × 16 = 112 and 'F' adds 15, so the
            // byte is 127.
            value = src.charAt(i);
            if (value >= 0x30 && value <= 0x39) {
                value = (value - 48) * 16;
            } else if (value >= 0x41 && value <= 0x46) {
                value = (value - 55) * 16;
            } else {
                return null;
            }
            valueTmp = src.charAt(i + 1);
            if (valueTmp >= 0x30 && valueTmp <= 0x39) {
                value = value + valueTmp - 48;
            } else if (valueTmp >= 0x41 && valueTmp <= 0x46) {
                value = value + valueTmp - 55;
            } else {
                return null;
            }
            // i is always even, so (i + 1) / 2 equals i / 2 and each pair fills the next byte.
            bytes[(i + 1) / 2] = (byte) value;
        }
        return bytes;
    }

    public static void deleteKey(String key){
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void deleteKey(String key,String spaceName){
        SharedPreferences sharedPreferences = getSharedPreferences(spaceName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
