/*
 * Static string helpers: trimming one pair of parentheses, blank checks, reading the first
 * name=value pair of a cookie string, turning an &-separated string into a map, and building
 * random digit strings and timestamps. The cookie and map parsers call isEmpty first, so blank
 * input throws or returns null before any splitting.
 */
package com.aldeza.app.yunzhan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 常用字符串处理
 */
public class WcStringUtils {

    /**
     * Removes at most one leading "(" and one trailing ")", each checked on its own, so "((a))"
     * becomes "(a)" and "(abc" becomes "abc"; null comes back unchanged.
     */
    public static String delParentheses(String str){
        if(str!=null && str!="" && str.length()>=1){
            if(str.startsWith("(")){
                str=str.substring(1,str.length());
            }
            if(str.endsWith(")")){
                str=str.substring(0,str.length()-1);
            }
        }
        return str;
    }



    /**
     * 判断字符串是否为空
     */
    public static  boolean isEmpty(String str) {
        if(str==null || str.length()<1){
            return true;
        }
        // Whitespace-only text such as "  " also counts as empty.
        return str.trim().length() == 0;
    }

    public static  boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 拿到cookie字符串中的key
     * @param keyValueStr cookie字符串
     */
    public static String cookieKey(String keyValueStr){
        if(isEmpty(keyValueStr)){
            throw new NullPointerException("字符串不能为空");
        }
        // Only the text before the first ";" is read, so "sid=abc; Path=/" gives "sid"; blank
        // input has already thrown NullPointerException.
        String[] arr=keyValueStr.split(";")[0].split("=");
        if(arr==null || arr.length<1){
            throw new IllegalArgumentException("格式不正确");
        }
        return arr[0];
    }

    /**
     * 拿到cookie字符串中的value
     * @param keyValueStr cookie字符串
     */
    public static String cookieValue(String keyValueStr){
        if(isEmpty(keyValueStr)){
            throw new NullPointerException("字符串不能为空");
        }
        // Split at the first "=" only, so "a=b=c" gives "b=c".
        String[] arr=keyValueStr.split(";")[0].split("=",2);
        if(arr==null || arr.length<2){
            throw new IllegalArgumentException("格式不正确");
        }
        // Double quotes anywhere in the value are dropped, so sid="x" gives x.
        return arr[1].replace("\"","");
    }


    public static Map<String,Object> str2Map(String str){
        if(isEmpty(str)){
            return null;
        }
        // Returns null, not an empty map, for blank input or input with neither "&" nor "=".
        if(!str.contains("&") && !str.contains("=")){
            return null;
        }
        String[] arr=str.split("&");
        if(arr==null || arr.length<=0){
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        for(String attr : arr){
            // Pieces without "=" are skipped, and a repeated key keeps its last value, so
            // "a=1&b&a=2" gives {a="2"}.
            if(attr.contains("=")){
                // Split at the first "=" only, so "s=YQ==" gives {s="YQ=="}. "b=" yields "b" and "".
                String[] attrArr = attr.split("=",2);
                if(attrArr.length ==1){
                    result.put(attrArr[0],"");
                }else{
                    result.put(attrArr[0],attrArr[1]);
                }
            }
        }
        return result;
    }


    /**
     * Each of the size digits is drawn from 0 to 9 by a fresh Random, so leading zeros stay; size
     * 0 or less returns "".
     */
    public static String randomNum(int size){
        final String [] arr={"0","1","2","3","4","5","6","7","8","9"};
        Random random = new Random();
        StringBuffer result= new StringBuffer();
        for (int i=0;i<size;i++){
            result.append(arr[random.nextInt(10)]);
        }
        return result.toString();
    }


    /**
     * Result is 17 time digits down to milliseconds, "_", then size random digits, so size 4 gives
     * 22 characters; formatting uses the default time zone.
     */
    public static String timeSerialNum(int size){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        long tm = System.currentTimeMillis();
        Date d1 = new Date(tm);
        String timeStr = sdf.format(d1);
        return new StringBuilder(timeStr).append("_").append(randomNum(size)).toString();
    }



    /**
     * 拿到当前时间字符串
     * @param format 时间格式
     */
    public static String getNowTimeStr(String format){
        // A null or empty format falls back to the default pattern; an invalid pattern makes
        // SimpleDateFormat throw IllegalArgumentException.
        String fo = format == null || format.length() < 1 ? "yyyyMMdd_HHmmss_SSS" : format;
        Date date = new Date();
        return new SimpleDateFormat(fo).format(date);
    }


}
