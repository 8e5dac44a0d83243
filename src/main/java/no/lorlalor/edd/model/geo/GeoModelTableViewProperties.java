package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.EddTableModel;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

/**
 * A customised table for showing contents of the link properties table.
 * See classes GeoModelEntity and DbRelMan.
 *
 */
public class GeoModelTableViewProperties extends GeoModelTableView implements TableCallbackInterface {
    /**
     * Mandated by parent {@link GeoModelTableView}.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor, setting up columns with appropriate descriptions and table listener and sorter.
     * @param inResultTableCallbackInterface The parent.
     */
    public GeoModelTableViewProperties(TableCallbackInterface inResultTableCallbackInterface) {
        super(inResultTableCallbackInterface);
        columnHeaders = new String[]{"Status", "Link ID", "Link type", "From", "To"};
        columnNames = new String[]{"status", "linkId", "linkType", "from", "to"};
        thisTableDialog = new TableDialog(this);
        // This repeats what clearTable does; no column widths are set for this table.
        thisTableDialog.clearTableModel();
        thisTableDialog.setColumnNames(columnHeaders);
        thisTableDialog.setOpaque(true);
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
     * @param linkId The model ID for the link.
     * @param linkType The link type.
     * @param linkFrom The content of the FROM field.
     * @param linkTo The content of the TO field.
     */
    void putLine(String linkId, String linkType, String linkFrom, String linkTo) {
            // The status column is "link" here, where the other tables use "node".
            String[] rowData = new String[]{"link", linkId, linkType, linkFrom, linkTo};
            thisTableDialog.getTableModel().addRow(rowData);
            // Moves focus to the new last line, using the Link ID column.
            super.setFocusToLastLine(1);
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.model.geo.GeoModelTableView#clearTable()
     */
    @Override
    void clearTable() {
        thisTableDialog.clearTableModel();
        thisTableDialog.setColumnNames(columnHeaders);
        thisTableDialog.setOpaque(true);
    }
    /**
     * Check if the specified link ID already exists in the table.
     * @param linkId The ID to search for.
     * @return True if the link ID exists in the table, otherwise false.
     */
    boolean linkInTable(String linkId) {
        boolean found = false;
        int idColumnNum = 1;
        EddTableModel thisTableModel = thisTableDialog.getTableModel();
        int rowCount = thisTableModel.getRowCount();
        // The loop scans every row even after a match; the result is the same either way.
        for (int i = 0; i < rowCount; i++) {
            // Every cell in the Link ID column must be a non-null String. A null linkId never
            // matches, so it gives false.
            String thisId = (String) thisTableModel.getValueAt(i, idColumnNum);
            if (thisId.equals(linkId)) {
                found = true;
            }
        }
        return found;
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#cellLeft(int, int)
     */
    public void cellLeft(int column, int row) {
        // Indexes 3 and 4 follow the columnHeaders order, so moving a column means changing them.
        if (column == 3 || column == 4) {
            // Only the From and To columns are passed on to the parent.
            myResultTableCallbackInterface.cellLeft(column, row);
        }        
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
}
