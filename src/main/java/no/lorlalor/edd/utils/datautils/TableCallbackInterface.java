package no.lorlalor.edd.utils.datautils;

/**
 * rowSelected receives the value before and after the selection.
 */
public interface TableCallbackInterface
{	public void rowSelected(String origValue, String selectedValue);
	public void cellLeft(int row, int column);
	public void tableEscape();
} // end interface TableCallbackInterface
