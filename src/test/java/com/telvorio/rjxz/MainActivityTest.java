/*
 * Checks MainActivity's bottom tabs: which fragment shows first, that each tab shows its own
 * content, that the sightings tab is refused until the user may see sightings, and that recreating
 * the activity reuses its fragments instead of adding copies.
 */
package com.telvorio.rjxz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {
	@Test
	public void opensOnLostNoticesAndEachTabShowsItsFragment() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first fragment is attached after setup, so the test waits for shown() before
		// asserting anything about it.
		waitFor(() -> shown(main) != null);
		assertTrue(main.findViewById(R.id.layout_xrqs).isSelected());
		assertNotNull(shown(main).findViewById(R.id.search_zssj));
		assertNotNull(tab(main, R.id.layout_fb).findViewById(R.id.menu_suipai));
		assertNotNull(tab(main, R.id.layout_xxzx).findViewById(R.id.choose));
		assertNotNull(tab(main, R.id.layout_grzx).findViewById(R.id.login_tv));
		assertNotNull(tab(main, R.id.layout_xrqs).findViewById(R.id.search_zssj));

		// Sightings need a lost child of one's own: without it a message shows instead.
		main.findViewById(R.id.layout_yssc).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		assertNull(shown(main).findViewById(R.id.ls_tv));
		message.findViewById(R.id.ok).performClick();

		// PermitForSL is set on the in-memory user directly, the field Backend.logIn fills from
		// the login reply, so no backend call is needed to open the tab.
		RjxzApplication.mUser.setPermitForSL(true);
		assertNotNull(tab(main, R.id.layout_yssc).findViewById(R.id.ls_tv));
	}

	@Test
	public void recreatedKeepsOneFragmentPerTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tab(controller.get(), R.id.layout_fb);
		tab(controller.get(), R.id.layout_xrqs);
		controller.recreate();
		Activity main = controller.get();
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_content);
		waitFor(() -> shown(main) != null);
		// Two tabs were opened before recreate, so two children in frame_content mean the restored
		// fragments were kept; the same count after opening the publish tab again shows its
		// fragment was reused, not added.
		assertEquals(2, frame.getChildCount());
		assertNotNull(shown(main).findViewById(R.id.search_zssj));
		assertNotNull(tab(main, R.id.layout_fb).findViewById(R.id.menu_suipai));
		assertEquals(2, frame.getChildCount());
	}
}
