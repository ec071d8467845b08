/*
 * Builds a grid with one emoji key for each entry of SmileyParser.SMILEYS, in map order, and a
 * delete key at the end. A smiley key writes the smiley's code, not the emoji, into the EditText
 * passed to bindEditText, and replaces any selection. The delete key removes a whole code when the
 * text before the cursor ends in one, and otherwise one code point. Until bindEditText is called,
 * every key does nothing.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * The smiley keyboard of the chat screen: tapping a smiley puts its code (see
 * {@link SmileyParser}) into the bound text box at the cursor; the last key deletes.
 */
public class SmileyView extends GridLayout {

    private static final int COLUMNS = 7;

    private EditText editText;

    public SmileyView(Context context) {
        this(context, null);
    }

    public SmileyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
        // The side of every square key is 44dp in pixels, so at density 3 it is 132 px.
        int cell = (int) (44 * context.getResources().getDisplayMetrics().density);
        for (final Map.Entry<String, String> smiley : SmileyParser.SMILEYS.entrySet()) {
            TextView key = newKey(context, smiley.getValue(), cell);
            // The key shows the emoji, and the code becomes the key's content description.
            key.setContentDescription(smiley.getKey());
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText != null) {
                        // A missing cursor reads as -1, so it is clamped to 0. A selection made
                        // backwards has its start after its end, which is why min and max are used
                        // below.
                        int start = Math.max(editText.getSelectionStart(), 0);
                        int end = Math.max(editText.getSelectionEnd(), 0);
                        editText.getText().replace(Math.min(start, end), Math.max(start, end), smiley.getKey());
                    }
                }
            });
            addView(key);
        }
        TextView delete = newKey(context, "\u232B", cell);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBeforeCursor();
            }
        });
        addView(delete);
    }

    private static TextView newKey(Context context, String text, int size) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        key.setLayoutParams(new LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        return key;
    }

    /** Deletes the smiley code or the one character before the cursor. */
    private void deleteBeforeCursor() {
        if (editText == null) {
            return;
        }
        int end = editText.getSelectionStart();
        if (end <= 0) {
            return;
        }
        String before = editText.getText().subSequence(0, end).toString();
        // By default one code point is removed, so an emoji made of a surrogate pair is deleted
        // whole.
        int start = before.offsetByCodePoints(end, -1);
        // Every code ends in ']', so endsWith matches only a complete code. For example, "hi[微笑]"
        // with end 6 gives start 6 - 4 = 2, and the whole code is removed.
        for (String code : SmileyParser.SMILEYS.keySet()) {
            if (before.endsWith(code)) {
                start = end - code.length();
                break;
            }
        }
        editText.getText().delete(start, end);
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }
}
