/*
 * Lists audio files stored on Google Drive in the list inherited from RecordedFragmentnew and lets
 * the user download them. scanFiles queries Drive through the host CloudBaseActivityNew for files
 * of MIME type audio/mpeg, newest modified first. On success, LoadRecordingAsyncTask builds rows
 * on a pool thread, then swaps them into recordings on the main thread and calls
 * onRecordingsLoaded to refresh the adapter and count. Tapping a row downloads that file unless
 * its local copy exists. The static reloadPending flag makes the next resume or visible hint
 * rescan, and the activity title is replaced while the view exists and restored in onDestroy.
 */
package com.app.dashboardnew.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.models.BaseModel;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.fragments.RecordedFragmentnew;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.app.dashboardnew.model.AudioFile;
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
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SharedFilesFragmentNew extends RecordedFragmentnew {
    /**
     * Static, so every instance shares it; the first one to resume or become visible consumes it.
     */
    public static boolean reloadPending;
    /**
     * Holds the activity title captured in onViewCreated so onDestroy can put it back.
     */
    private CharSequence previousTitle = "";

    private void refreshIfPending() {
        // The flag is cleared before scanning, so a resume and a visible hint arriving together
        // start only one query.
        if (reloadPending) {
            reloadPending = false;
            scanFiles();
        }
    }


    private void startLoadingRecordings(MetadataBuffer metadataBuffer) {
        // The fragment is held weakly so a pending load does not keep a destroyed fragment alive;
        // the context supplies the recording directory.
        new LoadRecordingAsyncTask(new WeakReference<>(this), metadataBuffer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    private boolean audioFileExistsLocally(AudioFile audioFile) {
        CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
        // Existence is judged by the host's mapping from Drive metadata to a local file.
        File localFile = activity.getLocalFile(audioFile.getDriveMetadata());
        return localFileExists(localFile);
    }

    private boolean callRecordExistsLocally(CallRecordInfo callRecordInfo) {
        CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
        File localFile = activity.getLocalFile(callRecordInfo.driveMetadata);
        return localFileExists(localFile);
    }

    /**
     * count is the number of real files, ad cells excluded, so the count text matches what can be
     * downloaded.
     */
    private void onRecordingsLoaded(int count) {
        clearSelection();
        stopRefreshing();
        setCountText(count);
        if (adapter != null) {
            adapter.setItems(recordings);
        }
        // onViewCreated hid the card behind the empty view; rows bring it back.
        if (count > 0 && getView() != null) {
            getView().findViewById(R.id.content_card).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }


    @Override
    public void openRecording(AudioDataModel item, int position) {
        // Call records map to a local file through the host, while audio files use the path built
        // from the recording directory and the Drive title; either way an existing file stops the
        // download with a message.
        if (item instanceof CallRecordInfo) {
            CallRecordInfo info = (CallRecordInfo) item;
            CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
            File localFile = activity.getLocalFile(info.driveMetadata);

            if (localFileExists(localFile)) {
                showMessage("File already exists");
                return;
            }
            activity.downloadToFile(info.driveMetadata.getDriveId().asDriveFile(), localFile, false);
        } else if (item instanceof AudioFile) {
            AudioFile audioFile = (AudioFile) item;
            Log.d("SharedFilesFragmentNew", "Test onClickSingleItem drive.." + audioFile.getDriveMetadata());
            File localFile = new File(audioFile.getPath());
            if (localFileExists(localFile)) {
                showMessage("File already exists");
                return;
            }
            CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
            activity.downloadToFile(audioFile.getDriveMetadata().getDriveId().asDriveFile(), localFile, false);
        }
    }

    @Override
    protected void scanFiles() {
        // Refreshing starts first, so every exit below must stop it: a missing host or Drive
        // client, a failed query, or the load task ending in onRecordingsLoaded.
        startRefreshing();
        SortOrder sortOrder = new SortOrder.Builder().addSortDescending(SortableField.MODIFIED_DATE).build();
        Query query = new Query.Builder()
                .setSortOrder(sortOrder)
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                .build();
        Task<MetadataBuffer> task = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CloudBaseActivityNew) {
            CloudBaseActivityNew activityNew = (CloudBaseActivityNew) activity;
            DriveResourceClient driveClient = activityNew.getDriveResourceClient();
            if (driveClient != null) {
                task = driveClient.query(query);
            }
        }


        // Without a Drive client there is no query; the spinner and selection are reset and the
        // list keeps its previous rows.
        if (task == null) {
            stopRefreshing();
            clearSelection();
            return;
        }
        // The listeners are bound to the activity, so the Tasks API drops them when the activity
        // stops and no callback reaches a stopped screen.
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {
                        startLoadingRecordings(metadataBuffer);
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed query shows no message; it only ends the refresh and the
                        // selection.
                        stopRefreshing();
                        clearSelection();
                    }
                });
    }

    private boolean localFileExists(File localFile) {
        return localFile.exists();
    }


    @Override
    protected void deleteCallRecord(CallRecordInfo item) {
        ((CloudBaseActivityNew) getActivity()).deleteRecording(item, null);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Whatever value is passed, this fragment never contributes an options menu.
        super.setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setTitle(previousTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfPending();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is read before it is replaced; otherwise onDestroy would restore this
        // fragment's own title.
        previousTitle = getActivity().getTitle();
        scanFiles();
        getActivity().setTitle("File on Google Drive");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible counts; hiding never triggers a rescan.
        if (isVisibleToUser) {
            refreshIfPending();
        }
    }

    /**
     * Collects Drive metadata of the selected rows for a batch download. doInBackground walks
     * selectedItems in step with recordings, skips rows whose position is not 0, adds metadata for
     * files with no local copy and counts the rest. The count is shown through onProgressUpdate.
     * onPostExecute clears the selection, passes a non-empty list to the host's startDownload and
     * ends the action mode.
     */
    private static class DownLoadAsyncTask extends AsyncTask<String, Integer, List<Metadata>> {
        private WeakReference<SharedFilesFragmentNew> sharedFilesRef;


        @Override
        protected List<Metadata> doInBackground(String... params) {
            List<Metadata> list = new ArrayList<>();
            SharedFilesFragmentNew filesFragment = sharedFilesRef.get();
            int count = 0;
            for (int i = 0; i < filesFragment.recordings.size(); i++) {
                if (filesFragment.adapter.selectedItems[i]) {
                    AudioDataModel item = (AudioDataModel) filesFragment.recordings.get(i);
                    if (item instanceof CallRecordInfo) {
                        CallRecordInfo callInfo = (CallRecordInfo) item;
                        if (callInfo.getPosition() != 0) {
                            continue;
                        }
                        if (!filesFragment.callRecordExistsLocally(callInfo)) {
                            list.add(callInfo.driveMetadata);
                        } else {
                            count++;
                        }
                    } else if (item instanceof AudioFile) {
                        AudioFile audioFile = (AudioFile) item;
                        if (audioFile.getPosition() != 0) {
                            continue;
                        }

                        if (!filesFragment.audioFileExistsLocally(audioFile)) {
                            list.add(audioFile.getDriveMetadata());
                        } else {
                            count++;
                        }
                    }


                }
            }
            // publishProgress runs onProgressUpdate on the main thread, so the message can touch
            // the UI; nothing is shown when no file was skipped.
            if (count > 0) {
                publishProgress(count);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Metadata> metadata) {
            super.onPostExecute(metadata);
            SharedFilesFragmentNew filesFragment = sharedFilesRef.get();
            filesFragment.clearSelection();
            if (metadata.size() > 0) {
                CloudBaseActivityNew activityNew = (CloudBaseActivityNew) filesFragment.getActivity();
                activityNew.startDownload(metadata);
            }
            if (filesFragment.actionMode != null) {
                filesFragment.actionMode.finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int count = values[0];
            SharedFilesFragmentNew filesFragment = sharedFilesRef.get();
            // With count 1 this reads "1 file already exists"; with 3, "3 files already exists".
            filesFragment.showMessage(count + " " + (count == 1 ? "file" : "files") + " already exists");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SharedFilesFragmentNew filesFragment = sharedFilesRef.get();
            filesFragment.hideProgress();
        }
    }

    /**
     * Turns one Drive query result into list rows off the main thread. doInBackground keeps only
     * titles that resolve inside the recording directory. Titles with the call-record tag become
     * CallRecordInfo, titles with the audio-file tag become AudioFile, and the rest are dropped.
     * It then sorts them and interleaves ad cells into rows; onPostExecute copies rows into the
     * fragment, and the returned count excludes ad cells.
     */
    private static class LoadRecordingAsyncTask extends AsyncTask<Context, Void, Integer> {
        private final WeakReference<SharedFilesFragmentNew> fragmentRef;
        private final MetadataBuffer metadataBuffer;
        /**
         * Written only in doInBackground and read only in onPostExecute, where AsyncTask makes the
         * background writes visible; a task runs once, so rows starts empty.
         */
        private final List<AudioDataModel> rows = new ArrayList<>();

        private LoadRecordingAsyncTask(WeakReference<SharedFilesFragmentNew> fragmentRef, MetadataBuffer metadataBuffer) {
            this.fragmentRef = fragmentRef;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        protected Integer doInBackground(Context... contexts) {

            List<AudioDataModel> audioFiles = new ArrayList<>();

            File appDir = AppUtils.getRecordingDir(contexts[0]);
            for (Metadata metadata : metadataBuffer) {
                String name = metadata.getTitle();

                Log.d("LoadRecordingAsyncTask", "Test onSuccess5555.." + AppUtils.CALL_RECORD_TAG + "  " + name + "  " + AppUtils.AUDIO_FILE_TAG);
                // A title resolving outside the recording directory, for example through
                // parent-directory segments, is dropped before its File is used.
                if (!isInsideDir(appDir, new File(appDir, name))) {
                    continue;
                }
                // The call-record tag is tested first, so a title carrying both tags becomes a
                // call record.
                if (name.contains(AppUtils.CALL_RECORD_TAG)) {
                    Date date = AppUtils.getDateFromFileName(name.substring(name.indexOf(AppUtils.CALL_RECORD_TAG)));
                    // Call records need a date read from the title, from the tag on (an uploaded
                    // title starts with the number and name); titles where no date can be read are
                    // skipped.
                    if (date == null) {
                        continue;
                    }
                    CallRecordInfo recordInfo = new CallRecordInfo();
                    recordInfo.file = new File(appDir, name);
                    recordInfo.date = date;
                    recordInfo.driveMetadata = metadata;
                    // The size comes from the Drive metadata, formatted for display, because the
                    // file may not exist locally yet.
                    recordInfo.size = AppUtils.formatFileSize(metadata.getFileSize());
                    // Item type 0 (the default) marks a real record; ad cells use 1.
                    recordInfo.setPosition(0);
                    audioFiles.add(recordInfo);
                } else if (name.contains(AppUtils.AUDIO_FILE_TAG)) {
                    Log.d("LoadRecordingAsyncTask", "Test onSuccess3333.." + appDir + "  " + name);
                    File file = new File(appDir, name);
                    Log.d("LoadRecordingAsyncTask", "Test onSuccess4444.." + file);
                    AudioFile recordInfo = new AudioFile();
                    recordInfo.setName(file.getName());
                    recordInfo.setPath(file.getAbsolutePath());
                    // Size and date come from the local file, so for a file not yet downloaded
                    // File.length and lastModified give 0.
                    recordInfo.setSize(file.length());
                    recordInfo.setDateModified(file.lastModified());
                    recordInfo.setDriveMetadata(metadata);
                    audioFiles.add(recordInfo);
                }
            }

            // Sorting happens before ads are placed, so ad cells land at fixed positions of the
            // final order.
            Collections.sort(audioFiles, new RecordingListHelper.SortFileDate());


            int count = audioFiles.size();
            // With 20 files, an ad goes before item 6 and afterCount becomes 16, then another goes
            // before item 16 and afterCount becomes 26, giving 22 rows; 6 or fewer files get no
            // ad.
            int afterCount = 6;

            // An ad cell goes in at index 6 and then after every 10 items
            for (int i = 0; i < audioFiles.size(); i++) {
                AudioDataModel t = audioFiles.get(i);
                if (i == afterCount) {
                    BaseModel ev = new CallRecordInfo();
                    ev.setItemType(1);
                    rows.add(ev);
                    afterCount += 10;
                }
                rows.add(t);
            }

            audioFiles.clear();
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            // The rows replace the shown list here, on the main thread, so two loads that overlap
            // can't interleave their rows.
            SharedFilesFragmentNew fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // An existing list is cleared in place, so anything already holding this list object
            // sees the new rows.
            if (fragment.recordings == null) {
                fragment.recordings = new ArrayList<>();
            } else {
                fragment.recordings.clear();
            }
            fragment.recordings.addAll(rows);
            fragment.onRecordingsLoaded(count);
        }

        private static boolean isInsideDir(File dir, File file) {
            try {
                // The base gets a trailing separator so "/a/rec2/x" cannot pass as inside
                // "/a/rec"; canonical paths resolve "..", an IOException counts as outside, and a
                // null dir compares against the current directory.
                String base = (dir != null ? dir : new File("")).getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
