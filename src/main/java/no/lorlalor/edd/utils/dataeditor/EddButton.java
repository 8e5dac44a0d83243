/*
 * Swing button that shows an icon loaded from a URL string, or its tooltip text as a label when
 * the string is not a valid URL. It listens to itself and forwards only events with the "click"
 * action command to the callback. It passes itself along, so the callback can read the button's
 * name and owning set.
 */
package no.lorlalor.edd.utils.dataeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class EddButton extends JButton implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private EddButtonInterface thisCallbackInterface;
	private EddButtonSet myOwnerSet;
	private String myName;
	
	public EddButton (EddButtonInterface callbackInterface, EddButtonSet inOwnerSet, 
			String iconUrl, String toolTipText, String name)
	{	thisCallbackInterface = callbackInterface;
		myName = name;
		myOwnerSet = inOwnerSet;
		ImageIcon buttonIcon = null;
		try 
		{	buttonIcon = createImageIcon(new URL(iconUrl)); 
			setIcon(buttonIcon);
		} 	catch (MalformedURLException e) {
			setText(toolTipText);
		} 	
		setToolTipText(toolTipText);
		// Must match the string checked in actionPerformed, otherwise clicks are not forwarded.
		setActionCommand("click");
		addActionListener (this);
	}
	
	private ImageIcon createImageIcon(URL url)
	{	return new ImageIcon (url);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) 
	{	String command = event.getActionCommand();
		if ("click".equals(command))
		{	thisCallbackInterface.clickedEddButton(this);
		}
	}

	public String getMyName() 
	{
		return myName;
	}

	public EddButtonSet getMyOwnerSet() 
	{
		return myOwnerSet;
	}

	@Override
	public String toString() 
	{
		return getMyName();
	}
	
} // end class EddButton
