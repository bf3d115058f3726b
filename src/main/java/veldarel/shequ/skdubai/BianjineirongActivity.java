package veldarel.shequ.skdubai;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class BianjineirongActivity extends AppCompatActivity {

	private EditText edittext1;
	private Button button1;

	private SharedPreferences rest;
	private RequestNetwork xiugai;
	private RequestNetwork.RequestListener _xiugai_request_listener;
	private HashMap<String, Object> xiugaiya = new HashMap<>();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.bianjineirong);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		edittext1 = findViewById(R.id.edittext1);
		button1 = findViewById(R.id.button1);
		rest = getSharedPreferences("文案库", Activity.MODE_PRIVATE);
		xiugai = new RequestNetwork(this);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				xiugaiya.put("id", "YOUR_APP_ID");
				xiugaiya.put("api", "A");
				xiugaiya.put("user", rest.getString("账号", ""));
				xiugaiya.put("password", rest.getString("密码", ""));
				xiugaiya.put("pid", rest.getString("帖子id", ""));
				xiugaiya.put("content", edittext1.getText().toString());
				xiugai.setParams(xiugaiya, RequestNetworkController.REQUEST_PARAM);
				xiugai.startRequestNetwork(RequestNetworkController.POST, "https://wenan-community.example/api/edit_post.php", "", _xiugai_request_listener);
			}
		});

		_xiugai_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				SketchwareUtil.showMessage(getApplicationContext(), _response);
				if (_response.contains("成功")) {
					finish();
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};
	}

	private void initializeLogic() {
		edittext1.setText(rest.getString("修改内容", ""));
	}
}
