package app.grid;

/**
 * Reads tables of the IntTable file format.
 */
public class DataFile {
    /**
     * Returns the used rows, or null when the file can't be read.
     */
    public static int[][] readTable(String path) {
        IntTable table = new IntTable();
        if (table.loadFromFile(DialogRenderer.stripLeadingSlash(path), 0) < 1) {
            return null;
        }
        int[][] rows = new int[table.size][];
        System.arraycopy(table.data, 0, rows, 0, table.size);
        return rows;
    }
}
