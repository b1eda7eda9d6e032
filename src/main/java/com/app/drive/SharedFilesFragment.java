/*
 * Lists the audio/mpeg recordings found on Drive and lets the user download them to the local
 * recording directory. scanForRecordings runs a Drive query through the hosting
 * CloudBaseActivityNew. LoadRecordingAsyncTask turns the results into CallRecordInfo items, sorts
 * them newest first and inserts placeholder items, then hands them to the adapter.
 * DownLoadAsyncTask reads the adapter's selection, skips placeholders and files already present
 * locally, and passes the rest to the activity. The static needsRefresh flag lets other code ask
 * for a rescan, which runs on the next resume or when the fragment becomes visible.
 */
package com.app.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.models.BaseModel;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.drive.CloudBaseActivityNew;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SharedFilesFragment extends RecordedFragment {

    /**
     * The activity title captured in onViewCreated, so onDestroy can restore it.
     */
    private CharSequence savedTitle = "";

    /**
     * Static, so it is shared by every instance. It is cleared before rescanning, so each request
     * causes one reload.
     */
    public static boolean needsRefresh;

    private void reloadIfPending() {
        if (needsRefresh) {
            needsRefresh = false;
            scanForRecordings();
        }
    }


    /**
     * The buffer is read off the main thread. The fragment is held only weakly, so a finished task
     * does not keep a destroyed fragment alive.
     */
    private void loadRecordings(MetadataBuffer buffer) {
        new LoadRecordingAsyncTask(new WeakReference<>(this), buffer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{this.getContext()});
    }

    /**
     * A record counts as downloaded when the activity's local path for its Drive metadata already
     * exists.
     */
    private boolean isDownloaded(CallRecordInfo file) {
        CloudBaseActivityNew cloudBaseActivity = (CloudBaseActivityNew) getActivity();
        File localFile = cloudBaseActivity.getLocalFile(file.driveMetadata);
        return fileExists(localFile);
    }

    /**
     * The count label gets the real record total, while the adapter gets the list with
     * placeholders.
     */
    private void showRecordings(int recordings) {
        this.clearSelection();
        this.hideLoading();
        updateCountLabel(recordings);
        if (adapter != null)
            adapter.setRecords(this.recordings);
    }

    /**
     * If the activity is not a CloudBaseActivityNew or has no resource client, no query is made. The
     * loading state is cleared instead.
     */
    @Override
    protected void scanForRecordings() {
        this.showLoading();
        // Queries every audio/mpeg file visible to the Drive client, not just one folder, sorted
        // by modified date with the newest first.
        SortOrder sortOrder = new SortOrder.Builder().addSortDescending(SortableField.MODIFIED_DATE).build();
        Query query = new Query.Builder().setSortOrder(sortOrder)
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg")).build();

        Task<MetadataBuffer> metadataBufferTask = null;
        if (getActivity() != null && getActivity() instanceof CloudBaseActivityNew) {
            CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
            DriveResourceClient driveClient = activity.getDriveResourceClient();
            if (driveClient != null)
                metadataBufferTask = driveClient.query(query);
        }
        if (metadataBufferTask == null) {
            this.hideLoading();
            this.clearSelection();
            return;
        }
        metadataBufferTask.addOnSuccessListener(this.getActivity(), new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer buffer) {
                loadRecordings(buffer);
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideLoading();
                clearSelection();
            }
        });
    }

    public void downloadSelected() {
        new DownLoadAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Converts the Drive metadata into list items in the background and publishes them to the
     * fragment in onPostExecute.
     */
    private static class LoadRecordingAsyncTask extends AsyncTask<Context, Void, Integer> {
        private final WeakReference<SharedFilesFragment> fragmentRef;
        private final MetadataBuffer metadataBuffer;
        private final List<CallRecordInfo> result = new ArrayList<CallRecordInfo>();

        @Override
        protected Integer doInBackground(Context... contexts) {
            List<CallRecordInfo> recordings = new ArrayList<CallRecordInfo>();
            File directory = AppUtils.getRecordingDir(contexts[0]);
            for (Metadata metadata : metadataBuffer) {
                final String title = metadata.getTitle();
                // Only titles containing the recording tag that AppUtils.parseDate can parse
                // become records. The local File points into the recording directory under the
                // Drive title.
                if (!title.contains(AppUtils.RECORDING_FILE_TAG)) continue;
                Date date = AppUtils.parseDate(title);
                if (date == null) continue;
                CallRecordInfo info = new CallRecordInfo();
                info.file = new File(directory, title);
                info.date = date;
                info.driveMetadata = metadata;
                info.size = AppUtils.formatSize(metadata.getFileSize());
                info.setPosition(0);
                recordings.add(info);
            }

            // Sorts newest first by the date parsed from the title. The null-date branch is not
            // reached here, because records without a date were skipped above.
            Collections.sort(recordings, new Comparator<CallRecordInfo>() {
                @Override
                public int compare(CallRecordInfo o1, CallRecordInfo o2) {
                    if (o1.date != null && o2.date != null) {
                        return -o1.date.compareTo(o2.date);
                    }
                    return 0;
                }
            });

            // Taken before placeholders are added, so the returned count covers real recordings
            // only.
            int totalFiles = recordings.size();

            // an ad placeholder goes before the 7th record and then after every further 10
            int adBreakTerm = 6;
            // With 20 records, placeholders go in before indices 6 and 16. The result then has 22
            // items, and 20 is returned.
            for (int i = 0, size = recordings.size(); i < size; i++) {
                final CallRecordInfo info = recordings.get(i);
                if (i == adBreakTerm) {
                    CallRecordInfo dummy = new CallRecordInfo();
                    dummy.setPosition(1);
                    result.add(dummy);
                    adBreakTerm += 10;
                }

                result.add(info);
            }
            recordings.clear();
            return totalFiles;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The fragment may already be gone, in which case the results are dropped.
            SharedFilesFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            if (fragment.recordings == null) {
                fragment.recordings = new ArrayList<>();
            } else {
                fragment.recordings.clear();
            }
            fragment.recordings.addAll(result);
            fragment.showRecordings(integer);
        }

        private LoadRecordingAsyncTask(WeakReference<SharedFilesFragment> fragmentRef, MetadataBuffer buffer) {
            this.fragmentRef = fragmentRef;
            this.metadataBuffer = buffer;
        }
    }

    /**
     * Gathers the Drive metadata of the selected, not yet downloaded recordings, reports how many
     * already exist, and starts one batch download through the activity.
     */
    private static class DownLoadAsyncTask extends AsyncTask<String, Integer, List<Metadata>> {
        private final WeakReference<SharedFilesFragment> fragmentRef;

        @Override
        protected List<Metadata> doInBackground(String... strings) {
            List<Metadata> list = new ArrayList<Metadata>();
            SharedFilesFragment recordedFragment = this.fragmentRef.get();
            int already = 0;
            for (int i = 0; i < recordedFragment.recordings.size(); i++) {
                // The selection array is indexed like recordings, placeholders included, so the
                // indices line up.
                final boolean selected = recordedFragment.adapter.selected[i];
                if(selected){
                    final CallRecordInfo fileModel = (CallRecordInfo) recordedFragment.recordings.get(i);
                    // Position 0 marks a real recording. Placeholders were given position 1.
                    if (fileModel.getPosition() == 0) {
                        boolean downloaded = recordedFragment.isDownloaded(fileModel);
                        if(downloaded){
                            already++;
                        }else {
                            list.add(fileModel.driveMetadata);
                        }
                    }
                }
            }
            // The count is published once, after the loop, so only one message is shown.
            if (already > 0) {
                publishProgress(already);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Metadata> metadatas) {
            super.onPostExecute(metadatas);
            SharedFilesFragment recordedFragment = this.fragmentRef.get();
            recordedFragment.clearSelection();
            if (metadatas.size() > 0) {
                CloudBaseActivityNew activity = ((CloudBaseActivityNew) recordedFragment.getActivity());
                activity.startDownload(metadatas);
            }
            if (recordedFragment.actionMode != null) {
                recordedFragment.actionMode.finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            final int already = values[0];
            SharedFilesFragment recordedFragment = this.fragmentRef.get();
            // For example, 1 gives "1 file already exists" and 3 gives "3 files already exists".
            recordedFragment.showMessage(already + " " + (already == 1?"file":"files") + " already exists");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SharedFilesFragment recordedFragment = this.fragmentRef.get();
            recordedFragment.showProgress();
        }

        /**
         * Only a weak reference to the fragment is kept.
         */
        private DownLoadAsyncTask(SharedFilesFragment recordedFragment) {
            this.fragmentRef = new WeakReference<SharedFilesFragment>(recordedFragment);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title that was replaced in onViewCreated.
        this.getActivity().setTitle(this.savedTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfPending();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current title is saved before it is overwritten below.
        this.savedTitle = this.getActivity().getTitle();
        this.scanForRecordings();
        this.getActivity().setTitle("File on Google Drive");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needed for pager-hosted use, where onResume may not run when the page becomes visible.
        if(isVisibleToUser)
            reloadIfPending();
    }

    @Override
    public void onRecordingClicked(CallRecordInfo callRecordInfo, int index) {
        CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
        File localFile = activity.getLocalFile(callRecordInfo.driveMetadata);
        if(fileExists(localFile)){
            showMessage("File already exists");
        }else {
            activity.downloadToFile(callRecordInfo.driveMetadata.getDriveId().asDriveFile(), localFile, false);
        }
    }

    private boolean fileExists(File path) {
        return path.exists();
    }

    @Override
    protected void deleteRecordingFile(CallRecordInfo deleted) {
        CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
        activity.deleteRecording(deleted, null);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Whatever the caller passes, the options menu is turned off.
        super.setHasOptionsMenu(false);
    }
}
