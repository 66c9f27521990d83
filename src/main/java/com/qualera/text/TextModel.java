/*
 * Parses the model text once, in the constructor, into two maps keyed by label, items and kinds,
 * which the accessors read.
 */
package com.qualera.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small text model read from lines of the form "label: item | item". A label may carry a kind
 * after "@", as in "word@after: meaning of | define"; without one the kind is "list". Blank lines
 * and lines starting with "#" are skipped. Labels keep the order of the lines, and a repeated label
 * adds its items to the first one.
 */
public class TextModel {
    private Map<String, List<String>> items = new LinkedHashMap<>();
    private Map<String, String> kinds = new LinkedHashMap<>();

    public TextModel(String model) {
        for (String line : (model == null ? "" : model).split("\r?\n")) {
            line = line.trim();
            int colon = line.indexOf(':');
            // colon < 1 also skips lines starting with ":", which would have an empty label.
            if (line.length() == 0 || line.startsWith("#") || colon < 1) {
                continue;
            }
            String[] head = line.substring(0, colon).trim().split("@");
            String label = head[0].trim();
            if (!items.containsKey(label)) {
                items.put(label, new ArrayList<String>());
                // A repeated label keeps the kind from its first line; "word@AFTER" gives kind
                // after.
                kinds.put(label, head.length > 1 ? head[1].trim().toLowerCase() : "list");
            }
            // Only the first colon splits, so later colons stay inside items; empty items between
            // bars are dropped.
            for (String item : line.substring(colon + 1).split("\\|")) {
                if (item.trim().length() > 0) {
                    items.get(label).add(item.trim());
                }
            }
        }
    }

    public List<String> labels() {
        // Returns a copy of the labels in line order, while items returns the stored list itself,
        // or null for an unknown label.
        return new ArrayList<>(items.keySet());
    }

    public List<String> items(String label) {
        return items.get(label);
    }

    /**
     * One of "list", "after" or "key".
     */
    public String kind(String label) {
        return kinds.get(label);
    }
}
