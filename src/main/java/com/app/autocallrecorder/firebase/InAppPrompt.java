/*
 * Shows a promotional image downloaded from a URL given in the launching intent. A tap on the
 * image leads to a target that is either an activity class name or a web link. Class names must
 * resolve to an Activity subclass, and links must use http or https. Any other target, or a
 * failure while resolving it, falls back to the app's main screen. The image loads through
 * DownloadImage in the background and is set on the ImageView when it arrives.
 */
package com.app.autocallrecorder.firebase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.AppUtils;

import java.io.InputStream;
import java.net.URL;

public class InAppPrompt extends Activity {
    ImageView imageView;
    /**
     * Closes this prompt after starting the main activity, so back does not return to it.
     */
    private void openMainScreen() {

        Intent intent = new Intent(this, AppUtils.getMainActivityClass(this));
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_prompt);


        // Extra holds "imageUrl,target" where target is a URL or an activity class name
        String [] temp = getIntent().getStringExtra("IN_APP_TEXT").split(",");
        if(temp[0]!=null)
            new DownloadImage().execute(temp[0]);
        String actionTarget = temp[1];

        imageView = (ImageView)findViewById(R.id.prompt_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets without "http" anywhere are treated as class names. Anything else goes
                // through the scheme check below.
                if(!actionTarget.contains("http")) {
                    Class echoClass = null;
                    try {
                        // Passing false loads the class without running its static initialisers.
                        // The assignability check then rejects anything that is not an Activity.
                        Class<?> loaded = Class.forName(actionTarget.trim(), false, getClassLoader());
                        if (Activity.class.isAssignableFrom(loaded)) {
                            echoClass = loaded;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (echoClass != null) {
                        finish();
                        Intent buyPremium = new Intent(InAppPrompt.this, echoClass);
                        startActivity(buyPremium);
                    }
                    else {
                        openMainScreen();
                        return;
                    }
                }
                else {
                    try {
                        Uri targetUri = Uri.parse(actionTarget.trim());
                        String scheme = targetUri.getScheme();
                        // A target such as "xhttp:..." passes the contains check but fails here,
                        // so it falls back to the main screen.
                        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                            openMainScreen();
                            return;
                        }
                        finish();
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(targetUri);
                        startActivity(webIntent);
                    } catch (Exception e) {
                        openMainScreen();
                        return;
                    }
                }
            }
        });
    }
    /**
     * Fetches and decodes the image on a background thread. Any failure yields null, which leaves
     * the ImageView showing no bitmap.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... urls) {

            String imageURL = urls[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where touching imageView is permitted. imageView is already
            // assigned by this point, because onCreate sets it right after starting the task.
            imageView.setImageBitmap(result);
        }
    }
}
