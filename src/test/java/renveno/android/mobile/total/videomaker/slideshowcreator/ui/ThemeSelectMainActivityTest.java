/*
 * Tests the theme picker and the front-cover picker as reached from the slideshow screen. setUp
 * starts the app, writes one red photo, clears AppState.frontUrls and opens
 * SlideShowImageActivity, waiting until its background work has written Theme_1.png and listed
 * front covers. page and find reach the pager's two fragments and the first view of a given type
 * inside them. The online test holds back the AsyncTask that loads a category, to check that the
 * grid changes only on the UI thread. The offline test removes the active network so that only
 * local covers are listed.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renveno.android.mobile.total.videomaker.slideshowcreator.ui.SlideshowHost.*;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalrolor.themeselect.ThemeSelectMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;
import renveno.android.mobile.total.videomaker.slideshowcreator.util.AppState;

/** The theme picker (online and local pages) and the cover picker offline, opened from the slideshow screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectMainActivityTest {
    File root;
    SlideShowImageActivity slideshow;

    @Before
    public void setUp() throws Exception {
        root = startApp();
        renderedPhotos(Color.RED);
        AppState.frontUrls.clear(); // an earlier test's covers would end the wait below too soon
        slideshow = org.robolectric.Robolectric.buildActivity(SlideShowImageActivity.class).setup().get();
        // Waits for Theme_1.png, which the local page must list later, and for the front cover
        // list the offline test checks.
        waitFor(() -> new File(root, "Video Maker/Themes/Theme_1.png").isFile() && AppState.frontUrls.size() > 0);
    }

    /** The view of the pager's page (0 online, 1 local). */
    static View page(ThemeSelectMainActivity picker, int position) throws Exception {
        // Both fragments must have been added before either is indexed; getView gives null until a
        // fragment's view exists.
        waitFor(() -> picker.getSupportFragmentManager().getFragments().size() == 2);
        return picker.getSupportFragmentManager().getFragments().get(position).getView();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked first, then each child in order, stopping at the
        // first match. Returns null when nothing matches.
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    @Test
    public void onlineThemeOfAChosenCategoryIsDownloadedAndSelected() throws Exception {
        slideshow.findViewById(R.id.ivThumb).performClick();
        ThemeSelectMainActivity picker = follow(ThemeSelectMainActivity.class);
        GridView online = find(page(picker, 0), GridView.class);
        // Before any category is chosen, the server's three categories and a first list of three
        // themes must have arrived.
        waitFor(() -> AppState.categoryNames.equals(Arrays.asList("All", "Love", "Nature")) && online.getAdapter().getCount() == 3);
        List<Runnable> background = new ArrayList<>(); // the theme request, run here before the UI thread gets its answer
        // From here on, AsyncTasks are queued in the list instead of being run, so the request for
        // the chosen category can be run on this test thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Index 2 is "Nature" in the category list checked above.
        find(page(picker, 0), Spinner.class).setSelection(2);
        waitFor(() -> !background.isEmpty());
        background.remove(0).run();
        // Restoring the executor lets later AsyncTasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals("the grid's list changes only on the UI thread", 3, online.getAdapter().getCount());
        // Idling the looper delivers the result: the two Nature themes replace the three listed
        // before.
        waitFor(() -> AppState.themeNames.equals(Arrays.asList("Leaves", "Sunset")) && online.getAdapter().getCount() == 2);
        // Cell 1 is "Sunset". Choosing it saves the file into Themes and leads back to the
        // slideshow with themePath set.
        online.getAdapter().getView(1, null, online).performClick();
        SlideShowImageActivity activity = follow(SlideShowImageActivity.class);
        // Paths are stored under /mnt/sdcard, which linkSdcard points at this test's root, so the
        // same file is also checked through root.
        String themes = "/mnt/sdcard/Video Maker/Themes/";
        assertEquals(themes + "Sunset.png", AppState.themePath);
        assertTrue(new File(root, "Video Maker/Themes/Sunset.png").length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBtnClear).getVisibility());

        activity.findViewById(R.id.ivThumb).performClick();
        picker = follow(ThemeSelectMainActivity.class);
        GridView local = find(page(picker, 1), GridView.class);
        // The local grid lists exactly AppState.localThemes, so an entry's index in that list is
        // its cell.
        List<String> files = AppState.localThemes;
        assertTrue(files.contains(themes + "Sunset.png") && files.contains(themes + "Theme_1.png"));
        assertEquals(files.size(), local.getAdapter().getCount());
        // The tap alone sets themePath, before the slideshow is opened again. The slideshow's
        // clear button then resets it to null.
        local.getAdapter().getView(files.indexOf(themes + "Theme_1.png"), null, local).performClick();
        assertEquals(themes + "Theme_1.png", AppState.themePath);
        follow(SlideShowImageActivity.class).findViewById(R.id.ivBtnClear).performClick();
        assertEquals(null, AppState.themePath);
    }

    @Test
    public void offlineCoverPickerListsTheLocalCoversAndSaysSo() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the picker must show the "Check internet" toast and list only
        // the cover already on storage, front_1.png.
        shadowOf(manager).setActiveNetworkInfo(null);
        slideshow.findViewById(R.id.ivThumb3).performClick();
        FrontSelectActivity picker = follow(FrontSelectActivity.class);
        waitFor(() -> "Check internet".equals(ShadowToast.getTextOfLatestToast()));
        GridView grid = picker.findViewById(R.id.front_gridViewTHEMES);
        assertEquals(Arrays.asList(root + "/Video Maker/Front/front_1.png"), AppState.frontUrls);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(root + "/Video Maker/Front/front_1.png", AppState.frontCoverPath);
        // One photo plus the chosen front cover makes two slides.
        assertEquals(2, follow(SlideShowImageActivity.class).slideImages.size());
    }
}
