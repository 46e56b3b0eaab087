/*
 * Checks that GetRewardView shows its winners one at a time. The first winner's name and bonus
 * appear right after showGetReward. Once the main looper's clock is moved on, the second winner's
 * values replace them in the same two text views.
 */
package com.obdavex.haokanlive.shop;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.GameEndEntity;
import com.obdavex.haokanlive.view.reward.GetRewardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardViewTest {

    /**
     * Only name and bonus are set, which is all the view is checked to show.
     */
    private static GameEndEntity.GameBestUser winner(String name, String bonus) {
        GameEndEntity.GameBestUser user = new GameEndEntity.GameBestUser();
        user.setNickName(name);
        user.setBonus(bonus);
        return user;
    }

    @Test
    public void winnersSlideInOneAfterAnother() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetRewardView view = new GetRewardView(activity);
        activity.setContentView(view);
        view.showGetReward(Arrays.asList(winner("amy", "500"), winner("bob", "300")));
        TextView name = (TextView) view.findViewById(R.id.tv_name_reward);
        TextView bonus = (TextView) view.findViewById(R.id.tv_reward_count);
        assertEquals("amy 在游戏中获得了", name.getText().toString());
        assertEquals("500", bonus.getText().toString());
        // Moving the paused main looper on by 4200 ms runs the delayed posts due by then, and
        // these must include the switch to the next winner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertEquals("bob 在游戏中获得了", name.getText().toString());
        assertEquals("300", bonus.getText().toString());
    }
}
