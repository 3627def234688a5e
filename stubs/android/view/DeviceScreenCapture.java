/*
 * Stand-in for the device's display capture (the static four-int screenshot method that the
 * platform offered): draws the application windows the host shows into a bitmap of the panel's
 * size. System windows, such as the clip services' own overlays, lie above the captured layers.
 */
package android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class DeviceScreenCapture {

    public static Bitmap screenshot(int width, int height, int minLayer, int maxLayer) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            if (!(lp instanceof WindowManager.LayoutParams)
                    || ((WindowManager.LayoutParams) lp).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
