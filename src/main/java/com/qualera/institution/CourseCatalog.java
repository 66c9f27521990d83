/*
 * Reads institution data from an XML asset and answers lookups on it. A catalog is built with a
 * level and an optional category. It is filled once by load, which collects Institution objects
 * and their names in document order and merges repeats. The query methods then scan that list.
 * loadCategories is separate and static and reads the Degree data for the category-to-course map.
 */
package com.qualera.institution;

import com.gallatec.qualera.AppController;
import com.qualera.text.TextAnalyzer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Institutions and their programmes for one level, either for one category or for all of them.
 * The data of a level is the asset app/schools/<level>.xml: category elements holding inst elements.
 * An institution listed under several categories is kept once, with the programmes of each.
 */
public class CourseCatalog {

	public enum Level {
		Degree
	}

	public List<String> institutionNames = new ArrayList<>();
	/**
	 * Parallel to institutionNames: both grow together in load, one entry per distinct
	 * institution.
	 */
	ArrayList<Institution> institutions = new ArrayList<>();
	Level level;
	String category;

	/**
	 * A null category takes every category of the level. Nothing is read until load.
	 */
	public CourseCatalog(Level level, String category) {
		this.level = level;
		this.category = category;
	}

	static Element readLevel(Level level) throws Exception {
		// Degree resolves to app/schools/degree.xml; the stream is closed in finally even when
		// parsing fails.
		InputStream in = AppController.getInstance().getAssets().open("app/schools/" + level.name().toLowerCase() + ".xml");
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}

	/**
	 * Category name to its course names, both in the order of the Degree data.
	 */
	public static LinkedHashMap<String, ArrayList<String>> loadCategories() throws Exception {
		LinkedHashMap<String, ArrayList<String>> categories = new LinkedHashMap<>();
		NodeList categoryNodes = readLevel(Level.Degree).getElementsByTagName("category");
		for (int i = 0; i < categoryNodes.getLength(); i++) {
			Element categoryElement = (Element) categoryNodes.item(i);
			ArrayList<String> courses = new ArrayList<>();
			// getElementsByTagName reaches cs elements at any depth under the category, so a
			// course listed under several institutions is deduplicated here, keeping first-seen
			// order.
			NodeList csNodes = categoryElement.getElementsByTagName("cs");
			for (int j = 0; j < csNodes.getLength(); j++) {
				String course = ((Element) csNodes.item(j)).getAttribute("n");
				if (!courses.contains(course)) {
					courses.add(course);
				}
			}
			categories.put(categoryElement.getAttribute("n"), courses);
		}
		return categories;
	}

	public static CourseCatalog forCategory(String category) {
		return new CourseCatalog(Level.Degree, category);
	}

	/**
	 * Reads the data. It parses XML, so it is meant to run off the main thread.
	 */
	public CourseCatalog load() throws Exception {
		NodeList categoryNodes = readLevel(level).getElementsByTagName("category");
		for (int i = 0; i < categoryNodes.getLength(); i++) {
			Element categoryElement = (Element) categoryNodes.item(i);
			// Category names are compared exactly, with case.
			if (category != null && !category.equals(categoryElement.getAttribute("n"))) {
				continue;
			}
			NodeList instNodes = categoryElement.getElementsByTagName("inst");
			for (int j = 0; j < instNodes.getLength(); j++) {
				Institution institution = new Institution((Element) instNodes.item(j));
				// The lookup goes by name or abbreviation, so an inst whose name equals a known
				// abbreviation is merged too.
				Institution known = findInstitution(institution.name);
				if (known == null) {
					institutions.add(institution);
					institutionNames.add(institution.name);
				} else {
					for (Programme programme : institution.programmes) {
						// Programmes moved into the known institution are repointed at it, so
						// every programme's institution is the kept object.
						programme.institution = known;
						known.programmes.add(programme);
					}
				}
			}
		}
		// Calling load again finds every institution already known and appends its programmes a
		// second time.
		return this;
	}

	/**
	 * Every programme with this course name, one per institution. Sorted puts the most applied
	 * for first; otherwise they keep the order of the institutions.
	 */
	public List<Programme> getProgrammes(String course, boolean sorted) {
		List<Programme> programmes = new ArrayList<>();
		for (Institution institution : institutions) {
			Programme programme = institution.getProgramme(course);
			if (programme != null) {
				programmes.add(programme);
			}
		}
		if (sorted) {
			Collections.sort(programmes, new Comparator<Programme>() {
				@Override
				public int compare(Programme a, Programme b) {
					// Sorts by applicants in descending order; Collections.sort is stable, so ties
					// keep institution order.
					return b.applicants - a.applicants;
				}
			});
		}
		return programmes;
	}

	/**
	 * The known course name closest to the given one by edit distance, ignoring case, within a
	 * quarter of its length (at least one edit); the given name when none is that close. For
	 * example "Medcine" gives "Medicine".
	 */
	public String resolveCourse(String name) {
		String typed = name.trim().toLowerCase();
		// Falls back to the name exactly as passed, untrimmed.
		String closest = name;
		// The limit is one past the allowed distance: "medcine" has 7 characters and 7 / 4 = 1, so
		// best starts at 2 and "medicine" at distance 1 wins. Only a strictly smaller distance
		// replaces it, so the first match wins ties.
		int best = Math.max(1, typed.length() / 4) + 1;
		for (Institution institution : institutions) {
			for (Programme programme : institution.programmes) {
				int dist = TextAnalyzer.editDistance(typed, programme.name.toLowerCase());
				if (dist < best) {
					best = dist;
					closest = programme.name;
				}
			}
		}
		return closest;
	}

	/**
	 * Matches the name or the abbreviation, ignoring case. Null when none matches.
	 */
	public Institution findInstitution(String name) {
		// Only the input is trimmed; stored names and abbreviations are compared as they are.
		name = name.trim();
		for (Institution institution : institutions) {
			if (institution.name.equalsIgnoreCase(name) || institution.abbreviation.equalsIgnoreCase(name)) {
				return institution;
			}
		}
		return null;
	}

	/**
	 * The first institution's programme with this name, or null.
	 */
	public Programme findProgramme(String course) {
		for (Institution institution : institutions) {
			Programme programme = institution.getProgramme(course);
			if (programme != null) {
				return programme;
			}
		}
		return null;
	}

	public List<Institution> institutionsOffering(String course) {
		List<Institution> offering = new ArrayList<>();
		for (Institution institution : institutions) {
			if (institution.hasProgramme(course)) {
				offering.add(institution);
			}
		}
		return offering;
	}
}
