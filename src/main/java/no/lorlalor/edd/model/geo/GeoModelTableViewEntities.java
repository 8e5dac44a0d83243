package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

/**
 * A customised table for showing contents of the link entity table.
 * See classes GeoModelEntity and DbRelMan.
 *
 */
public class GeoModelTableViewEntities extends GeoModelTableView implements TableCallbackInterface {
    /**
     * Mandated by parent {@link GeoModelTableView}.
     */
    private static final long serialVersionUID = 1L;
    /**
     * To tell methods which column to put the id.
     */
    private static final int COLUMN_FOR_ID = 2;
    /**
     * To tell methods which column to put the coref id.
     */
    private static final int COLUMN_FOR_COREF_ID = 5;

    /**
     * Constructor, setting up columns with appropriate width, descriptions and table listener and sorter.
     * @param inResultTableCallbackInterface The parent.
     */
    public GeoModelTableViewEntities(TableCallbackInterface inResultTableCallbackInterface) {
        super(inResultTableCallbackInterface);
        // Node ID is column 2 (COLUMN_FOR_ID) and coref ID column 5 (COLUMN_FOR_COREF_ID); getNodeIdInRow
        // and getCorefIdSelectedRow read these positions.
        columnHeaders = new String[]{"Status", "Row", "Node ID", "Node type", "Node content", "coref ID", "Geographical description"};
        columnNames = new String[]{"status", "rownum", "nodeId", "nodeType", "nodeContent", "corefId", "geoDescr"};
        thisTableDialog = new TableDialog(this);
        clearTable();
        add(thisTableDialog);
        thisTableDialog.setTableSize(900, 362);
        addListener();
        addSorter();
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#rowSelected(java.lang.String, java.lang.String)
     */
    public void rowSelected(String rowValue, String tableType) {
        System.out.println("Row selected: " + rowValue);
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#tableEscape()
     */
    public void tableEscape() {
        System.out.println("Table escape.");
    }
    /**
     * Put a line into the current output table.
     * @param nodeId The model ID for the node.
     * @param nodeType The node type.
     * @param nodeString The node content.
     * @param corefId The coref node ID.
     * @param geoDescr The geographical description.
     */
    void putLine(String nodeId, String nodeType, String nodeString, String corefId, String geoDescr) {
        // The Row column takes the row count before the add, so rows are numbered from zero: the
        // first line is "0" and the second "1".
        String[] rowData = new String[]{"node", Integer.toString(thisTableDialog.getTableModel().getRowCount()), nodeId, nodeType, nodeString, corefId, geoDescr};
        thisTableDialog.getTableModel().addRow(rowData);
        // Moves focus to the line just added, using the Node ID column.
        super.setFocusToLastLine(COLUMN_FOR_ID);
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.model.geo.GeoModelTableView#clearTable()
     */
    @Override
    void clearTable() {
        thisTableDialog.clearTableModel();
        thisTableDialog.setColumnNames(columnHeaders);
        thisTableDialog.setOpaque(true);
        // Column 6, Geographical description, gets no explicit width.
        thisTableDialog.setColWidth(0, 30);
        thisTableDialog.setColWidth(1, 90);
        thisTableDialog.setColWidth(2, 180);
        thisTableDialog.setColWidth(3, 300);
        thisTableDialog.setColWidth(4, 150);
        thisTableDialog.setColWidth(5, 150);
    }
    /**
     * Get all the node IDs of the current table.
     * @return All the node IDs of the current table as a list of strings, one element for each node.
     */
    String[] getAllNodeIds() {
        // The array has one entry per model row, in model order.
        int rowCount = thisTableDialog.getTableModel().getRowCount();
        String[] retStringArray = new String[rowCount];
        for (int i = 0; i < rowCount; i++) {
            retStringArray[i] = getNodeIdInRow(i);
        }
        return retStringArray;
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#cellLeft(int, int)
     */
    public void cellLeft(int column, int row) {
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.model.geo.GeoModelTableView#getNodeIdInRow(int)
     */
    @Override
    String getNodeIdInRow(int rowNum) {
        if (rowNum >= 0 && rowNum < thisTableDialog.getTableModel().getRowCount()) {
            return (String) thisTableDialog.getTableModel().getValueAt(rowNum, COLUMN_FOR_ID);
        }
        return null;
    }
    /**
     * Get the coref ID for row selected in the UI table.
     * @return The coref ID for row selected in the UI table.
     */
    String getCorefIdSelectedRow() {
        int rowNum = getSelectedRow();
        // With no selected row this returns an empty string, whereas getNodeIdInRow returns null.
        if (rowNum > -1) {
            return (String) thisTableDialog.getTableModel().getValueAt(rowNum, COLUMN_FOR_COREF_ID);
        }
        return "";
    }
}
