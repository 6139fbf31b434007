/*
 * reset runs after each test: it first clears the app's own singletons, then the process state of
 * the Firebase, billing and ads classes, all through the get and set helpers on static fields.
 * Holders of live resources (the legacy database and the Bluetooth game thread) are closed or
 * stopped before their reference is dropped. A field that is missing or renamed makes reflection
 * throw, and this surfaces as a test failure.
 */
package mivetec.zanimljivageografija;

import java.lang.reflect.Field;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.unity3d.ads.UnityAds;

import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.di.AppModule;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.legacydatabase.DatabaseHelper;
import mivetec.zanimljivageografija.room.ZGRoomDatabase;

/**
 * Robolectric gives each test a fresh application and files, but keeps static fields for the whole
 * run: this clears the app's singletons and the stand-ins' process state after each test, as a
 * new process would start.
 */
public final class TestState {
    private TestState() {}

    public static void reset() {
        try {
            // Dropped, not closed: closing it while a background query still opens it deadlocks.
            set(ZGRoomDatabase.class, "INSTANCE", null);
            // The legacy database is closed so its connection does not outlive this test's files.
            DatabaseHelper legacyDatabase = (DatabaseHelper) get(DatabaseHelper.class, "sDbInstance");
            if (legacyDatabase != null) legacyDatabase.close();
            set(DatabaseHelper.class, "sDbInstance", null);
            BluetoothHelper bluetooth = (BluetoothHelper) get(BluetoothHelper.class, "instance");
            // The game thread is stopped so it does not keep running into the next test.
            if (bluetooth != null) bluetooth.stopBluetoothGameThread();
            set(BluetoothHelper.class, "instance", null);
            set(AppModule.class, "onlineMultiPlayer", null);
            // This is a flag on a shared object rather than a field to null, so it is reset to its
            // starting value instead.
            GoogleBilling.INSTANCE.setNoAdsSubscribed(false);

            set(FirebaseFirestore.class, "sInstance", null);
            set(FirebaseAuth.class, "sInstance", null);
            set(AuthUI.class, "sInstance", null);
            ((List<?>) get(BillingClient.class, "sPurchases")).clear();
            set(BillingClient.class, "sPurchaseNextFlow", false);
            set(UnityAds.class, "sInitialized", false);
        } catch (ReflectiveOperationException e) {
            // Rethrown as an AssertionError so the test that called reset fails instead of
            // continuing with stale state.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a static field only: Field.get(null) throws NullPointerException for an instance
     * field.
     */
    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field; a static final field throws IllegalAccessException here even after
     * setAccessible.
     */
    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
