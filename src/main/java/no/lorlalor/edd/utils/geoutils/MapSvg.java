package no.lorlalor.edd.utils.geoutils;

import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every add method appends to the same g, so later elements paint over earlier ones.
 */
public class MapSvg {
	private Document mySvgDoc;
	static final double STANDARD_RECTANGLE_SIZE_X = 60; //px
	static final double STANDARD_RECTANGLE_SIZE_Y = 30; //px
	static final int STANDARD_TEXT_SPACE = 2; //px
	static final int STANDARD_TEXT_FONT_SIZE = 10; //px
	static final int STANDARD_POINT_RAD = 2; //px	
	public static final int MAP_SCALE = 100; //Scale, f.ex. 1:100
	Element gElem;

	
	
	
	public MapSvg(String title) throws GeoLocationException {
		String svgAsXmlString = DomUtils.getSvgHeader(title, 3000, 2000)+"<g></g>\n"+DomUtils.getSvgFooter();
		mySvgDoc = DomUtils.parseStringAsXML(svgAsXmlString);
		// Exactly one g element is required; none also throws.
		NodeList myG = mySvgDoc.getElementsByTagName("g");
		// TODO: Is it possible to request something from the document instead of assuming there is only one g-element?
		if(myG.getLength()==1){
			// Assumes there is only one "g" element in the SVG-file.
			gElem = (Element) myG.item(0);
		} else throw new GeoLocationException("Too many G elements in SVG.");
	}
	
	/**
	 * Returns the SVG-document as a String.
	 * @return A String with the structure of the SVG-document.
	 */
	public String getSvgString(){
		return DomUtils.convertToString(mySvgDoc);
	}
	
	//TODO: Do something with the ID 
	public void addRectangle(String name, double x, double y) {
		// x and y are the top-left corner; the size is always 60 by 30 px.
		GeoPoint currentPoint = new GeoPoint(x, y);		
		Element newRect = mySvgDoc.createElement("rect");
		gElem.appendChild(newRect);
		newRect.setAttribute("x", Double.toString(currentPoint.getX()));
		newRect.setAttribute("y", Double.toString(currentPoint.getY()));
		newRect.setAttribute("width", Double.toString(STANDARD_RECTANGLE_SIZE_X));
		newRect.setAttribute("height", Double.toString(STANDARD_RECTANGLE_SIZE_Y));
		// TODO: Better colours.
		newRect.setAttribute("fill", "rgb(230,230,230)");
		newRect.setAttribute("stroke", "black");
		newRect.setAttribute("stroke-width", "1");
		newRect.setAttribute("fill-opacity", "0.1");
		newRect.setAttribute("stroke-opacity", "0.5");
	}
	
	//TODO: Get text box to fit text. Rectangle fits based on NumChars*STD_TEXT_FONT_SIZE.
	public void addText(String name, String text, double x, double y, String colour){
		GeoPoint currentPoint = new GeoPoint(x, y);		
		Element newText = mySvgDoc.createElement("text");
		gElem.appendChild(newText);
		newText.setAttribute("x", Double.toString(currentPoint.getX()+STANDARD_TEXT_SPACE));
		// SVG places text y on the baseline, so adding the font size keeps the glyphs inside the
		// box: (100,50) draws at (102,62).
		newText.setAttribute("y", Double.toString(currentPoint.getY()+STANDARD_TEXT_SPACE+STANDARD_TEXT_FONT_SIZE));
		newText.setAttribute("font-size", Integer.toString(STANDARD_TEXT_FONT_SIZE));
		newText.setAttribute("font-family", "ComicSansMS");
		newText.setAttribute("fill", colour);
		//TODO: Create a rectangle behind the text which is the same size
		newText.appendChild(mySvgDoc.createTextNode(text));
	}
	
	public void addText(String name, String text, double x, double y){
		addText(name, text, x, y, "black");
	}
	
	public void addLine(String name, Double startX, Double startY, Double endX, Double endY) {
		addLine(name, startX, startY, endX, endY, 1.0d, false);
	}
	
