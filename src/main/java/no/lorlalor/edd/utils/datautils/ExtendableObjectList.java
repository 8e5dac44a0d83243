package no.lorlalor.edd.utils.datautils;

/**
 * Slots 0..nextFree-1 hold inserted elements, some possibly nulled later. Capacity starts at 10
 * and grows by 10.
 */
public class ExtendableObjectList 
{	private Object[] myObjectArray;
	private int length;    // length of current array
	private int nextFree;  // position of the next free array-position
/* ------------------------- BASIC CONSTRUCTORS ------------------------- */
	public ExtendableObjectList (Object firstElem)
	{	length = 10;
		myObjectArray = new Object[length];
		nextFree = 0; myObjectArray[nextFree++] = firstElem;
	} // end constructor()
	public ExtendableObjectList ()
	{	length = 10;
		myObjectArray = new Object[length];
		nextFree = 0;
	}
	/**
	 * The given array itself is used, and every slot counts as inserted, nulls included. An empty
	 * array grows to capacity 10 on the first add.
	 */
	public ExtendableObjectList (Object[] newList)
	{	length = newList.length;
		nextFree = length;
		myObjectArray = newList;
	}
/* ------------------------- INITIALIZING METHODS ------------------------- */
	public int addElem (Object newElem)
	{	if (nextFree >= length)
			extendArray();
		myObjectArray[nextFree++]=newElem;
		return nextFree-1;
	} // end addElem()
	
	/**
	 * findObject skips null slots, so a null newElem is always appended.
	 */
	public int addElemUnlessAlreadyThere(Object newElem)
	// returns -1 if already there, else pos of inserted
	{	if (findObject(newElem)!=-1)
		{
		return -1;
		}
		if (nextFree >= length)
			extendArray();
		myObjectArray[nextFree++]=newElem;
		return nextFree-1; 
		
	} // end addElemUnlessAlreadyThere
	
	/**
	 * Nulled slots below nextFree are valid indexes and return null.
	 */
	public Object getElem (int num)
	// numbering operations, if needed (note: should NOT be used to add elements! )
	{	if (num<nextFree && num >= 0)
			return myObjectArray[num];
		else // to carry through the exception:
			throw new ArrayIndexOutOfBoundsException("ExtendableObjectList: Try to return an element "+
					"that has not been inserted.");
	} // end getElem()
	
	public void setElem (int num, Object newValue)
	// updating numbering operations
	{	if (num<nextFree && num >= 0)
			myObjectArray[num] = newValue;
		else // to carry through the exception:
			throw new ArrayIndexOutOfBoundsException("ExtendableObjectList: Try to update an element "+
					"that has not been inserted.");
	} // end setElem()
	
	/**
	 * Returns the backing array at full capacity, unused trailing slots included. Writes to it
	 * change the list.
	 */
	public Object[] getList()
	{	return myObjectArray;
	}
	
	public Object[] getListNoNulls()
// derive an array of Objects from the ExtendableObjectList, with no null elements
	{	Object[] listNoNullsTooLong = new Object[nextFree];
		int counter = 0;
		for (int i=0; i<nextFree; i++)
			if (myObjectArray[i]!=null)
				listNoNullsTooLong[counter++] = myObjectArray[i];
		Object[] listNoNulls = new Object[counter];
		for (int i=0; i<counter; i++)
			listNoNulls[i] = listNoNullsTooLong[i];
		return listNoNulls;		
	} // end getListNoNulls

	private void extendArray()
	{	int newLength=length+10;
		Object[] newObjectArray = new Object[newLength];
		for (int i=0; i<nextFree; i++)
			newObjectArray[i] = myObjectArray[i]; 
		myObjectArray = newObjectArray; length=newLength;
	} // end extendArray
	
	/**
	 * A null toBeNulled matches nothing, since equals(null) is false.
	 */
	public int nullObjectsInList(Object toBeNulled)
	// sets every element equal to toBeNulled to null, returns how many were nulled
	{	int countRemoved = 0;
		for (int i=0; i<nextFree; i++)
			if (myObjectArray[i]!=null)
				if (myObjectArray[i].equals(toBeNulled)) 
			{	myObjectArray[i]=null;
				countRemoved++;
			}
		return countRemoved;
	}

	public boolean nullFirstObjectInList(Object toBeNulled)
	// sets the first element equal to toBeNulled to null, returns whether one was found
	{	boolean found=false;
		for (int i=0; i<nextFree; i++)
			if (!found && myObjectArray[i]!=null)
				if (myObjectArray[i].equals(toBeNulled)) 
			{	myObjectArray[i]=null;
				found=true;
			}
		return found;
	}
	
	public int findObject(Object objectToBeFound)
	// find the first object in list that is equal to objectToBeFound, return position 
	{	int firstHit = -1;
		for (int i=0; i<nextFree && firstHit==-1; i++)
			if (myObjectArray[i]!=null && myObjectArray[i].equals(objectToBeFound)) 
				firstHit = i;
		return firstHit;
	}
	
	/**
	 * Also true when every inserted element has been nulled.
	 */
	public boolean emptyList()
	{	boolean returnEmpty=true;
		for (int i=0; i<nextFree && returnEmpty; i++)
			if (myObjectArray[i]!=null)
					returnEmpty = false;
		return returnEmpty;
	}
	
	public int getNextFree()
	{	return nextFree;
	}
	
	/**
	 * This is capacity, not the number inserted. Use getNextFree for that.
	 */
	public int getLength() 
	{	return length;
	}

	public int getLengthNoNulls() 
	{	int counter=0;
		for (int i=0; i<length; i++)
			if (myObjectArray[i]!=null) counter++; 
		return counter;
	} // end getLengthNoNulls

/**
 * Works in place: duplicates are nulled in the list itself. The returned array is the backing
 * array, trailing capacity slots included.
 */
public Object[] removeDuplicates()
// remove doubly inserted elements, keep the first occurrence
// Does not move things to remove nulls
	{	Object[] returnObjectArray = myObjectArray; 			
		for (int i=0; i<nextFree; i++)
			if (returnObjectArray[i]!=null)
			{	// compare first occurrence with remaining ones in successive steps
				// second loop starts from i+1
				Object compareOcc = returnObjectArray[i];
				for (int j=i+1; j<nextFree; j++)
					if ( (compareOcc.equals(returnObjectArray[j])))
					{ 	// Removing duplicate
						returnObjectArray[j]=null;            
					}
			}
		return returnObjectArray;	
	} // end removeDuplicates
	
/**
 * The list keeps its nulled slots. Only the returned array is compacted, with first occurrences in
 * order.
 */
public Object[] removeDuplicatesAndNulls()
	{	return EddDataUtils.arrayNoNulls(removeDuplicates());
	}

	/**
	 * A null array and null elements are skipped.
	 */
	public void addObjectArray (Object[] newObjectArr)
	{	if (newObjectArr!=null)
		{	for (int i=0; i<newObjectArr.length; i++)
			{	if (newObjectArr[i]!=null)
					this.addElem (newObjectArr[i]);
			}
		}
	}
	
} // end class ExtendableObjectList
