/*
 * Gives a popup a frosted backdrop. execute hides the backdrop view and snapshots the activity's
 * decor view at one eighth size. It box-blurs the small bitmap in two horizontal-then-vertical
 * passes, darkens it with translucent black, and shows the result in the backdrop before running
 * the caller's runnable. If the snapshot throws or the window has no size yet, the backdrop gets
 * only the plain dim color. The singleton keeps no state between calls, and each call builds a new
 * bitmap.
 */
package syretro.delan.app.com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 弹窗背后的毛玻璃效果：把当前界面截图、缩小、模糊、压暗后铺到 blurBg 上，然后执行 Runnable
 * （通常是显示弹窗）. The caller hides blurBg again when the popup closes.
 */
public class BlurBehind {

    // 截图缩小倍数，模糊在小图上做
    private static final int SCALE = 8;
    // 盒式模糊半径（小图像素）与次数
    private static final int RADIUS = 3;
    /**
     * Each pass is one horizontal sweep into temp and one vertical sweep back into pixels. Two
     * passes of radius 3 give a smoother, wider falloff than one.
     */
    private static final int PASSES = 2;
    // 压暗用的半透明黑
    private static final int DIM_COLOR = 0x66000000;

    /**
     * Created on first use by getInstance and never replaced.
     */
    private static BlurBehind instance;

    /**
     * Synchronized so that first calls from several threads still share one instance.
     */
    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    private BlurBehind() {
    }

    /**
     * Draws the blurred snapshot into blurBg, makes it VISIBLE, then runs runnable. A null blurBg
     * only runs the runnable.
     */
    public void execute(Activity activity, Runnable runnable, View blurBg) {
        if (activity != null && blurBg != null) {
            // 截图时不要把旧的模糊层也画进去
            blurBg.clearAnimation();
            // INVISIBLE views are skipped when the decor view draws itself, and unlike GONE the
            // backdrop keeps its place in the layout during the snapshot.
            blurBg.setVisibility(View.INVISIBLE);
            Drawable drawable;
            Bitmap blurred = null;
            // Both RuntimeException and OutOfMemoryError from the snapshot are swallowed so the
            // popup still opens; blurred then stays null and the dim fallback is used.
            try {
                blurred = snapshot(activity.getWindow().getDecorView());
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (blurred != null) {
                drawable = new BitmapDrawable(activity.getResources(), blurred);
            } else {
                // 截不到图时（界面还没有尺寸）只压暗
                drawable = new ColorDrawable(DIM_COLOR);
            }
            // The snapshot is one eighth size with the window's aspect ratio, so an ImageView
            // stretches it over its whole bounds with FIT_XY; other views take it as background,
            // which is also sized to the view.
            if (blurBg instanceof ImageView) {
                ((ImageView) blurBg).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) blurBg).setImageDrawable(drawable);
            } else {
                blurBg.setBackground(drawable);
            }
            // Alpha goes back to fully opaque, so a lower value left from earlier use does not
            // fade the new backdrop.
            blurBg.setAlpha(1f);
            blurBg.setVisibility(View.VISIBLE);
        }
        // The runnable runs even when activity or blurBg is null, and otherwise only after the
        // backdrop is already visible.
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns a small, blurred and darkened copy of the view, or null if it has no size yet.
     */
    private static Bitmap snapshot(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // A 1080x1920 window gives a 135x240 bitmap; max(1, …) keeps a view narrower or shorter
        // than 8 px from asking createBitmap for a zero size.
        int w = Math.max(1, width / SCALE);
        int h = Math.max(1, height / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps full-size drawing into the small bitmap; for 1080 → 135 the factor is 0.125 on each
        // axis.
        canvas.scale(w / (float) width, h / (float) height);
        view.draw(canvas);

        // temp takes the horizontal result and the vertical sweep writes back into pixels, so
        // after every iteration pixels holds the blurred image.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            blurHorizontal(pixels, temp, w, h, RADIUS);
            blurVertical(temp, pixels, w, h, RADIUS);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        // drawColor blends the translucent black over the blurred pixels with normal alpha
        // blending rather than replacing them.
        new Canvas(bitmap).drawColor(DIM_COLOR);
        return bitmap;
    }

    // 每行取 [x-r, x+r] 的平均值，越界的取边上的像素
    private static void blurHorizontal(int[] in, int[] out, int w, int h, int r) {
        // Sliding-window average with a window of 7 pixels for radius 3. The window sum starts
        // centered on x = 0, with pixel 0 counted r + 1 times because of clamping. Each step then
        // drops the pixel at x − r and adds the one at x + r + 1, so each pixel costs four
        // additions regardless of radius.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, w)];
                // Unsigned shift for alpha so a set top bit does not make the value negative; the
                // other channels are masked after the shift.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel sum is at most 7 × 255, so every average fits in 8 bits and the
                // packed channels do not overlap.
                out[row + x] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[row + clamp(x - r, w)];
                int pIn = in[row + clamp(x + r + 1, w)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    // 每列取 [y-r, y+r] 的平均值
    private static void blurVertical(int[] in, int[] out, int w, int h, int r) {
        // Same running-sum scheme as blurHorizontal, but stepping down a column, w entries apart
        // in the array.
        int div = 2 * r + 1;
        for (int x = 0; x < w; x++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[clamp(i, h) * w + x];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int y = 0; y < h; y++) {
                out[y * w + x] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[clamp(y - r, h) * w + x];
                int pIn = in[clamp(y + r + 1, h) * w + x];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * Edge pixels stand in for out-of-range ones: with size 5, −2 becomes 0 and 6 becomes 4.
     */
    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
