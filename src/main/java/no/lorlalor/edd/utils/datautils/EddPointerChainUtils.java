package no.lorlalor.edd.utils.datautils;

public class EddPointerChainUtils 
{	
	public static EddChainable removeFromPointerChain(EddChainable firstElem, EddChainable toBeRemoved)
// unlinks every element equal to toBeRemoved, returns the new first element
	{	EddChainable returnFirstElem = null;
		EddChainable currentElem = firstElem;
		EddChainable prevElem = null;
		while (currentElem != null)
		{	if (currentElem.equals(toBeRemoved))
			{	if (prevElem!=null) prevElem.setNext(currentElem.next());
			} else {
				if (returnFirstElem==null) returnFirstElem = currentElem;
				prevElem=currentElem; 			
			}
			currentElem=currentElem.next();
		} // end while
		return returnFirstElem;
	}
	
} // end class EddPointerChainUtils
