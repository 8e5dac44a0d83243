package no.lorlalor.edd.utils.xmlutils;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;

import org.w3c.dom.Node;

/**
 * A list of org.w3c.dom.Node on top of ExtendableObjectList. Each getter checks the type of an
 * element as it reads it and throws ClassCastException for anything that is not a Node.
 */
public class ExtendableNodeList extends ExtendableObjectList{

	/** Returns the Node from this ExtendableNodeList. This is just an alias
	for the ExtendableObjectList method. The returned object will silently
	be cast to (Node).
	@param num the index of the array entrance to be returned.
	@return the (Node) located at the given index.
	@see no.lorlalor.edd.utils.datautils.ExtendableObjectList.getElem()
	@throws ClassCastException when the cast to (Node) is unsuccessful.
	*/
	public Node getElem(int num) {
		Object possibleNode=super.getElem(num);
		// A null slot is returned as null and not reported as a wrong type.
		if (possibleNode==null) {
			return null;
		}
		if (possibleNode instanceof Node) {
			return (Node) possibleNode;
		} else {
			throw new ClassCastException("ExtendableNodeList: Wrong datatype in position "+num+", not Node.");
		}
	}

	/** Returns the Node from this ExtendableNodeList. This is just an alias
	for getElem, named like the item() method of org.w3c.dom.NodeList.
	The returned object will silently be cast to (Node).
	@param index the index of the array entrance to be returned.
	@return the (Node) located at the given index.
	@see #getElem(int)
	@throws ClassCastException when the cast to (Node) is unsuccessful.
	*/
	public Node item(int index) {
		return getElem(index);
	}

	/** Returns the Object storage array as an array of (Node). The data
	will silently be cast to (Node).
	@return the Object storage array as an array of (Node).
	@see no.lorlalor.edd.utils.datautils.ExtendableObjectList.getList()
	@throws ClassCastException when the cast to (Node) is unsuccessful.
	*/
	public Node[] getList() {
		Object[] possibleNodeList=super.getList();
		// A fresh Node array is filled because an Object array cannot be cast to Node[] as a
		// whole.
		Node[] nodeList=new Node[possibleNodeList.length];
		for (int i=0;i<possibleNodeList.length;i++) {
			// The null test must come first because instanceof is false for null, so empty slots
			// would otherwise throw. One bad entry fails the whole call, and no partial array is
			// returned.
			if (possibleNodeList[i]==null || possibleNodeList[i] instanceof Node) {
				nodeList[i]=(Node) possibleNodeList[i];
			} else {
				throw new ClassCastException("ExtendableNodeList: Wrong datatype in position "+i+", not Node.");
			}
		}
		return nodeList;
	}

}
