/*
 * Exercises the converter end to end. Each test writes an .xls workbook into a JUnit temporary
 * directory, runs Xls2json.main on an input and an output directory, then compares the output file
 * names and the exact JSON text. Sheet names follow the "file>Title" form. Each sheet starts with
 * a title row, a key row and a type row, and data rows follow.
 */
package com.weldavik.util.convert.xls2json

import org.apache.poi.hssf.usermodel.HSSFSheet
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse

class Xls2jsonTest {
    @TempDir
    File tmp

    /**
     * Numbers are written as numeric cells, so 1 is stored as 1.0. Other non-null values become
     * string cells, and a null value leaves no cell at that column.
     */
    static void addRow(HSSFSheet sheet, int index, List values) {
        def row = sheet.createRow(index)
        values.eachWithIndex { value, i ->
            if (value instanceof Number) {
                row.createCell(i).setCellValue(value as double)
            } else if (value != null) {
                row.createCell(i).setCellValue(value as String)
            }
        }
    }

    /**
     * All sheets go into a single book.xls. The directory is returned rather than the file because
     * main takes directory paths. A null entry in the row list creates no row at that index.
     */
    File writeWorkbook(Map sheets) {
        def inDir = new File(tmp, "in")
        inDir.mkdirs()
        def workbook = new HSSFWorkbook()
        sheets.each { name, rows ->
            def sheet = workbook.createSheet(name)
            rows.eachWithIndex { values, i -> if (values != null) addRow(sheet, i, values) }
        }
        new File(inDir, "book.xls").withOutputStream { workbook.write(it) }
        return inDir
    }

    @Test
    void convertsEachSheetOfEachWorkbook() {
        // The expected output shows three conversions. The "[Integer]" text "1,2.5" becomes [1,3],
        // the "NA" Float becomes null, and the Comment column is left out of the objects.
        def inDir = writeWorkbook(["items>Items": [
                ["Id", "Name", "Tags", "Price", "Note"],
                ["id", "name", "tags", "price", "note"],
                ["Integer", "String", "[Integer]", "Float", "Comment"],
                [1, "Sword", "1,2.5", 9.5, "sharp"],
                [2, "Shield", "3", "NA", "round"]]])
        // This non-workbook file must produce no output, which the file-list assertion below
        // checks.
        new File(inDir, "notes.txt").text = "not a workbook"
        def outDir = new File(tmp, "out")
        outDir.mkdirs()

        Xls2json.main(inDir.path, outDir.path)

        assertEquals(["items.json"], outDir.list() as List)
        assertEquals('[{"id":1,"name":"Sword","tags":[1,3],"price":9.5},'
                + '{"id":2,"name":"Shield","tags":[3],"price":null}]',
                new File(outDir, "items.json").text)
    }

    @Test
    void oneRecordSheetIsWrittenAndHeaderOnlySheetIsNot() {
        // Numeric 0 and the text "0" both read as false. The malformed "[Integer" type and the
        // unparseable Date both give null. The header-only sheet must produce no file.
        def inDir = writeWorkbook([
                "one>One": [
                        ["A", "B", "C", "D", "E"],
                        ["a", "b", "c", "d", "e"],
                        ["Boolean", "Boolean", "Boolean", "[Integer", "Date"],
                        [0, "0", 1, "1", "x"]],
                "empty>Empty": [
                        ["A"],
                        ["a"],
                        ["Integer"]]])
        def outDir = new File(tmp, "out")
        outDir.mkdirs()

        Xls2json.main(inDir.path, outDir.path)

        assertEquals(["one.json"], outDir.list() as List)
        assertEquals('[{"a":false,"b":false,"c":true,"d":null,"e":null}]',
                new File(outDir, "one.json").text)
    }

    @Test
    void missingCellsAndRowsKeepValuesUnderTheirColumns() {
        // The short title row does not limit the columns, because the key row supplies three. A
        // missing cell drops its key from that object. The absent row is skipped, and the order of
        // the sheet's rows is kept.
        def inDir = writeWorkbook(["gap>Gap": [
                ["A"],
                ["a", "b", "c"],
                ["Integer", "Integer", "Integer"],
                [1, null, 3],
                null,
                [7, 8, 9],
                [4, 5, 6]]])
        def outDir = new File(tmp, "out")
        outDir.mkdirs()

        Xls2json.main(inDir.path, outDir.path)

        assertEquals('[{"a":1,"c":3},{"a":7,"b":8,"c":9},{"a":4,"b":5,"c":6}]',
                new File(outDir, "gap.json").text)
    }

    @Test
    void noArgumentsPrintsUsageOnly() {
        def out = new ByteArrayOutputStream()
        def oldOut = System.out
        // Standard output is captured so the usage text can be checked. The finally block restores
        // it even if main throws.
        System.setOut(new PrintStream(out, true))
        try {
            Xls2json.main()
        } finally {
            System.setOut(oldOut)
        }
        assertEquals("Usage: x2j xlsPath jsonPath", out.toString().trim())
        // With no arguments, main must not create any output directory.
        assertFalse(new File(tmp, "out").exists())
    }
}
