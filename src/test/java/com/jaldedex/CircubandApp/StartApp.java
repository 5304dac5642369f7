package com.jaldedex.CircubandApp;

import android.bluetooth.BluetoothGatt;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start example: MainActivity in its host, Robolectric, with one sensor played through
 * the Bluetooth shadows; the screen is saved to target/screenshot.png.
 * Run it with: mvn -B -ntp test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        BluetoothGatt gatt = zeroedLeft();
        double[] readings = {350, 356, 368, 380, 374, 362, 352, 350, 358, 371, 383, 377, 360, 351};
        for (double reading : readings) {
            send(gatt, reading);
            Thread.sleep(20);
        }

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
