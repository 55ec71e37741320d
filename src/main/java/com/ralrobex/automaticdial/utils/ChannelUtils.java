/*
 * Turns a channel string into a small integer code, with 0 for any value it does not recognise.
 */
package com.ralrobex.automaticdial.utils;

public class ChannelUtils {

    /**
     * Compares the argument against seventeen fixed strings in order and returns 1 to 17 by
     * position. Matching is exact and case-sensitive, so null, empty or differently cased input
     * falls through to 0.
     */
    public static int getChannelToTyle(String channel){
        // 0 stays the result whenever no branch matches.
        int type = 0;
        if("wandoujia".equals(channel)){
            type = 1;
        }else if("baidu".equals(channel)){
            type = 2;
        }else if("_360".equals(channel)){
            type = 3;
        }else if("yingyongbao".equals(channel)){
//            应用宝
            type = 4;
        }else if("huawei".equals(channel)){
//          华为
            type = 5;
        }else if("xiaomi".equals(channel)){
            type = 6;
        }else if("oppo".equals(channel)){
            type = 7;
        }else if("vivo".equals(channel)){
            type = 8;
        }else if("jinli".equals(channel)){
//            金立
            type = 9;
        }else if("lenovo".equals(channel)){
//          联想
            type = 10;
        }else if("meizu".equals(channel)){
//          魅族
            type = 11;
        }else if("chuizi".equals(channel)){
            type = 12;
        }else if("anzhi".equals(channel)){
//          安智
            type = 13;
        }else if("sougou".equals(channel)){
            type = 14;
        }else if("sanxing".equals(channel)){
//            三星
            type = 15;
        }else if("yingyonghui".equals(channel)){
            type = 16;
        }else if("mumayi".equals(channel)){
//         木蚂蚁
            type = 17;
        }
        return type;
    }

}
