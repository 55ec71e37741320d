package com.ralrobex.automaticdial.utils;

import java.util.List;

public class CollectionUtil {
    /**
     * 将 List<String> 转化为 String[]
     * @param phones
     * @return
     */
    public static String[]  convertStringToArray(List<String> phones){
        // Keeps the list order; a null list throws NullPointerException.
        String[] arrays = phones.toArray(new String[phones.size()]);
        return arrays;
    }
}
