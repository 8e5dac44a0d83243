package no.lorlalor.edd.utils.datautils;

/**
 * Only Strings may be stored. castToString throws ClassCastException on any other element added
 * through the inherited addElem(Object).
 */
public class ExtendableStringList extends ExtendableObjectList
{
/* ------------------------- BASIC CONSTRUCTORS ------------------------- */
	public ExtendableStringList(String firstElem) 
	{	super(firstElem);
	}
	public ExtendableStringList() 
	{	super();
	}
	public ExtendableStringList(String[] newList) 
	{	super(newList);
	}
/* --------------------------- BASIC FUNCTIONS --------------------------- */
	public String[] getList()
//	additional methods, where the return type has been specified
	{	return castToString(super.getList());
	}
	public String[] getListNoNulls()
	//	additional methods, where the return type has been specified
	{	return castToString(super.getListNoNulls());
	}
	public int addElem (String newElem)
//	additional methods, where the return type has been specified
	{	return super.addElem(newElem);
	}
	public int addElemUnlessAlreadyThere (String newElem)
//	additional methods, where the return type has been specified
	{	return super.addElemUnlessAlreadyThere(newElem);
	}
	public void addStringArray (String[] newStringArr)
	// method that extends the functionality of super with one additional method
	{	super.addObjectArray(newStringArr);
	} // end method addStringArray
	
	public String getElem (int num)
	// numbering operations, if needed (note: should NOT be used to add elements! )
	{	return (String) super.getElem(num);
	}
	
	/**
	 * Duplicates are nulled in the list itself, as in the superclass. Only the returned array is a
	 * copy.
	 */
	public String[] removeDuplicates()
//	additional methods, where the return type has been specified
	{	return  castToString(super.removeDuplicates());
	}

	public String[] removeDuplicatesAndNulls()
//	additional methods, where the return type has been specified
	{	return  castToString(super.removeDuplicatesAndNulls());
	}
	
	/**
	 * Keeps the length and the positions of nulls.
	 */
	private String[] castToString(Object[] objArray)
	// copies the elements into a String array, casting each non-null element
	{	int listLength=objArray.length;
		String [] returnList = new String[listLength];
		for (int i=0; i<listLength; i++)
		{	if (objArray[i]==null)
				returnList[i]=null;
			else returnList[i] = (String) objArray[i];
		}
		return returnList;
	} //	end castToString
	
} // end class ExtendableStringList
