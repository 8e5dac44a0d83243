/*
 * Wraps Swing dialogs for showing errors, information and long texts, and for asking questions or
 * input, all parented to a given frame. Most static helpers turn each "|" in the message into a
 * line break before showing it. Only the table dialog needs an instance: tableMessage stores the
 * dialog it opens, so killTableMessage can later hide it.
 */
package no.lorlalor.edd.utils.datautils;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.StyledEditorKit;

public class MessageViewer
{	private JDialog tableDialog;
	private JFrame myFrame;
	
	public MessageViewer(JFrame thisFrame)
	{	myFrame = thisFrame;
	}
	
	public static void errMessage(JFrame thisFrame, String message)
	{	message = message.replace("|","\n");

		JOptionPane.showMessageDialog(thisFrame, message, "Feilmelding",
				JOptionPane.ERROR_MESSAGE);
	}
	
	public static void infoMessage(JFrame thisFrame, String message)
	{	message = message.replace("|","\n");
		JOptionPane.showMessageDialog(thisFrame, message,"Til orientering",
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Opens a non-modal, scrollable dialog that shows the text with the given content type. No
	 * reference to the dialog is kept, so it cannot be closed from code.
	 */
	public static void longMessage(JFrame thisFrame, String message, String title, String contentType, int xLoc, int yLoc, int xSize, int ySize)
	{	JDialog thisDialog = new JDialog (thisFrame, title);
		JEditorPane thisTextArea = new JEditorPane();
		thisTextArea.setEditorKit(new StyledEditorKit());
		thisTextArea.setContentType(contentType);
		thisTextArea.setText(message);
		thisTextArea.setMargin(new Insets(5,5,5,5));
		JScrollPane thisScrollPane = new JScrollPane (thisTextArea);
		JPanel contentPane = new JPanel (new BorderLayout());
		contentPane.add(thisScrollPane);
		thisDialog.setContentPane(contentPane);
		thisDialog.setVisible(true);
		thisDialog.setSize (xSize, ySize);
		thisDialog.setLocation(xLoc,yLoc);
	}

	/**
	 * Default placement is at 600,300, with a size of 700 by 300.
	 */
	public static void longMessage(JFrame thisFrame, String message, String title)
	{	longMessage (thisFrame, message, title, "text/plain", 600,300,700,300);
	}

	public static void longMessage(JFrame thisFrame, String message)
	{	longMessage (thisFrame, message, "Message", "text/plain", 600,300,700,300);
	}

	public static String getInput(JFrame thisFrame, String message)
	{	return getInput (thisFrame, message, null);
	}
	
	/**
	 * Returns the text entered, or null if the user cancels or closes the dialog.
	 */
	public static String getInput(JFrame thisFrame, String message, String initialValue)
	{	message = message.replace("|","\n");
		return JOptionPane.showInputDialog(thisFrame, message,initialValue);
	}

	public static int question(JFrame thisFrame, String message)
	{	message = message.replace("|","\n");
		return JOptionPane.showConfirmDialog(thisFrame, message);
	}
	
	/**
	 * Puts the focus on No by passing options[1] as the initial value. The result is the chosen
	 * option's index, or -1 when the dialog is closed.
	 */
	public static int questionPreselectedNo(JFrame thisFrame, String message)
	{ 	Object[] options = {"Yes", "No", "Cancel"};
		return JOptionPane.showOptionDialog(thisFrame, message, 
				"Select and option", JOptionPane.YES_NO_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
	}
	
	public void tableMessage(TableDialog messTable) 
	{	tableMessage(messTable, "Choose from table",600,300,700,300);
	}

	public void tableMessage(TableDialog messTable, String windowTitle) 
	{	tableMessage(messTable, windowTitle,600,300,700,300);
	}
	
	/**
	 * Each call replaces the stored dialog, so killTableMessage hides only the most recent one.
	 */
	public void tableMessage(TableDialog messTable, String windowTitle, int xLoc, int yLoc, int xSize, int ySize)
	{	tableDialog = new JDialog (this.myFrame, windowTitle);
		tableDialog.setSize(xSize, ySize);
		tableDialog.setLocation(xLoc,yLoc);
		tableDialog.setVisible(true);
		tableDialog.add(messTable);
	}
	
	/**
	 * Hides the dialog without disposing it. If no table dialog has been shown yet, it only prints
	 * a note to standard error.
	 */
	public void killTableMessage()
	{	if (tableDialog != null)
			this.tableDialog.setVisible(false);
		else System.err.println ("No table message dialog to remove.");
	}
	
} // end class MessageViewer
