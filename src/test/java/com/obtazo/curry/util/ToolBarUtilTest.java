/*
 * FrameActivity builds a content FrameLayout with id container that holds a TextView. It wraps
 * that layout with ToolBarUtil.appendToolBarFromView, sets the result as its view, and hands the
 * toolBar view to initDefaultBackToolbar. The test builds it with Robolectric and checks the
 * action bar title, the up flag, and that container still holds the TextView.
 */
package com.obtazo.curry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.curry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The default frame of the BaseActivity screens: the toolbar is the action bar with an up button,
 * and the screen's own container id finds its own view, not the frame's.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolBarUtilTest {

	public static class FrameActivity extends AppCompatActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// The content takes R.id.container, the id the test later looks up to prove it finds
			// this layout and not one from the frame.
			content.setId(R.id.container);
			TextView text = new TextView(this);
			text.setText("inner");
			content.addView(text);
			setContentView(ToolBarUtil.appendToolBarFromView(this, ToolBarUtil.ContainerHeightParams.MATCH_PARENT, content));
			// findViewById can find the toolbar only after setContentView, so these two calls must
			// stay in this order.
			ToolBarUtil.initDefaultBackToolbar(this, (Toolbar) findViewById(R.id.toolBar), "Title");
		}
	}

	@Test
	public void frameMakesTheToolbarTheBackActionBarAroundTheContent() {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.toolBar));
		assertEquals("Title", activity.getSupportActionBar().getTitle());
		// The DISPLAY_HOME_AS_UP bit being set is what shows the up button.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		View container = activity.findViewById(R.id.container);
		// Child 0 being the TextView shows the id lookup reached the screen's own FrameLayout.
		assertTrue(((FrameLayout) container).getChildAt(0) instanceof TextView);
	}
}
