package veldarel.shequ.skdubai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StandInTest {

	@Test
	public void mainActivityShowsHomeAndCommunityTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.listview1).isShown());
		assertNotNull(main.findViewById(R.id.chengshi));
		assertFalse(main.findViewById(R.id.swiperefreshlayout1).isShown());

		TabLayout tabs = main.findViewById(R.id.tablayout1);
		tabs.getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.swiperefreshlayout1).isShown());
		assertFalse(main.findViewById(R.id.listview1).isShown());
	}

	@Test
	public void adminScreenOpens() {
		GuanliyuanxitongActivity admin = Robolectric.buildActivity(GuanliyuanxitongActivity.class).setup().get();
		assertTrue(admin.findViewById(R.id.listview1).isShown());
	}
}
