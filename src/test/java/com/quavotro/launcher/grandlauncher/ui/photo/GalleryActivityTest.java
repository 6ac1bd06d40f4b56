package com.quavotro.launcher.grandlauncher.ui.photo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavotro.grandsms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.quavotro.launcher.grandlauncher.ui.photo.Phone.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    @Test
    public void browsesFivePhotosInPagesOfFour() throws Exception {
        for (int i = 1; i <= 5; i++) photo(pictures(), "p" + i + ".jpg", i * 100000L);
        GalleryActivity a = Phone.<GalleryActivity>launch().get();

        assertEquals("Gallery 1/2", ((TextView) a.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivPhoto4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnBack).getVisibility());

        a.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals("Gallery 2/2", ((TextView) a.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ivPhoto3).getVisibility());
    }
}
