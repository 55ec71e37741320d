package com.ralrobex.automaticdial.utils;

import android.content.Context;
import android.util.Log;

import com.ralrobex.automaticdial.bean.PhoneBean;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the dial list export as an Excel .xls file.
 */
public class ExcelUtil {
    private static final String TAG = "ExcelUtil";

    /**
     * Creates (or replaces) the file with one sheet holding the header row.
     */
    public static void initExcel(String filePath, String sheetName, String[] colNames) {
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < colNames.length; col++) {
                sheet.addCell(new Label(col, 0, colNames[col]));
            }
            workbook.write();
        } catch (Exception e) {
            Log.e(TAG, "initExcel failed", e);
        } finally {
            close(workbook);
        }
    }

    /**
     * Appends one row per entry: number, remark, status, start and end time.
     */
    public static void writeObjListToExcel(List<PhoneBean> list, String filePath, Context context) {
        if (list == null || list.isEmpty()) {
            return;
        }
        File file = new File(filePath);
        Workbook existing = null;
        WritableWorkbook workbook = null;
        try {
            existing = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, existing);
            WritableSheet sheet = workbook.getSheet(0);
            int row = sheet.getRows();
            for (PhoneBean bean : list) {
                String[] values = {bean.getPhoneNumber(), bean.getRemark(), bean.getStatus(),
                        bean.getStartTime(), bean.getEndTime()};
                for (int col = 0; col < values.length; col++) {
                    sheet.addCell(new Label(col, row, values[col] == null ? "" : values[col]));
                }
                row++;
            }
            workbook.write();
        } catch (Exception e) {
            Log.e(TAG, "writeObjListToExcel failed", e);
        } finally {
            close(workbook);
            if (existing != null) {
                existing.close();
            }
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
