/*
 * Stand-in for the lapism search view library's com.lapism.searchview.SearchView, written from the
 * app's callers (SearchActivity and its layout). A query field with a voice button and, under it,
 * the list of a SearchAdapter. The view is gone until open() and gone again after close().
 */
package com.lapism.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SearchView extends FrameLayout {

    /**
     * Request code of the voice search; the hosting activity gets the results in onActivityResult.
     */
    private static final int SPEECH_REQUEST_CODE = 4000;

    private final EditText editText;
    private final RecyclerView recyclerView;
    private OnQueryTextListener onQueryTextListener;
    private SearchAdapter adapter;
    private boolean searchOpen;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        TypedArray background = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        panel.setBackgroundColor(background.getColor(0, Color.WHITE));
        background.recycle();
        ViewCompat.setElevation(panel, 4 * density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(android.R.string.search_go);
        row.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // Voice search only where the device has a recognizer and an activity can take its result
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        if (context instanceof Activity
                && !context.getPackageManager().queryIntentActivities(speechIntent, 0).isEmpty()) {
            ImageButton voiceButton = new ImageButton(context);
            voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
            voiceButton.setBackground(null);
            voiceButton.setOnClickListener(v ->
                    ((Activity) context).startActivityForResult(speechIntent, SPEECH_REQUEST_CODE));
            row.addView(voiceButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        panel.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) adapter.filter(s);
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit(editText.getText());
                return true;
            }
            return false;
        });

        setVisibility(GONE);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Shows the field (focused) with the suggestions for its text; animate is accepted, nothing animates.
     */
    public void open(boolean animate) {
        // In the library's view, a true animate makes the opening animate; this stub shows the
        // view at once whatever animate is.
        searchOpen = true;
        setVisibility(VISIBLE);
        if (adapter != null) adapter.filter(editText.getText());
        editText.requestFocus();
    }

    /**
     * Hides the view and the keyboard; animate is accepted, nothing animates.
     */
    public void close(boolean animate) {
        // In the library's view, a true animate makes the closing animate; this stub hides the
        // view at once whatever animate is.
        searchOpen = false;
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        setVisibility(GONE);
    }

    /**
     * Puts the query in the field and, with submit, hands it to the listener as if it were searched.
     */
    public void setQuery(CharSequence query, boolean submit) {
        editText.setText(query);
        if (query != null) editText.setSelection(editText.length());
        if (submit) submit(query);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.onQueryTextListener = listener;
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        adapter.filter(editText.getText());
    }

    private void submit(CharSequence query) {
        if (onQueryTextListener != null && query != null && TextUtils.getTrimmedLength(query) > 0) {
            onQueryTextListener.onQueryTextSubmit(query.toString());
        }
    }

    public interface OnQueryTextListener {
        /**
         * @return true when the listener handled the query
         */
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
