package com.telvorio.rjxz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {
	/** The fragment view that the tab shows. */
	static View shown(Activity activity) {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frame_content);
		View shown = null;
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
				shown = frame.getChildAt(i);
		return shown;
	}

	static View tab(Activity activity, int tab, int idInFragment) {
		activity.findViewById(tab).performClick();
		waitFor(() -> true);
		assertTrue(activity.findViewById(tab).isSelected());
		return shown(activity).findViewById(idInFragment);
	}

	@Test
	public void opensOnLostNoticesAndEachTabShowsItsFragment() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown(main) != null);
		assertTrue(main.findViewById(R.id.layout_xrqs).isSelected());
		assertNotNull(shown(main).findViewById(R.id.search_zssj));
		assertNotNull(tab(main, R.id.layout_fb, R.id.menu_suipai));
		assertNotNull(tab(main, R.id.layout_xxzx, R.id.choose));
		assertNotNull(tab(main, R.id.layout_grzx, R.id.login_tv));
		assertNotNull(tab(main, R.id.layout_xrqs, R.id.search_zssj));

		// Sightings need a lost child of one's own: without it a message shows instead.
		main.findViewById(R.id.layout_yssc).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		assertNull(shown(main).findViewById(R.id.ls_tv));
		message.findViewById(R.id.ok).performClick();

		RjxzApplication.mUser.setPermitForSL(true);
		assertNotNull(tab(main, R.id.layout_yssc, R.id.ls_tv));
	}
}
