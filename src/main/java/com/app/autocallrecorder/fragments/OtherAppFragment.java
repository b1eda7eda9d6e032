/*
 * Shows, in a full-screen dialog, the apps found by OtherAppHelper.scanOtherApps, each row with
 * buttons to uninstall or open the app. onViewCreated binds the views and sets the layout manager
 * once, and every onResume rescans and installs a new adapter. The scan callback stores the list
 * in appList, which the adapter shows and which uninstallApp and openApp index into. A button
 * click goes from the row holder to the adapter and then to the fragment, carrying the adapter
 * position. An empty scan shows a toast and closes the dialog.
 */
package com.app.autocallrecorder.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.OtherAppHelper;

import java.util.List;

public class OtherAppFragment extends DialogFragment {
    private LinearLayout listContainer;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    /**
     * The latest scan result. The adapter is built on this same list reference, so adapter
     * positions and the indices used by uninstallApp and openApp refer to the same entries.
     */
    List<ApplicationInfo> appList;

    /**
     * Its constructor is private and only scanApps creates it, always passing the enclosing
     * fragment.
     */
    private static class OtherAppAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        private final List<ApplicationInfo> apps;

        private final OtherAppFragment fragment;

        /**
         * Both buttons use the holder as their listener, and onClick tells them apart by view id.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final OtherAppAdapter adapter;

            private ImageView icon;

            private TextView label;

            private Button uninstallButton;

            private Button openButton;

            public ItemViewHolder(final OtherAppAdapter adapter, @NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.p);
                label = itemView.findViewById(R.id.q);
                uninstallButton = itemView.findViewById(R.id.d0);
                openButton = itemView.findViewById(R.id.U);

                uninstallButton.setOnClickListener(this);
                openButton.setOnClickListener(this);

                this.adapter = adapter;
            }

            /**
             * The label and icon are loaded from the PackageManager on each bind and are not
             * cached between binds.
             */
            void bind(ApplicationInfo info) {
                final Context context = icon.getContext();
                String appTitle = info.loadLabel(context.getPackageManager()).toString();
                Drawable appIcon = info.loadIcon(context.getPackageManager());

                icon.setImageDrawable(appIcon);
                label.setText(appTitle);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == R.id.d0) {
                    if (null != adapter) {
                        // getAdapterPosition can return NO_POSITION (-1); the range check in the
                        // fragment drops that case.
                        adapter.onUninstallClick(getAdapterPosition());
                    }
                }

                else if (id == R.id.U) {
                    if (null != adapter) {
                        adapter.onOpenClick(getAdapterPosition());
                    }
                }
            }
        }

        private void onOpenClick(final int viewIndex) {
            if (fragment != null) {
                fragment.openApp(viewIndex);
            }
        }

        private void onUninstallClick(final int viewIndex) {
            if (fragment != null) {
                fragment.uninstallApp(viewIndex);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(apps.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater is created from the first parent's context and reused for all later
            // rows.
            if (null == inflater) {
                inflater = LayoutInflater.from(parent.getContext());
            }

            View viewItem = inflater.inflate(R.layout.h0, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(this, viewItem);
            return itemViewHolder;
        }

        private OtherAppAdapter(final OtherAppFragment fragment, final List<ApplicationInfo> apps) {
            this.apps = apps;
            this.fragment = fragment;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows rather than an exception.
            return apps == null ? 0 : apps.size();
        }
    }

    public static OtherAppFragment newInstance() {
        return new OtherAppFragment();
    }

    /**
     * Opens the system uninstall screen for the package; the user confirms there. An index outside
     * the list (-1 while a row is rebound), or no context, does nothing.
     */
    private void uninstallApp(int index) {
        if ((null != appList) && (index >= 0) && (index < appList.size())) {
            final Context context = getContext();
            if (null == context) {
                return;
            }
            Uri packageURI = Uri.parse("package:" + appList.get(index).packageName);
            // The intent is started from the context, not through the fragment's startActivity as
            // openApp does.
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            context.startActivity(uninstallIntent);
        }
    }

    /**
     * Applies the same range and context checks as uninstallApp. A package with no launch intent
     * from the PackageManager, such as one without a launcher entry, does nothing.
     */
    private void openApp(int index) {
        if ((null != appList) && (index >= 0) && (index < appList.size())) {
            final Context context = getContext();
            if (null == context) {
                return;
            }
            final PackageManager pm = context.getPackageManager();
            if (null == pm) {
                return;
            }
            final Intent launchIntent = pm.getLaunchIntentForPackage(appList.get(index).packageName);
            if (null != launchIntent) {
                startActivity(launchIntent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.N, container, false);
        return rootView;
    }

    private void initViews(@NonNull View view) {
        recyclerView = view.findViewById(R.id.M2);
        progressBar = view.findViewById(R.id.W2);
        listContainer = view.findViewById(R.id.N1);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // The decoration is added once per view creation while the adapter is replaced on every
        // resume, so row spacing (dimen a) does not build up across rescans.
        recyclerView.addItemDecoration(new DashBoardRecordingFragment.VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.a)));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OtherAppFragment","Test onResume recording..");
        // Running on each resume means that returning from the system uninstall screen rescans and
        // rebuilds the list.
        scanApps();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                // Set in onStart because the dialog's window exists by then; the dialog fills the
                // screen with a transparent background.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupRecyclerView();
    }

    private void scanApps() {
        OtherAppHelper.OtherAppScanListener listener = new OtherAppHelper.OtherAppScanListener() {
            @Override
            public void onAppsScanned(final List<ApplicationInfo> apps) {
                // The list is stored before the adapter is set, so click handlers and the adapter
                // share one list. Even an empty result gets an adapter, with zero rows.
                appList = apps;
                recyclerView.setAdapter(new OtherAppAdapter(OtherAppFragment.this, appList));

                // For a null or empty result the progress bar stays visible and the dialog is
                // dismissed. Any exception from the toast or dismiss is caught and printed rather
                // than propagated.
                if ((null == appList) || (appList.size() == 0)) {
                    try {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.b1), Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                else {
                    // On a non-empty result the list is revealed and the progress bar hidden; each
                    // view is null-checked first.
                    if (null != listContainer) {
                        listContainer.setVisibility(View.VISIBLE);
                    }
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        OtherAppHelper.scanOtherApps(this.getContext(), listener);
    }
}
