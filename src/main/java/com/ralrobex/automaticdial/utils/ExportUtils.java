/*
 * Writes a list of phone records to a spreadsheet file on external storage, then tells the user
 * the path. It builds the folder path and creates the folder if needed, has ExcelUtil create the
 * file with a sheet and header row, and then passes the list to ExcelUtil for writing.
 */
package com.ralrobex.automaticdial.utils;

import android.content.Context;
import android.os.Environment;

import com.callenix.library.utils.ToastUtils;
import com.ralrobex.automaticdial.bean.PhoneBean;

import java.io.File;
import java.util.List;

public class ExportUtils {
    /**
     * 导出excel表格
     */
    public static void export(List<PhoneBean> list, Context mContext) {
        String filePath =  Environment.getExternalStorageDirectory() +"/自动拨打电话";
        File files = new File(filePath);
        if (!files.exists()) {
            files.mkdirs();
        }
        // The file name is fixed, so every export uses the same path.
        String fileName = "/自动拨打电话.xls";
        filePath = filePath + fileName;
        //标题
        String[] title = {"电话号码", "备注", "状态", "开始时间", "结束时间"};
        //表格sheet名
        String sheetName = "表格名称";
        //创建excel
        ExcelUtil.initExcel(filePath, sheetName, title);
        //向excel中插入数据
        ExcelUtil.writeObjListToExcel(list, filePath, mContext);

        // The toast shows the full file path.
        ToastUtils.longToast(mContext, "excel已导出至："+filePath);
    }
}
