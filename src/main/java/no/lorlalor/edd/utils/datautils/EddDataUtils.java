package no.lorlalor.edd.utils.datautils;

public class EddDataUtils 
{	
	/**
	 * A null array counts as 0.
	 */
	public static int countArrayNonnull (Object[] inArr)
/* Takes an array, returns number of non-null elements */
	{	int retInt=0;
		if (inArr!=null)
		{	for (int i=0; i<inArr.length; i++)
			{	if (inArr[i] != null)
					retInt++;
			}
			return retInt;
		} else 
			return retInt;
	} // end countArrayNonnull()

	/**
	 * Unlike countArrayNonnull, a null array throws NullPointerException. Order is kept.
	 */
	public static Object[] arrayNoNulls (Object[] inArr)
// takes an array of Objects, returns one without null-elements
	{	int inArrLength = inArr.length;
		Object[] listNoNullsTooLong = new Object[inArrLength];
		int counter = 0;
		for (int i=0; i<inArrLength; i++)
			if (inArr[i]!=null)
				listNoNullsTooLong[counter++] = inArr[i];
		Object[] listNoNulls = new Object[counter];
		for (int i=0; i<counter; i++)
			listNoNulls[i] = listNoNullsTooLong[i];
		return listNoNulls;		
	} // end arrayNoNulls
	
	/**
	 * Bounds are inclusive: (2, 4, "b") gives {"b2","b3","b4"}. end = start-1 gives an empty
	 * array, and a smaller end throws NegativeArraySizeException.
	 */
	public static String[] enumerateList(int start, int end, String prefix) 
	{	String[] retString = new String[end-start+1];
		for (int i=start; i<=end; i++)
			retString[i-start]=prefix+i;
		return retString;
	}
	
} // end class EddDataUtils
