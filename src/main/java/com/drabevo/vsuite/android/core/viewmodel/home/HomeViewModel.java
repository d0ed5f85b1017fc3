package com.drabevo.vsuite.android.core.viewmodel.home;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.util.GzipUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.menu.MenuItem;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Walks the menu tree: the stored menu of the back end, else the application's main menu. An item
 * with items opens as a sub-menu; otherwise it starts its flow or the activity it names.
 */
public class HomeViewModel extends CoreViewModel {

    private final Deque<MenuItem> parentMenuItems = new ArrayDeque<>();

    private MenuItem currentMenuItem;

    private MenuHandler menuHandler;

    public HomeViewModel() {
        ApplicationMenu applicationMenu = IocUtil.inject(ApplicationMenuDao.class).getSingle();
        if (applicationMenu == null) {
            currentMenuItem = CoreApplication.getInstance().getMainMenu();
        } else {
            currentMenuItem = JsonUtil.fromJson(GzipUtil.decompressFromBase64(applicationMenu.getData()), MenuItem.class);
        }
    }

    public MenuItem getCurrentMenuItem() {
        return currentMenuItem;
    }

    /**
     * Returns to the parent menu; false when the root menu is showing.
     */
    public boolean goBack() {
        if (parentMenuItems.isEmpty()) {
            return false;
        }
        currentMenuItem = parentMenuItems.pop();
        menuHandler.onMenuChanged();
        return true;
    }

    public void selectMenuItemByIndex(int index) {
        MenuItem menuItem = currentMenuItem.getItems().get(index);
        if (menuItem.getItems() != null && !menuItem.getItems().isEmpty()) {
            parentMenuItems.push(currentMenuItem);
            currentMenuItem = menuItem;
            menuHandler.onMenuChanged();
        } else if (menuItem.getFlow() != null) {
            menuHandler.onStartFlow(menuItem.getFlow());
        } else if (menuItem.getActivity() != null) {
            menuHandler.onStartActivity(menuItem.getActivity());
        }
    }

    /**
     * Set by the activity on every create, since the view model outlives it.
     */
    public void setMenuHandler(MenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    public interface MenuHandler {
        void onMenuChanged();

        void onStartFlow(Flow flow);

        void onStartActivity(String activityName);
    }
}
