/*
 * Logs in with a manager's own phone, finds and binds himself, and follows the screen that binding
 * opens to his client list. It then checks the first page against the total, a search by surname,
 * and the QR code dialog of his business card.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyClientActivityTest {

    /** A manager lists and searches his clients and shows his business card's QR code. */
    @Test
    public void clientsAndCard() {
        UserActivity user = UserScreens.openUserCenter("13800001002");
        MyManagerActivity manager = (MyManagerActivity) UserScreens.open(user, R.id.user_manager);
        // The phone searched for is the logged-in one, so the manager found is the user himself.
        UserScreens.findManager(manager, 440104, "13800001002");
        manager.findViewById(R.id.btn_bind).performClick();
        TestApp.await(manager::isFinishing);
        // TestApp.next(manager) is the screen started as binding finished; its client entry opens
        // the list.
        MyClientActivity clients = (MyClientActivity) UserScreens.open(TestApp.next(manager), R.id.tv_my_client);

        RecyclerView list = (RecyclerView) clients.findViewById(R.id.client_list);
        // Ten rows against a stated total of twelve: only the first page is loaded.
        TestApp.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("客户总数：12", text(clients, R.id.client_num));
        // Setting the field's text is enough to start the search; no button is pressed.
        UserScreens.type(clients, R.id.btn_search, "梁");
        TestApp.await(() -> list.getAdapter().getItemCount() == 1);
        // Idling lays out the single remaining row so its name and phone views can be read.
        TestApp.idle();
        assertEquals("梁晨", text(clients, R.id.client_name));
        assertEquals("13700006002", text(clients, R.id.client_phone));

        clients.findViewById(R.id.btn_qrcode).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("扫描绑定客户", ((android.widget.TextView) card.findViewById(R.id.ticket_code)).getText().toString());
        ImageView qr = (ImageView) card.findViewById(R.id.ticket_qr_code);
        // The QR image is made asynchronously and the view stays hidden until then.
        TestApp.await(() -> qr.getVisibility() == View.VISIBLE);
        assertNotNull(qr.getDrawable());
    }
}
