/*
 * fillView launches the system camera as soon as the screen is set up. onActivityResult takes the
 * thumbnail bitmap from the "data" extra, and decode turns it into luminance data for
 * MultiFormatReader. The screen always finishes after the first camera result, with either the
 * decoded text or RESULT_CANCELED.
 */
package syretro.delan.app.com.ui.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.delan.app.syretro.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixralin.app.Util.ToastUtil;

import syretro.delan.app.com.base.BaseActivity;

/**
 * 扫码: 请系统相机拍一张照片, 用zxing识别其中的条码或二维码, 以结果码1和"result"返回
 */
public class CaptureActivity extends BaseActivity {
    /**
     * onActivityResult checks this code so it ignores results from any other request.
     */
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void initView() {
        setView(R.layout.activity_capture);
        super.initView();
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.capture_title));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        // No output URI is supplied, so the camera app returns only a small thumbnail in the
        // "data" extra; that thumbnail is what gets decoded.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A cancelled capture or missing data gives a null photo, which skips decoding altogether.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        String code = photo == null ? null : decode(photo);
        if (code == null) {
            // The toast shows only when a photo came back but held no readable code. A cancelled
            // camera closes silently.
            if (photo != null) {
                ToastUtil.showShort(this, R.string.capture_failed);
            }
            setResult(RESULT_CANCELED);
        } else {
            // The success code is 1, not RESULT_OK (-1), so a caller must check for 1 to read
            // "result".
            setResult(1, new Intent().putExtra("result", code));
        }
        finish();
    }

    private static String decode(Bitmap photo) {
        // One int per pixel. For example, a 120 by 160 thumbnail gives 19200 entries, copied row
        // by row with the stride equal to the width.
        int[] pixels = new int[photo.getWidth() * photo.getHeight()];
        photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(photo.getWidth(), photo.getHeight(), pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // Any failure, including no code found, becomes null, which onActivityResult treats as
            // an unreadable photo.
            return null;
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}
