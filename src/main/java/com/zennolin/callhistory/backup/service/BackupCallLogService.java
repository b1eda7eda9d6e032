/*
 * Writes the device call log to a new XML backup file, then tells the app to refresh its list.
 * IntentService runs onHandleIntent on a worker thread, one intent at a time. The logs come from
 * BackupDataHandler, are stored in CallLogSingleton, and each one is serialized as a call-log
 * element under a single root element. Success is announced with a local update_list broadcast;
 * any exception is logged and reported by a toast posted to the main thread.
 */
package com.zennolin.callhistory.backup.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolin.callhistory.backup.BackupDataHandler;
import com.zennolin.callhistory.backup.CallLog;
import com.zennolin.callhistory.backup.CallLogSingleton;
import com.zennolin.callhistory.backup.Utilities;
import com.zennolin.callhistory.helpers.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class BackupCallLogService  extends IntentService {
    private List<CallLog> callLogs = new ArrayList<>();
    private XmlSerializer serializer;
    private FileOutputStream fos;
    /**
     * Created along with the service object on the main thread, so runnables posted from the
     * worker thread run there, which is the thread a toast needs.
     */
    private final Handler handler = new Handler();

    public BackupCallLogService() {
        super("BackupCallLogService");

    }

    /**
     * Creating xml file .
     */
    @Override
    protected void onHandleIntent(Intent intent) {


        try {

            // The millisecond timestamp gives each backup a distinct name, so a new backup does
            // not replace an older one.
            String fileName = Constants.FILE_PREFIX + System.currentTimeMillis() + ".xml";

            File file = new File(Utilities.getFilePath(fileName, getApplicationContext()));



            if (file.exists()) file.delete();

            fos = new FileOutputStream(file);
            serializer = Xml.newSerializer();


            serializer.setOutput(fos, Constants.ENCODING);
            // A null encoding falls back to the one given to setOutput, and true writes
            // standalone='yes' in the XML declaration.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature(Constants.SERIALIZER_FEATURE, true);
            serializer.startTag(null, Constants.ROOT_TAG);

            ArrayList<CallLog> callLogs = BackupDataHandler.getCallLogs(this);
            // Shares the freshly read list through the singleton before writing, so it is stored
            // even if serializing fails later.
            CallLogSingleton.getInstance().setCallLogs(callLogs);
            // Each entry writes its child tags in a fixed order: number, name, date, type,
            // duration, id, uniqueId, photo uri.
            for (CallLog callDetails : callLogs) {
                Log.d("TAG", "onHandleIntent: " + callDetails.getDuration() + " " + callDetails.getUniqueId());
                serializer.startTag(null, Constants.CALL_LOG_TAG);

                serializer.startTag(null, Constants.NUMBER_TAG);
                serializer.text(callDetails.getNumber());
                serializer.endTag(null, Constants.NUMBER_TAG);

                serializer.startTag(null, Constants.NAME_TAG);
                serializer.text(callDetails.getName());
                serializer.endTag(null, Constants.NAME_TAG);

                serializer.startTag(null, Constants.DATE_TAG);
                serializer.text(callDetails.getDate());
                serializer.endTag(null, Constants.DATE_TAG);

                serializer.startTag(null, Constants.TYPE_TAG);
                // Appending an empty string turns the type value into text for the serializer.
                serializer.text(callDetails.getType() + "");
                serializer.endTag(null, Constants.TYPE_TAG);

                serializer.startTag(null, Constants.DURATION_TAG);
                serializer.text(callDetails.getDuration());
                serializer.endTag(null, Constants.DURATION_TAG);

                serializer.startTag(null, Constants.ID_TAG);
                serializer.text(callDetails.getId());
                serializer.endTag(null, Constants.ID_TAG);

                serializer.startTag(null, Constants.UNIQUE_ID_TAG);
                serializer.text(callDetails.getUniqueId());
                serializer.endTag(null, Constants.UNIQUE_ID_TAG);

                serializer.startTag(null, Constants.PHOTO_URI_TAG);
                serializer.text(callDetails.getPhotoUri());
                serializer.endTag(null, Constants.PHOTO_URI_TAG);

                serializer.endTag(null, Constants.CALL_LOG_TAG);
            }


            // endDocument closes every tag still open, including the root tag, which is never
            // ended explicitly.
            serializer.endDocument();

            // Pushes buffered output into the file before the broadcast, so a listener that
            // reloads the list sees the finished file.
            serializer.flush();


            Intent intent1 = new Intent("update_list");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        } catch (Exception e) {
            Log.d("TAG", "onHandleIntent: " + e.getMessage());
            handler.post(new Utilities.DisplayToastInRunnable(Constants.Messages.BACKUP_ERROR));
        }

    }
}
