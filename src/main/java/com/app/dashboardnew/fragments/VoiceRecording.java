/*
 * Shows record and stop buttons that start and stop voice recording through the shared
 * RecordingVoiceHelper instance. The helper is set up with the host activity each time the view is
 * created, before either button can be tapped. Both buttons are made visible when their listeners
 * are attached, and this fragment keeps no recording state of its own.
 */
package com.app.dashboardnew.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.dashboardnew.Utils.RecordingVoiceHelper;

public class VoiceRecording extends BaseFragment {
    ImageButton recordButton;
    private RecordingVoiceHelper helper;

    public VoiceRecording() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m, container, false);

        // getInstance returns a shared helper, so every VoiceRecording view drives the same
        // recording.
        helper = RecordingVoiceHelper.getInstance();
        // init runs on every onCreateView with the current activity, so a recreated view sets up
        // the helper again before start or stop can be called.
        helper.init(getActivity());

        View btnStopVoice = rootView.findViewById(R.id.k3);
        btnStopVoice.setVisibility(View.VISIBLE);
        btnStopVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop button calls the helper directly and does not check whether a recording
                // is in progress.
                helper.stopRecording();
            }
        });

        recordButton = (ImageButton) rootView.findViewById(R.id.o3);
        recordButton.setVisibility(View.VISIBLE);


        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.startRecording();

            }
        });

        return rootView;

    }


}
