/*
 * Holds a DialogBuilder and hands back a dialog from it, building a new one only when no earlier
 * dialog is still on screen.
 */
package com.melvenix.android.event;

import android.app.Activity;
import android.app.Dialog;
import androidx.annotation.NonNull;

import com.melvenix.android.dailog.DialogBuilder;

public class DialogEvent {

    private DialogBuilder dialog;

    public DialogEvent(DialogBuilder dialog) {
        this.dialog = dialog;
    }

    /**
     * Builds only when lastDialog is null or not showing; otherwise returns lastDialog itself, so
     * no second dialog is built.
     */
    public Dialog show(@NonNull Activity context, Dialog lastDialog) {
        if(lastDialog == null || !lastDialog.isShowing()){
            return dialog.build(context);
        }
        return lastDialog;
    }

    public DialogBuilder getDialog() {
        return dialog;
    }
}
