package com.rallero.business;

import static com.rallero.business.BleCmdManagerDeviceTest.await;
import static com.rallero.business.BleCmdManagerDeviceTest.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.rallero.ble.BleInitializer;
import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.device.DeviceModel;
import stub.device.DeviceStandIn;

/** BleCmdManager's error paths against the device stand-in: a short reply and a refused bind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleCmdManagerErrorsTest {

    private DeviceModel device;
    private BleCmdManager cmd;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BleInitializer().create(app);
        device = DeviceStandIn.install(app);
        cmd = new BleCmdManager(connect(device.mac));
    }

    @After
    public void tearDown() {
        BleMasterManager.getInstance().clear();
        DeviceStandIn.shutdown();
    }

    /**
     * A battery reply cut after the charging byte passes MinLengthFilter(3) and fails in the parse:
     * the command reports nothing (callers end it with their own time-out), no half-read value
     * comes out, and the next command on the link still works.
     */
    @Test
    public void aShortReplyGivesNoResultAndTheLinkCarriesOn() throws Exception {
        device.truncateNextReply = 4;
        AtomicReference<Object> first = new AtomicReference<>();
        cmd.getBatteryStatus(new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                first.set(data);
            }

            @Override
            public void onError(Throwable throwable) {
                first.set(throwable);
            }
        });

        // Commands run one at a time, so this runs after the first one ended.
        Map<String, Object> next = await(cmd::getBatteryStatus);
        assertEquals((byte) device.battery, next.get("volume"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.get());
    }

    /** The device refuses a bind whose code was made from another serial number. */
    @Test
    public void aBindWithAnotherUnitsCodeIsRefused() throws Exception {
        Map<String, Object> refused = await(cb -> cmd.bindConfirm("RP9A2407ZZZZ", cb));
        assertEquals((byte) 1, refused.get("refuse_cause"));
        assertFalse(device.bound);

        Map<String, Object> accepted = await(cb -> cmd.bindConfirm(device.sn, cb));
        assertEquals((byte) 0, accepted.get("refuse_cause"));
        assertTrue(device.bound);
    }
}
