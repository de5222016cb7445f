/*
 * Persists strings, numbers and serialised objects in Android SharedPreferences, all in the
 * private file named "default". The Context is held statically and set once through setContext,
 * which must run before any other call because getSharedPreferences dereferences it. Objects are
 * Java-serialised and stored as uppercase hex text, which getObject turns back into bytes with
 * StringToBytes. Every write uses commit, so the data is on disk before the method returns.
 */
package com.aldeza.app.yunzhan.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WcStorageUtils {
    /**
     * Shared by every method; while it is still null, any storage call throws a
     * NullPointerException.
     */
    private static Context context;
    private final static String defualeName = "default";

    private static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(defualeName);
    }

    /**
     * 获取SharedPreferences，未指定name时，使用默认的
     *
     * @param name
     * @return
     */
    private static SharedPreferences getSharedPreferences(String name) {
        // A null or empty name falls back to the default file; the only caller is the no-argument
        // overload, so every method here uses "default".
        if (name == null || name.equals("") || name.length() == 0) {
            name = defualeName;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setContext(Context baseContext) {
        // Later calls are ignored once a context is held, so the first one passed stays in use.
        if (context == null) {
            context = baseContext;
        }
    }

    public static String saveString(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
        // Returns the value it was given, not one read back, and the boolean from commit is
        // discarded.
        return value;
    }

    public static void saveObject(String key, Object obj) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences();
            SharedPreferences.Editor edit = sharedPreferences.edit();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);

            // obj and everything it references must be Serializable; otherwise writeObject throws,
            // the exception is printed and nothing is stored.
            os.writeObject(obj);//将对象放到OutputStream中

            String objectByte = bytesToHexString(bos.toByteArray());
            edit.putString(key, objectByte);
            edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static Object getObject(String key) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences();
            // A missing key reads as "", which isEmpty treats as nothing stored, so null is
            // returned.
            String objectByte = sharedPreferences.getString(key, "");

            if (!WcStringUtils.isEmpty(objectByte)) {
                // StringToBytes returns null for malformed text; the stream constructor then
                // throws, and the catch below turns that into a null result like any other
                // deserialisation failure.
                byte[] bytes = StringToBytes(objectByte);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream is = new ObjectInputStream(bis);

                return is.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(key, "");
    }

    public static void saveInteger(String key, Integer value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getInteger(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
        return sharedPreferences.getInt(key, 0);
    }

    public static void saveFloat(String key, float value) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public static float getFloat(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getFloat(key, 0);
    }

    public static List<Object> getObjectList(List<String> keys) {
        List<Object> list = null;
        // Null for a null or empty key list; otherwise only the objects that could be read, in key
        // order.
        if (keys != null && !keys.isEmpty()) {
            list = new ArrayList<>();
            for (String key : keys) {
                try {
                    Object object = getObject(key);
                    if (object != null) {
                        list.add(object);
                    }
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * 通过多个key获取存的字符串
     *
     * @param keys
     * @return
     */
    public static List<String> getStrList(List<String> keys) {
        List<String> list = null;
        // Null for a null or empty key list; otherwise the stored values in key order, skipping
        // keys whose value is missing or blank.
        if (keys != null && !keys.isEmpty()) {
            list = new ArrayList<>();
            for (String key : keys) {
                String object = getString(key);
                if (WcStringUtils.isNotEmpty(object)) {
                    list.add(object);
                }
            }
        }
        return list;
    }

    /**
     * Convert byte[] to hex string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。
     *
     * @param bArray 将要转换的byte[]
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] bArray) {
        if (bArray == null) {
            return null;
        }
        if (bArray.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255 first, e.g. -1 gives "ff" and 10
            // gives "a", which the padding below turns into "0A"; every byte yields exactly two
            // uppercase characters.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 将16进制字符串转换成byte数组，格式不正确时返回null
     *
     * @param data 需要转换成byte数组的字符串
     * @return byte arry
     */
    public static byte[] StringToBytes(String data) {
        String hexString = data.toUpperCase().trim();
        // An odd length cannot form whole bytes, so null is returned; lowercase input still works
        // because of toUpperCase above.
        if (hexString.length() % 2 != 0) {
            return null;
        }
        byte[] retData = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;  // 两位16进制数转化后的10进制数
            char hex_char1 = hexString.charAt(i); ////两位16进制数中的第一位(高位*16)
            int int_ch3;
            if (hex_char1 >= '0' && hex_char1 <= '9')
                int_ch3 = (hex_char1 - 48) * 16;   //// 0 的Ascll - 48
            else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                int_ch3 = (hex_char1 - 55) * 16; //// A 的Ascll - 65
            else
                return null;

            // The index moves on here and again in the loop header, so each pass reads one pair;
            // e.g. for "1F", (49-48)*16 = 16 plus 70-55 = 15 gives 31, stored at index 1/2 = 0.
            i++;
            char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
            int int_ch4;
            if (hex_char2 >= '0' && hex_char2 <= '9')
                int_ch4 = (hex_char2 - 48); ////// 0 的Ascll - 48
            else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                int_ch4 = hex_char2 - 55; ////// A 的Ascll - 65
            else
                return null;

            int_ch = int_ch3 + int_ch4; //// 将高低位的值加在一起
            // The cast keeps the low eight bits, so "FF" (255) is stored as -1, which reverses
            // bytesToHexString.
            retData[i / 2] = (byte) int_ch;//将转化后的数放入Byte里
        }
        return retData;
    }

    /**
     * 根据key删除
     *
     * @param key
     */
    public static void deleteKey(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.commit();
    }

}
