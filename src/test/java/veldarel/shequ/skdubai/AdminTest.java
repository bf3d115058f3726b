package veldarel.shequ.skdubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdminTest extends StandInTest {

	private GuanliyuanxitongActivity admin;
	private ListView list;

	/** The admin screen with all four posts (2 locked) loaded. */
	private void open(String user, String password) throws Exception {
		signIn(user, password, "管理员", "情感");
		admin = Robolectric.buildActivity(GuanliyuanxitongActivity.class).setup().get();
		list = admin.findViewById(R.id.listview1);
		waitFor(() -> list.getAdapter() != null || snackbar(admin) != null);
	}

	private boolean locked(int position) {
		return row(list, position).findViewById(R.id.imageview7).getVisibility() == View.VISIBLE;
	}

	private String systemMessage(String author) throws Exception {
		File[] messages = new File(folder.getRoot(), "用户/" + author + "/系统消息").listFiles();
		assertEquals(1, messages.length);
		return messages[0].getName() + " " + new String(Files.readAllBytes(messages[0].toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void listsAllPostsWithTheLockMark() throws Exception {
		open("admin", "admin888");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("小明", text(row(list, 0), R.id.textview1));
		assertEquals("想念是一种很玄的东西，如影随形。", text(row(list, 0), R.id.textview3));
		assertEquals("2026-12-01 08:30", text(row(list, 0), R.id.textview2));
		assertFalse(locked(0));
		assertTrue(locked(1));
		assertEquals("违规内容", text(row(list, 1), R.id.textview3));
	}

	@Test
	public void noPostsShowsSnackbar() throws Exception {
		server.posts.clear();
		open("admin", "admin888");
		assertEquals("暂无表白内容！", snackbar(admin));
	}

	@Test
	public void deletingLeavesTheAuthorASystemMessage() throws Exception {
		open("admin", "admin888");
		row(list, 2).findViewById(R.id.linear5).performClick();
		clickSnackbarAction(admin);
		waitFor(() -> ShadowToast.showedToast("删除成功") && list.getAdapter().getCount() == 3
				&& new File(folder.getRoot(), "用户/xiaohong/系统消息").exists());
		String message = systemMessage("xiaohong");
		assertTrue(message, message.contains("内容被删除.txt 您于:2026-12-03 10:20发布的内容:温柔要有，但不是妥协。已被管理员:管理员删除"));
	}

	@Test
	public void markingAViolationLocksThePost() throws Exception {
		open("admin", "admin888");
		row(list, 3).findViewById(R.id.linear6).performClick();
		clickSnackbarAction(admin);
		waitFor(() -> ShadowToast.showedToast("已设为违规内容！") && locked(3)
				&& new File(folder.getRoot(), "用户/xiaohong/系统消息").exists());
		assertTrue(ShadowToast.showedToast("锁定成功"));
		assertTrue(systemMessage("xiaohong").contains("内容违规.txt 您于:2026-12-04 11:40发布的内容:星光不问赶路人，时光不负有心人。违规已被管理员:管理员处理"));
	}

	@Test
	public void cancellingAViolationClearsTheMark() throws Exception {
		open("admin", "admin888");
		row(list, 1).findViewById(R.id.linear7).performClick();
		waitFor(() -> ShadowToast.showedToast("已取消违规！") && !locked(1));
	}

	@Test
	public void nonAdminIsRefused() throws Exception {
		open("xiaoming", "123456");
		row(list, 3).findViewById(R.id.linear6).performClick();
		clickSnackbarAction(admin);
		waitFor(() -> ShadowToast.showedToast("操作失败:没有权限"));
		assertFalse(ShadowToast.showedToast("已设为违规内容！"));
		assertFalse(server.posts.get(3).lock);
	}
}
