/*
 * Base activity that links Google Sign-In to Google Drive and moves recordings between Drive and
 * local storage. Sign-in runs in CloudSignInAsyncTask, either silently from the last stored
 * account or through the sign-in screen. A granted account reaches initDriveClients, which builds
 * the Drive clients, sets the signed-in flag and calls the subclass hook onAccountReady. Downloads
 * go through downloadContents, which streams one Drive file into a local path chosen by
 * getLocalFile; batch downloads chain it file by file while a shared progress dialog counts
 * completions. The Drive picker is turned into a Task through the openFileTask field, which
 * onActivityResult completes. The Drive client fields are set only in initDriveClients, so Drive
 * calls need a successful sign-in first.
 */
package com.app.dashboardnew.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.fragments.RecordedFragmentnew;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.app.dashboardnew.model.AudioFile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply onAccountReady and onSignInCancelled, and can use the protected Drive clients,
 * progress dialog and download helpers once sign-in has finished.
 */
public abstract class CloudBaseActivityNew extends BaseActivity {
    /**
     * Both client fields stay null until initDriveClients runs with a signed-in account.
     */
    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    /**
     * Set true only by initDriveClients, and cleared by onSignedOut or onSignInFailed; startSignIn
     * checks it to avoid signing in twice.
     */
    private boolean signedIn = false;
    /**
     * Filled asynchronously by LoadAccountImage after sign-in, so it can be null for a while after
     * onAccountReady fires.
     */
    private Bitmap accountImage;

    /**
     * Bridges the Drive picker activity to a Task: openFilePicker replaces it on each call and
     * onActivityResult completes it for request code 1.
     */
    private TaskCompletionSource<DriveId> openFileTask;
    /**
     * Static, so it is shared by every instance; onRestart checks it, clears it and retries a
     * silent sign-in.
     */
    public static boolean signInPending = false;
    /**
     * Shared by the batch download methods and by createProgressDialog, incrementProgress and
     * dismissProgress, which all expect it to have been created first.
     */
    private ProgressDialog downloadProgressDialog;


    /**
     * Reads the account stored by GoogleSignIn, which returns null when no one has signed in, so
     * callers should only use this after sign-in.
     */
    public String getAccountEmail() {
        return getLastSignedInAccount(this).getEmail();
    }

    public String getAccountDisplayName() {
        return getLastSignedInAccount(this).getDisplayName();
    }

    /**
     * Returns null instead of throwing when the account has no profile photo.
     */
    private String getAccountPhotoUrl() {
        final Uri photoUrl = getLastSignedInAccount(this).getPhotoUrl();
        if (photoUrl == null) return null;
        return photoUrl.toString();
    }

    public Bitmap getAccountImage() {
        return this.accountImage;
    }

    protected void setAccountImage(Bitmap image) {
        this.accountImage = image;
    }

    public boolean isSignedIn() {
        return this.signedIn;
    }

    protected abstract void onAccountReady();

    protected abstract void onSignInCancelled();

    /**
     * Subclasses that override this should call super so the signed-in flag is cleared.
     */
    protected void onSignedOut() {
        this.signedIn = false;
    }

