/*
 * Checks LevelReward's reward ledger and level-up logic against a real LitePal database under
 * Robolectric. LitePal is initialized on the test application before each test. The single test
 * then writes one ledger row and reads it back through DataSupport, and drives two reward steps on
 * a saved user.
 */
package com.galveno.huazai.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.galveno.huazai.bean.tb_reward_detail;
import com.galveno.huazai.bean.tb_user;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LevelRewardTest {

    @Before
    public void initLitePal() {
        // as HuaZaiApplication.onCreate does
        LitePalApplication.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ledgerRowIsStoredAndLevelRisesAtItsThreshold() {
        // One call stores exactly one tb_reward_detail row, holding each argument unchanged.
        LevelReward.updateRewardDetail(5, "kid", "HuaZai", "第1次开机加分");
        List<tb_reward_detail> rows = DataSupport.select().find(tb_reward_detail.class);
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).getReward());
        assertEquals("kid", rows.get(0).getOpen_id());
        assertEquals("HuaZai", rows.get(0).getAppfrom());
        assertEquals("第1次开机加分", rows.get(0).getAction());
        // The acquire time is a four-digit year, then two-digit month and day, a space, and
        // two-digit hours, minutes and seconds.
        assertTrue(rows.get(0).getAcquire_time().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        tb_user user = new tb_user();
        user.setOpen_id("kid");
        user.setNick_name("小明");
        user.setCur_level(1);
        user.setCur_reward(40);
        user.save();
        // Starting from 40 with a threshold of 50, the first call adds 5 to reach 45 and the
        // second reaches 50, so the asserts expect level 2 with the reward back at 0.
        LevelReward.doUpgradeAndReward(5, 50, "kid");
        LevelReward.doUpgradeAndReward(5, 50, "kid");

        tb_user after = DataSupport.select("cur_reward", "cur_level").where("open_id = ?", "kid").find(tb_user.class).get(0);
        assertEquals(2, after.getCur_level());
        assertEquals(0, after.getCur_reward());
        // Reads nick_name with raw SQL rather than through LitePal, to show the upgrade left this
        // saved column as it was.
        try (Cursor c = Connector.getDatabase().rawQuery("SELECT nick_name FROM tb_user WHERE open_id = ?", new String[]{"kid"})) {
            assertTrue(c.moveToFirst());
            assertEquals("小明", c.getString(0));
        }
    }
}
