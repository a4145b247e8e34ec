/*
 * Stores a growable grid of ints in which the first size rows are live and the rows after them, up
 * to rowCapacity, are spare, all with the same number of columns. A table is set up either by
 * allocate, which gives an empty zeroed grid, or by loadFromFile, which fills it from a binary
 * resource. After that, appendRow, removeRow, indexOf and getRow work on the live rows, while grow
 * and resize replace the backing array. Methods report failure through return codes rather than
 * exceptions, and fill and clear reset size to zero as well as writing values.
 */
package app.grid;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;

/**
 * 二维整型表格数据结构
 * 支持行列操作和文件加载
 */
public class IntTable
{
    /**
     * Number of live rows; resize clamps it to the new capacity, and appendRow grows the table
     * before it could pass rowCapacity.
     */
    public int size = 0;
    /**
     * Backing array of rowCapacity rows by columns ints; allocate, loadFromFile and resize replace
     * it with a new array rather than changing it in place.
     */
    public int[][] data;
    public int columns = 0;
    public int rowCapacity = 0;

    public IntTable()
    {
    }

    /**
     * 为表格中的单元格添加数值
     * @param row 行索引
     * @param col 列索引
     * @param delta 增加的值
     * @return 1表示成功，0表示失败
     */
    public int addToCell(int row, int col, int delta)
    {
        // Adds delta to one live cell and returns 1. An unallocated or empty table, or a row or
        // column past the end, returns 0 and changes nothing.
        if(rowCapacity < 1)
        {
            return 0;
        }
        if(size < 1)
        {
            return 0;
        }
        if(row >= size)
        {
            return 0;
        }
        if(col >= columns)
        {
            return 0;
        }
        data[row][col] += delta;
        return 1;
    }

    /**
     * Copies every row up to rowCapacity, spare rows included, plus the live count, from a table
     * of identical shape. A null source or any difference in columns or rowCapacity returns 0 and
     * leaves this table untouched.
     */
    public int copyFrom(IntTable intTable)
    {
        if(intTable == null)
        {
            return 0;
        }
        if(intTable.columns != columns)
        {
            return 0;
        }
        if(intTable.rowCapacity != rowCapacity)
        {
            return 0;
        }
        for(int r = 0; r < intTable.rowCapacity; r += 1)
        {
            for(int c = 0; c < intTable.columns; c += 1)
            {
                this.data[r][c] = intTable.data[r][c];
            }
        }
        this.size = intTable.size;
        return 1;
    }

    /**
     * Reads a big-endian binary grid. A 4-byte header holds the row count and column count as
     * unsigned 16-bit values, then each row follows as columns unsigned 16-bit cells, so every
     * cell lands in 0..65535. Returns the number of rows read, or 0 if any exception occurs.
     */
    public int loadFromFile(String filename, int maxRows)
    {
        int row, col;
        int columnCount;
        int rowCount;
        int capacity;
        int[][] matrix;

        int returnValue = 0;

        byte[] byteBuffer = new byte[4];
        byte[] rowBuffer;
        try {
            int msb, lsb;

            DataInputStream inputStream = new DataInputStream(Gdx.files.internal(filename).read());
            inputStream.readFully(byteBuffer);
            // Java bytes are signed, so each byte is lifted into 0..255 before combining; header
            // bytes 0x01 0x02 give 256*1+2 = 258 rows.
            msb = byteBuffer[0];
            if (msb < 0) {
                msb += 256;
            }
            lsb = byteBuffer[1];
            if (lsb < 0) {
                lsb += 256;
            }

            rowCount = 256 * msb + lsb;
            msb = byteBuffer[2];
            if (msb < 0) {
                msb += 256;
            }
            lsb = byteBuffer[3];
            if (lsb < 0) {
                lsb += 256;
            }

            columnCount = 256 * msb + lsb;

            rowBuffer = new byte[2 * columnCount];
            // capacity is at least the number of rows stored in the file
            capacity = maxRows;
            // With maxRows 10 and 25 rows in the file the capacity is 25; with maxRows 40 it stays
            // 40, leaving 15 spare rows.
            if (maxRows < rowCount) {
                capacity = rowCount;
            }
            matrix = new int[capacity][columnCount];

            // The fields are replaced before any row is read, so an exception partway through
            // returns 0 but leaves the new, partly filled array and its counts in place.
            this.data = matrix;
            rowCapacity = capacity;
            this.size = rowCount;
            this.columns = columnCount;
            for (row = 0; row < rowCount; row += 1) {

                inputStream.readFully(rowBuffer);
                for (col = 0; col < columnCount; col += 1) {
                    msb = rowBuffer[2 * col];
                    if (msb < 0) {
                        msb += 256;
                    }
                    lsb = rowBuffer[2 * col + 1];
                    if (lsb < 0) {
                        lsb += 256;
                    }

                    this.data[row][col] = 256 * msb + lsb;
                }
            }
            inputStream.close();
            returnValue = rowCount;
        }
        catch(Exception exception)
        {
            returnValue = 0;
        }
        return returnValue;
    }

    /**
     * Copies newRow into the first spare row and returns that row's index. Returns 0 for null and
     * -1 when the length differs from columns.
     */
    public int appendRow(int[] newRow)
    {
        int col;

        if(newRow == null)
        {
            return 0;
        }
        // A full table first grows by 5 rows, so size 10 of capacity 10 becomes capacity 15 and
        // the row is written at index 10. This happens before the length check, so a rejected row
        // can still enlarge the table.
        if(this.size >= rowCapacity)
        {
            grow(5);
        }
        if(newRow.length != this.columns)
        {
            return -1;
        }
        for(col = 0; col < this.columns; col += 1)
        {
            this.data[this.size][col] = newRow[col];
        }

        this.size += 1;

        return this.size - 1;
    }
    public void clear()
    {
        fill(0);
    }

