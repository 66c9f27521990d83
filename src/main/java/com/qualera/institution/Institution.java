/*
 * Holds the data for one institution read from an XML element whose attributes fill the string
 * fields. Each cs element below it becomes a Programme that keeps a reference back to this
 * institution. Programme lookups compare names case-insensitively and return the first match.
 */
package com.qualera.institution;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Institution{
	public String name = "", abbreviation = "";
	public String email = "";
	public String phoneNumber = "";
	public String state = "";
	public String website = "";
	public String ownership = "";
	public String catchmentArea = "";
	public ArrayList<Programme> programmes;

	public Institution(Element element) {
		// Absent attributes read as empty strings under the DOM rules, and the abbreviation is
		// stored uppercased.
		name = element.getAttribute("n");
		ownership = element.getAttribute("own");
		email = element.getAttribute("em");
		phoneNumber = element.getAttribute("pn");
		state = element.getAttribute("st");
		website = element.getAttribute("ws");
		abbreviation = element.getAttribute("ab").toUpperCase();
		catchmentArea = element.getAttribute("ca");
		
		programmes = new ArrayList<>();
		// getElementsByTagName finds cs elements at any depth below this element, in document
		// order.
		NodeList csNode = element.getElementsByTagName("cs");
		for (int i = 0, ii = csNode.getLength(); i < ii; i++) {
			Element celement = (Element) csNode.item(i);
			programmes.add(new Programme(celement, this));
		}
	}
	
	public boolean isFederal() {
		// Ownership must match exactly, so a lowercase value counts as neither federal nor state.
		return ownership.equals("FEDERAL");
	}
	
	public boolean hasProgramme(String name) {
		name = name.toLowerCase();
		for (Programme programme: programmes) {
			if (programme.name.toLowerCase().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public Programme getProgramme(String name) {
		name = name.toLowerCase();
		for(Programme p: programmes) {
			if (p.name.toLowerCase().equals(name)) {
				return p;
			}
		}
		return null;
	}
	
	public boolean isState() {
		return ownership.equals("STATE");
	}
	
	public ArrayList<String> getProgrammeNames() {
		ArrayList<String> programmeNames = new ArrayList();
		for( Programme p: programmes) {
			programmeNames.add(p.name);
		}
		return programmeNames;
	}
	
}
