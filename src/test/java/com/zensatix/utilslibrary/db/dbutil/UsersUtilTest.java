/*
 * Checks that UsersUtil keeps logins across a simulated restart. newUsersUtil clears the singleton
 * by reflection, so getInstance rebuilds it from stored state; other test classes call it to start
 * each test with a user logged in.
 */
package com.zensatix.utilslibrary.db.dbutil;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.SharedPreferencesDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UsersUtilTest {

    /**
     * UsersUtil is a process-wide singleton; a test starts like a fresh process.
     */
    public static UsersUtil newUsersUtil() throws Exception {
        // The private static field must be named instance; under another name getDeclaredField
        // throws NoSuchFieldException.
        Field instance = UsersUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return UsersUtil.getInstance();
    }

    @Test
    public void theLastLoginIsCurrentAndAllLoginsAreKept() throws Exception {
        // Before any login, the list of users is null rather than empty.
        assertNull(newUsersUtil().getAllUserId());
        UsersUtil.getInstance().initOnLogin("u1");
        UsersUtil.getInstance().initOnLogin("u2");

        // The rebuilt instance reads back the last login as current and both ids; the set
        // comparison ignores their order.
        UsersUtil restarted = newUsersUtil();
        assertEquals("u2", restarted.getCurrentUserId());
        assertEquals(new HashSet<>(Arrays.asList("u1", "u2")), new HashSet<>(restarted.getAllUserId()));

        // A custom path stored after the restart is still appended to the current id when it is
        // read, giving u2/p.
        SharedPreferencesDB.setSharedStringData(AppConfig.mContext, SharedPreferencesDB.DB_CUSTOMIZE_PATH, "/p");
        assertEquals("u2/p", restarted.getCurrentUserId());
    }
}