    /**
     * Writes fillValue into every row up to rowCapacity, then marks the table empty. It does
     * nothing when there are no live rows or no columns, and clear behaves the same way.
     */
    public void fill(int fillValue)
    {
        int row, col;

        if(size < 1)
        {
            return;
        }
        if(this.columns < 1)
        {
            return;
        }

        for(row = 0; row < rowCapacity; row += 1)
        {
            for(col = 0; col < this.columns; col += 1)
            {
                data[row][col] = fillValue;
            }
        }

        this.size = 0;
    }

    /**
     * Overwrites one row whatever its index relative to size; it acts only when the table has live
     * rows and at least one column.
     */
    public void fillRow(int row, int fillValue)
    {
        int col;

        if(size < 1)
        {
            return;
        }
        if(this.columns < 1)
        {
            return;
        }

        for(col = 0; col < this.columns; col += 1)
        {
            data[row][col] = fillValue;
        }
    }

    private void copyRow(int sourceRow, int targetRow)
    {
        int col;

        for(col = 0; col < this.columns; col += 1)
        {
            data[targetRow][col] = data[sourceRow][col];
        }
    }

    /**
     * Shifts the rows after targetRow up by one and zeroes the freed last row. With size 4 and
     * targetRow 1, rows 2 and 3 move to 1 and 2, row 3 is zeroed and size becomes 3. Returns 1, or
     * 0 for an unallocated or empty table or an index past the end.
     */
    public int removeRow(int targetRow)
    {
        int r;

        if(rowCapacity < 1)
        {
            return 0;
        }
        if(this.size < 1)
        {
            return 0;
        }
        if(targetRow >= size)
        {
            return 0;
        }

        if(targetRow != this.size - 1)
        {
            for(r = targetRow; r < this.size - 1; r += 1)
            {
                copyRow(r + 1, r);
            }
        }

        // Runs before size is decremented, so fillRow's empty-table guard still passes when the
        // only remaining row is removed.
        fillRow(this.size - 1, 0);

        this.size -= 1;

        return 1;
    }
    /**
     * Replaces the grid with a zeroed maxRows by columnCount array that has no live rows;
     * non-positive arguments leave the table unchanged.
     */
    public void allocate(int maxRows, int columnCount)
    {
        if(maxRows < 1)
        {
            return;
        }
        if(columnCount < 1)
        {
            return;
        }

        data = new int[maxRows][columnCount];
        rowCapacity = maxRows;
        this.columns = columnCount;
        this.size = 0;
    }
    /**
     * Linear scan over live rows only; returns the first row whose value in searchColumn equals
     * searchValue. Returns -1 when nothing matches, when the table is empty or when the column is
     * out of range.
     */
    public int indexOf(int searchColumn, int searchValue)
    {
        int row;

        if(rowCapacity < 1)
        {
            return -1;
        }
        if(this.size < 1)
        {
            return -1;
        }
        if(searchColumn >= this.columns)
        {
            return -1;
        }

        for(row = 0; row < this.size; row += 1)
        {
            if(data[row][searchColumn] == searchValue)
            {
                return row;
            }
        }
        return -1;
    }
    /**
     * Returns a fresh copy of a live row, so callers can change it without affecting the table.
     * Returns null for an unallocated or empty table or an index past the end.
     */
    public int[] getRow(int index)
    {
        int[] rowData = null;
        int col;

        if(rowCapacity < 1)
        {
            return rowData;
        }
        if(this.size < 1)
        {
            return rowData;
        }
        if(index >= this.size)
        {
            return rowData;
        }

        rowData = new int[this.columns];

        for(col = 0; col < this.columns; col += 1)
        {
            rowData[col] = data[index][col];
        }

        return rowData;

    }
    public void grow(int growBy)
    {
        resize(rowCapacity + growBy);
    }
    /**
     * Rebuilds data with newRowCapacity rows, copying as many old rows as fit and clamping size.
     * For example, capacity 10 with size 8 resized to 5 keeps rows 0..4 and sets size to 5.
     * Nothing happens before data has been allocated.
     */
    public void resize(int newRowCapacity)
    {
        int[][] backup;
        int rowNumber;

        if(data == null)
        {
            return;
        }

        backup = new int[rowCapacity][this.columns];

        for(rowNumber = 0; rowNumber < rowCapacity; rowNumber += 1)
        {
            for(int columnNumber = 0; columnNumber < this.columns; columnNumber += 1)
            {
                backup[rowNumber][columnNumber] = data[rowNumber][columnNumber];
            }

        }
        data = new int[newRowCapacity][this.columns];

        // Rows to carry over: the smaller of the old and new capacities.
        int rowCount = rowCapacity;
        if(newRowCapacity <= rowCount)
        {
            rowCount = newRowCapacity;
        }

        for(rowNumber = 0; rowNumber < rowCount; rowNumber += 1)
        {
            for(int columnNumber = 0; columnNumber < this.columns; columnNumber += 1)
            {
                data[rowNumber][columnNumber] = backup[rowNumber][columnNumber];
            }

        }
        rowCapacity = newRowCapacity;

        if(size>newRowCapacity)
        {
            size = newRowCapacity;
        }
    }
}
