package com.drabevo.vsuite.android.core.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.view.fragment.MenuFragment;
import com.drabevo.vsuite.android.core.viewmodel.home.HomeViewModel;
import com.drabevo.vsuite.flow.model.flow.Flow;

/**
 * Home screen: the current menu of the HomeViewModel in a MenuFragment. Back leaves a sub-menu
 * before it leaves the screen.
 */
public class HomeActivity extends CoreActivity {

    @Override
    public HomeViewModel getViewModel() {
        return getViewModel(HomeViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViewModel().setMenuHandler(new HomeViewModel.MenuHandler() {
            @Override
            public void onMenuChanged() {
                showMenu();
            }

            @Override
            public void onStartFlow(Flow flow) {
                Intent intent = new Intent(HomeActivity.this, CoreApplication.getManifestActivity(FlowActivity.class));
                intent.putExtra("PARAM", JsonUtil.toJson(flow));
                startActivity(intent);
            }

            @Override
            public void onStartActivity(String activityName) {
                Class<?> activityClass = CoreApplication.getManifestActivity(activityName);
                startActivity(new Intent(HomeActivity.this, activityClass));
                // Going to the login screen is a logout: home is not kept to return to.
                if (LoginActivity.class.isAssignableFrom(activityClass)) {
                    finish();
                }
            }
        });
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (!getViewModel().goBack()) {
            super.onBackPressed();
        }
    }

    private void showMenu() {
        // The root menu may have no title; the app's name stands in.
        String title = getViewModel().getCurrentMenuItem().getTitle();
        setTitle(title != null ? title : getString(R.string.app_name));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MenuFragment()).commit();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected boolean isSecureActivity() {
        return true;
    }
}
