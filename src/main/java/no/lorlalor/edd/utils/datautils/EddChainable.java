/*
 * Singly linked chain element that exposes and replaces its successor.
 */
package no.lorlalor.edd.utils.datautils;

public interface EddChainable
{
	public EddChainable next();
	public void setNext(EddChainable nextOne);
} // end interface EddChainable
