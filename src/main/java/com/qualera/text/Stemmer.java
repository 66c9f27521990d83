/*
 * Stems words one at a time with a single Snowball engine held per instance.
 */
package com.qualera.text;

import org.tartarus.snowball.ext.porterStemmer;

/**
 * Reduces a word to its Porter stem, e.g. "subjects" and "subject" both give "subject". Hands on to
 * the Snowball port of the Porter stemmer; one instance is reused for many words.
 */
public class Stemmer {
    private final porterStemmer engine = new porterStemmer();

    /**
     * The word is taken as given (callers lowercase it first).
     */
    public String normalize(String word) {
        // The three calls share the engine's current word, so calls on one instance must not
        // overlap.
        engine.setCurrent(word);
        engine.stem();
        return engine.getCurrent();
    }
}
