/*
 * Drives the index tab of the main screen against the test server. Its three job lists load, page,
 * refresh and open job detail, and liking or transmitting after paging reloads page one. A city
 * picked in the chooser, from the list or by location, narrows the lists, and the search screen
 * searches by typed keyword or by hot word. Each test launches its activities itself and moves
 * between screens by launching the intent the previous screen started, or by handing a result back
 * with receiveResult. Waits use await so that the lists' delayed first loads get to run.
 */
package com.veltebex.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.veltebex.job.activity.ChooseCityActivity;
import com.veltebex.job.activity.JobDetailActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.SearchActivity;
import com.veltebex.job.common.view.cptr.PtrFrameLayout;
import com.veltebex.job.model.City;
import com.veltebex.job.view.SideBar;
import com.veltebex.job.view.TagCloudLayout;
import com.youth.banner.Banner;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The index tab's three lists, and the city chooser and search screens it opens. */
public class IndexTest extends JobListTestBase {
    /**
     * Page sizes traced through the asserts: optimize starts at 11 rows and hot at 10, and one
     * load-more adds 8 to each, giving 19 and 18, while recommend grows only from 10 to 11.
     */
    @Test
    public void indexListsLoadPageRefreshAndOpenDetail() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView optimize = main.findViewById(R.id.optimize_rv_jobs);
        RecyclerView hot = main.findViewById(R.id.job_rv_jobs);
        await(() -> count(optimize) == 11 && count(hot) == 10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.optimize_header_ll_content).getVisibility());
        Banner<?, ?> banner = main.findViewById(R.id.optimize_banner);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        await(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        // A banner page click shows a toast that the regex requires to be one or more digits and
        // nothing else.
        assertTrue(String.valueOf(lastToast()).matches("\\d+"));
        optimize.scrollToPosition(10);
        await(() -> count(optimize) == 19);
        hot.scrollToPosition(9);
        await(() -> count(hot) == 18);
        main.findViewById(R.id.index_rb_recommend).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.index_viewpager)).getCurrentItem());
        RecyclerView recommend = main.findViewById(R.id.recommend_rv_jobs);
        await(() -> count(recommend) == 10);
        recommend.scrollToPosition(9);
        await(() -> count(recommend) == 11);
        for (RecyclerView rv : new RecyclerView[]{optimize, hot, recommend}) {
            // After that single load-more, each list has switched load-more off on its parent
            // frame, so the second page was the last one for all three.
            assertFalse(((PtrFrameLayout) rv.getParent()).getLoadMoreEnable());
        }

        optimize.scrollToPosition(0);
        // The pull is sent only once the list reports it cannot scroll further up, so the drag
        // acts on the frame at the top; the refresh brings optimize back from 19 rows to its
        // first-page 11.
        await(() -> !optimize.canScrollVertically(-1));
        pull((View) optimize.getParent());
        await(() -> count(optimize) == 11);

        // The name is read before the click, so the detail screen launched from the started intent
        // can be checked to show the same job.
        String name = text(row(optimize, 2), R.id.item_job_tv_name);
        row(optimize, 2).findViewById(R.id.item_job_tv_name).performClick();
        Intent next = nextStarted(main);
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        JobDetailActivity detail = launch(JobDetailActivity.class, next);
        await(() -> ((TextView) detail.findViewById(R.id.job_detail_tv_name)).getText().toString().equals(name));
    }

    /**
     * Set by openIndex and shared by the tests that call it; the first test launches its own main
     * screen and uses locals instead.
     */
    private MainActivity main;
    private RecyclerView optimize, hot, recommend;

    /** Opens the main screen and waits for the first page of each index list. */
    private void openIndex() throws Exception {
        main = launch(MainActivity.class, null);
        optimize = main.findViewById(R.id.optimize_rv_jobs);
        hot = main.findViewById(R.id.job_rv_jobs);
        recommend = main.findViewById(R.id.recommend_rv_jobs);
        // Unlike the first test, this also waits for the recommend list, which fills without its
        // tab being opened.
        await(() -> count(optimize) == 11 && count(hot) == 10 && count(recommend) == 10);
    }

    @Test
    public void loveAndTransmitAfterLoadMoreReloadPageOne() throws Exception {
        openIndex();
        // For hot and recommend, a heart tap after load-more drops the list back to 10 rows, the
        // size of page one.
        for (RecyclerView rv : new RecyclerView[]{hot, recommend}) {
            rv.scrollToPosition(9);
            await(() -> count(rv) > 10);
            row(rv, 0).findViewById(R.id.img_job_heart).performClick();
            await(() -> count(rv) == 10);
        }
        optimize.scrollToPosition(10);
        await(() -> count(optimize) == 19);
        // Counters are parsed from the row text, so each wait compares against the old value plus
        // one; the like also shows a thank-you toast.
        int good = Integer.parseInt(text(row(optimize, 1), R.id.item_job_good));
        row(optimize, 1).findViewById(R.id.img_job_heart).performClick();
        await(() -> Integer.parseInt(text(row(optimize, 1), R.id.item_job_good)) == good + 1);
        assertEquals("谢谢您的点赞", lastToast());
        int transmit = Integer.parseInt(text(row(optimize, 1), R.id.item_job_transmit));
        row(optimize, 1).findViewById(R.id.img_job_transmit).performClick();
        await(() -> Integer.parseInt(text(row(optimize, 1), R.id.item_job_transmit)) == transmit + 1);
        assertEquals("转发成功", lastToast());
        // Optimize was at 19 after load-more and is back at 11, so its like and transmit reloaded
        // page one too; the transmit tap also started an activity in another app's package.
        assertEquals(11, count(optimize));
        assertEquals("com.tencent.mm", nextStarted(main).getComponent().getPackageName());
    }

    @Test
    public void chosenCityFiltersTheIndexLists() throws Exception {
        openIndex();
        main.findViewById(R.id.index_tv_city).performClick();
        Intent request = nextStarted(main);
        ChooseCityActivity chooser = launch(ChooseCityActivity.class, request);
        RecyclerView hotCities = chooser.findViewById(R.id.choose_city_rv_hot);
        RecyclerView all = chooser.findViewById(R.id.choose_city_rv_all);
        View content = chooser.findViewById(R.id.choose_city_ll_content);
        // A shown content view plus 9 hot and 14 listed cities mark the chooser as loaded.
        await(() -> count(hotCities) == 9 && count(all) == 14 && content.isShown());

        SideBar bar = chooser.findViewById(R.id.choose_city_sidebar);
        long t = SystemClock.uptimeMillis();
        LinearLayoutManager lm = (LinearLayoutManager) all.getLayoutManager();
        // Row 7 starts off screen, so the later check proves that the sidebar touch scrolled to
        // it.
        assertTrue(lm.findLastVisibleItemPosition() < 7);
        // The touch lands 18.5/27 of the bar's height down, the middle of the nineteenth of 27
        // equal bands; the list must then show row 7, whose city name is checked.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));
        await(() -> lm.findFirstVisibleItemPosition() <= 7 && lm.findLastVisibleItemPosition() >= 7);
        assertEquals("上海", text(lm.findViewByPosition(7), R.id.item_all_city_tv_city));

        ((EditText) chooser.findViewById(R.id.choose_city_et_keyword)).setText("广");
        // Typing one character filters the full list down to a single city, and tapping it
        // finishes the chooser with that City in the city extra of the result.
        await(() -> count(all) == 1);
        row(all, 0).performClick();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("广州", ((City) result.getParcelableExtra("city")).getRegionName());

        // Hands the chooser's result to the main screen as if it had returned, using the intent
        // that started the chooser.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("广州", ((TextView) main.findViewById(R.id.index_tv_city)).getText().toString());
        // The city cuts the lists to 3, 2 and 2; optimize stays one row above hot, as with the
        // unfiltered 11 and 10, and its city is read from row 1 while hot's is read from row 0.
        await(() -> count(optimize) == 3 && count(hot) == 2 && count(recommend) == 2);
        assertEquals("广州", text(row(optimize, 1), R.id.item_job_city));
        assertEquals("广州", text(row(hot, 0), R.id.item_job_city));
    }

    /**
     * Shadows Geocoder: it reports itself present, and for a latitude strictly between 31 and 32
     * it returns one address whose locality is the Shanghai city name; other latitudes get an
     * address with a null locality.
     */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality(latitude > 31 && latitude < 32 ? "上海市" : null);
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void locatingPicksTheCurrentCity() throws Exception {
        // Both location permissions are granted and a GPS fix at latitude 31.23 becomes the last
        // known location, so the chooser can locate without a real provider and the geocoder
        // shadow gives a locality for it.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ChooseCityActivity chooser = launch(ChooseCityActivity.class, null);
        TextView loc = chooser.findViewById(R.id.choose_city_tv_loc);
        // The location label must show the geocoder's locality, yet the City returned on tap has
        // id 2 and the shorter region name.
        await(() -> loc.getText().toString().equals("上海市"));
        loc.performClick();
        await(chooser::isFinishing);
        City city = shadowOf(chooser).getResultIntent().getParcelableExtra("city");
        assertEquals(2, city.getId());
        assertEquals("上海", city.getRegionName());
    }

    @Test
    public void searchByKeywordAndHotWord() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.index_btn_search).performClick();
        SearchActivity search = launch(SearchActivity.class, nextStarted(main));
        TagCloudLayout words = search.findViewById(R.id.search_tcl_hot);
        RecyclerView rv = search.findViewById(R.id.search_rv_jobs);
        EditText keyword = search.findViewById(R.id.search_et_keyword);
        View hotBox = search.findViewById(R.id.search_ll_hot);
        // Six hot words mark the screen ready, and the frame must not be left showing that it is
        // refreshing.
        await(() -> words.getChildCount() == 6);
        assertFalse(refreshing(search.findViewById(R.id.ptr_frame_layout)));

        keyword.setText("家教");
        await(() -> count(rv) == 3);
        // A non-empty keyword runs the search and hides the hot word box.
        assertEquals(View.GONE, hotBox.getVisibility());

        keyword.setText("");
        settle();
        assertEquals(View.VISIBLE, hotBox.getVisibility());
        // Clearing the keyword shows the hot words again but leaves the 3 earlier results in the
        // list.
        assertEquals(3, count(rv));

        words.getChildAt(0).performClick();
        // Tapping a hot word copies it into the keyword field, which runs the search; the wait
        // also needs the first result's name to contain that word.
        assertEquals("服务员", keyword.getText().toString());
        await(() -> count(rv) == 3 && text(row(rv, 0), R.id.item_job_tv_name).contains("服务员"));
        settle();
        row(rv, 0).performClick();
        assertEquals(JobDetailActivity.class.getName(), nextStarted(search).getComponent().getClassName());

        keyword.setText("潜水");
        // A keyword with no match empties the list and shows the empty view.
        await(() -> count(rv) == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_ll_empty).getVisibility());
    }
}
