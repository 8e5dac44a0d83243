/*
 * Contract for the nodes that links join: the link set stores them as link ends, and the network
 * view reads their id, text and paragraph id to label rows and find each node's speaker.
 */
package no.lorlalor.edd.model.geo;

public interface GeoModelLinkable {
	public String getId();
	public String getCorefId();
	public boolean setCorefId(String corefId);
	public String getInfoHtml();
	public String getHtmlTableTr();
	public boolean removeObject();
	public boolean addCorefBacklink(String corefId);  
	public boolean removeCorefBacklink(String corefBacklink);
	public String[] getCorefBacklinkList();
	public String getIdOfPara();
	public String getName();
}
