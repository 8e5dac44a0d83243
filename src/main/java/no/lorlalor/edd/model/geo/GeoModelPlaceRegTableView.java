package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

/**
 * A customised table for showing contents of a place registry.
 * See classes GeoModelPlace and GeoModelPlaceReg.
 *
 */
public class GeoModelPlaceRegTableView extends GeoModelTableView {
    /**
     * Mandated by parent {@link GeoModelTableView}.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Constructor, setting up columns with appropriate width, descriptions and table listener and sorter.
     * @param inResultTableCallbackInterface The parent.
     */
    public GeoModelPlaceRegTableView(TableCallbackInterface inResultTableCallbackInterface) {
        super(inResultTableCallbackInterface);
        // The column order must match the rowData array in putLine; getNodeIdInRow reads Place ID
        // at column 1.
        columnHeaders = new String[]{"Status", "Place ID", "#", "Place name", "Paragraph text"};
        columnNames = new String[]{"status", "placeId", "counter", "placeName", "paraContent"};
        thisTableDialog = new TableDialog(this);
        // clearTable uses thisTableDialog, so it has to run after the dialog is created and before
        // the dialog is added.
        clearTable();
        add(thisTableDialog);
        thisTableDialog.setTableSize(1250, GeoModel.COREF_PLACE_TABLE_HEIGHT);
        addListener();
        addSorter();
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.model.geo.GeoModelTableView#getNodeIdInRow(int)
     */
    @Override
    String getNodeIdInRow(int rowNum) {
        // Any row index outside the model, including a negative one, gives null instead of an
        // exception.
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
     * Load data into the panel's table.
     * @param inList An ExtendableObjectList previously set up, with corresponding data in each element.
     */
    void loadTable(ExtendableObjectList inList) {
        for (int i = 0; i < inList.getNextFree(); i++) {
            Object thisRecordObject = inList.getElem(i);
            if (thisRecordObject != null) {
                // Each non-null element must be a String array with at least four entries; only
                // the first four are shown.
                String[] thisRecord = (String[]) thisRecordObject;
                // The status column is always "node"; the four record fields fill Place ID, #,
                // Place name and Paragraph text.
                putLine(thisRecord[0], thisRecord[1], thisRecord[2], thisRecord[3]);
            }
        }
    }
    /**
     * Put a line into the current output table.
     * @param nodeId The ID of the node placed in the table.
     * @param nameCounter The node name or other strings consisting of place name followed by a counter.
     * @param nodeString The node content.
     * @param paraContent The paragraph content.
     */
    void putLine(String nodeId, String nameCounter, String nodeString, String paraContent) {
        String[] rowData = new String[]{"node", nodeId, nameCounter, nodeString, paraContent};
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
        // Column 4, Paragraph text, gets no explicit width.
        thisTableDialog.setColWidth(0, 120);
        thisTableDialog.setColWidth(1, 12);
        thisTableDialog.setColWidth(2, 150);
        thisTableDialog.setColWidth(3, 2000);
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
}
