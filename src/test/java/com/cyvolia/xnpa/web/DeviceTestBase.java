package com.cyvolia.xnpa.web;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;

import java.util.ArrayList;
import java.util.List;

import standins.cloud.CloudImages;

/** Shared steps of the device screens' tests (maps, NB and gas devices). */
public abstract class DeviceTestBase extends AppTest {

    /** Taps the home list's row that shows text. */
    protected void clickRow(String text) {
        // The home list fills in later, so the row is awaited before the tap.
        host.waitUntil("row " + text, () -> AppHost.findText(text) != null);
        host.clickItem(text);
    }

    /** The texts of a view that is not in a window (a map's info window). */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        AppHost.collectTexts(v, out);
        return out;
    }

    /** Waits until the image shows the icon the cloud stand-in serves at this path. */
    protected void waitForIcon(ImageView view, String path) {
        byte[] png = CloudImages.png(path);
        // Only pixel (2, 2) is compared; it is decoded once so the wait compares a single int.
        int expected = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(2, 2);
        // Any drawable other than a bitmap, such as one still loading, fails the check.
        host.waitUntil("icon " + path, () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2) == expected);
    }
}
