/*
 * Checks the no-ads button in the main menu against the billing client. A first tap leaves the
 * button and the banner visible and shows no toast. After a purchase is prepared, the next tap
 * hides both. Finally the test queries the subscription purchases until exactly one is reported,
 * and it is acknowledged.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;

/** The no-ads subscription bought from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void purchaseHidesAdsAndIsAcknowledged() {
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        View noAdsButton = menu.findViewById(R.id.noAdsButton);
        View banner = menu.findViewById(R.id.bannerLayout);

        // Unpaid: the flow ends cancelled and the ads stay.
        tap(noAdsButton);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, noAdsButton.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Prepared before the second tap, so this flow, unlike the first, completes a purchase.
        BillingClient.standInPurchaseNextFlow();
        tap(noAdsButton);
        assertEquals(View.GONE, noAdsButton.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        List<Purchase> purchases = new ArrayList<>();
        // The query result arrives through a callback run on the main looper. Each attempt
        // therefore clears the list, queries again with a new client, and idles the looper before
        // counting.
        Waits.until(() -> {
            purchases.clear();
            BillingClient.newBuilder(menu).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build(), (result, list) -> purchases.addAll(list));
            shadowOf(Looper.getMainLooper()).idle();
            // Passing needs one subscription purchase that is also acknowledged; an unacknowledged
            // one keeps the condition false.
            return purchases.size() == 1 && purchases.get(0).isAcknowledged();
        });
    }
}
