/*
 * showPrompt builds and shows the dialog in one step and returns it, so a caller can dismiss it
 * later; its only button simply dismisses it.
 */
package com.app.dashboardnew.custom_prompt;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain dialog with a title, a message and one button that closes it.
 */
public class CustomPromptUtil {

    public static AlertDialog showPrompt(Context context, String title, String message, String buttonText, String tag) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
