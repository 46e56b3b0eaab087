/*
 * Checks how LevelActivity and KpiActivity show figures seeded on standIn.server through
 * ProfileRoutes. Each test signs in, seeds experience or KPI values, opens the screen, and waits
 * for a known text so the data has loaded. It then reads the labels and progress bars.
 */
package com.obdavex.haokanlive.profile;

import android.widget.ProgressBar;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.KpiActivity;
import com.obdavex.haokanlive.activity.LevelActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ProfileRoutes;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LevelKpiTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void levelShowsLevelAndExperienceOfTheSpan() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        // The assertions expect 130 points to fall 30 into level 2's span of 200, so the points
        // before level 2 come to 100.
        ProfileRoutes.addExperience(standIn.server, me, 130);
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();
        Profiles.waitForText(activity, "LV 2");
        assertEquals("30/200", Profiles.text(activity, R.id.tv_level_number_total));
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pb_level);
        assertEquals(200, bar.getMax());
        assertEquals(30, bar.getProgress());
    }

    @Test
    public void kpiBarsShowTheFiguresAndTheirSteps() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        // The three figures are read back from step views 1, 2 and 3: 1000 fills the first bar, 80
        // sets the days bar, and 0 shows as the third value.
        ProfileRoutes.setKpi(standIn.server, me, 1000, 80, 0);
        KpiActivity activity = Robolectric.buildActivity(KpiActivity.class).setup().get();
        Profiles.waitForText(activity, "80天");
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.kpi_step_view_1).findViewById(R.id.progress_kpi)).getProgress());
        // 80 days lies between 70 and 100: two steps passed and a third of the next, 47%.
        assertEquals(47, ((ProgressBar) activity.findViewById(R.id.kpi_step_view_2).findViewById(R.id.progress_kpi)).getProgress());
        assertEquals("0次", ((android.widget.TextView) activity.findViewById(R.id.kpi_step_view_3)
                .findViewById(R.id.tv_step_value)).getText().toString());
    }

    @Test
    public void kpiAtTheTopStepFillsTheBar() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        // 150 days is expected to fill the days bar to 100.
        ProfileRoutes.setKpi(standIn.server, me, 0, 150, 0);
        KpiActivity activity = Robolectric.buildActivity(KpiActivity.class).setup().get();
        Profiles.waitForText(activity, "150天");
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.kpi_step_view_2).findViewById(R.id.progress_kpi)).getProgress());
    }

    @Test
    public void kpiOfAnAccountWithNoneShowsZeros() throws Exception {
        Profiles.signIn(standIn, "13800138000", "tester");
        // No KPI is seeded for this account. The screen still loads, showing zero days and a bare
        // "0" in the first step.
        KpiActivity activity = Robolectric.buildActivity(KpiActivity.class).setup().get();
        Profiles.waitForText(activity, "0天");
        assertEquals("0", ((android.widget.TextView) activity.findViewById(R.id.kpi_step_view_1)
                .findViewById(R.id.tv_step_value)).getText().toString());
    }
}
