package net.landelio.chinajoy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.File;

import net.landelio.chinajoy.R;

/**
 * Bottom menu for getting a picture for the activity that opened it. "Choose from album" starts the
 * gallery with the first request code, and the picked Uri comes back in the result's data.
 * "Take a photo" first tells the output listener the path of a new file under the app's Pictures
 * folder and then starts the camera with the second request code, writing into that file.
 */
public class MediaMenuDialog extends BaseDialog implements View.OnClickListener {

    public interface OnOutPutListener {
        void onOutPut(String filePath);
    }

    // No initializers: BaseDialog calls initView from its constructor, before they would run.
    private Activity activity;
    private OnOutPutListener outPutListener;
    private int pickRequestCode;
    private int takeRequestCode;

    public MediaMenuDialog(Activity activity) {
        super(activity, R.layout.dialog_choose_photo);
        this.activity = activity;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void initView(Dialog dialog, View rootView) {
        rootView.findViewById(R.id.btnPickByTake).setOnClickListener(this);
        rootView.findViewById(R.id.btnPickBySelect).setOnClickListener(this);
        rootView.findViewById(R.id.ui_dialog_cancel).setOnClickListener(this);
    }

    @Override
    protected int provideDialogWidth(Context context) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public MediaMenuDialog setOutPutListener(OnOutPutListener listener) {
        this.outPutListener = listener;
        return this;
    }

    /**
     * pickRequestCode is used for the gallery, takeRequestCode for the camera.
     */
    public MediaMenuDialog setRequestCode(int pickRequestCode, int takeRequestCode) {
        this.pickRequestCode = pickRequestCode;
        this.takeRequestCode = takeRequestCode;
        return this;
    }

    public MediaMenuDialog showPhoto() {
        show();
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPickByTake) {
            takePhoto();
        } else if (id == R.id.btnPickBySelect) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, pickRequestCode);
        }
        dismiss();
    }

    private void takePhoto() {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
        Uri uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "net.landelio.chinajoy.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The path is handed over before the camera starts, so it is known when the result
        // comes back.
        if (outPutListener != null) {
            outPutListener.onOutPut(file.getAbsolutePath());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, takeRequestCode);
    }
}
