package com.obtazo.curry.achievement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CoverActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.curry.main.MainTongZhiFragment;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.curry.model.tongzhi.MedalRetroactiveTongZhiBody;
import com.obtazo.curry.setting.HelpSettingActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 85 and 86: a medal notification of the activities tab opens the achievements, which show
 * every medal; new medals are looked up once a day unless a push tells of one, and Home, coming to
 * the front, pops them up and accepts each the user confirms; the engineer
 * item pops a medal up for show only, without accepting it on the server.
 */
public class AchievementsTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		String icons = backend.s3Endpoint() + "/medal/";
		backend.achievements().addMedal("first_post", "NORMAL", "First post", "Wrote an article", icons + "first_post.png");
		backend.achievements().addMedal("hundred_likes", "PRIME", "Hundred likes", "Got 100 likes", icons + "hundred_likes.png");
	}

	@Test
	public void medalNoticeOpensAchievements() throws Exception {
		String uid = signIn("medals@example.com");
		backend.achievements().award(uid, "first_post");
		backend.notices().notify(uid, new MedalRetroactiveTongZhiBody(1));
		Application app = RuntimeEnvironment.getApplication();

		// the medal row of Home's activities tab
		View tab = AppRun.openHomeTab(HomeTab.ACTIVITIES, MainTongZhiFragment.class).getView();
		assertTrue(AppRun.visibleTexts(tab).contains("You earned 1 medals"));
		((RecyclerView) tab.findViewById(R.id.listView)).getChildAt(0).performClick();
		Intent[] started = new Intent[1];
		AppRun.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent next = started[0];
		assertEquals(AchievementsActivity.class.getName(), next.getComponent().getClassName());
		Activity achievements = Robolectric.buildActivity(AchievementsActivity.class, next).setup().get();
		String screen = AppRun.layOut(achievements);
		assertTrue(screen, screen.contains("First post"));
		assertTrue(screen, screen.contains("Hundred likes"));
	}

	@Test
	public void newMedalsAreLookedUpOnceADayUnlessNotified() throws Exception {
		signIn("new-medal@example.com");
		backend.achievements().award(CurryManagers.pref.getUid(), "hundred_likes");
		CurryManagers.achievementDaemon.notifyNewAchievement();
		List<AchievementDto> news = AppRun.await(CurryManagers.achievementDaemon.listNewAchievements(), 10000);
		assertEquals(1, news.size());
		assertEquals("hundred_likes", news.get(0).getMedal().getCode());
		// asked again within a day: nothing new is looked up
		assertTrue(AppRun.await(CurryManagers.achievementDaemon.listNewAchievements(), 10000).isEmpty());
	}

	@Test
	public void homePopsUpNewMedalAndAcceptsIt() throws Exception {
		String uid = signIn("home-medal@example.com");
		backend.achievements().award(uid, "first_post");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		FragmentActivity home = (FragmentActivity) AppRun.follow(Robolectric.buildActivity(CoverActivity.class, launcher).setup().get(), 5);
		NewAchievementDialogFragment[] dialog = new NewAchievementDialogFragment[1];
		AppRun.waitUntil(() -> (dialog[0] = (NewAchievementDialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag(NewAchievementDialogFragment.class.getSimpleName())) != null);
		List<String> texts = AppRun.visibleTexts(dialog[0].getView());
		assertTrue(texts.toString(), texts.contains("First post"));
		dialog[0].getView().findViewById(R.id.confirmBtn).performClick();
		// the pop-up closes, and the medal is accepted on the server
		AppRun.waitUntil(() -> !dialog[0].isAdded() && backend.achievements().accepted(uid, "first_post"));
	}

	@Test
	public void engineerItemPopsUpMedalWithoutAcceptingIt() throws Exception {
		String uid = signIn("pop-up@example.com");
		backend.achievements().award(uid, "hundred_likes");
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity help = Robolectric.buildActivity(HelpSettingActivity.class, new Intent(app, HelpSettingActivity.class))
				.setup().get();
		AppRun.settle(300);
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) help.getSupportFragmentManager().findFragmentByTag("prefFragment");
		Preference version = settings.findPreference("version_preference");
		version.performClick();
		version.performClick();
		Preference showMedal = null;
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if ("測試成就動畫".equals(String.valueOf(screen.getPreference(i).getTitle()))) {
				showMedal = screen.getPreference(i);
			}
		}
		showMedal.performClick();
		// the medals load while the engineer picks; the second option shows the second medal listed
		AppRun.settle(1500);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.settle(700);
		NewAchievementDialogFragment dialog = (NewAchievementDialogFragment) help.getSupportFragmentManager()
				.findFragmentByTag(NewAchievementDialogFragment.class.getSimpleName());
		List<String> texts = AppRun.visibleTexts(dialog.getView());
		assertTrue(texts.toString(), texts.contains("Hundred likes"));
		dialog.getView().findViewById(R.id.confirmBtn).performClick();
		AppRun.settle(1500);
		assertFalse(dialog.isAdded());
		assertFalse(backend.achievements().accepted(uid, "hundred_likes"));
	}

	private static String signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
		return CurryManagers.pref.getUid();
	}
}
