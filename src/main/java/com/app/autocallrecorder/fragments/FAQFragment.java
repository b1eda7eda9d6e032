/*
 * Shows an FAQ list as an accordion, where tapping an issue button opens its answer layout and
 * closes any other. initViews binds the contact button, seven issue buttons and seven answer
 * layouts, and makes this fragment their click listener. openedLayout and selectedButton hold the
 * one open answer between clicks. The contact button does not touch the accordion and instead
 * shows OtherAppFragment as a dialog.
 */
package com.app.autocallrecorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.app.autocallrecorder.R;

import engine.app.analytics.AppAnalyticsKt;

public class FAQFragment extends BaseFragment implements View.OnClickListener {

    private Button btnContact;
    /**
     * The answer layout most recently opened; after it is collapsed it may still point at a hidden
     * layout, and hiding it again does no harm.
     */
    private LinearLayout openedLayout;
    /**
     * The issue button now marked selected, or null when no answer is open.
     */
    private ImageButton selectedButton;
    private ImageButton issue1Button, issue2Button, issue3Button, issue4Button, issue5Button, issue6Button, issue7Button;
    private LinearLayout answer1Layout, answer2Layout, answer3Layout, answer4Layout, answer5Layout, answer6Layout, answer7Layout;

    public static FAQFragment newInstance(int sectionNumber) {
        FAQFragment fragment = new FAQFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * The dialog is shown through the child fragment manager, so it is tied to this fragment.
     */
    private void showOtherApps() {
        FragmentManager fragmentManager = getChildFragmentManager();
        OtherAppFragment otherAppFragment = OtherAppFragment.newInstance();
        otherAppFragment.show(fragmentManager, OtherAppFragment.class.getName());
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();

        // The contact button returns early, so the open answer and the selected button stay as
        // they were.
        if (btnId == btnContact.getId()) {
            showOtherApps();
            return;
        }
        // Any open answer is hidden first, which keeps at most one answer visible at a time.
        if (openedLayout != null)
            openedLayout.setVisibility(View.GONE);
        if (selectedButton != null) {
            selectedButton.setSelected(false);
            // A second tap on the open issue only collapses it
            if (btnId == selectedButton.getId()) {
                selectedButton = null;
                return;
            }
        }

        // Each branch logs its analytics event, shows its answer and records it. Example: with
        // issue 1 open, tapping issue 2 hides answer 1, deselects button 1, then shows answer 2
        // and selects button 2.
        if (btnId == R.id.btn_issue_1) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE1", "Faq_Issue_1");
            answer1Layout.setVisibility(View.VISIBLE);
            openedLayout = answer1Layout;
        } else if (btnId == R.id.btn_issue_2) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE2", "Faq_Issue_2");
            answer2Layout.setVisibility(View.VISIBLE);
            openedLayout = answer2Layout;
        } else if (btnId == R.id.btn_issue_3) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE3", "Faq_Issue_3");
            answer3Layout.setVisibility(View.VISIBLE);
            openedLayout = answer3Layout;
        } else if (btnId == R.id.btn_issue_4) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE4", "Faq_Issue_4");
            answer4Layout.setVisibility(View.VISIBLE);
            openedLayout = answer4Layout;
        } else if (btnId == R.id.btn_issue_5) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE5", "Faq_Issue_5");
            answer5Layout.setVisibility(View.VISIBLE);
            openedLayout = answer5Layout;
        } else if (btnId == R.id.btn_issue_6) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE6", "Faq_Issue_6");
            answer6Layout.setVisibility(View.VISIBLE);
            openedLayout = answer6Layout;
        } else if (btnId == R.id.btn_issue_7) {
            AppAnalyticsKt.logEvent(getContext(), "FAQISSUE7", "Faq_Issue_7");
            answer7Layout.setVisibility(View.VISIBLE);
            openedLayout = answer7Layout;
        }

        // Only issue buttons reach this point, since the contact click returned earlier; all seven
        // are ImageButtons, so the cast holds.
        selectedButton = (ImageButton) v;
        selectedButton.setSelected(true);
    }

    /**
     * Click listeners are set here rather than in initData, so the buttons are live as soon as
     * they are bound.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        btnContact = view.findViewById(R.id.btn_contact);
        issue1Button = view.findViewById(R.id.btn_issue_1);
        issue2Button = view.findViewById(R.id.btn_issue_2);
        issue3Button = view.findViewById(R.id.btn_issue_3);
        issue4Button = view.findViewById(R.id.btn_issue_4);
        issue5Button = view.findViewById(R.id.btn_issue_5);
        issue6Button = view.findViewById(R.id.btn_issue_6);
        issue7Button = view.findViewById(R.id.btn_issue_7);

        answer1Layout = view.findViewById(R.id.layout_answer_1);
        answer2Layout = view.findViewById(R.id.layout_answer_2);
        answer3Layout = view.findViewById(R.id.layout_answer_3);
        answer4Layout = view.findViewById(R.id.layout_answer_4);
        answer5Layout = view.findViewById(R.id.layout_answer_5);
        answer6Layout = view.findViewById(R.id.layout_answer_6);
        answer7Layout = view.findViewById(R.id.layout_answer_7);

        btnContact.setOnClickListener(this);
        issue1Button.setOnClickListener(this);
        issue2Button.setOnClickListener(this);
        issue3Button.setOnClickListener(this);
        issue4Button.setOnClickListener(this);
        issue5Button.setOnClickListener(this);
        issue6Button.setOnClickListener(this);
        issue7Button.setOnClickListener(this);
    }
}
