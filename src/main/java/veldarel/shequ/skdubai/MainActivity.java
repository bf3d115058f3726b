package veldarel.shequ.skdubai;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {

	private TabLayout tablayout1;

	private final Fragment shouye = new Shouye2FragmentActivity();
	private final Fragment wenanshe = new Wenanshe2FragmentActivity();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		tablayout1 = findViewById(R.id.tablayout1);
	}

	private void initializeLogic() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, shouye)
				.add(R.id.container, wenanshe)
				.hide(wenanshe)
				.commit();
		tablayout1.addTab(tablayout1.newTab().setText("首页"));
		tablayout1.addTab(tablayout1.newTab().setText("社区"));
		tablayout1.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab _tab) {
				boolean home = _tab.getPosition() == 0;
				getSupportFragmentManager().beginTransaction()
						.show(home ? shouye : wenanshe)
						.hide(home ? wenanshe : shouye)
						.commit();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab _tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab _tab) {
			}
		});
	}
}
