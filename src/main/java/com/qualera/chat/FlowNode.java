/*
 * Builds one node from a map of strings, where the "nodes" and "inputs" entries are themselves
 * JSON text decoded with Gson. The node keeps its message after template filling, the linked node
 * map in JSON key order, and one InputField per input. Two nodes are equal when their ids match.
 */
package com.qualera.chat;

import com.google.gson.Gson;
import com.qualera.gen.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlowNode {
    List<InputField> inputs = new ArrayList<>();
    Map<String, String> nodes = new LinkedHashMap<>();
    String id, name, message, callback, parameter;
    boolean start, repeat;
    public InputField activeInput = null;
    public Map<String, String> nodeValues = null;
    public FlowNode(Map<String, String> flowRead){
        Gson gson = new Gson();
        id = flowRead.get("id");
        name = flowRead.get("name");
        message = AppSettings.fillTemplate(flowRead.get("message"));
        callback = flowRead.get("callback");
        parameter = flowRead.get("parameter");
        // Boolean.valueOf gives true only for "true" in any letter case; a missing or other value
        // gives false.
        start = Boolean.valueOf(flowRead.get("start"));
        repeat = Boolean.valueOf(flowRead.get("repeat"));
        nodes = new LinkedHashMap<>();
        // The map made above only supplies the LinkedHashMap class, so Gson builds that type and
        // key order follows the JSON.
        nodes = gson.fromJson(flowRead.get("nodes"), nodes.getClass());
        List<String> inputList = gson.fromJson(flowRead.get("inputs"), new ArrayList<String>().getClass());
        inputs = new ArrayList<>();
        // each input is itself a JSON object serialized as a string
        for(String inputStr: inputList) {
            // Each string must decode to a map holding the keys InputField reads: name, msg,
            // dvalue, svalue and type.
            inputs.add(new InputField(gson.fromJson(inputStr, new HashMap<String, String>().getClass())));
        }
    }
    public String getId(){
        return id;
    }
    public String getName(){
        return name;
    }
    public String getMessage(){
        return message;
    }
    public String getCallback(){
        return callback;
    }
    public boolean isStart() {
        return start;
    }
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        // isAssignableFrom lets a subclass instance equal a FlowNode with the same id; two null
        // ids also count as equal, matching hashCode's 0.
        if(other != null && FlowNode.class.isAssignableFrom(other.getClass())) {
            FlowNode flow = (FlowNode)other;
            result = id == null ? flow.id == null : id.equals(flow.id);
        }
        return result;
    }
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
    public List<InputField> getInputs() {
        return this.inputs;
    }
    public  Map<String, String> getNodes() {
        return this.nodes;
    }
    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
