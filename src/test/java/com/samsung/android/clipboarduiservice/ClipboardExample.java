/*
 * Runs the panel once from the command line on the host. Each value of the clips property becomes
 * a clip, FrameworkHost copies them and opens the panel, and each grid item prints as one line.
 * The panel is then closed through the binder, with a report of whether it and its service ended.
 * The last value given prints as clip 0.
 */
package com.samsung.android.clipboarduiservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.clipboarduiservice.view.ClipboardNormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the framework's part on the host device and prints what the panel lists.
 * mvn -B test -Dtest=ClipboardExample -Dclips="first clip|https://example.com|/tmp/photo.png"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipboardExample {
    @Test
    public void run() throws Exception {
        List<ClipboardData> clips = new ArrayList<>();
        // Without the property, two text clips are used. A path to a decodable picture becomes an
        // image clip, and an http, https or file address in any letter case becomes a URI clip.
        // Anything else, a non-picture file path included, becomes a text clip.
        for (String value : System.getProperty("clips", "first clip|second clip").split("\\|")) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the size and loads no pixels; outWidth is positive only when the value
            // names a file that decodes, so any other value falls through to the next branches.
            bounds.inJustDecodeBounds = true;
            if (new File(value).isFile()) BitmapFactory.decodeFile(value, bounds);
            if (bounds.outWidth > 0) {
                clips.add(new ClipboardData(3, ClipData.newRawUri("", Uri.fromFile(new File(value)))));
            } else if (value.matches("(?i)(https?|file)://.*")) {
                clips.add(FrameworkHost.uri(value));
            } else {
                clips.add(FrameworkHost.text(value));
            }
        }
        FrameworkHost host = new FrameworkHost(clips.toArray(new ClipboardData[0]));
        ClipboardNormalDialog panel = host.show();

        ViewGroup grid = FrameworkHost.grid(panel);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("clip " + i + ": " + describe(grid.getChildAt(i)));
        }
        System.out.println("isShowing: " + host.ui.isShowing());

        host.ui.dismiss(0, true);
        // A zero idle runs the posted close before the result prints.
        FrameworkHost.idleFor(0);
        System.out.println("panel closed: " + !panel.isShowing() + ", service stopped: "
                + shadowOf(host.starter.get()).isStoppedBySelf());
    }

    /**
     * Takes the first visible view of text, html and image, and with none visible reads the item
     * as a uri list. A visible lock icon appends " (locked)" to any of these.
     */
    private static String describe(View item) {
        TextView text = item.findViewById(R.id.clip_container_text);
        TextView html = item.findViewById(R.id.clip_container_html);
        ImageView image = item.findViewById(R.id.clip_container_image);
        String lock = item.findViewById(R.id.clip_container_lock_image).getVisibility() == View.VISIBLE
                ? " (locked)" : "";
        if (text.getVisibility() == View.VISIBLE) return "text \"" + text.getText() + "\"" + lock;
        if (html.getVisibility() == View.VISIBLE) return "html/uri \"" + html.getText() + "\"" + lock;
        if (image.getVisibility() == View.VISIBLE) {
            BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
            return "image " + drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight() + lock;
        }
        TextView name = item.findViewById(R.id.clip_container_multiple_uri_name);
        TextView count = item.findViewById(R.id.clip_container_multiple_uri_count);
        return "uri list \"" + name.getText() + "\" " + count.getText() + lock;
    }
}
