package com.qualera.state.app;

/**
 * The owner type of a Bookmark. Nothing in the app reads it yet.
 */
public class AppState {
}