    /**
     * The listener is optional here; each callback checks it for null. Callbacks are bound to this
     * activity, so they are dropped once it is destroyed.
     */
    private void deleteDriveFile(DriveFile driveFile, final OnDriveActionListener listener) {
        getDriveResourceClient().delete(driveFile)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                });
    }

    /**
     * The scopes requested here must match getRequiredScopes, otherwise the silent check in
     * CloudSignInAsyncTask would never accept the stored account.
     */
    private GoogleSignInClient getSignInClient(Context context) {
        return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestEmail()
                .requestProfile()
                .build());
    }

    /**
     * Sized for the two Drive scopes the sign-in client asks for.
     */
    private Set<Scope> getRequiredScopes() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        return requiredScopes;
    }

    private GoogleSignInAccount getLastSignedInAccount(final Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Order matters: the clients and flag are set before onAccountReady so the subclass can use
     * them at once; the old image is then cleared and a new one loads in the background.
     */
    private void initDriveClients(final GoogleSignInAccount account) {
        this.driveClient = Drive.getDriveClient(getApplicationContext(), account);
        this.driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
        this.signedIn = true;
        onAccountReady();
        this.accountImage = null;
        loadAccountImage(getAccountPhotoUrl());
    }

    /**
     * Runs on the shared thread pool, and the weak reference lets the activity be collected while
     * the image is loading.
     */
    private void loadAccountImage(final String accountPhotoUrl) {

        new LoadAccountImage(new WeakReference<>(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountPhotoUrl);
    }


    /**
     * Supports two model types that carry Drive metadata; any other type does nothing and calls no
     * listener. A model without metadata reports an error instead of deleting.
     */
    public void deleteRecording(AudioDataModel audioDataModel, final OnDriveActionListener listener) {
        if (audioDataModel instanceof CallRecordInfo) {
            final CallRecordInfo recordInfo = (CallRecordInfo) audioDataModel;
            final Metadata driveMetadata = recordInfo.driveMetadata;
            if (driveMetadata == null) {
                if (listener != null) {
                    listener.onError("Null CallRecordInfo ");
                }
                return;
            }
            deleteDriveFile(driveMetadata.getDriveId().asDriveFile(), listener);
        } else if (audioDataModel instanceof AudioFile) {
            AudioFile recordInfo = (AudioFile) audioDataModel;
            if (recordInfo.getDriveMetadata() == null) {
                if (listener != null) {
                    listener.onError("Null CallRecordInfo ");
                }
                return;
            }
            deleteDriveFile(recordInfo.getDriveMetadata().getDriveId().asDriveFile(), listener);
        }

    }


    /**
     * Same null guard as deleteRecording, for callers that already hold the Metadata.
     */
    protected void deleteMetadataFile(Metadata driveMetadata, final OnDriveActionListener listener) {
        if (driveMetadata == null) {
            if (listener != null) {
                listener.onError("Null Metadata ");
            }
            return;
        }
        deleteDriveFile(driveMetadata.getDriveId().asDriveFile(), listener);
    }


    /**
     * The list must not be empty, because downloadAll reads index 0 at once. The list is consumed:
     * each finished item is removed from it, so a fully successful run leaves the caller's list
     * empty.
     */
    public void startDownload(List<Metadata> metadataList) {
        // The dialog maximum is the file count, so each finished file advances it by one; for 3
        // files it goes 0, 1, 2, 3.
        this.downloadProgressDialog = createProgressDialog(metadataList.size(), "Downloading...");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        downloadAll(metadataList, executor);
    }

    // Downloads the files one after another, removing each from the list once it is done
    private void downloadAll(final List<Metadata> metadataList, final ExecutorService executor) {
        // Always the head of the list, since finished items are removed from the front.
        final Metadata metadata = metadataList.get(0);
        DriveId driveId = metadata.getDriveId();
        downloadContents(driveId.asDriveFile(), getLocalFile(metadata), new OnDriveActionListener() {
            @Override
            public void onSuccess() {
                // Removing before the size check is what ends the recursion: after the last file
                // the list reaches size 0 and finishDownload runs.
                metadataList.remove(0);
                incrementProgress();
                if (metadataList.size() == 0) {
                    finishDownload(executor);
                    showAlert(getString(R.string.download_complete));
                } else {
                    downloadAll(metadataList, executor);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // The first failure stops the whole batch; files after it in the list are not
                // tried.
                finishDownload(executor);
                showToastText(errorMsg);
            }
        });
    }

    /**
     * Runs on both success and failure of a batch, so the static refresh flag is set even when
     * only some files were saved.
     */
    private void finishDownload(ExecutorService executor) {
        RecordedFragmentnew.refreshPending = true;
        dismissProgress();
        executor.shutdown();
    }

    /**
     * The local name is the part of the Drive title from the first AppUtils marker onward, with
     * TITLE_MARKER_ONE checked before TITLE_MARKER_TWO. With no marker the name stays empty and
     * the result is the recording directory itself.
     */
    public File getLocalFile(Metadata metadata) {
        String imageName = metadata.getTitle();
        String folderName = "";
        if (imageName.contains(AppUtils.TITLE_MARKER_ONE)) {
            folderName = imageName.substring(imageName.indexOf(AppUtils.TITLE_MARKER_ONE));
        } else if (imageName.contains(AppUtils.TITLE_MARKER_TWO)) {
            folderName = imageName.substring(imageName.indexOf(AppUtils.TITLE_MARKER_TWO));
        }
        File downloadFile = new File(AppUtils.getRecordingDir(this), folderName);
        // A name that would resolve outside the recording directory has its separators replaced
        // with underscores, so a name like a/../../b becomes a_.._.._b and stays a single entry in
        // that directory.
        if (!folderName.isEmpty()) {
            // Using the "." child makes the canonical path equal the recording directory itself,
            // giving isInsideDir a resolved base to compare against.
            File baseDir = new File(AppUtils.getRecordingDir(this), ".");
            if (!isInsideDir(baseDir, downloadFile)) {
                downloadFile = new File(AppUtils.getRecordingDir(this), folderName.replace(File.separatorChar, '_'));
            }
        }
        return downloadFile;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * check.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            // Adding a trailing separator stops a sibling such as /base2 from matching base /base;
            // the directory itself also fails the check, because its path lacks the separator.
            return file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as outside, which sends
            // getLocalFile to the flattened name.
            return false;
        }
    }

    /**
     * Signed in leads to the logout dialog; signed out leads to interactive sign-in, which can
     * show the sign-in screen.
     */
    protected void toggleAccount() {

        if (isSignedIn()) {
            showLogoutDialog();
        } else {
            promptSignIn();
        }
    }

    protected void dismissProgress() {
        downloadProgressDialog.dismiss();
    }

    /**
     * Silent sign-in only: if the stored account lacks the required scopes, the task returns null
     * and nothing visible happens.
     */
    public void startSignIn() {
        if (this.signedIn) return;
        new CloudSignInAsyncTask(new WeakReference(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Opens the Drive picker positioned in the given folder; the Task completes with the chosen
     * file's DriveId, or fails when the picker is cancelled.
     */
    protected Task<DriveId> pickBackupFolder(DriveId driveId) {
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder()
                        .setActivityStartFolder(driveId)
                        .build();
        return openFilePicker(openOptions);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; read returns -1 at end of file, which ends
     * the loop.
     */
    protected byte[] readFileBytes(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    protected DriveClient getDriveClient() {
        return driveClient;
    }

    public DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    /**
     * Replaces any earlier dialog in the shared field. The dialog cannot be cancelled by back or
     * outside taps, so only dismissProgress closes it.
     */
    protected ProgressDialog createProgressDialog(int count, String message) {
        this.downloadProgressDialog = new ProgressDialog(this);
        this.downloadProgressDialog.setTitle(null);
        this.downloadProgressDialog.setMessage(message);
        this.downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.downloadProgressDialog.setProgress(0);
        this.downloadProgressDialog.setCancelable(false);
        this.downloadProgressDialog.setCanceledOnTouchOutside(false);
        this.downloadProgressDialog.setMax(count);
        this.downloadProgressDialog.show();
        return downloadProgressDialog;
    }

    protected ProgressDialog getProgressDialog() {
        return downloadProgressDialog;
    }

    /**
     * Completion callback for Drive operations; onError gets the exception message, which can be
     * null.
     */
    public interface OnDriveActionListener {

        void onSuccess();

        void onError(String errorMsg);
    }

    protected void incrementProgress() {
        this.downloadProgressDialog.incrementProgressBy(1);
    }

    /**
     * The dialog cannot be dismissed without choosing, so one of the two buttons always decides.
     * When finishOnFailure is true, No closes the activity.
     */
    protected void confirmDownload(Context context, final DriveId driveId, final boolean finishOnFailure) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Do you want to download?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        downloadFile(driveId.asDriveFile(), finishOnFailure);
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (finishOnFailure) {
                            finish();
                        }
                    }
                });
        AlertDialog driveAlert = alertDialogBuilder.create();
        driveAlert.setCancelable(false);
        driveAlert.setCanceledOnTouchOutside(false);
        driveAlert.show();
    }


    /**
     * Looks among the non-trashed folders directly under the Drive root for one with a fixed
     * title, then opens the picker inside it.
     */
    protected void listBackupFolder(final boolean finishOnFailure) {
        if (!isSignedIn()) {
            showToastText(getString(R.string.sign_in_required));
            return;
        }
        // hideProgress is called on both the success and failure paths below, so the indicator
        // does not stay up.
        showProgress();
        getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(@NonNull Task<DriveFolder> task) throws Exception {
                        Query query = new Query.Builder()
                                .addFilter(Filters.and(
                                        Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder")
                                        , Filters.eq(SearchableField.TRASHED, Boolean.FALSE)
                                ))
                                .build();
                        // The query runs only on the root folder's children, so a backup folder
                        // nested deeper is not found.
                        return getDriveResourceClient().queryChildren(task.getResult(), query);
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer iterator) {
                        hideProgress();
                        // Only the first matching folder is used; the return right after the
                        // picker starts skips the "not found" toast.
                        for (Metadata metadata : iterator) {
                            if (metadata.getTitle().equals("Auto Call Recorder Files") && metadata.isFolder()) {
                                pickBackupFolder(metadata.getDriveId())
                                        .addOnCompleteListener(CloudBaseActivityNew.this, new OnCompleteListener<DriveId>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DriveId> task) {
                                                // A cancelled or failed pick goes here as well,
                                                // because onActivityResult sets an exception on the
                                                // picker task.
                                                if (task.isSuccessful() && task.getResult() != null) {
                                                    DriveId driveId = task.getResult();
                                                    confirmDownload(CloudBaseActivityNew.this, driveId, finishOnFailure);
                                                } else {
                                                    if (finishOnFailure) {
                                                        finish();
                                                    }
                                                }
                                            }
                                        })
                                        .addOnSuccessListener(CloudBaseActivityNew.this, new OnSuccessListener<DriveId>() {
                                            @Override
                                            public void onSuccess(DriveId driveId) {
                                            }
                                        });
                                return;
                            }
                        }
                        // Reached only when no child folder matched both the title and the folder
                        // check.
                        showToastText("No backup file found");
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgress();
                        e.printStackTrace();
                        showToastText(e.getMessage());
                        // Lets callers started just to restore a backup close themselves when the
                        // Drive query fails.
                        if (finishOnFailure) {
                            finish();
                        }
                    }
                });

    }

    /**
     * Only Yes signs out; No just closes the dialog and the account stays signed in.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.logout_title));
        builder.setIcon(R.drawable.dialog_icon);
        builder.setMessage("Want to logout from this account?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        signOut();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Interactive mode shows progress before starting and, if the stored account lacks the scopes,
     * launches the sign-in screen with request code 0.
     */
    protected void promptSignIn() {
        new CloudSignInAsyncTask(new WeakReference(this), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the Drive file picker, 0 from the sign-in screen
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picker puts the selected DriveId in the result extras under this key.
                    DriveId driveId = (DriveId)
                            data.getParcelableExtra("response_drive_id");
                    openFileTask.setResult(driveId);
                } else {
                    // The guard matters because a TaskCompletionSource throws if it is completed
                    // twice.
                    if (!openFileTask.getTask().isComplete()) {
                        openFileTask.setException(new RuntimeException("Unable to open file"));
                    }
                }
                break;
            case 0:
                // A cancelled sign-in screen takes the same failure path as a rejected account.
                if (resultCode != RESULT_OK) {
                    onSignInFailed();
                    break;
                } else {
                    // Turns the sign-in result Intent into the account; success here leads into
                    // initDriveClients just as a silent sign-in does.
                    Task<GoogleSignInAccount> signInTask =
                            GoogleSignIn.getSignedInAccountFromIntent(data);

                    if (signInTask.isSuccessful()) {
                        initDriveClients(signInTask.getResult());
                    } else {
                        onSignInFailed();
                    }
                }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also hides the progress shown by interactive sign-in, then lets the subclass react through
     * onSignInCancelled.
     */
    private void onSignInFailed() {
        this.signedIn = false;
        hideProgress();
        showToastText("Sign-in failed.");
        onSignInCancelled();
    }

    /**
     * Only signs out of Google Sign-In. On success onSignedOut clears the flag; on failure the
     * signed-in state is left as it was.
     */
    private void signOut() {
        showProgress();
        getSignInClient(this).signOut()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        hideProgress();
                        onSignedOut();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgress();
                        showToastText("Error In Sigh Out");
                    }
                });
    }

    /**
     * Each call replaces openFileTask, so only the most recent picker's Task gets the result.
     * Request code 1 routes the result to the picker case in onActivityResult.
     */
    private Task<DriveId> openFilePicker(final OpenFileActivityOptions openOptions) {
        openFileTask = new TaskCompletionSource<>();
        getDriveClient()
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith(new Continuation<IntentSender, Void>() {
                    @Override
                    public Void then(@NonNull Task<IntentSender> task) throws Exception {
                        startIntentSenderForResult(task.getResult(),
                                1, null, 0, 0, 0);
                        return null;
                    }
                });
        return openFileTask.getTask();
    }

    /**
     * Checks for an existing local file before downloading, so an already present recording is not
     * overwritten.
     */
    private void downloadFile(DriveFile driveFile, final boolean finishOnFailure) {
        getDriveResourceClient()
                .getMetadata(driveFile)
                .addOnSuccessListener(this, new OnSuccessListener<Metadata>() {
                    @Override
                    public void onSuccess(Metadata metadata) {
                        // The local path comes from the fetched title through getLocalFile, the
                        // same mapping the batch download uses.
                        File file = getLocalFile(metadata);
                        if (file.exists()) {
                            showToastText("File Already exists");
                            if (finishOnFailure) {
                                finish();
                            }
                            return;
                        }
                        CloudBaseActivityNew.this.downloadToFile(metadata.getDriveId().asDriveFile(), file, finishOnFailure);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showToastText("Unable to retrieve metadata");
                        if (finishOnFailure) {
                            finish();
                        }
                    }
                });
    }

    /**
     * When finishOnFailure is true, the activity closes after success too, not only after an
     * error.
     */
    public void downloadToFile(DriveFile driveFile, File file, final boolean finishOnFailure) {
        showProgress();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        downloadContents(driveFile, file, new OnDriveActionListener() {
            @Override
            public void onError(String errorMsg) {
                hideProgress();
                showToastText(errorMsg);
                executor.shutdown();
                if (finishOnFailure) {
                    finish();
                }
            }

            @Override
            public void onSuccess() {
                hideProgress();
                showToastText("File successfully downloaded");
                executor.shutdown();
                // Setting the static flag lets other code see that new recordings are on disk.
                RecordedFragmentnew.refreshPending = true;
                if (finishOnFailure) {
                    finish();
                }
            }

        });
    }

    /**
     * The listener is called without a null check, so callers must pass one. It is notified on the
     * callback's thread after the file is fully written and closed.
     */
    private void downloadContents(final DriveFile driveFile, final File file, final OnDriveActionListener listener) {
        OpenFileCallback openFileCallback = new OpenFileCallback() {
            @Override
            public void onContents(@NonNull DriveContents driveContents) {
                try {
                    InputStream inputStream = driveContents.getInputStream();
                    // FileOutputStream creates or truncates the target, so a partly written file
                    // can remain if copying fails.
                    OutputStream outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int c;
                    while ((c = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, c);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    // The contents were opened read-only, so they are discarded, not committed,
                    // once the local copy is written.
                    getDriveResourceClient().discardContents(driveContents);
                    listener.onSuccess();
                    RecordedFragmentnew.refreshPending = true;
                } catch (IOException e) {
                    // IOExceptions take the same route as Drive open errors: a toast, then
                    // listener.onError.
                    onError(e);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                showToastText(e.getMessage());
                listener.onError(e.getMessage());
            }

            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
            }
        };
        getDriveResourceClient()
                .openFile(driveFile, DriveFile.MODE_READ_ONLY, openFileCallback);
    }

    /**
     * Result is either a GoogleSignInAccount when the stored account already has both Drive
     * scopes, a sign-in Intent in interactive mode, or null.
     */
    private static class CloudSignInAsyncTask extends AsyncTask<Context, Void, Object> {
        private final WeakReference<CloudBaseActivityNew> activityRef;
        /**
         * True for promptSignIn and false for startSignIn; it decides between launching the
         * sign-in screen and giving up silently.
         */
        private final boolean interactive;

        private CloudSignInAsyncTask(final WeakReference<CloudBaseActivityNew> activityRef, final boolean interactive) {
            this.activityRef = activityRef;
            this.interactive = interactive;
        }

        private CloudSignInAsyncTask(final WeakReference<CloudBaseActivityNew> activityRef) {
            this(activityRef, false);
        }

        @Override
        protected Object doInBackground(final Context... args) {
            final CloudBaseActivityNew activity = this.activityRef.get();
            final GoogleSignInAccount account = activity.getLastSignedInAccount(args[0]);
            // containsAll needs both SCOPE_FILE and SCOPE_APPFOLDER; an account granted only one
            // still needs the sign-in screen.
            if (account != null && account.getGrantedScopes().containsAll(activity.getRequiredScopes())) {
                return account;
            }
            return this.interactive ? activity.getSignInClient(args[0]).getSignInIntent() : null;
        }

        @Override
        protected void onPostExecute(final Object signInTask) {
            super.onPostExecute(signInTask);
            Log.d("ShareToGoogleAsyncTask", "Test onPostExecutegoogle44444..." + signInTask);
            if (signInTask != null) {
                final CloudBaseActivityNew activity = this.activityRef.get();
                if (signInTask instanceof GoogleSignInAccount) {
                    activity.initDriveClients((GoogleSignInAccount) signInTask);
                } else {
                    // Request code 0 sends the result to the sign-in case of onActivityResult.
                    activity.startActivityForResult(((Intent) signInTask), 0);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.interactive) {
                this.activityRef.get().showProgress();
            }
        }
    }

    /**
     * Loads the profile photo off the main thread and hands it back only if the activity still
     * exists.
     */
    private static class LoadAccountImage extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<CloudBaseActivityNew> activityRef;

        private LoadAccountImage(final WeakReference<CloudBaseActivityNew> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected Bitmap doInBackground(final String... args) {
            return AppUtils.loadBitmap(args[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // A null bitmap keeps the field null.
            if (bitmap != null && this.activityRef.get() != null) {
                this.activityRef.get().setAccountImage(bitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        broadcastBackupRefresh();
        super.onBackPressed();
    }

    /**
     * Local broadcast, so only receivers in this process registered for this action get the
     * refresh signal.
     */
    private void broadcastBackupRefresh() {
        Intent intent = new Intent("Saved_AUdio_Recording");
        intent.putExtra("backupRefresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The flag is cleared before startSignIn, so each pending request causes one silent attempt.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (signInPending) {
            signInPending = false;
            startSignIn();
        }
    }
}
