package no.lorlalor.edd.utils.datautils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import no.lorlalor.edd.utils.imageviewer.EddImageRenderer;

/** A JPanel which displays a JTable, adapted for use cases used at eddLab
 * This panel may also be used for other purposes
 * 
 */
public class TableDialog extends JPanel {

	/** Serial version number */
	private static final long serialVersionUID = 1L;
         
        private JTable table;
       	private EddTableModel aTableModel = new EddTableModel();
        protected int currentRow;
        /** The columns in this table */
        private Object[] columns; 
        private TableSelector myTableSelector;
       
        /** Constructor of a table selection dialog window (with no callback method). 
         */
        public TableDialog(){
            this(null, null);
        }
        
        /** Constructor of a table selection dialog window. 
         * 
         * @param inResultTableCallbackInterface - the parent method to call on some events/selections in the table
         */
        public TableDialog(TableCallbackInterface inResultTableCallbackInterface){
            this(inResultTableCallbackInterface, null);
        }
        
        /** Constructor of a table selection dialog window. 
         * 
         * @param inResultTableCallbackInterface - the parent method to call on some events/selections in the table
         *                                         If null no action is performed 
         * @param inTableType - a specifier for the table type to be send to the parent method. null is OK.
         */
        public TableDialog(TableCallbackInterface inResultTableCallbackInterface, String inTableType){
            // Every cell is reported as editable, so setFocusToCell can start an editor on any row
            // and column.
            table = new JTable(aTableModel) { 
              private static final long serialVersionUID = 1L;
      
             @Override
		public boolean isCellEditable(int rowIndex, int colIndex) {
                 return true;

                }	
           } ;	
            table.setGridColor(new Color(140,140,170));
	    table.setFillsViewportHeight(true);
            
    	    // Wrapping the table in a JScrollPane lets Swing show the column header above the
    	    // rows.
    	    JScrollPane scrollPane = new JScrollPane(table);
	    // Only applies to columns whose class the model reports as ImageIcon; other columns keep
	    // the default renderers.
	    table.setDefaultRenderer(ImageIcon.class, new EddImageRenderer());
	    // The selector gets the same model instance, so the values it sends come from the data
	    // shown here.
	    myTableSelector = new TableSelector(table, aTableModel, inResultTableCallbackInterface, inTableType);
	    // Key handling only runs while the table itself has keyboard focus.
	    table.addKeyListener(myTableSelector);
	    add(scrollPane);
        }
	    
        /** Sets the display area of the table 
         * 
         * @param x - width
         * @param y - height
         */
        public void setTableSize(int x, int y){
          table.setPreferredScrollableViewportSize(new Dimension(x,y));
        }
       
        /** Gets a comma seperated list containg the ID's in the table
         *
         * @return the list
         */
        public String getCurrentIdList(){
            String retval = "";
            String komma = "";
            for(int i = 0; i < table.getRowCount(); i++){
                // Reads model column 2 of each row. With rows holding 5, 7 and 9 the result is
                // "5,7,9"; an empty table gives an empty string.
                retval =  retval +  komma + aTableModel.getValueAt(i, 2).toString(); 
                komma = ",";
            }
            return retval;
        }	
      
        /** Returns the currently selected ID.
         * 
         * @return the ID
         */
        public Object getCurrentDok(){
          // currentRow starts at 0 and only changes through setCurrentDok, so this reads row 0
          // until a row has been set. It is a view row, read in the model through the sorter.
          return aTableModel.getValueAt(table.convertRowIndexToModel(currentRow), 2);  
        }

	/** Gets the number of the currently selected row. 
	 * 
	 * @return the row number. 0 if nothing is selected.
	 */
        public int getCurrentRow(){
            return currentRow;
        }

        /** Sets the current row.
         * 
         * @param dok - the row number
         * @return the selected row
         */
	public int setCurrentDok(int dok){
            // Clamps the request into the valid row range. With 5 rows, 9 becomes 4 and -3 becomes
            // 0.
            dok = (table.getRowCount() - 1 < dok)? table.getRowCount() - 1: dok;
            dok = (dok < 0)? 0: dok;
            currentRow = dok;
            // An empty table has no row to select.
            if (table.getRowCount() > 0) {
                table.setRowSelectionInterval(currentRow, currentRow);
            }
            return currentRow;
	}

