/*
 * List screen that adds a loading indicator, an empty-list message and an optional extra message
 * to the base list fragment. Text set before the view exists is kept in fields and applied in
 * onViewCreated. That method also gives the list its empty view and shows the content at once.
 * Afterwards setListShown swaps between the content and the loading view.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import tiny.lib.misc.app.ExListFragment;

import unnamed.InjectLayout;
import unnamed.InjectView;

@InjectLayout(value = "R.layout.list_fragment_with_empty")
public class HbListFragment extends ExListFragment {

    @InjectView(value = "R.id.content")
    private View content;
    @InjectView(value = "android.R.id.progress")
    private View loadingView;
    @InjectView(value = "android.R.id.list")
    private ListView listView;
    @InjectView(value = "android.R.id.empty")
    private View emptyView;

    @InjectView(value = "R.id.empty_message")
    private TextView emptyTextView;

    @InjectView(value = "R.id.message")
    private TextView messageTextView;

    private CharSequence emptyText;
    private CharSequence messageText;

    @Override
    public void setEmptyText(CharSequence text) {
        // The text is stored so onViewCreated can apply it when the injected view does not exist
        // yet.
        this.emptyText = text;
        if (emptyTextView != null) {
            this.emptyTextView.setText(text);
        }
    }

    public final void setMessage(CharSequence text) {
        this.messageText = text;
        if (messageTextView != null) {
            messageTextView.setText(text);
            // TextUtils.isEmpty is true for both null and "", so either value hides the message
            // row.
            messageTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        listView.setEmptyView(emptyView);

        if (emptyText != null) {
            emptyTextView.setText(emptyText);
        }
        if (messageText != null) {
            setMessage(messageText);
        }
        setListShown(true);
    }

    @Override
    public void setListShown(boolean shown) {
        // Content and loading view are always opposite: shown=false hides the list and shows
        // progress.
        content.setVisibility(shown ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(shown ? View.GONE : View.VISIBLE);

    }

}
