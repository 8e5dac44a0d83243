/*
 * Panel that builds one EddButton per icon URL, adding them in order; all share one callback and
 * have this set as owner. Buttons are then addressed by index. The enable, disable and status
 * calls quietly ignore indexes outside 0 to count-1.
 */
package no.lorlalor.edd.utils.dataeditor;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class EddButtonSet extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final int numberOfButtons;
	public final int posX, posY;
	private EddButton [] myEddButtonList;
	
	public EddButtonSet (EddButtonInterface callbackInterface, int inPosX, int inPosY,
			String[] iconUrls, String[] tooltipTexts, boolean [] enabled)
	{	posX = inPosX; posY = inPosY;
		// The icon URL array sets the button count; the tooltip, name and enabled arrays must be
		// at least as long.
		numberOfButtons = iconUrls.length;
		myEddButtonList = new EddButton[numberOfButtons];
		for (int i=0; i<numberOfButtons; i++)
		{	myEddButtonList[i] = new EddButton(callbackInterface, this, iconUrls[i], tooltipTexts[i], 
					"button"+i);
			myEddButtonList[i].setEnabled(enabled[i]);
			add (myEddButtonList[i]);
		}
	}
	
	public EddButtonSet (EddButtonInterface callbackInterface, int inPosX, int inPosY,
			String[] iconUrls, String[] tooltipTexts, String [] names, boolean [] enabled)
	{	posX = inPosX; posY = inPosY;
		numberOfButtons = iconUrls.length;
		myEddButtonList = new EddButton[numberOfButtons];
		for (int i=0; i<numberOfButtons; i++)
		{	myEddButtonList[i] = new EddButton(callbackInterface, this, iconUrls[i], 
					tooltipTexts[i], names[i]);
			myEddButtonList[i].setEnabled(enabled[i]);
			add (myEddButtonList[i]);
		}
	}
	
	public void enableAllButtons()
	{	for (int i=0; i<numberOfButtons; i++)
			myEddButtonList[i].setEnabled(true);
	}

	public void enableButtonNumber(int n)
	{	if (n<numberOfButtons && n>=0) myEddButtonList[n].setEnabled(true);
	}

	public void disableButtonNumber(int n)
	{	if (n<numberOfButtons && n>=0) myEddButtonList[n].setEnabled(false);
	}

	/**
	 * An out-of-range index reports false, the same as a disabled button.
	 */
	public boolean buttonStatus(int n)
	{	if (n<numberOfButtons && n>=0) return myEddButtonList[n].isEnabled();
		else return false;
	}
	
	/**
	 * Switches from JPanel's default flow layout to a vertical stack.
	 */
	public void setYAxis() 
	{	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
} // end class EddButtonSet