        /** Defines the column names of the table. 
         * @param data - an array of column names (usually strings)
        */
        public void setColumnNames(Object[] data)
        {
            columns = data;
            // Goes through the overridable getter, so a subclass can supply other identifiers for
            // the model.
            aTableModel.setColumnIdentifiers(getColumnNames(0));
	    // Hides "Status" from the view only. The model keeps the column, so model indexes such as
	    // column 2 stay the same. A "Status" name must be among the columns, or JTable.getColumn
	    // throws IllegalArgumentException.
	    table.getColumnModel().removeColumn(table.getColumn("Status"));
        }
        
        /** Returns the column names of the table.
         * 
         * @param tabno - for usage in subclasses
         * @return the column names
         * 
         * @see #setColumnNames
         */
        public Object[] getColumnNames(int tabno)
        {
            return columns;
        }
        
        /** Removes all data from this table. Column names is not removed.
         */
        public void clearTableModel(){
            aTableModel.clear();
        }
        
        /** Gets the table model belonging to this JTable.
         * 
         * @return the aTableModel
         */
        public EddTableModel getTableModel() {
        	return aTableModel;
        }

	/** Sets the width of a column. Only changes at runtime. 
	 * The JTable must be resized separately by using setPreferredScrollabledViewPortSize.
        * 
	 * @param colNum - the column number
	 * @param pixels - the new width in pixels
	 */
	public void setColWidth(int colNum, int pixels) {
            // With auto-resize on, the table would spread the width over the other columns and
            // ignore the preferred width.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // colNum is a view index, counted after "Status" has been removed.
            TableColumn col = table.getColumnModel().getColumn(colNum);
            col.setPreferredWidth(pixels);
	}
        

        /** Returns the model index of the selected row (visual index
         * is converted to model index).         
         *
         */
        public int getSelectedRow() {
           // -1, no selection, is passed on: the sorter refuses to convert it.
           int selectedRowView = table.getSelectedRow();
           return selectedRowView < 0 ? -1 : table.convertRowIndexToModel(selectedRowView);
        }
        
        /** Returns the model index of the selected rows (visual index
         * is converted to model index).         
         *
         */
        public int[] getSelectedRows() {
                int selectedRowsView[] = table.getSelectedRows(); 
                int length = selectedRowsView.length;
                int selectedRowsModel[] = new int[length];
                for (int i = 0; i < length; i++) {
                // Each view index is converted so callers can index the model even when a sorter
                // has reordered the rows.
                selectedRowsModel[i] = table.convertRowIndexToModel(selectedRowsView[i]);
            }
            return selectedRowsModel; 
        }
        
        /** Removes a row from this table.
         * 
         * @param rowNum the row number to remove
         * @return true if successful
         */
        public boolean removeRow(int rowNum){
            boolean retval = true;
            try{
            // A bad index that makes the model throw ArrayIndexOutOfBoundsException is reported as
            // false rather than passed on.
            aTableModel.removeRow(rowNum);
            }
            catch (ArrayIndexOutOfBoundsException e){
                retval = false;
            }
            return retval;
        }
				
	/** Allows sorting of the tables.
	 * 
	 */
	public void addSorter() {
		// Installs a row sorter, after which view and model row indexes can differ.
		table.setAutoCreateRowSorter(true);
	}
	
	/** Reverses the effect of addSorter().
	 * 
	 */
	public void removeSorter() {
		table.setAutoCreateRowSorter(false);
		table.setRowSorter(null);
	}        
        
        /** Selects the given cell, starts editing it and gives its editor the focus.
         * 
         * @param rowNum - the row number
         * @param colNum - the column number
         */
       public void setFocusToCell(int rowNum, int colNum) { 
             // rowNum and colNum are view indexes. The selection must move first so the edited
             // cell is also the selected one.
             table.changeSelection(rowNum, colNum, false, false);
             table.editCellAt(rowNum, colNum);
             // getEditorComponent is only set once editCellAt has started editing, so this line
             // must come after it.
             table.getEditorComponent().requestFocusInWindow(); 
        }
        
}
