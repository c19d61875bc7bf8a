/*
 * Pairs an EditText with an image button that clears it, keeping the button visible only while the
 * field holds text. The constructor sets the starting visibility, then attaches a text watcher
 * that updates the button on every change and passes the new content to an optional listener. A
 * click on the button empties the field. The other public methods hand settings straight to the
 * wrapped EditText or button.
 */
package com.garnevex.wallet.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 输入框请除帮助类
 */
public class EditTextClearHelper {

    private EditText editText;
    private ImageView clearButton;

    private OnInputChangedListener listener;

    /**
     * 输入监听接口
     */
    public interface OnInputChangedListener {
        void onInputChanged(View view, String content);
    }

    public EditTextClearHelper(EditText editText, ImageView clearButton) {
        this.editText = editText;
        this.clearButton = clearButton;
        // This runs before the watcher is attached, so text already in the field when the helper
        // is built sets the first visibility. The watcher only reacts to later changes.
        updateClearButton();//设置清除按钮显示状态
        this.editText.addTextChangedListener(new ClearTextWatcher());
        this.clearButton.setOnClickListener(new ClearClickListener());
    }

    /**
     * Delegates all wiring to the two-argument constructor, then stores the listener that the
     * watcher checks for null on each change.
     */
    public EditTextClearHelper(OnInputChangedListener listener, EditText editText, ImageView clearButton) {
        this(editText, clearButton);
        this.listener = listener;
    }

    private void updateClearButton() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the field does
            // not shift when text appears or disappears.
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String content) {
        editText.setText(content);
    }

    public void setEditTextFocusable(boolean focusable) {
        editText.setFocusable(focusable);
    }

    public void requestEditFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    public void setClearButtonVisibility(int visibility) {
        clearButton.setVisibility(visibility);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setFocusChangeListener(View.OnFocusChangeListener listener) {
        if (editText != null) {
            editText.setOnFocusChangeListener(listener);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        if (editText != null) {
            editText.setOnClickListener(listener);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text also fires ClearTextWatcher.onTextChanged, which hides the button
            // and tells any listener the content is now empty. The hide on the next line gives the
            // same result.
            editText.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    class ClearTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Visibility and the listener both use the full text after the change, not just the
            // edited range given by start, before and count.
            String content = s.toString();
            if (TextUtils.isEmpty(content)) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            // The listener receives the wrapped EditText as the view, whatever view caused the
            // edit.
            if (listener != null) {
                listener.onInputChanged(editText, content);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
