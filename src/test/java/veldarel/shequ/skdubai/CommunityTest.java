package veldarel.shequ.skdubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CommunityTest extends StandInTest {

	private MainActivity main;
	private ListView list;

	/** MainActivity on its 社区 tab, signed in as xiaoming, with the posts of 情感 (ids 1, 2 his, 3 xiaohong's) loaded. */
	private void open(String category) throws Exception {
		signIn("xiaoming", "123456", "小明", category);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabLayout) main.findViewById(R.id.tablayout1)).getTabAt(1).select();
		list = main.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null || snackbar(main) != null);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private Intent startedActivity() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void postsOfTheCategoryShowMarksAndOwnButtons() throws Exception {
		open("情感");
		assertEquals(3, list.getAdapter().getCount());
		View top = row(list, 0), locked = row(list, 1), essence = row(list, 2);
		assertEquals("想念是一种很玄的东西，如影随形。", text(top, R.id.wenan));
		assertEquals("小明", text(top, R.id.nicheng));
		assertEquals("2026-12-01 08:30", text(top, R.id.shijian));
		assertTrue(shown(top, R.id.zhiding) && !shown(top, R.id.weigui) && !shown(top, R.id.jingxuan));
		assertTrue(shown(locked, R.id.weigui) && !shown(locked, R.id.zhiding));
		assertEquals("内容违规…", text(locked, R.id.textview3));
		assertTrue(shown(essence, R.id.jingxuan));
		assertTrue(shown(top, R.id.linear6) && shown(top, R.id.linear8));
		assertFalse(shown(essence, R.id.linear6) || shown(essence, R.id.linear8));
	}

	@Test
	public void pullingDownReloads() throws Exception {
		open("情感");
		server.posts.removeIf(post -> post.id.equals("3"));
		SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefreshlayout1);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void noPostsShowsSnackbar() throws Exception {
		open("无此分类");
		assertEquals("暂无文案内容！", snackbar(main));
	}

	@Test
	public void tappingAPostOpensIt() throws Exception {
		open("情感");
		list.performItemClick(row(list, 2), 2, 2);
		Intent started = startedActivity();
		assertEquals(ChakanshequwenanActivity.class.getName(), started.getComponent().getClassName());
		View post = Robolectric.buildActivity(ChakanshequwenanActivity.class, started).setup().get().getWindow().getDecorView();
		assertEquals("小红", text(post, R.id.textview1));
		assertEquals("xiaohong", text(post, R.id.textview2));
		assertEquals("温柔要有，但不是妥协。", text(post, R.id.textview3));
		assertEquals("10003", pref("社区QQ"));
	}

	@Test
	public void lockedPostCanBeNeitherViewedEditedNorDeleted() throws Exception {
		open("情感");
		list.performItemClick(row(list, 1), 1, 1);
		assertNull(startedActivity());
		assertTrue(ShadowToast.showedToast("内容违规无法查看"));

		row(list, 1).findViewById(R.id.linear8).performClick();
		assertNull(startedActivity());
		assertTrue(ShadowToast.showedToast("内容违规"));

		row(list, 1).findViewById(R.id.linear6).performClick();
		clickSnackbarAction(main);
		waitFor(() -> ShadowToast.showedToast("删除失败，该内容违规"));
		assertEquals(3, server.posts.stream().filter(post -> post.category.equals("情感")).count());
	}

	@Test
	public void deletingOwnPostReloadsWithoutIt() throws Exception {
		open("情感");
		row(list, 0).findViewById(R.id.linear6).performClick();
		clickSnackbarAction(main);
		waitFor(() -> ShadowToast.showedToast("删除成功") && list.getAdapter().getCount() == 2);
		assertEquals("这是一条违规内容。", text(row(list, 0), R.id.wenan));
	}

	@Test
	public void deletingAPostAlreadyGoneSaysSo() throws Exception {
		open("情感");
		server.posts.removeIf(post -> post.id.equals("1"));
		row(list, 0).findViewById(R.id.linear6).performClick();
		clickSnackbarAction(main);
		waitFor(() -> ShadowToast.showedToast("该内容已删除"));
	}

	@Test
	public void editingOwnPostSavesTheNewContent() throws Exception {
		open("情感");
		row(list, 0).findViewById(R.id.linear8).performClick();
		Intent started = startedActivity();
		assertEquals(BianjineirongActivity.class.getName(), started.getComponent().getClassName());
		BianjineirongActivity edit = Robolectric.buildActivity(BianjineirongActivity.class, started).setup().get();
		EditText content = edit.findViewById(R.id.edittext1);
		assertEquals("想念是一种很玄的东西，如影随形。", content.getText().toString());

		content.setText("改过的内容");
		edit.findViewById(R.id.button1).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("改过的内容", server.posts.get(0).content);
	}

	@Test
	public void favouriteWritesTheFileOrShowsTheRefusal() throws Exception {
		open("情感");
		row(list, 2).findViewById(R.id.linear9).performClick();
		waitFor(() -> ShadowToast.showedToast("收藏成功"));
		File[] kept = new File(folder.getRoot(), "用户/xiaoming/收藏文案").listFiles();
		assertEquals(1, kept.length);
		assertEquals("{\"内容\":\"温柔要有，但不是妥协。\",\"昵称\":\"小红\",\"QQ\":\"10003\"}",
				new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));

		// a file standing where the folder should be: the stand-in cannot write, and its answer is shown
		Files.write(new File(folder.getRoot(), "用户/xiaohong").toPath(), new byte[0]);
		signIn("xiaohong", "654321", "小红", "情感");
		row(list, 2).findViewById(R.id.linear9).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("创建失败"));
	}
}
