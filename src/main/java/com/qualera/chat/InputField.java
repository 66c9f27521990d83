/*
 * Describes one form field (its key name, label, default, selected value and type) and the widget
 * bound to it, from which getValue reads the current answer.
 */
package com.qualera.chat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualera.gen.AppSettings;

import java.util.Map;

public class InputField {
    public enum InputType {TEXT, COMBO, CHECK, CHECKLIST};
    public String name="", label="", defaultValue="",
            selectedValue = "";
    public InputType type;
    public View view = null;
    public InputField(String inputName, String inputLabel, String defValue, String selValue,
                      InputType fieldType) {
        name = inputName;
        label = AppSettings.fillTemplate(inputLabel);
        defaultValue = AppSettings.fillTemplate(defValue);
        selectedValue = selValue;
        type = fieldType;
    }
    public InputField(Map<String, String> inputNode) {
        name = inputNode.get("name");
        label = AppSettings.fillTemplate(inputNode.get("msg"));
        defaultValue = AppSettings.fillTemplate(inputNode.get("dvalue"));
        selectedValue = inputNode.get("svalue");
        // Enum.valueOf needs the exact constant name, such as "COMBO"; other text throws
        // IllegalArgumentException.
        type = InputField.InputType.valueOf(inputNode.get("type"));
    }
    public InputField copy() {
        // The copy leaves view null, so each form binding attaches its own widget.
        return new InputField(name, label, defaultValue, selectedValue, type);
    }
    public String getValue() {
        // With no view, or for CHECKLIST, the value is empty; a checkbox gives "true" or "false".
        return view == null ? "" : type.equals(InputField.InputType.TEXT) ?
            ((TextView)view).getText().toString() : type.equals(InputField.InputType.COMBO)
            ? ((Spinner)view).getSelectedItem().toString() : type.equals(InputField.InputType.CHECK)
            ? String.valueOf(((CheckBox)view).isChecked()) : "";
    }
    @Override
    public String toString() {
        return label;
    }
}
