package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

/**
 * A customised table for showing links with their properties.
 *
 */
public class GeoModelPropertiesTableView extends GeoModelTableView {
    /**
     * The column number containing the type.
     */
    private static int TYPE_COL = 10;
    /**
     * The column number containing the parsed type.
     */
    private static int PARSED_TYPE_COL = 11;
    /**
     * The column number containing the from paragraph.
     */
    private static int FROM_PARA_COL = 4;
    /**
     * The column number containing the to paragraph.
     */
    private static int TO_PARA_COL = 8;
    /**
     * Constructor, setting up columns with appropriate width, descriptions and table listener and sorter.
     * @param inResultTableCallbackInterface The parent.
     */
    public GeoModelPropertiesTableView(TableCallbackInterface inResultTableCallbackInterface) {
        super(inResultTableCallbackInterface);
        // Link ID is column 1, From para 4, To para 8, Type 10 and Parsed type 11; the column
        // constants and getNodeIdInRow depend on these positions.
        columnHeaders = new String[]{"Status", "Link ID", "From", "From string", "From para", "From person", "To", "To string", "To para", "To person", "Type", "Parsed type"};
        columnNames = new String[]{"status", "linkId", "from", "fromString", "fromPara", "fromPerson", "to", "toString", "toPara", "toPerson", "type", "parsedType"};
        thisTableDialog = new TableDialog(this);
        clearTable();
        add(thisTableDialog);
        thisTableDialog.setTableSize(1250, 725);
        addListener();
        addSorter();
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.model.geo.GeoModelTableView#getNodeIdInRow(int)
     */
    @Override
    String getNodeIdInRow(int rowNum) {
        if (rowNum >= 0 && rowNum < thisTableDialog.getTableModel().getRowCount()) {
            return (String) thisTableDialog.getTableModel().getValueAt(rowNum, 1);
        }
        return null;
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#cellLeft(int, int)
     */
    public void cellLeft(int column, int row) {
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#rowSelected(java.lang.String, java.lang.String)
     */
    public void rowSelected(String rowValue, String tableType) {
        System.out.println("Row selected: " + rowValue + " Table type: " + tableType);
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#tableEscape()
     */
    public void tableEscape() {
    }
    /**
     * Put a line into the current output table.
     */
    void putLine(String linkId, String from, String fromString, String fromPara, String fromPerson, String to, String toString, String toPara, String toPerson, String type, String parsedType) {
            // Twelve entries in columnHeaders order, with the status column always "node".
            String[] rowData = new String[]{"node", linkId, from, fromString, fromPara, fromPerson, to, toString, toPara, toPerson, type, parsedType};
            thisTableDialog.getTableModel().addRow(rowData);
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.model.geo.GeoModelTableView#clearTable()
     */
    @Override
    void clearTable() {
        thisTableDialog.clearTableModel();
        thisTableDialog.setColumnNames(columnHeaders);
        thisTableDialog.setOpaque(true);
        // Column 11, Parsed type, gets no explicit width.
        thisTableDialog.setColWidth(0, 60);
        thisTableDialog.setColWidth(1, 90);
        thisTableDialog.setColWidth(2, 170);
        thisTableDialog.setColWidth(3, 90);
        thisTableDialog.setColWidth(4, 30);
        thisTableDialog.setColWidth(5, 90);
        thisTableDialog.setColWidth(6, 170);
        thisTableDialog.setColWidth(7, 90);
        thisTableDialog.setColWidth(8, 30);
        thisTableDialog.setColWidth(9, 150);
        thisTableDialog.setColWidth(10, 350);
    }
    /**
     * Insert the user-supplied value onto the supplied row and column.
     * @param value The value to insert.
     * @param row The row coordinate.
     * @param col The column coordinate.
     */
    void setValueAt(Object value, int row, int col) {
        thisTableDialog.getTableModel().setValueAt(value, row, col);
    }
    /**
     * Get the ID of the currently selected row in the table. Careful: will be null if no
     * line was selected.
     * @return The ID of the currently selected row in the table.
     */
    String getIdSelectedRow() {
        // Null comes from getNodeIdInRow, which rejects any row index outside the model.
        return getNodeIdInRow(getSelectedRow());
    }
    /**
     * Get the type of the currently selected row in the table.
     * @return The type of the currently selected row in the table.
     */
    String getTypeInSelectedRow() {
        // Unlike getIdSelectedRow, there is no range check here, so a row must be selected.
        return (String) thisTableDialog.getTableModel().getValueAt(getSelectedRow(), TYPE_COL);
    }
    /**
     * Get the parsed type of the currently selected row in the table.
     * @return The parsed type of the currently selected row in the table.
     */
    String getParsedTypeInSelectedRow() {
        return (String) thisTableDialog.getTableModel().getValueAt(getSelectedRow(), PARSED_TYPE_COL);
    }
    /**
     * Get the from or to paragraph of the currently selected row in the table.
     * @return The from or to paragraph of the currently selected row in the table.
     */
    String getParaIdInSelectedRow() {
        String paraSelectedRow = (String) thisTableDialog.getTableModel().getValueAt(getSelectedRow(), FROM_PARA_COL);
        // A From para that is null or shorter than four characters counts as absent. For example,
        // "p12" falls back to the To para, while "p123" is kept.
        if (paraSelectedRow == null || paraSelectedRow.length() < 4) {
            // The To para is returned as it is and may itself be null.
            paraSelectedRow = (String) thisTableDialog.getTableModel().getValueAt(getSelectedRow(), TO_PARA_COL);
        }
        return paraSelectedRow;
    }
}
