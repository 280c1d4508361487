package com.obtazo.curry.notice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.main.MainTongZhiFragment;
import com.obtazo.curry.notice.model.ImportNoticeResult;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.future.Futures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 82 to 84: the activities tab lists the imported system notices; a tapped HTML notice shows
 * its page, a URL notice opens its address; each system notice is imported once.
 */
public class SystemNoticesTest extends AppTest {

	/** The activities tab (Home's ACTIVITIES) on its own. */
	public static class ActivitiesTab extends SingleFragmentActivity {
		@Override
		protected Class<? extends BaseFragment> getFragment() {
			return MainTongZhiFragment.class;
		}
	}

	@BeforeClass
	public static void setUpBackend() throws Exception {
		backend.notices().publish(new HtmlSystemNoticeDto("Maintenance tonight", "sys-1", System.currentTimeMillis(),
				"<p>Down at midnight</p>"));
	}

	@Test
	public void activitiesTabListsSystemNoticeAndOpensIt() throws Exception {
		signIn("notices@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// the scheduled import (ListSystemNoticesTask) ran
		importAll();

		Activity tab = Robolectric.buildActivity(ActivitiesTab.class, new Intent(app, ActivitiesTab.class)).setup().get();
		String screen = layOut(tab);
		assertTrue(screen, screen.contains("Maintenance tonight"));
		RecyclerView list = tab.findViewById(R.id.listView);
		list.getChildAt(0).performClick();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewHtmlNoticeActivity.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(ViewHtmlNoticeActivity.class, next).setup().get();
		AppRun.settle(500);
		WebView web = page.findViewById(R.id.htmlNoticeWebView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Down at midnight"));
	}

	@Test
	public void systemNoticeIsImportedOnceAndUrlNoticeOpensItsPage() throws Exception {
		signIn("import-once@example.com");
		backend.notices().publish(new UrlSystemNoticeDto("New stickers", "sys-2", System.currentTimeMillis(),
				"https://shop.example/new"));
		assertTrue(importAll().getNewNotices().size() >= 1);
		assertTrue(importAll().getNewNotices().isEmpty());
		// a pushed notice is fetched by its id
		BaseNotice pushed = AppRun.await(Futures.async(() -> CurryManagers.noticeManager.importSystemNoticeById("sys-2")), 10000);
		assertEquals("New stickers", pushed.getDisplayTitle(RuntimeEnvironment.getApplication()));
		// tapped on a screen
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		pushed.onNoticeClick(screen);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://shop.example/new", page.getDataString());
	}

	private static ImportNoticeResult importAll() throws Exception {
		return AppRun.await(Futures.async(() -> CurryManagers.noticeManager.importSystemNoticesFromServer()), 10000);
	}

	private static void signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
	}

	private static String layOut(Activity activity) throws Exception {
		AppRun.settle(2500);
		View root = activity.getWindow().getDecorView();
		for (int pass = 0; pass < 2; pass++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			AppRun.settle(300);
		}
		return AppRun.describe(activity);
	}
}