	public void addLine(String name, Double startX, Double startY, Double endX, Double endY, Double opacity) {
		addLine(name, startX, startY, endX, endY, opacity, false);
	}
	
	public void addLine(String name, Double startX, Double startY, Double endX, Double endY, Double opacity, boolean dashed) {
		addLine(name, startX, startY, endX, endY, opacity, dashed, "black");
	}
	
	/**
	 * Creates a line going from start point to end point. Line can be either straight or dashed and can have different opacity
	 * @param name Name of the line (not used)
	 * @param startX X-coordinate for starting point
	 * @param startY Y-coordinate for starting point
	 * @param endX X-coordinate for ending point 
	 * @param endY Y-coordinate for ending point
	 * @param opacity Opacity for the line, 0-1 where 1 is full opacity and 0 is empty
	 * @param dashed Set to true if you want a dashed line
	 * @param colour Colour of the line
	 */
	public void addLine(String name, Double startX, Double startY, Double endX, Double endY, Double opacity, boolean dashed, String colour){
		Element newLine = mySvgDoc.createElement("line");
		gElem.appendChild(newLine);
		// Unboxing the Double parameters throws NullPointerException if any is null.
		newLine.setAttribute("x1", Double.toString(startX));
		newLine.setAttribute("y1", Double.toString(startY));
		newLine.setAttribute("x2", Double.toString(endX));
		newLine.setAttribute("y2", Double.toString(endY));
		newLine.setAttribute("stroke", colour);
		newLine.setAttribute("stroke-width", "1");
		newLine.setAttribute("stroke-opacity", Double.toString(opacity));
		// Dash pattern is 4 px drawn, 6 px gap.
		if(dashed)
		newLine.setAttribute("stroke-dasharray", "4 6");
	}
	
	public void addPoint(String name, Double x, Double y, String colour) {
		Element newPoint = mySvgDoc.createElement("circle");
		gElem.appendChild(newPoint);
		newPoint.setAttribute("cx",Double.toString(x));
		newPoint.setAttribute("cy",Double.toString(y));
		newPoint.setAttribute("r", Double.toString(STANDARD_POINT_RAD));
		newPoint.setAttribute("stroke", colour);
		newPoint.setAttribute("fill", colour);
	}
	
	public void addPoint(String name, Double x, Double y) {
		addPoint(name, x, y, "black");
	}
	
	public void addArc(String name, Double radius, Double startX, Double startY, Double endX, Double endY, String colour){		
		Element newArc = mySvgDoc.createElement("path");
		gElem.appendChild(newArc);
		// Flags 0,0,1 ask for the short arc swept towards increasing angle, matching a fan that
		// runs from start angle to end angle; the arc centres on the fan origin only for widths
		// below 180 degrees.
		newArc.setAttribute("d","M"+startX+","+startY+"\nA"+radius+","+radius+",0,0,1,"+endX+","+endY);
		newArc.setAttribute("width", "1");
		newArc.setAttribute("stroke", colour);
		newArc.setAttribute("fill", "none");
	}
	
	public void addArc(String name, Double radius, Double startX, Double startY, Double endX, Double endY){
		addArc(name, radius, startX, startY, endX, endY, "black");
	}
	
	public void addPossibilityFan(String nameStart, String nameTarget, double origX, double origY, double directionDeg, 
			double widthDeg, double lenMin, double lenMax){
		addPossibilityFan(nameStart, nameTarget, origX, origY, directionDeg, widthDeg, lenMin, lenMax, "black");
	}
	
