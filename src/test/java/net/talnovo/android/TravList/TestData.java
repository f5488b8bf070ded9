package net.talnovo.android.TravList;

import java.lang.reflect.Field;

import net.talnovo.android.TravList.Database.DatabaseHelper;

/** Test helper: each Robolectric test gets a new app and data folder, so the app's singletons start anew. */
public final class TestData {

    private TestData() {
    }

    /** Drops the DatabaseHelper singleton left by an earlier test, whose database file is gone. */
    public static void freshDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
