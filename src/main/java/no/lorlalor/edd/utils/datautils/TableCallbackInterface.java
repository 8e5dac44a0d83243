package no.lorlalor.edd.utils.datautils;

/**
 * rowSelected receives the value of the selected row and the type of its table.
 */
public interface TableCallbackInterface
{	public void rowSelected(String rowValue, String tableType);
	public void cellLeft(int column, int row);
	public void tableEscape();
} // end interface TableCallbackInterface
