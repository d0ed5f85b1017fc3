/*
 * Checks DAOs obtained through IocUtil against the app's database. Covered are keyed
 * ApplicationSetting rows with overwrite, delete and clear, and a single-row User table alongside
 * FutureKey rows looked up by index. GenericDao's dotted "db." paths are also checked for reading
 * stored rows back as plain fields, lists and maps.
 */
package com.drabevo.vsuite.android.core.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.IocUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The DAOs the application registers, storing in the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoImplTest {

    /**
     * The updated date is given in epoch milliseconds, so the max-updated check compares plain
     * numbers.
     */
    private static ApplicationSetting setting(String id, String value, long updated) {
        ApplicationSetting setting = new ApplicationSetting();
        setting.setId(id);
        setting.setValue(value);
        setting.setUpdated(new Date(updated));
        return setting;
    }

    private static User user(String msisdn) {
        User user = new User();
        user.setMsisdn(msisdn);
        return user;
    }

    @Test
    public void keyedRowsRoundTrip() {
        ApplicationSettingDao dao = IocUtil.inject(ApplicationSettingDao.class);

        // The second replace with id A overwrites the first row instead of adding one, so the
        // count stays 2 and A's value becomes 3.
        dao.replace(new ApplicationSetting[]{setting("A", "1", 1000), setting("B", "2", 3000)});
        dao.replace(setting("A", "3", 2000));

        assertEquals(2, dao.count());
        assertEquals("3", dao.get("A").getValue());
        assertEquals("B", dao.getSingle().getId());
        // The maximum is 3000 from B even though A was written last with 2000, so it goes by the
        // stored date and not by write order.
        assertEquals(new Date(3000), dao.getMaxUpdated());
        assertNull(dao.get("C"));

        dao.delete("B");
        assertEquals(1, dao.get().size());
        assertNull(dao.get("B"));

        // After clear, count is zero, and the single-row and max-updated lookups give null instead
        // of throwing.
        dao.clear();
        assertEquals(0, dao.count());
        assertNull(dao.getSingle());
        assertNull(dao.getMaxUpdated());
    }

    @Test
    public void singleRowDaoKeepsTheLastEntityAndTypesStaySeparate() {
        UserDao userDao = IocUtil.inject(UserDao.class);
        FutureKeyDao futureKeyDao = IocUtil.inject(FutureKeyDao.class);

        // Two replaces on UserDao leave a single row holding the second msisdn.
        userDao.replace(user("260970000001"));
        userDao.replace(user("260970000002"));
        FutureKey key = new FutureKey();
        key.setIndex(7);
        key.setKey("0123456789ABCDEF0123456789ABCDEF");
        futureKeyDao.replace(key);

        assertEquals(1, userDao.count());
        assertEquals("260970000002", userDao.getSingle().getMsisdn());
        assertEquals("0123456789ABCDEF0123456789ABCDEF", futureKeyDao.getByIndex(7).getKey());
        // Index 1 was never stored, so the lookup by index gives null.
        assertNull(futureKeyDao.getByIndex(1));

        // Clearing users leaves the future key in place, so each DAO works only on its own
        // entity's rows.
        userDao.clear();
        assertEquals(1, futureKeyDao.count());
    }

    @Test
    public void dbPathsReadStoredRows() {
        GenericDao genericDao = IocUtil.inject(GenericDao.class);
        IocUtil.inject(UserDao.class).replace(user("260970000001"));

        // db.<Entity>.<field> gives the field of the stored row, and db.<Entity> alone gives the
        // rows as a list of maps.
        assertEquals("260970000001", genericDao.getFromPath("db.User.msisdn"));
        assertEquals("260970000001", ((Map) ((List) genericDao.getFromPath("db.User")).get(0)).get("msisdn"));
        // A path going past a leaf value, and a path into an entity with no stored rows, both give
        // null.
        assertNull(genericDao.getFromPath("db.User.msisdn.more"));
        assertNull(genericDao.getFromPath("db.Token.token"));
    }
}
