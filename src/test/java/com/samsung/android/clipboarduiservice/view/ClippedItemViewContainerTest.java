/*
 * Inflates the staggered item layout and checks that its selector child follows the container's
 * pressed and enabled state.
 */
package com.samsung.android.clipboarduiservice.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.clipboarduiservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClippedItemViewContainerTest {
    @Test
    public void selectorShowsPressAndDisabledStates() {
        ClippedItemViewContainer item = (ClippedItemViewContainer) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.clipboard_normal_staggered_itemview, null);
        View selector = item.findViewById(R.id.clip_item_selector);

        // Pressed shows the selector with its press color; releasing hides it again.
        item.setPressed(true);
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(0x4D3ABCFF, ((ColorDrawable) selector.getBackground()).getColor());

        item.setPressed(false);
        assertEquals(View.GONE, selector.getVisibility());

        // A disabled item keeps the selector visible with a transparent color even when not
        // pressed.
        item.setEnabled(false);
        item.setPressed(false);
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(0x00000000, ((ColorDrawable) selector.getBackground()).getColor());
    }
}
