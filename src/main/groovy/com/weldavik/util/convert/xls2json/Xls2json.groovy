/*
 * Converts legacy Excel workbooks into JSON files, one per sheet. main makes both paths end in a
 * slash, then outJsonFiles lists the .xls names under the input directory, opens each
 * workbook and hands every sheet to convertSheet. getSheetData skips row 0, reads row 1 as field
 * names and row 2 as field types, and treats rows from 3 onward as records. Each cell's string
 * form is turned into a typed value by getStringOfCellVal, and each sheet's record list is written
 * as a JSON array.
 */
package com.weldavik.util.convert.xls2json

import groovy.json.JsonOutput
import org.apache.poi.hssf.usermodel.HSSFRow
import org.apache.poi.hssf.usermodel.HSSFSheet
import org.apache.poi.hssf.usermodel.HSSFWorkbook

public class Xls2json {
    private final static String encode = "utf8"

    static void main(String... args) {
        String xlsPath
        String jsonPath = ""

        // With no arguments or "help", only the usage text is printed.
        if (!args || args.size() < 1 || "help" == args[0]) {
            System.println("Usage: x2j xlsPath jsonPath")
            return
        } else {
            // Paths are later joined by plain concatenation, so both must end in "/"; with no
            // output path, files go to the current folder.
            xlsPath = normalizePath(args[0])
            if (args.size() >= 2) {
                jsonPath = normalizePath(args[1])
            }
        }

        def x2j = new Xls2json()
        x2j.outJsonFiles(xlsPath, jsonPath)
    }

    def outJsonFiles(String inPath, String outPath) {
        def xlsFilenames = getXlsFilenames(inPath)
        return xlsFilenames.each() {
            // Only bare file names come from getXlsFilenames, so the directory path is prepended
            // here.
            FileInputStream fis = new FileInputStream(new File(inPath + it))
            try {
                HSSFWorkbook workbook = new HSSFWorkbook(fis)// 关联Excel文件
                HSSFSheet[] sheets = workbook.getSheets()
                for (HSSFSheet sheet in sheets) {
                    convertSheet(sheet, outPath)
                }
            } finally {
                fis?.close()
            }
        }
    }

    def convertSheet(HSSFSheet sheet, String outPath) {
        String sheetName = sheet.getSheetName()
        // The output name is the sheet-name text before the first ">": for example, "items>Items"
        // writes items.json, and a name with no ">" is used whole.
        String[] names = sheetName.split(">")
        String outfileName = outPath + names[0] + ".json"
        def sheetValue = getSheetData(sheet)
        // A sheet with no records writes no file.
        if (!sheetValue) {
            return null
        }
        FileOutputStream fos = new FileOutputStream(outfileName)
        try {
            String json = JsonOutput.toJson(sheetValue)
            fos.write(json.getBytes())
            return fos.flush()
        } finally {
            fos?.close()
        }
    }

    def getSheetData(HSSFSheet sheet) {
        int rowCount = sheet.getLastRowNum() + 1
        // Counts up to the last row; a missing row between reads as an empty record and is skipped.
        if (rowCount > 3) {
            def sheetValue = []
            def englishNameLst = getRowCellsValue(sheet.getRow(1))//列的英文描述
            def typelst = getRowCellsValue(sheet.getRow(2))//列的类型描述
            for (def dataIndex = 3; dataIndex < rowCount; dataIndex++) {
                def valLst = getRowCellsValue(sheet.getRow(dataIndex))
                def rec = getOutDataRow(valLst, typelst, englishNameLst)
                if (rec) {
                    sheetValue.add(rec)
                }
            }
            return sheetValue
        }
        return null
    }


    def getRowCellsValue(HSSFRow row) {
        def values = []
        row.iterator().each {
            values[it.columnIndex] = it.toString()
        }
        return values
    }

    def getOutDataRow(List values, List types, List names) {
        def row = [:]
        // Columns beyond the types or names lists read as null and are dropped by the check below.
        for (int i = 0; i < values.size(); i++) {
            def type = types[i]
            def name = names[i]
            // Columns typed "Comment", lacking a type or a name, or with no cell, are left out of
            // the record.
            if (type && name && "Comment" != type && values[i] != null) {
                row[name] = getStringOfCellVal(values[i], type)
            }
        }
        return row
    }

    def getStringOfCellVal(String val, String type) {
        // A type such as "[Integer]" splits the cell on commas and converts each piece with the
        // inner type, so "1,2.5" gives [1, 3]; a "[" without a closing "]" gives null.
        if (type.startsWith("[")) {
            if (type.endsWith("]")) {
                String innerType = type.substring(1, type.length() - 1)
                String[] vals = val.split(",")
                def inner = []
                vals.each() {
                    inner.add(getStringOfCellVal(it, innerType))
                }
                return inner
            } else {
                return null
            }
        }
        // "NA" and unknown types both give null.
        if (val != "NA") {
            if (type == "String") {
                return val
            } else if (type == "Integer") {
                // Numeric cells render like "3.0", so parsing goes through double and rounds half
                // up: "2.5" becomes 3.
                return Math.round(Double.parseDouble(val))
            } else if (type == "Boolean") {
                // Any text other than "0" or a numeric 0 ("0.0") counts as true.
                return ("0" != val && "0.0" != val)
            } else if (type == "Float") {
                return Float.parseFloat(val)
            }
        }
        return null
    }

    static def getXlsFilenames(String path) {
        File file = new File(path)
        if (file.isDirectory()) {
            def xlsFiles = []
            file.list().each() {
                if (it.endsWith(".xls")) {
                    xlsFiles.add(it)
                }
            }
            return xlsFiles
        } else if (file.isFile() && path.endsWith(".csv")) {
            return [file.getName()]
        }
        return null
    }

    static String normalizePath(String path) {
        if (!path?.endsWith("/")) {
            path = path + "/"
        }
        return path
    }
}
