// Stand-in for com.ta.utdid2's StringUtils (shipped inside Alibaba SDKs): the empty-string test.
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
