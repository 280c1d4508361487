package com.obtazo.curry.achievement;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.forum.ForumScreens;
import com.obtazo.curry.main.MainTongZhiFragment;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.curry.model.tongzhi.MedalRetroactiveTongZhiBody;
import com.obtazo.curry.setting.HelpSettingActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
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
 * A medal notification of the activities tab opens the achievements, which show
 * every medal; the first article earns a medal, new medals are looked up once a day unless the
 * server's push tells of one, and Home, opened from its notification, pops them up and accepts each
 * the user confirms; the engineer item pops a medal up for show only, without accepting it on the server.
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
		backend.notices().notify(uid, new MedalRetroactiveTongZhiBody(1));
		Application app = RuntimeEnvironment.getApplication();

		// the medal row of Home's activities tab
		MainTongZhiFragment activities = AppRun.openHomeTab(HomeTab.ACTIVITIES, MainTongZhiFragment.class);
		View tab = activities.getView();
		AppRun.layOutUntil(activities.getActivity(), () -> AppRun.visibleTexts(tab).contains("You earned 1 medals"));
		((RecyclerView) tab.findViewById(R.id.listView)).getChildAt(0).performClick();
		Intent[] started = new Intent[1];
		AppRun.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent next = started[0];
		assertEquals(AchievementsActivity.class.getName(), next.getComponent().getClassName());
		Activity achievements = Robolectric.buildActivity(AchievementsActivity.class, next).setup().get();
		AppRun.layOutUntil(achievements, () -> AppRun.describe(achievements).contains("First post"));
		String screen = AppRun.describe(achievements);
		assertTrue(screen, screen.contains("Hundred likes"));
	}

	@Test
	public void firstArticleEarnsMedalWhosePushLeadsHomeToPopItUpAndAcceptIt() throws Exception {
		String uid = signIn("home-medal@example.com");
		// the chat service registers for pushes, which the GCM service then takes
		AppServices services = new AppServices();
		services.start(ChattingAndroidService.class);
		services.waitFor(() -> backend.push().registrationIdOf(uid) != null, "push registration");
		// looked up for today: nothing new
		assertTrue(AppRun.await(CurryManagers.achievementDaemon.listNewAchievements(), 10000).isEmpty());
		ForumScreens.post(ForumScreens.joinNewBoard(backend, "Medalists", "Medalist"), "Hello", "My first words");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] notice = new Notification[1];
		services.waitFor(() -> (notice[0] = shadowOf(manager).getAllNotifications().stream().filter(n -> app.getString(R.string.new_achievement)
				.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null, "the new-medal notification");
		notice[0].contentIntent.send();
		FragmentActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		NewAchievementDialogFragment[] dialog = new NewAchievementDialogFragment[1];
		AppRun.waitUntil(() -> (dialog[0] = (NewAchievementDialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag(NewAchievementDialogFragment.class.getSimpleName())) != null);
		List<String> texts = AppRun.visibleTexts(dialog[0].getView());
		assertTrue(texts.toString(), texts.contains("First post"));
		dialog[0].getView().findViewById(R.id.confirmBtn).performClick();
		// the pop-up closes, and the medal is accepted on the server
		AppRun.waitUntil(() -> !dialog[0].isAdded() && backend.achievements().accepted(uid, "first_post"));
		// asked again within a day: nothing new is looked up
		assertTrue(AppRun.await(CurryManagers.achievementDaemon.listNewAchievements(), 10000).isEmpty());
		services.destroyAll();
	}

	@Test
	public void engineerItemPopsUpMedalWithoutAcceptingIt() throws Exception {
		String uid = signIn("pop-up@example.com");
		FragmentActivity help = medalAnimationItemTappedAfterFirstPost("Shows", "Shower");
		// the first option shows the first medal listed
		NewAchievementDialogFragment dialog = firstPostMedalShownByItem(help, 0);
		dialog.getView().findViewById(R.id.confirmBtn).performClick();
		AppRun.settle(1500);
		assertFalse(dialog.isAdded());
		assertFalse(backend.achievements().accepted(uid, "first_post"));
	}

	@Test
	public void engineerPlayAllShowsEveryMedalEachTime() throws Exception {
		signIn("play-all@example.com");
		FragmentActivity help = medalAnimationItemTappedAfterFirstPost("Plays", "Player");
		// "Play All" twice: each time the one medal earned shows
		for (int round = 0; round < 2; round++) {
			NewAchievementDialogFragment dialog = firstPostMedalShownByItem(help, 2);
			dialog.getView().findViewById(R.id.confirmBtn).performClick();
			AppRun.settle(700);
		}
	}

	/** Taps the medal animation dialog's item; the pop-up it shows lists the "First post" medal. */
	private static NewAchievementDialogFragment firstPostMedalShownByItem(FragmentActivity help, int item) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppRun.settle(700);
		NewAchievementDialogFragment dialog = (NewAchievementDialogFragment) help.getSupportFragmentManager()
				.findFragmentByTag(NewAchievementDialogFragment.class.getSimpleName());
		List<String> texts = AppRun.visibleTexts(dialog.getView());
		assertTrue(texts.toString(), texts.contains("First post"));
		return dialog;
	}

	/**
	 * Help settings of a user who wrote a first post in a new board, with the engineer items shown
	 * and the medal animation item tapped; the medals load while the engineer picks.
	 */
	private static FragmentActivity medalAnimationItemTappedAfterFirstPost(String board, String nickname) throws Exception {
		ForumScreens.post(ForumScreens.joinNewBoard(backend, board, nickname), "Hello", "My first words");
		Application app = RuntimeEnvironment.getApplication();
		FragmentActivity help = Robolectric.buildActivity(HelpSettingActivity.class, new Intent(app, HelpSettingActivity.class))
				.setup().get();
		AppRun.settle(300);
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) help.getSupportFragmentManager().findFragmentByTag("prefFragment");
		Preference version = settings.findPreference("version_preference");
		version.performClick();
		version.performClick();
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if ("測試成就動畫".equals(String.valueOf(screen.getPreference(i).getTitle()))) {
				screen.getPreference(i).performClick();
			}
		}
		AppRun.settle(1500);
		return help;
	}

	private static String signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
		return CurryManagers.pref.getUid();
	}
}
