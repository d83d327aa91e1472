/*
 * Checks how BindHelper keeps the bound band and its device id. Saving an address already seen
 * must give back the id it got the first time, a new address must get another id, and saving a
 * null address and name must leave getBindDevice returning null.
 */
package com.selmemex.itek.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selmemex.itek.been.Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bound band, and the device id its history is stored under.
 */
@RunWith(RobolectricTestRunner.class)
public class BindHelperTest {

	@Test
	public void eachBandKeepsOneDeviceIdAcrossBindingsAndUnbindingForgetsTheBinding() {
		Context app = RuntimeEnvironment.getApplication();
		BindHelper.saveBindDevice(app, "C4:7C:8D:6A:01:02", "PTG Fit Band");
		Band first = BindHelper.getBindDevice(app);
		assertEquals("PTG Fit Band", first.getName());
		// Saving the same address and name a second time must not hand out a fresh id.
		BindHelper.saveBindDevice(app, "C4:7C:8D:6A:01:02", "PTG Fit Band");
		assertEquals(first.getDeviceID(), BindHelper.getBindDevice(app).getDeviceID());

		BindHelper.saveBindDevice(app, "0A:00:00:00:00:01", "wb013");
		Band second = BindHelper.getBindDevice(app);
		assertEquals("0A:00:00:00:00:01", second.getAddress());
		assertNotEquals(first.getDeviceID(), second.getDeviceID());

		// A null address and name remove the binding rather than storing an empty band.
		BindHelper.saveBindDevice(app, null, null);
		assertNull(BindHelper.getBindDevice(app));

		// After the unbinding, the first address is bound again and must still get its first id,
		// so history stored under that id stays with the band.
		BindHelper.saveBindDevice(app, "C4:7C:8D:6A:01:02", "PTG Fit Band");
		assertEquals(first.getDeviceID(), BindHelper.getBindDevice(app).getDeviceID());
	}
}
