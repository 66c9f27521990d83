/*
 * Feeds a RecyclerView with chat bubbles from a shared list of ChatMessage items, choosing one of
 * five layouts and holder classes from each message's view type. New messages go through
 * addMessage. When the new message is an agent or user message, addMessage first drops trailing
 * suggestion and input bubbles. Binding fills the holder and sets its pointer icon from the item
 * before it. Suggestion buttons and the form's send button echo the user's text through
 * showMessage, then hand postTask a Runnable that submits it to the session controller.
 */
package com.qualera.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list reference, so every add, remove and
     * clear done here changes that same list.
     */
    private List<ChatMessage> items = new ArrayList<>();
    private Context context;
    /**
     * Used only by the suggestion and form click handlers, for showMessage, postTask and
     * getSessionController.
     */
    Callbacks.MainView listener;

    public ChatAdapter(List<ChatMessage> items, Context context, Callbacks.MainView listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        ChatMessage chatMessage = items.get(position);
        // The cast holds for every holder onCreateViewHolder builds, since getViewType only
        // returns 1 to 5.
        MessageViewHolder messageViewHolder = (MessageViewHolder) vh;
        messageViewHolder.bind(chatMessage);
        // An agent bubble shows its pointer only first or right after a user message. A user
        // bubble shows it only when it starts a run of user messages. Suggestion and input
        // bubbles are not touched here.
        if(chatMessage.isAgent()) {
            if(position > 0) {
                // Example: for [user, agent, agent] the agent at 1 shows its pointer because item
                // 0 is a user, and the agent at 2 hides it.
                messageViewHolder.setPointerVisible(items.get(position -1).isUser());
            } else {
                messageViewHolder.setPointerVisible(true);
            }
        } else if(chatMessage.isUser()) {
            if(position > 0) {
                // Example: for [agent, user, user] the user at 1 shows the pointer and the user at
                // 2 hides it; a suggestion just before a user also counts as a break, so that user
                // shows it.
                messageViewHolder.setPointerVisible(!items.get(position - 1).isUser());
            } else {
                messageViewHolder.setPointerVisible(true);
            }
        }
    }
    public void addMessage(ChatMessage chatMessage) {
        // a new agent or user message replaces trailing suggestion/input bubbles
        if(chatMessage.isAgent() || chatMessage.isUser()) {
            // The loop stops at a count of one, so item 0 is never removed. Example: [agent, user,
            // suggestion, inputs] plus a new agent message drops the inputs, then the suggestion,
            // stops at the user and ends as [agent, user, agent], with each removal notified
            // separately.
            while (getItemCount() > 1) {
                ChatMessage lastMessage = items.get(getItemCount() - 1);
                if (lastMessage.isSuggestion() || lastMessage.hasInputs()) {
                    removeMessage(getItemCount() - 1);
                } else {
                    break;
                }
            }
        }
        // Suggestion and input messages skip the trimming above, so several can pile up at the end
        // until the next agent or user message.
        items.add(chatMessage);
        notifyItemInserted(getItemCount() - 1);
    }
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 3 both use TextViewHolder with different layouts; any other value leaves the
        // holder null.
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_agent_text_speech,
                    parent, false);
            viewHolder = new TextViewHolder(view);
        } else if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_agent_html_speech,
                    parent, false);
            viewHolder = new HtmlViewHolder(view);
        } else if(viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_user_text_speech,
                    parent, false);
            viewHolder = new TextViewHolder(view);
        } else if(viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_sugesstion_speech,
                    parent, false);
            viewHolder = new SuggestionViewHolder(view);
        } else if(viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_inputs_speech,
                    parent, false);
            viewHolder = new InputViewHolder(view);
        }
        return viewHolder;
    }
    public class TextViewHolder extends MessageViewHolder {
        public TextView messageBox;
        public ImageView pointerIcon;
        public TextViewHolder(View v) {
            super(v);
            messageBox = (TextView) v.findViewById(R.id.message_box);
            pointerIcon = (ImageView) v.findViewById(R.id.pointer_icon);
        }
        @Override
        public void bind(ChatMessage chatMessage) {
            messageBox.setText(chatMessage.getText());
        }
        @Override
        public void setPointerVisible(boolean visible) {
            // INVISIBLE rather than GONE keeps the icon's space, so bubbles stay aligned whether
            // or not the pointer shows.
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public class HtmlViewHolder extends MessageViewHolder {
        public WebView messageBox;
        public ImageView pointerIcon;
        public HtmlViewHolder(View v) {
            super(v);
            messageBox = (WebView) v.findViewById(R.id.message_box);
            pointerIcon = (ImageView) v.findViewById(R.id.pointer_icon);
        }
        @Override
        public void bind(ChatMessage chatMessage) {
            // The message text goes into the body unchanged, behind a fixed background colour;
            // being a format argument, a percent sign inside it needs no escaping.
            String message = String.format("<html><body style='background:#CFD8DC;'>%s</body></html>",
                    chatMessage.text);
            AppUtils.loadHtml(messageBox, message);
        }
        @Override
        public void setPointerVisible(boolean visible) {
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public class SuggestionViewHolder extends MessageViewHolder {
        public FlexboxLayout itemsContainer;
        public ImageView pointerIcon;
        public TextView titleBox;
        public SuggestionViewHolder(View v) {
            super(v);
            itemsContainer = (FlexboxLayout) v.findViewById(R.id.items_container);
            pointerIcon = (ImageView) v.findViewById(R.id.pointer_icon);
            titleBox = (TextView) v.findViewById(R.id.title_box);
        }
        @Override
        public void bind(ChatMessage chatMessage) {
            // Holders are recycled, so buttons left from an earlier message must be cleared before
            // the new ones are added.
            itemsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            int suggestionIndex = 0;
            for(String suggestion: chatMessage.getSuggestions()) {
                suggestionIndex++;
                Button btn = (Button) inflater.inflate(R.layout.va_suggestion_button, itemsContainer, false);
                itemsContainer.addView(btn);
                // Gives ids 11, 22, 33 for the first three buttons, the index times eleven.
                int btnId = (suggestionIndex * 10) + suggestionIndex;
                btn.setId(btnId);
                // The three spaces each side are trimmed off again on click, together with any
                // outer whitespace the suggestion itself had.
                btn.setText(String.format("%s%s%s", "   ", suggestion, "   "));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String text = ((Button) v).getText().toString().trim();
                        // The tapped text is echoed into the chat first; the submit to the session
                        // controller is wrapped in a Runnable for postTask.
                        listener.showMessage(text);
                        listener.postTask(new Runnable() {
                            @Override
                            public void run() {
                                listener.getSessionController().submitInput(text, true);
                            }
                        });
                    }
                });
            }
            // suggestionIndex ends equal to the number of suggestions: two or more picks the
            // plural title, while one or none picks the singular.
            titleBox.setText(suggestionIndex > 1 ? Messages.suggestedResponsesLabel :
                    Messages.suggestedResponseLabel);
        }
        @Override
        public void setPointerVisible(boolean visible) {
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public class InputViewHolder extends MessageViewHolder {
        public FlexboxLayout itemsContainer;
        public ImageView pointerIcon;
        public Button sendButton;
        public InputViewHolder(View v) {
            super(v);
            itemsContainer = (FlexboxLayout) v.findViewById(R.id.items_container);
            pointerIcon = (ImageView) v.findViewById(R.id.pointer_icon);
            sendButton = (Button) v.findViewById(R.id.send_button);
        }
        @Override
        public void bind(final ChatMessage chatMessage) {
            itemsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            int inputIndex = 0;
            final List<InputField> fields = new ArrayList<>();
            TextView textbox;
            Spinner combobox;
            CheckBox checkbox;
            for(InputField input: chatMessage.getInputs()) {
                inputIndex++;
                // Row ids are the index times eleven plus three: 14, 25, 36 for the first three
                // inputs.
                int inputId = (inputIndex * 10) + 3 + inputIndex;
                // The copy gets the new widget, so the message's own InputField objects keep a
                // null view and the form reads values only through this bind's fields list.
                InputField field = input.copy();
                if(field.type.equals(InputField.InputType.TEXT)){
                    LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.va_input_textbox, itemsContainer, false);
                    itemsContainer.addView(inputLayout);
                    inputLayout.setId(inputId);
                    ((TextView)inputLayout.findViewById(R.id.title)).setText(field.label);
                    textbox = (EditText) inputLayout.findViewById(R.id.input);
                    textbox.setText(field.defaultValue);
                    field.view = textbox;
                } else if(field.type.equals(InputField.InputType.COMBO)){
                    LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.va_input_combobox, itemsContainer, false);
                    itemsContainer.addView(inputLayout);
                    inputLayout.setId(inputId);
                    ((TextView)inputLayout.findViewById(R.id.title)).setText(field.label);
                    combobox = (Spinner) inputLayout.findViewById(R.id.input);
                    // The default value is the option list: "Red,Green,Blue" gives three items,
                    // and since split does not trim, "Red, Green" yields " Green" with a leading
                    // space.
                    final String[] values = field.defaultValue.split(",");
                    combobox.setAdapter(AppUtils.createAdapter(context, values));
                    // With selectedValue "Green" the spinner starts at index 1; an empty
                    // selectedValue, or a lookup result below 0, falls back to the first option.
                    combobox.setSelection(field.selectedValue.length() > 0 ? Math.max(AppUtils.indexOf(values, field.selectedValue), 0) : 0);
                    field.view = combobox;
                } else if(field.type.equals(InputField.InputType.CHECK)){
                    LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.va_input_checkbox, itemsContainer, false);
                    itemsContainer.addView(inputLayout);
                    inputLayout.setId(inputId);
                    ((TextView)inputLayout.findViewById(R.id.title)).setText(field.label);
                    checkbox = (CheckBox) inputLayout.findViewById(R.id.input);
                    // The default value becomes the checkbox caption, not its state; nothing here
                    // sets it checked.
                    checkbox.setText(field.defaultValue);
                    field.view = checkbox;
                }
                // Every input is added, including a CHECKLIST field, which gets no row or view and
                // so submits an empty value.
                fields.add(field);
            }
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read from the widgets at click time, so edits made after binding
                    // are sent.
                    final Map<String, String> nodeValues = new HashMap<>();
                    String userInput = "";
                    for(InputField field: fields) {
                        // One line per field: fields Count (text "2") and Agree (checked) give
                        // "Count: 2\nAgree: true"; in the map a repeated field name keeps only its
                        // last value.
                        userInput += (userInput.length() > 0 ? "\n" : "") +
                                String.format("%s: %s", field.label, field.getValue());
                        nodeValues.put(field.name, field.getValue());
                    }
                    listener.showMessage(userInput);
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            listener.getSessionController().submitAnswers(nodeValues);
                        }
                    };
                    listener.postTask(task);
                }
            });
        }
        @Override
        public void setPointerVisible(boolean visible) {
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Base for every holder: bind fills the views from a message, setPointerVisible shows or hides
     * the bubble's pointer icon.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View v) {
            super(v);
        }
        public abstract void bind(ChatMessage chatMessage);
        public abstract void setPointerVisible(boolean visible);
    }
    public void clearMessages() {
        // The size is read before clearing, since afterwards it is zero and notifyItemRangeRemoved
        // would report nothing removed.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }
    public void removeMessage(int position) {
        // The position must lie within the list, or List.remove throws IndexOutOfBoundsException.
        items.remove(position);
        notifyItemRemoved(position);
    }
}
