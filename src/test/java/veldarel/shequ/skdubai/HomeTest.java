package veldarel.shequ.skdubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HomeTest extends StandInTest {

	private MainActivity main;

	private MainActivity open() {
		signIn("xiaoming", "123456", "小明", "情感");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	private String shown(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void weatherCardShowsTheServersWeather() throws Exception {
		open();
		waitFor(() -> !shown(R.id.chengshi).isEmpty());
		assertEquals("迪拜", shown(R.id.chengshi));
		assertTrue(shown(R.id.zuidi).startsWith("星期"));
		assertEquals("晴", shown(R.id.tianqi));
		assertEquals("3级", shown(R.id.fengli));
		assertEquals("18~27℃", shown(R.id.zuigao));
	}

	@Test
	public void weatherCardWithoutWeatherShowsNone() throws Exception {
		server.weather.clear();
		open();
		waitFor(() -> !shown(R.id.chengshi).isEmpty());
		for (int id : new int[] {R.id.chengshi, R.id.zuidi, R.id.tianqi, R.id.fengli, R.id.zuigao}) {
			assertEquals("暂无", shown(id));
		}
	}

	@Test
	public void shopListShowsItemsAndAnnouncementScrolls() throws Exception {
		ListView list = open().findViewById(R.id.listview1);
		waitFor(() -> list.getAdapter() != null && !shown(R.id.textview4).isEmpty());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("情感文案", text(row(list, 0), R.id.textview1));
		assertEquals("励志文案", text(row(list, 1), R.id.textview1));
		TextView announcement = main.findViewById(R.id.textview4);
		assertEquals(server.announcement, shown(R.id.textview4));
		assertEquals(TextUtils.TruncateAt.MARQUEE, announcement.getEllipsize());
	}

	@Test
	public void emptyShopToastsNoCommunity() throws Exception {
		server.shop.clear();
		open();
		waitFor(() -> ShadowToast.showedToast("暂无社区"));
	}

	@Test
	public void tappingAnItemTakesACopyIntoVeldarelActivity() throws Exception {
		ListView list = open().findViewById(R.id.listview1);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(row(list, 1), 1, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(VeldarelActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("励志文案", pref("随机文案标题"));
		assertTrue(Arrays.asList("努力到无能为力，拼搏到感动自己。", "越努力，越幸运。").contains(pref("随机文案")));

		VeldarelActivity copy = Robolectric.buildActivity(VeldarelActivity.class, started).setup().get();
		assertEquals("励志文案", text(copy.getWindow().getDecorView(), R.id.textview1));
		assertEquals(pref("随机文案"), text(copy.getWindow().getDecorView(), R.id.textview2));
	}

	/** The stand-in's logo path answers every request with an image, not with the text the screen expects. */
	private void answerWithImages() {
		System.setProperty(RequestNetworkController.SERVER_PROPERTY, server.address() + "/logo");
	}

	@Test
	public void answersThatAreNotTheListOrWeatherToastAndShowNone() throws Exception {
		answerWithImages();
		open();
		waitFor(() -> ShadowToast.showedToast("连接服务器异常…") && shown(R.id.chengshi).equals("暂无"));
	}

	@Test
	public void aCopyAnswerThatIsNotACopyToastsAndTheNextTapStillWorks() throws Exception {
		ListView list = open().findViewById(R.id.listview1);
		waitFor(() -> list.getAdapter() != null);
		answerWithImages();
		list.performItemClick(row(list, 0), 0, 0);
		waitFor(() -> ShadowToast.showedToast("连接服务器异常…"));
		assertNull(shadowOf(main).peekNextStartedActivity());
		System.setProperty(RequestNetworkController.SERVER_PROPERTY, server.address());
		list.performItemClick(row(list, 1), 1, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
	}

	@Test
	public void aCopyArrivingAfterTheScreenIsClosedIsDropped() throws Exception {
		signIn("xiaoming", "123456", "小明", "情感");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.listview1);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(row(list, 1), 1, 1);
		controller.pause().stop().destroy();
		waitFor(() -> RequestNetworkController.client.dispatcher().runningCallsCount() == 0);
		assertNull(pref("随机文案"));
	}
}
