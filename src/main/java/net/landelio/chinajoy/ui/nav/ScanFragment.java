package net.landelio.chinajoy.ui.nav;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import net.landelio.chinajoy.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The scan tab. While the tab is shown the camera preview runs and each preview frame is read as a
 * QR code: a web link opens in WebViewActivity, any other text shows on the page.
 */
public class ScanFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TextView resultView;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * The preview's surface while it exists; the camera draws on it from then on.
     */
    private SurfaceHolder surface;
    private final QRCodeReader reader = new QRCodeReader();

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        resultView = view.findViewById(R.id.ui_scan_result);
        ((SurfaceView) view.findViewById(R.id.ui_scan_preview)).getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            openCamera();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            releaseCamera();
        } else if (isResumed()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA) || Camera.getNumberOfCameras() == 0) {
            resultView.setText(R.string.ui_scan_no_camera);
            return;
        }
        try {
            camera = Camera.open(0);
        } catch (RuntimeException e) {
            // Another app holds the camera.
            resultView.setText(R.string.ui_scan_no_camera);
            return;
        }
        resultView.setText("");
        // Turns the picture as the screen is turned (the formula for a back camera).
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int screen = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        camera.setDisplayOrientation((info.orientation - screen + 360) % 360);
        previewSize = camera.getParameters().getPreviewSize();
        if (surface != null) {
            showPreviewOn(surface);
        }
        camera.setPreviewCallback(this);
        // Until the surface exists the preview waits for it (surfaceCreated hands it over).
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void showPreviewOn(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surface = holder;
        if (camera != null) {
            showPreviewOn(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surface = null;
    }

    /**
     * A preview frame (NV21: its first width × height bytes are the grey picture). A frame without
     * a code changes nothing.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false))))
                    .getText();
        } catch (ReaderException e) {
            return;
        }
        if (URLUtil.isNetworkUrl(text)) {
            // The camera stops at once, so the frames that follow do not open the link again;
            // it opens again when the page comes back.
            releaseCamera();
            startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("url", text));
        } else {
            resultView.setText(text);
        }
    }
}