	public void addPossibilityFan(String nameStart, String nameTarget, double origX, double origY, double directionDeg, 
			double widthDeg, double lenMin, double lenMax, String colour){
		// This point is appended before fixAngleDeg can throw for a direction outside [0, 360), so
		// a failing call still leaves it in the document.
		addPoint("PossFanOrig", origX, origY, colour);
		// Direction shifted into the angle convention used for drawing.
		double adjustedDirectionDeg = GeoTransformations.fixAngleDeg(directionDeg);
		// The start of fan starts on the left side of the direction.
		double angleStartRad = Math.toRadians(adjustedDirectionDeg-widthDeg/2);
		// The end of fan ends on the right side of the direction.
		double angleEndRad = Math.toRadians(adjustedDirectionDeg+widthDeg/2);
		// Center of the possibility fan.
		double angleMidRad = Math.toRadians(adjustedDirectionDeg);
		// Print one starting node
		double fanStartPoint1X = origX + Math.cos(angleStartRad)*lenMin;
		// After the -90 shift and with SVG's downward Y axis, directionDeg acts as a compass
		// bearing: 0 points up, 90 right, 180 down. Direction 0 with lenMin 10 from (100,100)
		// gives (100,90).
		double fanStartPoint1Y = origY + Math.sin(angleStartRad)*lenMin;
		addPoint("StartPoint1", fanStartPoint1X, fanStartPoint1Y, colour);
		// Print second starting node, with larger distance
		double fanStartPoint2X = origX+Math.cos(angleStartRad)*lenMax;
		double fanStartPoint2Y = origY+Math.sin(angleStartRad)*lenMax;
		addPoint("StartPoint2", fanStartPoint2X, fanStartPoint2Y, colour);
		// Print lines for start node, first with shorter distance, opacity 50 % and dashed
		addLine("StartLine1", origX, origY, fanStartPoint1X, fanStartPoint1Y, 0.5d, true, colour);
		// Print second starting line, with larger distance, opacity 100 %
		addLine("StartLine2", fanStartPoint1X, fanStartPoint1Y, fanStartPoint2X, fanStartPoint2Y, 1.0d, false, colour);
		// Print first ending node
		double fanEndPoint1X = origX + Math.cos(angleEndRad)*lenMin;
		double fanEndPoint1Y = origY + Math.sin(angleEndRad)*lenMin;
		addPoint("EndPoint1", fanEndPoint1X, fanEndPoint1Y, colour);
		// Print second ending node
		double fanEndPoint2X = origX+Math.cos(angleEndRad)*lenMax;
		double fanEndPoint2Y = origY+Math.sin(angleEndRad)*lenMax;
		addPoint("EndPoint2", fanEndPoint2X, fanEndPoint2Y, colour);
		// Print first ending line, one with shorter distance, with opacity 50% and dashed
		addLine("EndLine1", origX, origY, fanEndPoint1X, fanEndPoint1Y, 0.5d, true, colour);
		// Print second ending line, with larger distance
		addLine("EndLine2",fanEndPoint1X, fanEndPoint1Y, fanEndPoint2X, fanEndPoint2Y, 1.0d, false, colour);
		// One arc going from one starting point to the other
		addArc("InnerCurve", lenMin, fanStartPoint1X, fanStartPoint1Y, fanEndPoint1X, fanEndPoint1Y, colour);
		addArc("OuterCurve", lenMax, fanStartPoint2X, fanStartPoint2Y, fanEndPoint2X, fanEndPoint2Y, colour);
		
		double locNameTargetX = origX + Math.cos(angleMidRad)*lenMin;
		double locNameTargetY = origY + Math.sin(angleMidRad)*lenMin;
		
		// Uses the raw direction, not the shifted one. Leftward fans move the label 20 px left,
		// upward ones 20 px down; exactly 45, 225 and 315 get no shift.
		if(directionDeg>225 && directionDeg<315){
			locNameTargetX = locNameTargetX - 20;
		} else if (directionDeg>315 || directionDeg<45) {
			locNameTargetY = locNameTargetY + 20;
		}
		addText("name1", nameStart, origX, origY, colour);
		addText("name2", nameTarget, locNameTargetX, locNameTargetY, colour);
	}
	
	/**
	 * Counts how many elements are in the SVG.
	 * @return Number of elements in the SVG
	 */
	public int countElements(){
		// Counts only children of the single g; one possibility fan adds 13: five circles, four
		// lines, two paths and two texts.
		return gElem.getChildNodes().getLength();
	}
}
