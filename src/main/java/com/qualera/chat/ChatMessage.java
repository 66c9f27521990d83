/*
 * Holds one chat entry: its text plus flags that decide whether it shows as an agent bubble, a
 * user bubble, a suggestion list or an input form. A message counts as a user message only when
 * the agent, suggestion and input flags are all unset.
 */
package com.qualera.chat;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage {
    boolean agent = false, suggestion = false, hasInputs = false;
    List<String> suggestions;
    List<InputField> inputs;
    String text = "";
    boolean html = false;
    public ChatMessage(String msg, boolean isAgent) {
        text = msg;
        agent = isAgent;
        // Starting with empty lists means the getters return a list rather than null until a
        // setter replaces the reference.
        suggestions = new ArrayList<>();
        inputs = new ArrayList<>();
    }
    public String getText(){
        return this.text;
    }
    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }
    public void setHtml(boolean html) {
        this.html = html;
    }
    public boolean isHtml() {
        return this.html;
    }
    public void setInputs(List<InputField> inputs){
        this.inputs = inputs;
    }
    public void setSuggestion(boolean suggested) {
        this.suggestion = suggested;
    }
    public List<String> getSuggestions() {
        return this.suggestions;
    }
    public void setHasInputs(boolean hasInputs) {
        this.hasInputs = hasInputs;
    }
    public List<InputField> getInputs() {
        return this.inputs;
    }
    public boolean isAgent() {
        return this.agent;
    }
    public boolean isUser() {
        return !this.isAgent() && !this.isSuggestion() && !this.hasInputs();
    }
    public boolean isSuggestion() {
        return this.suggestion;
    }
    public boolean hasInputs() {
        return this.hasInputs;
    }
    // 1 agent text, 2 agent html, 3 user text, 4 suggestions, 5 input form
    public int getViewType(){
        // Checks run in order, so suggestion wins over inputs and html only matters for agent
        // messages; an html message that is not an agent gives 3.
        return this.isSuggestion() ? 4 : this.hasInputs() ? 5 : this.isUser() ?
                3 : isHtml() ? 2 : 1;
    }
}
