package veldarel.shequ.skdubai;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class VeldarelActivity extends AppCompatActivity {

	private TextView textview1;
	private TextView textview2;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.veldarel);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		prefs = getSharedPreferences("文案库", Activity.MODE_PRIVATE);
	}

	private void initializeLogic() {
		textview1.setText(prefs.getString("随机文案标题", ""));
		textview2.setText(prefs.getString("随机文案", ""));
	}
}
