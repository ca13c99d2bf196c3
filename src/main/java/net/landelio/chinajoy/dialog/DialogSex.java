package net.landelio.chinajoy.dialog;

import android.app.Activity;

import net.landelio.chinajoy.R;

/**
 * Bottom sheet for picking a gender, the two-choice sheet of Dialogchoosephoto with its own rows:
 * the first row (array_sex1) calls btnPickByTake, the second (array_sex2) calls btnPickBySelect.
 */
public abstract class DialogSex extends Dialogchoosephoto {

    public DialogSex(Activity activity) {
        super(activity, R.layout.dialog_sex);
    }
}
