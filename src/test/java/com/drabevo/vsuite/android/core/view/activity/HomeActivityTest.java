/*
 * Robolectric tests of the home screen's menu, each run after logging in against a local
 * BackendServer that @After stops again. The first test reads the served top-level menu, opens a
 * sub-menu and backs out, then taps entries that start a flow screen, the transaction log and the
 * login screen. The second empties the stored menu before home is built. Every check on the menu
 * goes through titles, which idles the main looper and then reads the list adapter's items.
 */
package com.drabevo.vsuite.android.core.view.activity;

import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.home;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.idle;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.startBackendAndLogIn;
import static com.drabevo.vsuite.android.core.view.activity.AgentScreens.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevo.vsuite.android.agency.zanaco.activity.TransactionLogActivity;
import com.drabevo.vsuite.android.agency.zanaco.activity.ZanacoLoginActivity;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.menu.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The home screen shows the menu the back end served at login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void logIn() throws Exception {
        startBackendAndLogIn();
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void servedMenuOpensSubMenusFlowsAndActivities() {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.menu_listview);
        assertEquals(Arrays.asList("Account Opening", "Cardless Withdrawal", "Deposit", "Bill Payments", "Show QR Codes",
                "Transaction Log", "Logout"), titles(home));
        // getView with a null convertView inflates a new row for position 0, so its title and icon
        // views can be checked as the adapter binds them.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Account Opening", ((TextView) row.findViewById(R.id.menuitem_title)).getText().toString());
        // The icon is compared by the drawable resource id Robolectric records, resolved from the
        // icon name the menu item carries.
        assertEquals(ResourceUtil.getDrawableId("icon_sign_up"),
                shadowOf(((ImageView) row.findViewById(R.id.menuitem_icon)).getDrawable()).getCreatedFromResId());

        tapMenu(home, "Deposit");
        assertEquals("Deposit", home.getTitle().toString());
        assertEquals(Arrays.asList("Account", "Mobile Number"), titles(home));
        // Back from a sub-menu returns to the top level, which the restored app-name title and the
        // seven entries confirm; idle lets the change reach the list first.
        home.onBackPressed();
        idle();
        assertEquals(home.getString(R.string.app_name), home.getTitle().toString());
        assertEquals(7, titles(home).size());

        tapMenu(home, "Cardless Withdrawal");
        // Started activities are taken from the shadow's queue, so each tap is checked against the
        // intent it has just produced.
        Intent flow = shadowOf(home).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), flow.getComponent().getClassName());
        // The flow travels as JSON in the PARAM extra; parsing it back to a Flow shows the tapped
        // entry's flow was the one sent.
        assertEquals("Cardless Withdrawal", JsonUtil.fromJson(flow.getStringExtra("PARAM"), Flow.class).getTitle());

        tapMenu(home, "Transaction Log");
        assertEquals(TransactionLogActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tapMenu(home, "Logout");
        assertEquals(ZanacoLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutAStoredMenuTheAppsOwnMenuShows() {
        // Emptying the stored menu before home is created makes it fall back to its single
        // not-configured entry.
        IocUtil.inject(ApplicationMenuDao.class).clear();

        HomeActivity home = home();

        assertEquals(Arrays.asList(home.getString(R.string.main_menu_not_configured_title)), titles(home));
    }

    private static List<String> titles(HomeActivity home) {
        // Idling first applies adapter updates posted to the main looper, so the titles read are
        // the current ones.
        idle();
        ListView list = home.findViewById(R.id.menu_listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
