/*
 * Base class for regex substitution. replaceAll calls the subclass's render() once per match while
 * the matcher field holds that match, so group(n) inside render reads the groups of the current
 * match.
 */
package com.qualera.gen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TemplateReplacer {
private Matcher matcher;
    private Pattern pattern;
    
    /**
    * Produce the replacement text for the current match
    * 
    * @return The replacement text
    */
    public abstract String render();

    /**
    * Get the nth matched group
    * 
    * @param n
    *            The group number
    * @return The matched group
    */
    public String group(int n) {
    	return matcher.group(n);
    }

    /**
    * Construct with a String reg-ex pattern
    * 
    * @param pattern
    *            The reg-ex string pattern
    */
    public TemplateReplacer (String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /**
    * Replace all reg-ex matches
    * 
    * @param source
     *            The source string
    * @return The processed string
    */
    public String replaceAll(CharSequence source) {
        matcher = pattern.matcher(source);
        StringBuffer sb = new StringBuffer(source.length());
        while (matcher.find()) {
            // An empty replacement copies only the text before the match, and render()'s output is
            // appended literally, so "$" and "\" in it need no escaping. With pattern "\{(\w+)\}"
            // and render returning group(1) uppercased, "a {b} c" becomes "a B c".
            matcher.appendReplacement(sb, "");
            sb.append(render());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }


}
