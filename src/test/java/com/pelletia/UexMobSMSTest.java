/*
 * Checks the SMS code plug-in by the javascript: URLs its callbacks send to the page.
 */
package com.pelletia;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.EBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class UexMobSMSTest {
	private UexMobSMS sms;

	@Before
	public void setUp() {
		EBrowserActivity activity = Robolectric.setupActivity(EBrowserActivity.class);
		sms = new UexMobSMS(activity, activity.getBrowserView());
		// Every test starts from a plug-in initialised with a key and secret.
		sms.init(new String[] { "key", "secret" });
	}

	@Test
	public void getVerificationCodeSucceedsThenHitsTheMinuteLimit() {
		sms.getVerificationCode(new String[] { "13800138000", "86" });
		assertEquals("javascript:uexMobSMS.getCodeSuccessCallback();", Page.last());
		// Asking again for the same number at once yields error code 462.
		sms.getVerificationCode(new String[] { "13800138000", "86" });
		assertEquals("javascript:uexMobSMS.getCodeErrorCallback(462);", Page.last());
	}

	@Test
	public void errorWithoutStatusAndTooFewParams() {
		// A malformed number gets the error callback with no code.
		sms.getVerificationCode(new String[] { "12ab", "86" });
		assertEquals("javascript:uexMobSMS.getCodeErrorCallback();", Page.last());
		// With one argument instead of two nothing reaches the page, so the count stays at the
		// single earlier error.
		sms.getVerificationCode(new String[] { "13900139000" });
		assertEquals(1, Page.received().size());
	}
}
