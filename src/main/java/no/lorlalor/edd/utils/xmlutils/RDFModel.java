package no.lorlalor.edd.utils.xmlutils;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceRequiredException;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.StringWriter;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;

/**
 * Wraps a Jena Model. Every query returns local names only, so resources in different namespaces
 * with the same local name give identical strings and are merged by removeDuplicatesAndNulls.
 */
public class RDFModel {

	private Model myModel;


	/** This constructor creates an empty RDF model.
	 */
	public RDFModel(){
		myModel = ModelFactory.createDefaultModel();
	}
	
	
	/** Add a triplet of Resources to the RDF model. They will appear e.g.:
	 * <pre>
--> http://www.w3.org/TR/REC-rdf-syntax/type
--> http://www.w3.org/TR/REC-rdf-syntax/Description
	 * </pre>
	 * 
	 * @param urlDomain The domain of the property
	 * @param urlProp the property URI or URL
	 * @param urlRange the range of the property
	 */
	public void addTriplet(String urlDomain,String urlProp, String urlRange){
		Resource domain = myModel.createResource(urlDomain);
        Property prop = myModel.createProperty(urlProp);
        Resource range = myModel.createResource(urlRange);
        domain.addProperty(prop, range);
	}
	

	/** Add a triplet of String objects to the RDF model, representing Resources and Literal. 
	 * 
	 * @param urlDomain The domain of the property
	 * @param urlProp the property URI or URL
	 * @param literal the range of the property
	 */
	public void addLiteralTriplet(String urlDomain,String urlProp, String literal){
		Resource domain=myModel.createResource(urlDomain);
		Property prop=myModel.createProperty(urlProp);
		Literal range=myModel.createLiteral(literal);
		domain.addProperty(prop, range);
	}
	
	/** Export the present RDFModel as an XML String.
	 * @return the RDFModel as an (XML) String 
	 */
	public String asXML(){

		StringWriter sw = new StringWriter();
		// Written with the Model's default syntax, which is RDF/XML.
		myModel.write(sw);
		return sw.toString();
	}
	
	/** Retrieves the local names of all Range/Object resources and Domain/Subjects
	 * that have been encountered, removing any duplicates and nulls. Literal
	 * values are not included.
	 * @return the array of Strings with all distinct entities.
	 */
	public String[] getAllDomainAndRangeUrls(){
		ExtendableStringList urlsList=new ExtendableStringList();
		NodeIterator nit = myModel.listObjects();
        while (nit.hasNext()) {
            RDFNode node = nit.next();
            // Literal objects are skipped here, so only resource objects count as ranges.
            if(node.isResource()){
            	// Blank nodes have no local name, and the nulls they give are dropped by
            	// removeDuplicatesAndNulls.
            	String url=node.asResource().getLocalName();
            	urlsList.addElem(url);
            }
           
        }
        ResIterator rit=myModel.listSubjects();
		while(rit.hasNext()){
			String url=rit.next().asResource().getLocalName();
			urlsList.addElem(url);
		}
		return urlsList.removeDuplicatesAndNulls();
	}
	
	/** Retrieves the local names of all Domain/Subjects that have been
	 * encountered, removing any duplicates and nulls.
	 * @return the array of Strings with all distinct Domain/Subjects.
	 */
	public String[] getAllDomainUrls(){
		ExtendableStringList urlsList=new ExtendableStringList();
		ResIterator rit=myModel.listSubjects();
		while(rit.hasNext()){
			String url=rit.next().asResource().getLocalName();
			urlsList.addElem(url);
		}
		return urlsList.removeDuplicatesAndNulls();
	}

	/** This method allows inspection of an RDF Resource or subject by returning a two dimensional array
	 * of strings, representing the Property's LocalName and Range/Object LocalName or Literal.
	 * Will return an empty array when the subjUrl has no properties in the RDFModel. Note that this method
	 * does not return the Domain/Subject, as that information is already present given the premise.
	 * 
	 * @param subjUrl the desired RDF subject 
	 * @return a 2 dimensional array, as described above. 
	 */
	public String[][] getPropsAndObjs(String subjUrl){
		ExtendableObjectList objList=new ExtendableObjectList();
		
		// An unknown subjUrl still gives a Resource with no statements, so the result is an empty
		// array and not an error.
		Resource res=myModel.getResource(subjUrl);
		StmtIterator sit=res.listProperties();
		while(sit.hasNext()){
			Statement stat=sit.next();
			String[] onePair=new String[2];
			onePair[0]=stat.getPredicate().getLocalName();
			onePair[1]=this.getObjectOrLiteral(stat);
			objList.addElem(onePair);
		}
		// getNextFree is used as the count of pairs added in the loop above, so every index below
		// it holds a String[2].
		int countObj=objList.getNextFree();
		String[][] outStrArr=new String[countObj][2];
		for(int i=0;i<countObj;i++){
			String[] onePair=(String[]) objList.getElem(i);
			outStrArr[i]=onePair;
		}		
		return outStrArr;
	}

	
	/** This method will create a List of all tuples of the type (Domain/Resource -> Identifier/Property
	 * -> Range/Resource) or (Domain/Resource -> Identifier/Property -> Literal) in the model whose
	 * property is the given one. Each entry will contain either the Resource LocalName or the Literal String. 
	 * @param propType the URI of the property to look for
	 * @return a list of String arrays with the matching triplets in the form of Resource,
	 * Property and Object/Literal. Each array always has 3 entries. 
	 */
	public ExtendableObjectList findProperties(String propType){
		
		// null subject and object act as wildcards in listStatements
		Resource r1=null;
		Resource r2=null;		
		
		ExtendableObjectList retList=new ExtendableObjectList();
		// A property absent from the model matches nothing, and an empty list is returned.
		Property thisProp=myModel.getProperty(propType);

		StmtIterator iter = myModel.listStatements(r1, thisProp, r2);
		while(iter.hasNext()) {									
			Statement stat = iter.nextStatement();  // get next statement	
			String[] retStrArr=new String[3];
			retStrArr[0]=stat.getSubject().getLocalName();
			retStrArr[1]=stat.getPredicate().getLocalName();
			retStrArr[2]=this.getObjectOrLiteral(stat);
			retList.addElem(retStrArr);
		}
				
		return retList;
	}

	/**
	 * Builds one block per subject: its local name, then one line per statement, and a blank line
	 * after. For example, subject "a" with property "p" to object "b" gives "a", then "--> p -->
	 * b", then an empty line.
	 */
	public String formatAll() {
		StringBuffer retSB=new StringBuffer();
		ResIterator rit=myModel.listSubjects();
		while(rit.hasNext()){
			Resource res=rit.next().asResource();
			retSB.append(res.getLocalName()+"\n");
			StmtIterator sit=res.listProperties();
			while(sit.hasNext()){
				Statement stat=sit.next();
				retSB.append("--> "+stat.getPredicate().getLocalName());
				retSB.append(" --> "+this.getObjectOrLiteral(stat)+"\n");
			}
			retSB.append("\n");
		}
		return retSB.toString();
	}



	/**
	 * Jena's getResource throws ResourceRequiredException when the object is a literal, so the
	 * catch is the literal branch and not an error path.
	 */
	private String getObjectOrLiteral(Statement stat){
		String objectStr;
		try{
			objectStr=stat.getResource().getLocalName();
		}catch (ResourceRequiredException e) {
			objectStr=stat.getLiteral().getString();
		}
		return objectStr;
	}

	
}
