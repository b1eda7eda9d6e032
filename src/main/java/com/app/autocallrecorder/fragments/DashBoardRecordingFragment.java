/*
 * Shows the shared recording list on a dashboard slide, with a count line, an empty-state layout
 * and a dial button. initData registers the fragment with the RecordingList singleton, and starts
 * a load only if that list is empty. Results come back through onRecordingsLoaded, which creates
 * or refreshes the adapter, switches between content and empty views and hides the spinner.
 * onDestroy unregisters the fragment from the shared list.
 */
package com.app.autocallrecorder.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.adapter.DashBoardAdapter;
import com.app.autocallrecorder.interfaces.MoreAppFragmentListener;
import com.app.autocallrecorder.interfaces.OnRecordingListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.RecordingList;

import java.util.List;

public class DashBoardRecordingFragment extends BaseFragment implements OnRecordingListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private View contentView, emptyView;
    private ProgressBar progressBar;
    private TextView countText;
    private Button dialButton;
    /**
     * Created on the first onRecordingsLoaded and reused after that; if the view is rebuilt,
     * initData attaches it to the new RecyclerView.
     */
    private DashBoardAdapter adapter;
    private MoreAppFragmentListener listener;

    public static DashBoardRecordingFragment newInstance(int section) {
        return new DashBoardRecordingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dash_recordings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement MoreAppFragmentListener, or this cast throws.
        listener = (MoreAppFragmentListener) getActivity();
    }

    /**
     * The spinner stays visible until onRecordingsLoaded hides it.
     */
    @Override
    protected void initData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // Each item gets the spacing dimension above and below it.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.item_vertical_spacing)));
        RecordingList recordings = RecordingList.getInstance();
        recordings.addListener(this);
        // A load starts only when the shared list has no entries, so a list already loaded by
        // another screen is not loaded again.
        if (recordings.getCount() == 0) {
            recordings.loadRecordings(getContext());
        }
        countText.setOnClickListener(this);
        dialButton.setOnClickListener(this);
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        countText = view.findViewById(R.id.tv_recording_count);
        contentView = view.findViewById(R.id.layout_content);
        emptyView = view.findViewById(R.id.layout_empty);
        progressBar = view.findViewById(R.id.progress_bar);
        dialButton = view.findViewById(R.id.btn_dial);
    }

    @Override
    public void onRecordingsLoaded(List<CallRecordInfo> callRecordInfoList, boolean notify) {
        if (adapter == null) {
            adapter = new DashBoardAdapter(callRecordInfoList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(callRecordInfoList);
        }

        int count = callRecordInfoList == null ? 0 : callRecordInfoList.size();
        if (count == 0) {
            contentView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
            contentView.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            showRecordingCount(count);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Unregistering stops the shared list from calling into this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RecordingList.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_recording_count) {
            listener.onFeedbackClicked();

        } else if (id == R.id.btn_dial) {
            // refreshState asks for a full-screen ad before the dialer opens. ACTION_DIAL opens
            // the dialer with no number, and a failure such as no app handling the intent is only
            // logged.
            try {
                refreshState();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds "label : N word" with only the "N word" part underlined. The singular string is used
     * only when count is exactly 1: for example 1 gives the singular word and 5 gives the plural.
     */
    private void showRecordingCount(int count) {
        if (countText != null) {
            countText.setVisibility(View.VISIBLE);
            final SpannableStringBuilder sb = new SpannableStringBuilder();

            final SpannableString span1 = new SpannableString(getString(R.string.recording_count_label) + " : ");
            sb.append(span1);

            final SpannableString span2 = new SpannableString(count + " " + getString(count == 1 ? R.string.recording : R.string.recordings));
            span2.setSpan(new UnderlineSpan(), 0, span2.length(), 0);
            sb.append(span2);

            countText.setText(sb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Both top and bottom get the spacing, so two adjacent items end up twice the spacing apart.
     */
    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        VerticalSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = outRect.bottom = spacing;
        }
    }
}
