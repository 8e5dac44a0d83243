/*
 * Receives the clicked EddButton itself, so one handler can serve many buttons.
 */
package no.lorlalor.edd.utils.dataeditor;

public interface EddButtonInterface
{
	public void clickedEddButton(EddButton thisButton);
	
} // end interface EddButtonInterface
