/*
 * String helpers for the HTTP layer: stripping wrapper parentheses from responses, blank checks,
 * taking the name and value out of a Set-Cookie style string, and parsing a query string into a
 * map.
 */
package com.aldeza.app.yunzhan.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具类
 */
public class WcStringUtils {
    /**
     * 清除字符串首尾的括号
     *
     * @param str
     * @return
     */
    public static String delParentheses(String str) {
        if (str != null && str != "" && str.length() >= 1) {
            // Each end is checked on its own and at most one parenthesis is removed from each, so
            // "(abc" and "abc)" both become "abc".
            if (str.startsWith("(")) {
                str = str.substring(1, str.length());
            }
            if (str.endsWith(")")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, e.g. "  " is empty.
        if (str == null || str.length() < 1 || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        if (isEmpty(str)) {
            return false;
        }
        return true;
    }

    /**
     * 获取cookie中的key
     *
     * @param str
     * @return
     */
    public static String cookieKey(String str) {
        if (isEmpty(str)) {
            throw new NullPointerException("字符串不能为空");
        }
        // Only the text before the first ";" is used, and the key is whatever precedes its first
        // "=", e.g. "sid=1; Path=/" gives "sid".
        String[] split = str.split(";");
        String[] split1 = split[0].split("=");
        if (split1 == null || split1.length < 1) {
            throw new IllegalArgumentException("格式不正确");
        }
        return split1[0];
    }

    /**
     * 获取cookie中的value
     *
     * @param str
     * @return
     */
    public static String cookieValue(String str) {
        if (isEmpty(str)) {
            throw new NullPointerException("字符串不能为空");
        }
        String[] split = str.split(";");
        // 只按第一个等号切分，值中的等号保留
        String[] split1 = split[0].split("=", 2);
        // A first segment with no "=" throws IllegalArgumentException; e.g. sid="a=b"; Path=/
        // gives a=b, split at the first "=" with the quotes removed.
        if (split1 == null || split1.length < 2) {
            throw new IllegalArgumentException("格式不正确");
        }
        return split1[1].replace("\"", "");
    }

    /**
     * 将一个参数格式字符串转换成一个map key=value&ket2=value2
     *
     * @param str
     * @return
     */
    public static Map<String, Object> str2Map(String str) {
        Map<String, Object> resultMap = null;
        // 先判断是否有符号的，如果没有，则直接返回
        if (isEmpty(str) || (!str.contains("&") && !str.contains("="))) {
            return resultMap;
        }
        // e.g. "a=1&b&c=x=y" gives {a=1, c=x=y}: b has no "=" and is dropped, and the limit of 2
        // keeps later "=" signs in the value; "ab&cd" gives an empty map.
        String[] split = str.split("&");
        if (split == null || split.length <= 0) {
            return resultMap;
        }
        resultMap = new HashMap<>();

        for (String temp : split) {
            // 如果不存在等号，则废弃
            if (!temp.contains("=")) {
                continue;
            }
            String[] split1 = temp.split("=", 2);
            // 如果只有一个值，则value为空的
            if (split1.length == 1) {
                resultMap.put(split1[0], "");
                continue;
            } else {
                // 如果有=号，第一个就是key，其后的全部就是value
                resultMap.put(split1[0], split1[1]);
            }
        }

        return resultMap;
    }
}
