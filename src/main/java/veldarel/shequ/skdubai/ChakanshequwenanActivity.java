package veldarel.shequ.skdubai;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class ChakanshequwenanActivity extends AppCompatActivity {

	private ImageView imageview1;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;

	private SharedPreferences rest;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.chakanshequwenan);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		imageview1 = findViewById(R.id.imageview1);
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		rest = getSharedPreferences("文案库", Activity.MODE_PRIVATE);
	}

	private void initializeLogic() {
		textview1.setText(rest.getString("社区昵称", ""));
		textview2.setText(rest.getString("社区账号", ""));
		textview3.setText(rest.getString("社区内容", ""));
		Glide.with(getApplicationContext()).load(Uri.parse("http://q1.qlogo.cn/g?b=qq&nk=".concat(rest.getString("社区QQ", "")).concat("&s=640"))).into(imageview1);
	}
}
