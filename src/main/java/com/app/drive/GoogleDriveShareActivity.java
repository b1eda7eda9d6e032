/*
 * Uploads a list of call recordings, passed in the launching intent, into a Drive folder titled
 * "Auto Call Recorder Files" at the root. After sign-in the activity asks Drive to sync, then
 * looks up the folder or creates it, and caches the audio/mpeg files already inside it. It then
 * handles one record at a time: a matching existing file is deleted first and the record is
 * retried, and otherwise a new file is uploaded. Each upload result calls advanceSync, which moves
 * currentIndex on until the list is done and then shows the backup folder. The fields driveFiles,
 * recordList and currentIndex hold the state shared across these async callbacks.
 */
package com.app.drive;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.DebugLogger;
import com.app.dashboardnew.drive.CloudBaseActivityNew;
import com.app.dashboardnew.drive.SharedFilesFragmentNew;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveShareActivity extends CloudBaseActivityNew {

    /**
     * Cache of the audio/mpeg children of the app folder. It stays null if the folder query fails,
     * so no record finds a match. Entries are removed once their delete call returns, so a later
     * lookup cannot match them again.
     */
    private List<Metadata> driveFiles;
    /**
     * Filled in beginSharing from the intent extra "PARAM_EXTRA_LIST".
     */
    private ArrayList<CallRecordInfo> recordList;
    /**
     * Position of the record being processed. It is reset to 0 in beginSharing and raised once per
     * finished upload in advanceSync.
     */
    private int currentIndex = 0;

    /**
     * Chains two Drive tasks: it gets the root folder, then queries its non-trashed folder
     * children. Either way the flow continues in loadExistingFiles, or the activity exits when the
     * query fails.
     */
    private void findAppFolder() {
        Task<MetadataBuffer> task = getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(@NonNull Task<DriveFolder> task) throws Exception {

                        Query query = new Query.Builder()
                                .addFilter(Filters.and(
                                        Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                                        Filters.eq(SearchableField.TRASHED, false)))
                                .build();
                        return getDriveResourceClient().queryChildren(task.getResult(), query);
                    }
                });

        task.addOnSuccessListener(this, new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer metadatas) {
                for (Metadata metadata : metadatas) {
                    // The first folder with this exact title is used. If no child matches, a new
                    // folder is created instead, so a missing folder is rebuilt rather than
                    // treated as an error.
                    if (metadata.getTitle().equals("Auto Call Recorder Files") && metadata.isFolder()) {
                        loadExistingFiles(metadata.getDriveId().asDriveFolder());
                        return;
                    }
                }
                createAppFolder();
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast(e.getMessage());
                e.printStackTrace();
                exitSync();
            }
        });
    }


    /**
     * Handles one record. When a matching Drive file exists, handleExistingFile deletes it and
     * calls back here. Otherwise the record is uploaded, and the upload result drives the next
     * step through advanceSync.
     */
    private void syncRecord(final DriveFolder appFolder, final CallRecordInfo item) {
        final String fileName = this.buildFileName(item);
        // Matching tries both the built title and the local file name as passed through
        // AppUtils.sanitizeName.
        final Metadata filteredMetadata = this.findMatchingMetadata(fileName, AppUtils.sanitizeName(item.file.getName()));
        if (filteredMetadata != null) {
            this.handleExistingFile(appFolder, item, filteredMetadata);
            return;
        }
        this.uploadNewFile(appFolder, item, fileName);
    }

    /**
     * Create a new folder in the root folder
     */
    private void createAppFolder() {
        Task<DriveFolder> task = getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(@NonNull Task<DriveFolder> task) throws Exception {
                        DriveFolder parentFolder = task.getResult();
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle("Auto Call Recorder Files")
                                .setMimeType(DriveFolder.MIME_TYPE)
                                .setStarred(true)
                                .build();
                        return getDriveResourceClient().createFolder(parentFolder, changeSet);
                    }
                });

        task.addOnSuccessListener(this, new OnSuccessListener<DriveFolder>() {
            @Override
            public void onSuccess(DriveFolder driveFolder) {
                // A newly created folder is still queried, which leaves driveFiles empty, so every
                // record goes to uploadNewFile.
                loadExistingFiles(driveFolder);
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast("Error in creating Folder");
                exitSync();
            }
        });
    }

    /**
     * Shared exit path for sign-in, folder lookup and folder creation failures.
     */
    private void exitSync() {
        this.hideProgress();
        this.finish();
    }

    /**
     * Prefixes the file name with the number and contact name when they are present. For example,
     * number "555", name "Ann" and file "rec.mp3" give "555_Ann_rec.mp3". With an empty name the
     * result is "555_rec.mp3".
     */
    private String buildFileName(final CallRecordInfo item) {
        final String number = item.phoneNumber;
        final String name = item.contactName;
        final String formalFileName = item.file.getName();
        String realName = "";
        if (!TextUtils.isEmpty(number))
            realName += number + "_";
        if (!TextUtils.isEmpty(name))
            realName += name + "_";
        realName += formalFileName;
        return realName;
    }

    /**
     * A failed sync is only logged, and the folder lookup still runs on possibly stale metadata.
     */
    private void requestDriveSync() {
        getDriveClient().requestSync()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        findAppFolder();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                findAppFolder();
            }
        });
    }

    /**
     * Both outcomes lead to beginSharing. On failure, driveFiles keeps its previous value.
     */
    private void loadExistingFiles(final DriveFolder parent) {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                .build();

        getDriveResourceClient().queryChildren(parent, query)
                .addOnSuccessListener(this, new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadatas) {
                        if (metadatas != null) {
                            driveFiles = new ArrayList<Metadata>();
                            for (Metadata metadata : metadatas) {
                                driveFiles.add(metadata);
                            }
                        }
                        beginSharing(parent);
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                beginSharing(parent);
            }
        });
    }

    /**
     * Creates Drive contents, writes the whole local file into them, then creates an audio/mpeg
     * file titled with the built name in the app folder. Success and failure both call
     * advanceSync, so one failed record does not stop the rest.
     */
    private void uploadNewFile(final DriveFolder parent, final CallRecordInfo item, final String name) {
        Task<DriveFile> driveFileTask = getDriveResourceClient()
                .createContents()
                .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<DriveContents> task) throws Exception {
                        DriveContents contents = task.getResult();
                        OutputStream output = contents.getOutputStream();
                        try {
                            // An IOException from reading the file is logged, the contents are
                            // discarded and the task fails, so no Drive file is created.
                            output.write(readFileBytes(item.file));
                        } catch (IOException e) {
                            e.printStackTrace();
                            getDriveResourceClient().discardContents(contents);
                            throw e;
                        }
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(name)
                                .setMimeType("audio/mpeg")
                                .setStarred(true)
                                .build();

                        return getDriveResourceClient().createFile(parent, changeSet, contents);
                    }
                });


        driveFileTask.addOnSuccessListener(this, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile driveFile) {
                advanceSync(parent, true);
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.file_upload_error));
                advanceSync(parent, false);
            }
        });
    }

    /**
     * Counts the record as done and, on success only, raises the progress and sets
     * SharedFilesFragmentNew.reloadPending so the shared-files list can reload. It then either
     * syncs the next record or finishes.
     */
    private void advanceSync(final DriveFolder driveFolder, boolean syncSuccess) {
        currentIndex++;
        if (syncSuccess) {
            SharedFilesFragmentNew.reloadPending = true;
            incrementProgress();
        }
        if (currentIndex >= recordList.size()) {
            dismissProgress();
            // The dialog's progress is compared with the number of records processed. When they
            // are equal, every record counted a success. A failed upload makes them differ and
            // selects the second message.
            if (getProgressDialog().getProgress() == currentIndex) {
                showToast("Files Synced Successfully");
            } else {
                showToast("Some files are already Synced");
            }
            listBackupFolder(true);
            return;
        }
        syncRecord(driveFolder, recordList.get(currentIndex));
    }

    private void beginSharing(final DriveFolder driveFolder) {
        hideProgress();
        // The list is read only here, after the folder is known. The progress dialog's maximum is
        // the record count.
        recordList = (ArrayList<CallRecordInfo>) this.getIntent().getSerializableExtra("PARAM_EXTRA_LIST");
        currentIndex = 0;
        createProgressDialog(recordList.size(), "Sharing...");
        syncRecord(driveFolder, recordList.get(currentIndex));
    }

    /**
     * Returns the first cached file whose title contains the sanitized name or equals the built
     * name. For example, the title "555_Ann_rec.mp3" matches the sanitized name "rec.mp3" through
     * contains.
     */
    private Metadata findMatchingMetadata(final String fileName, final String sanitizeName) {
        if (this.driveFiles == null) return null;
        for (Metadata metadata : driveFiles) {
            final String name = metadata.getTitle();
            if (name.contains(sanitizeName) || name.equals(fileName)) {
                return metadata;
            }
        }
        return null;
    }

    @Override
    protected void onAccountReady() {
        // Sets the inherited signInPending flag before starting the sync chain.
        signInPending = true;
        requestDriveSync();
    }

    @Override
    protected void onSignInCancelled() {
        showToast("Error in Sign In");
        exitSync();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Drive work starts only after the base class reports an account through
        // onAccountReady.
        promptSignIn();
    }

    /**
     * Whether or not the delete succeeds, the metadata is dropped from the cache and the record is
     * retried. Each pass removes one entry, so the retries end once no cached title matches, and
     * the record is then uploaded.
     */
    private void handleExistingFile(final DriveFolder parent, final CallRecordInfo item, final Metadata metadata) {
        this.deleteMetadataFile(metadata, new OnDriveActionListener() {
            @Override
            public void onError(String error) {
                DebugLogger.log("GoogleDriveShareActivityNew", "Error in onError " + error);
                driveFiles.remove(metadata);
                syncRecord(parent, item);
            }

            @Override
            public void onSuccess() {
                driveFiles.remove(metadata);
                syncRecord(parent, item);
            }
        });
    }
}
