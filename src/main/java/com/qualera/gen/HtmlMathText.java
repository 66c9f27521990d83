/*
 * Turns question HTML with math markup into text suited for speech. mathToSpeech runs an ordered
 * list of regex rewrites over the raw HTML, rewrites three styled table layouts so they read row
 * by row, speaks literal characters whose entity code has a rule, then calls stripTags, which
 * unescapes entities with unescapeHtml and removes the tags. A second rule list runs only when
 * isMathHeavy finds the stripped text math-dense, and replaceCurrency finally puts amounts before
 * currency names. All methods are static and share only the entity table.
 */
package com.qualera.gen;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlMathText {

	/**
	 * Pairs of a character and its named entity, character first; only the names are looked up,
	 * which happens through entityMap.
	 */
	private static final String[][] htmlEntities = {
		{"\"", "quot"}, {"&", "amp"}, {"<", "lt"},
		{">", "gt"}, {"\u00a0", "nbsp"}, {"¡", "iexcl"}, {"¢", "cent"}, {"£", "pound"},
		{"¤", "curren"}, {"¥", "yen"}, {"¦", "brvbar"}, {"§", "sect"}, {"¨", "uml"},
		{"©", "copy"}, {"ª", "ordf"}, {"«", "laquo"}, {"¬", "not"}, {"\u00ad", "shy"}, {"®", "reg"},
		{"¯", "macr"}, {"°", "deg"}, {"±", "plusmn"}, {"²", "sup2"}, {"³", "sup3"}, {"´", "acute"},
		{"µ", "micro"}, {"¶", "para"}, {"·", "middot"}, {"¸", "cedil"}, {"¹", "sup1"}, {"º", "ordm"},
		{"»", "raquo"}, {"¼", "frac14"}, {"½", "frac12"}, {"¾", "frac34"}, {"¿", "iquest"},
		{"À", "Agrave"}, {"Á", "Aacute"}, {"Â", "Acirc"}, {"Ã", "Atilde"}, {"Ä", "Auml"}, {"Å", "Aring"},
		{"Æ", "AElig"}, {"Ç", "Ccedil"}, {"È", "Egrave"}, {"É", "Eacute"}, {"Ê", "Ecirc"},
		{"Ë", "Euml"}, {"Ì", "Igrave"}, {"Í", "Iacute"}, {"Î", "Icirc"}, {"Ï", "Iuml"}, {"Ð", "ETH"},
		{"Ñ", "Ntilde"}, {"Ò", "Ograve"}, {"Ó", "Oacute"}, {"Ô", "Ocirc"}, {"Õ", "Otilde"},
		{"Ö", "Ouml"}, {"×", "times"}, {"Ø", "Oslash"}, {"Ù", "Ugrave"}, {"Ú", "Uacute"},
		{"Û", "Ucirc"}, {"Ü", "Uuml"}, {"Ý", "Yacute"}, {"Þ", "THORN"}, {"ß", "szlig"},
		{"à", "agrave"}, {"á", "aacute"}, {"â", "acirc"}, {"ã", "atilde"}, {"ä", "auml"}, {"å", "aring"},
		{"æ", "aelig"}, {"ç", "ccedil"}, {"è", "egrave"}, {"é", "eacute"},
		{"ê", "ecirc"}, {"ë", "euml"}, {"ì", "igrave"}, {"í", "iacute"},
		{"î", "icirc"}, {"ï", "iuml"}, {"ð", "eth"}, {"ñ", "ntilde"}, {"ò", "ograve"}, {"ó", "oacute"},
		{"ô", "ocirc"}, {"õ", "otilde"}, {"ö", "ouml"}, {"÷", "divide"}, {"ø", "oslash"},
		{"ù", "ugrave"}, {"ú", "uacute"}, {"û", "ucirc"}, {"ü", "uuml"}, {"ý", "yacute"},
		{"þ", "thorn"}, {"ÿ", "yuml"}};

	/**
	 * Maps an entity name such as "amp" to its character. Lookups are case-sensitive, so "Agrave"
	 * and "agrave" give different letters; the map is filled once in the static block.
	 */
	private static final HashMap<String, CharSequence> entityMap = new HashMap<String, CharSequence>();
	static {
		for (String[] entName : htmlEntities) {
			entityMap.put(entName[1], entName[0]);
		}
	}

	/**
	 *
	 * @param html The string to unescape.
	 * @return A String containing the unescaped input.
	 *
	 */
	public static final String unescapeHtml(String html) {
		// start marks the first input index not yet copied; builder stays null until the first
		// successful replacement, so input without entities is returned as the same object.
		int amp, start = 0;
		StringWriter builder = null;
		int len = html.length();
		// i runs one ahead of the character examined, so when an '&' sits at i - 1, i is the first
		// index of the entity name; the last character is never examined, since an '&' there
		// cannot start an entity.
		for (int i = 1; i < len; i++) {
			char c = html.charAt(i - 1);
			//If current char is '&' then convert
			if (c == '&'){
				// The scan then looks for ';' at most six characters past amp: for "&amp;" at
				// index 0, amp is 1, end stops at 4 and the name is html.substring(1, 4), "amp".
				amp = i;
				int end;
				//look for the closing ';' within the next seven characters
				for (end = amp; end < len && end < amp + 6 + 1 && html.charAt(end) != ';'; end++) {
				}
				//If no ';' then don't convert and continue
				if (end == len || end < amp + 2 || end == amp + 6 + 1) {
					// A missing ';', a name under two characters or one over six leaves the text
					// as it is.
					continue;
				}
				// A '#' starts a numeric reference, decimal by default and hexadecimal after 'x'
				// or 'X': "&#65;" and "&#x41;" both give 'A'.
				if (html.charAt(i) == '#') {
					int start2 = i + 1;
					int radix = 10;
					char firstChar = html.charAt(start2);
					if (firstChar == 'x' || firstChar == 'X') {
						start2++;
						radix = 16;
					}
					try {
						// Digits that do not parse, such as "&#x;" with nothing after the x, throw
						// NumberFormatException and the reference is kept as typed.
						int charval = Integer.parseInt(html.substring(start2, end), radix);
						if (builder == null) {
							builder = new StringWriter(html.length());
						}
						// Copies the plain text between the previous replacement and the '&'
						// before the decoded character is written.
						builder.append(html.substring(start, amp-1));
						// Code points above 0xFFFF do not fit in one char and are written as a
						// surrogate pair.
						if (charval > 0xFFFF) {
							final char[] chars = Character.toChars(charval);
							builder.write(chars[0]);
							builder.write(chars[1]);
						} else {
							builder.write(charval);
						}
						// Moves past the ';': for "&amp;" at index 0 start and i become 5, and
						// after the loop's i++ the next character examined is the one at index 5,
						// where the next copy also begins.
						start = i = end + 1;
					} catch (NumberFormatException nfe) {
						//not a number, leave the text as it is
					}
				} else {
					// Named references are matched by the text between '&' and ';'; unknown names
					// such as "&foo;" stay in place.
					CharSequence entityValue = entityMap.get(html.substring(amp, end));
					if (entityValue != null) {
						if (builder == null) {builder = new StringWriter(html.length());}
						builder.append(html.substring(start, amp - 1));
						builder.append(entityValue);
						start = i = end + 1;
					}
				}
			}

		} //end of for loop

		//Append remainder of html string and return
		String result;
        // Only when something was replaced is the uncopied tail appended; otherwise the input is
        // returned untouched.
        if (builder != null) {
            builder.append(html.substring(start, len));
            result = builder.toString();
        }else{
            //nothing was unescaped, return the original
            result = html;
        }

		return result;
	}

	/**
	 * Unescapes HTML entities and removes HTML tags.
	 * @param html test a string containing HTML tags
	 * @return Stripped String
	 */
	public static String stripTags(final String html){
		// Unescaping runs before tag removal, so "&lt;b&gt;" becomes "<b>" and is then dropped as
		// a tag. The first rewrite deletes runs of whitespace or non-word characters between a '>'
		// and the next '<', so spacing between cells vanishes; <br> variants become newlines, and
		// any remaining tag, even one left unclosed at the end, is removed.
		return HtmlMathText.unescapeHtml(html)
				//collapse whitespace and non word characters between tags
				.replaceAll("(>|$)(\\W|\\n|\\r)+<", "><")
				//line breaks become newlines
				.replaceAll("<(br|BR)\\s{0,1}\\/{0,1}>", "\n")
				//drop the remaining tags
				.replaceAll("<[^>]*(>|$)", "");
	}



	/**
	 * Rule order matters: the LinkedHashMap keeps insertion order, so "&#179;&radic;" is read as a
	 * cube root before the separate rules for "&#179;" and "&radic;" can split it. Keys are
	 * regexes compiled case-insensitively and replacements go through Matcher.replaceAll, so a '$'
	 * or backslash in a new replacement would be read as a group reference or escape.
	 */
	public static String mathToSpeech(String qText){

		Map<String, String> parseKeys = new LinkedHashMap<String, String>();

		//cube root
		parseKeys.put("&#179;&radic;", " cube root of ");
		//multiplied
		parseKeys.put("(?<=[a-z0-9\\s]{0,10})\\*(?=[a-z0-9\\s]+)", " multiplied by ");
		parseKeys.put("&radic;", " square root of ");
		parseKeys.put("&#177;", " plus or minus ");
		parseKeys.put("&#215;", " multiplied by ");
		parseKeys.put("&#247;", " divided by ");
		parseKeys.put("&#402;", " function of ");
		parseKeys.put("&#945;", " alpha ");
		parseKeys.put("&#952;", " theta ");
		parseKeys.put("&#969;", " omega ");
		parseKeys.put("&#966;", " phi ");
		parseKeys.put("&#947;", " gamma ");
		parseKeys.put("&#948;", " delta ");
		parseKeys.put("&#949;", " epsilon ");
		parseKeys.put("&#950;", " zeta ");
		parseKeys.put("&#963;", " sigma ");
		parseKeys.put("&#946;", " beta ");
		parseKeys.put("&#954;", " kappa ");
		parseKeys.put("&#955;", " lamda ");
		parseKeys.put("&#956;", " mu ");
		parseKeys.put("&#961;", " rho ");
		parseKeys.put("&#960;", " pi ");
		parseKeys.put("&#957;", " nu ");
		parseKeys.put("&#958;", " xi ");
		parseKeys.put("&#951;", " eta ");
		parseKeys.put("&#964;", " tau ");

		//Arrow
		parseKeys.put("&#8592;", " comes from ");
		parseKeys.put("&#8594;", " leads to ");
		parseKeys.put("&#8593;", " points to ");
		parseKeys.put("&#8595;", " points to ");
		//Double arrow
		parseKeys.put("&#8596;", " comes from and leads to ");
		parseKeys.put("&#8656;", " comes from ");
		parseKeys.put("&#8658;", " leads to ");
		parseKeys.put("&#8659;", " points to ");
		parseKeys.put("&#8657;", " points to ");
		parseKeys.put("&#8660;", " comes from and leads to ");

		//real number
		parseKeys.put("&#8476;", " is a real number ");
		//trademark
		parseKeys.put("&#8482;", " trade mark ");

		//for all
		parseKeys.put("&#8704;", " for all ");
		//Partial
		parseKeys.put("&#8706;", " is partially ");
		//Nabla
		parseKeys.put("&#8711;", " nabla ");
		//Exist
		parseKeys.put("&#8707;", " exists ");
		//Empty
		parseKeys.put("&#8709;", " is empty ");
		parseKeys.put("&#8712;", " is an element of ");
		parseKeys.put("&#8713;", " not an element of ");
		parseKeys.put("&#8721;", " summation of ");
		parseKeys.put("&#8719;", " product of ");
		parseKeys.put("&#8730;", " square root of ");
		parseKeys.put("&#8733;", " is proportional to ");
		parseKeys.put("&#8734;", " infinity ");
		parseKeys.put("&#8736;", " angle ");
		parseKeys.put("&#8745;", " intersection ");
		parseKeys.put("&#8746;", " union ");
		parseKeys.put("&#8756;", " therefore ");
		parseKeys.put("&#8747;", " integral of ");
		parseKeys.put("&#8776;", " almost equal to ");
		parseKeys.put("&#8800;", " not equal to ");
		parseKeys.put("&#8801;", " equivalent to ");
		parseKeys.put("&#8805;", " is greater than or equal to ");
		// Reads ">=" only when no '<' follows, leaving ">=<" between two tags to the later rule
		// that reads '=' between tags as "is equal to".
		parseKeys.put("\\>\\=(?!\\s*\\<)", " is greater than or equal to ");
		parseKeys.put("&#8804;", " is less than or equal to ");
		parseKeys.put("\\<\\=", " is less than or equal to ");
		parseKeys.put("&#8834;", " is subset of ");
		parseKeys.put("&#8835;", " is superset of ");
		parseKeys.put("&#8836;", " is not subset of ");
		parseKeys.put("&#8838;", " is subset or equal to ");
		parseKeys.put("&#8839;", " is superset or equal to ");
		parseKeys.put("&#8853;", " plus operation ");
		parseKeys.put("&#8855;", " times operation ");
		//Perpendicular
		parseKeys.put("&#8869;", " is perpendicular to ");
		parseKeys.put("&#178;", " raised to the power 2 ");
		parseKeys.put("&#179;", " raised to the power 3 ");
		parseKeys.put("&#176;", " degree ");
		parseKeys.put("&#916;", " delta ");
		parseKeys.put("&#937;", " omega ");
		parseKeys.put("&#8358;", " naira ");
		//Harpoons
		parseKeys.put("&#8636;", " is a product of ");
		parseKeys.put("&#8637;", " is a product of ");
		parseKeys.put("&#8640;", " produces ");
		parseKeys.put("&#8641;", " produces ");
		//Harpoons both
		parseKeys.put("&#8651;", " produces and results from ");
		parseKeys.put("&#8652;", " produces and results from ");
		//Ohm
		parseKeys.put("&#8486;", " ohm ");
		//mark the end of each table cell
		parseKeys.put("</td\\>", ". </td>");

		//operators between tags
		parseKeys.put(">\\s*\\=\\s*\\<", "> is equal to <");
		parseKeys.put(">\\s*\\-\\s*\\<", "> minus <");
		parseKeys.put(">\\s*/\\s*\\<", "> over <");
		//en dash to hyphen
		parseKeys.put("–", "-");
		// A '<' followed by whitespace, a sign or a digit cannot open a tag, so it is read as a
		// comparison: "3 < 5" becomes "3  less than 5".
		parseKeys.put("<(?=[\\s\\+\\-\\d])", " less than");
		// A hyphen after whitespace and before a digit, '<', '>' or '&' is a minus sign; hyphens
		// inside words are not touched.
		parseKeys.put("\\s-\\s*(?=[\\d<>&])", " minus ");
		parseKeys.put("(?<=\\d)\\s+[xX]\\s+(?=\\d)", " multiplied by ");
		// The top:-6px span style marks a superscript; one starting with 'o' or '0' is read as a
		// degree sign. This and the fraction rules come before the general superscript and
		// subscript rules so they claim their spans first.
		parseKeys.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">\\s*[o0]", "<span > degree ");
		parseKeys.put("</span>/<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">", " / ");
		// A superscript span preceded by whitespace loses its style here, so the later superscript
		// rule no longer matches it and no power is read.
		parseKeys.put("\\s+<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">", " <span> ");
		parseKeys.put("</span>/<span\\sstyle\\=\"position:relative;left:-3px;top:7px;font-size:15px;\">", " / ");
		parseKeys.put("\\s*<span\\sstyle\\=\"position:\\srelative;left:3px;top:-7px;\\sfont-size:15px;\">", " <span> ");
		// Remaining superscripts are read as powers and top:4px subscripts as a base; the base
		// rule writes the superscript style back, which no later rule in this list matches.
		parseKeys.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">", " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> raised to the power of ");
		parseKeys.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">", " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> to base ");
		// A slash between digits is read as a fraction: "3/4" becomes "3 over 4".
		parseKeys.put("(?<=\\d)\\s*/\\s*(?=\\d+)", " over ");
		parseKeys.put("_{3,}", " dash ");

		Pattern pattern = null;
		Matcher matcher = null;
		// Each rule runs on the output of the one before, so text inserted by one rule can be
		// rewritten by a later one.
		for (String key : parseKeys.keySet()){
			pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(qText);
			qText = matcher.replaceAll(parseKeys.get(key));
		}

		//rewrite tables as plain text
		qText = rewriteTable(
			rewriteMatrixTable(
				rewriteDivisionTable(qText)
			)
		);


		//speak characters that have a mapped entity key
		int len = qText.length();
		StringBuilder queText = new StringBuilder();
		char intch = 0;

		for (int i = 0; i < len; i++) {
			intch = qText.charAt(i);
			//Only replace mapped characters and leave the rest
			if (intch > 127 && parseKeys.containsKey("&#" + (int)intch + ";")){
				queText.append(parseKeys.get("&#" + (int)intch + ";"));
			}else{
				queText.append(intch);
			}

		}
		//Unescape and strip the html
		String speechText = stripTags(queText.toString());

		// The same map is cleared and reused for rules that need the tags already removed.
		parseKeys.clear();
		//applied after the tags are stripped
		parseKeys.put("!", " factorial ");
		parseKeys.put("\\slog(?=\\d+)", " log ");
		// A bracket pair around one to ten word, sign, slash, space or comma characters is spoken;
		// the closing rule's lookbehind allows for the "open bracket " text the opening rule has
		// just inserted, so "(x+1)" becomes "(open bracket x+1 close bracket) ".
		parseKeys.put("\\((?=[\\w\\+\\-/\\s,]{1,10}\\))", "(open bracket ");
		parseKeys.put("(?<=\\((open bracket )?[\\w\\+\\-/\\s,]{1,10})\\)", " close bracket) ");
		parseKeys.put(">", " greater than ");
		parseKeys.put("<", " less than ");
		parseKeys.put("\\-", " minus ");
		parseKeys.put("(\\sno\\.\\sof\\s)|(^\\sno\\.\\sof\\s)|(\\sno\\sof\\s)|(^\\sno\\sof\\s)" , " number of ");

		// These rules run only when the text is judged math-heavy, so ordinary prose keeps its
		// hyphens and exclamation marks.
		if(isMathHeavy(speechText)) {
			for (String key : parseKeys.keySet()) {
				pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(speechText);
				speechText = matcher.replaceAll(parseKeys.get(key));
			}
		}

		speechText = replaceCurrency(speechText);

		return speechText;
	}

	/**
	 * Tests a text for unspeakable mathematics content
	 */
	public static Boolean isMathHeavy(String input){
		Boolean isHeavy = false;
		int inputlen = input.length();
		// Removes what counts as speakable math: digits, a lone lowercase letter other than 'a' or
		// 'i' between whitespace, and '+', '-' or '='; the letter test is case-sensitive.
		String normalText = input.replaceAll("(\\d+)|(\\s+[b-hj-z]\\s+)|([\\+\\-\\=])", "");
		int normalLen = normalText.length();
		// For "2x + 3 = 11" (11 characters) digits and signs go, leaving 5, about 45%, so the
		// input is heavy; a 200-character sentence with one "12" keeps 99% with 2 removed, so it
		// is not. An empty input gives 0.0 / 0, NaN, which fails the < 95 test, so it returns
		// false.
		double pctNormalText = (normalLen * 100.0) / inputlen;
		int mathLen = (inputlen  - normalLen);
		// More than 5% removed, or more than 10 characters removed however long the text, makes it
		// heavy.
		if(pctNormalText < 95 || mathLen > 10) isHeavy = true;
		return isHeavy;
	}

	//Moves the amount in front of the currency name
	public static String replaceCurrency(String input){
		// Group 1 is the currency word or '$' and group 2 the amount after it; render puts the
		// amount first, so " naira 5,000" is rendered as " 5,000 naira". The leading whitespace is
		// required, which the " naira " text from the entity rules supplies.
		TemplateReplacer replacer = new TemplateReplacer("\\s(naira|dollar|\\$)\\s+([\\w,\\.]+)") {
			@Override
			public String render() {
				String unitName = group(1);
				return String.format(" %s %s", group(2), unitName);
			}
		};
		input = replacer.replaceAll(input);
		return input;
	}

	/*These rewrite tables back as text without table tags*/
	private static String rewriteDivisionTable(String qText) {

		// The lookbehind requires the exact opening tag, first row and first cell of this layout,
		// so only the contents up to "</table>" are captured and the opening tags stay. Without
		// DOTALL, '.' stops at line breaks, so a table spread over several lines is not matched.
		TemplateReplacer replacer = new TemplateReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {


			@Override
			public String render() {
				// Fraction bars in any of the three <hr> spellings become " divided by ", and a
				// cell that opens with '+' or '-' is read as plus or minus.
				String decMat = group(1);
				//fraction bars become "divided by", signs become words
				decMat = decMat.replaceAll("(\\<hr\\s+size\\=\"1\"\\s*/*>)|(\\<hr\\s*>)|(\\<hr\\s*/>)"," divided by ").replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>\\+","<td> plus ").replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>-"," <td> minus ");
				return decMat;
			}

		};

		return replacer.replaceAll(qText);
	}

	private static String rewriteMatrixTable(String qText) {

		// This layout differs from the division table by its left and right borders, and
		// rewriteTable's differs by the bordered first cell, so the three rewrites never match the
		// same table.
		TemplateReplacer replacer = new TemplateReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"border-left:2px\\ssolid\\sblack;border-right:2px\\ssolid\\sblack;position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {


			@Override
			public String render() {
			//matrixes
			String decMat = group(1);
			//read the matrix row by row
			decMat = "<tr><td><br> Matrix. First row<br></td></tr>" + decMat.replaceAll("\\</td>",",</td> ").replaceAll("\\<tr\\>","<tr><td><br>Next row<br> </td> ");
				// After stripping, each "</td>" turned into ",</td> " leaves commas between cells,
				// and every later <tr> gains a "Next row" cell whose <br> tags become newlines, so
				// the matrix is read as "Matrix. First row", its cells, then each following row.
				return decMat;
			}

		};

		return replacer.replaceAll(qText);
	}

	/***
	 * Rewrites a bordered table so that it is read row by row.
	 */
	private static String rewriteTable(String qText) {

		TemplateReplacer replacer = new TemplateReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"border:1px\\ssolid\\sblack;text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {


			@Override
			public String render() {
			// Same row-by-row reading as the matrix rewrite, for tables whose first cell has a 1px
			// black border.
			String decMat = group(1);
			//read the table row by row
			decMat = "<tr><td><br> Table. First row<br></td></tr>" + decMat.replaceAll("\\</td>",",</td> ").replaceAll("\\<tr\\>","<tr><td><br>Next row<br> </td> ");
				return decMat;
			}

		};

		return replacer.replaceAll(qText);
	}

}
