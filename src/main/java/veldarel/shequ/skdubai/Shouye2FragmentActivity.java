/*
 * Builds a home-screen fragment that inflates its layout, binds its views and, in initializeLogic,
 * fires three POST requests: a visitor-info call that fills the weather fields, a list call whose
 * rows feed the ListView, and an announcement call shown as a scrolling line. Tapping a row stores
 * its name in preferences, posts a buy request with the saved account, the saved password and the
 * row's "num", stores the reply's "result", then opens VeldarelActivity. The list field is shared
 * state: the list listener replaces it, and both the click listener and the adapter read it.
 * initialize must run before initializeLogic, because the listeners the requests use are only
 * assigned there.
 */
package veldarel.shequ.skdubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class Shouye2FragmentActivity extends Fragment {

	/**
	 * Parameter map for the list request; it holds only the "id" and "api" keys.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Parameter map for the buy request, reused on every tap; each tap overwrites the same five
	 * keys, so no values from an earlier row remain.
	 */
	private HashMap<String, Object> goumaiya = new HashMap<>();
	private HashMap<String, Object> tianqiya = new HashMap<>();
	private HashMap<String, Object> gonggaoya = new HashMap<>();
	/**
	 * Parsed rows from the list response; this is replaced on each successful response, and the
	 * click listener and adapter index into it by position.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<>();

	private LinearLayout linear1;
	private TextView textview17;
	private LinearLayout linear13;
	private LinearLayout linear2;
	private ListView listview1;
	private LinearLayout linear4;
	private LinearLayout linear9;
	private LinearLayout linear6;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private LinearLayout linear5;
	private ImageView imageview2;
	private TextView chengshi;
	private ImageView imageview4;
	private TextView textview9;
	private TextView zuigao;
	private ImageView imageview7;
	private TextView textview11;
	private TextView zuidi;
	private LinearLayout linear7;
	private LinearLayout linear12;
	private ImageView imageview3;
	private TextView textview7;
	private TextView tianqi;
	private ImageView imageview8;
	private TextView textview15;
	private TextView fengli;
	private ImageView imageview1;
	private TextView textview3;
	private TextView textview4;

	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private RequestNetwork goumai;
	private RequestNetwork.RequestListener _goumai_request_listener;
	private SharedPreferences prefs;
	private RequestNetwork tianqi2;
	private RequestNetwork.RequestListener _tianqi2_request_listener;
	private RequestNetwork gonggao;
	private RequestNetwork.RequestListener _gonggao_request_listener;

	/**
	 * A single Intent reused for each launch; only its target class is set before starting.
	 */
	private Intent tz = new Intent();

	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater _inflater,
			@Nullable ViewGroup _container,
			@Nullable Bundle _savedInstanceState) {
		View _view = _inflater.inflate(R.layout.shouye2_fragment, _container,
				false);
		initialize(_savedInstanceState, _view);
		initializeLogic();
		return _view;
	}

	private void initialize(Bundle _savedInstanceState, View _v) {
		linear1 = _v.findViewById(R.id.linear1);
		textview17 = _v.findViewById(R.id.textview17);
		linear13 = _v.findViewById(R.id.linear13);
		linear2 = _v.findViewById(R.id.linear2);
		listview1 = _v.findViewById(R.id.listview1);
		linear4 = _v.findViewById(R.id.linear4);
		linear9 = _v.findViewById(R.id.linear9);
		linear6 = _v.findViewById(R.id.linear6);
		linear10 = _v.findViewById(R.id.linear10);
		linear11 = _v.findViewById(R.id.linear11);
		linear5 = _v.findViewById(R.id.linear5);
		imageview2 = _v.findViewById(R.id.imageview2);
		chengshi = _v.findViewById(R.id.chengshi);
		imageview4 = _v.findViewById(R.id.imageview4);
		textview9 = _v.findViewById(R.id.textview9);
		zuigao = _v.findViewById(R.id.zuigao);
		imageview7 = _v.findViewById(R.id.imageview7);
		textview11 = _v.findViewById(R.id.textview11);
		zuidi = _v.findViewById(R.id.zuidi);
		linear7 = _v.findViewById(R.id.linear7);
		linear12 = _v.findViewById(R.id.linear12);
		imageview3 = _v.findViewById(R.id.imageview3);
		textview7 = _v.findViewById(R.id.textview7);
		tianqi = _v.findViewById(R.id.tianqi);
		imageview8 = _v.findViewById(R.id.imageview8);
		textview15 = _v.findViewById(R.id.textview15);
		fengli = _v.findViewById(R.id.fengli);
		imageview1 = _v.findViewById(R.id.imageview1);
		textview3 = _v.findViewById(R.id.textview3);
		textview4 = _v.findViewById(R.id.textview4);
		// The cast requires the host context to be an Activity, otherwise it throws
		// ClassCastException.
		request = new RequestNetwork((Activity) getContext());
		goumai = new RequestNetwork((Activity) getContext());
		// This private preferences file supplies the account and password read on each tap and
		// receives the chosen title and the buy result.
		prefs = getContext().getSharedPreferences("文案库", Activity.MODE_PRIVATE);
		tianqi2 = new RequestNetwork((Activity) getContext());
		gonggao = new RequestNetwork((Activity) getContext());

		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view,
					int _position, long _id) {
				// commit writes synchronously, so the title is stored before the buy request
				// starts; the row must carry "name", or toString throws NullPointerException here.
				prefs.edit()
						.putString("随机文案标题",
								list.get(_position).get("name").toString())
						.commit();
				goumaiya.put("id", "YOUR_APP_ID");
				goumaiya.put("api", "A");
				goumaiya.put("user", prefs.getString("账号", ""));
				goumaiya.put("password", prefs.getString("密码", ""));
				// Gson parses untyped JSON numbers as Double, so a numeric num of 3 is sent as
				// "3.0"; a string "3" is sent unchanged.
				goumaiya.put("num",
						list.get(_position).get("num").toString());
				goumai.setParams(goumaiya, RequestNetworkController.REQUEST_PARAM);
				goumai.startRequestNetwork("POST",
						"https://api-host.example/api/buy.php", "", _goumai_request_listener);
			}
		});

		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// An exact match on this sentinel body shows a toast and leaves the current list
				// and adapter untouched.
				if (_response.equals("暂无帖子")) {
					SketchwareUtil.CustomToast(
							getContext(), "暂无社区", 0xFF000000, 16, 0xFFEF9A9A, 30, SketchwareUtil.BOTTOM);
				} else {
					// For example, the body {"name":"a"}<br>{"name":"b"} becomes [
					// {"name":"a"},{"name":"b"} ] before parsing; every "<br>" is replaced,
					// including any inside values.
					try {
						// Records arrive separated by <br>; wrap them into a JSON array
						list = new Gson().fromJson("[ ".concat(_response.replace("<br>", ",").concat(" ]")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
						}.getType());
						// A new adapter is built over the freshly parsed list, so the adapter's
						// own data and the list field are the same object.
						listview1.setAdapter(new Listview1Adapter(list));
						((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
					} catch (Exception e) {
						// Any parse failure lands here, and the previous list stays displayed.
						SketchwareUtil.CustomToast(getContext(), "连接服务器异常…",
								0xFF000000, 30, 0xFFFFCDD2, 15, SketchwareUtil.CENTER);
					}
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};

		_goumai_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// A reply without "result" throws when toString is called, which goes to the
					// catch; the early return there keeps the next screen from opening.
					HashMap<String, Object> reply = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
					}.getType());
					prefs.edit()
							.putString("随机文案",
									reply.get("result").toString()).commit();
				} catch (Exception e) {
					SketchwareUtil.CustomToast(getContext(), "连接服务器异常…",
							0xFF000000, 30, 0xFFFFCDD2, 15, SketchwareUtil.CENTER);
					return;
				}
				// The activity is reached only after the result has been committed to preferences.
				tz.setClass(getContext(), VeldarelActivity.class);
				startActivity(tz);
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};

		_tianqi2_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					tianqiya = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
					}.getType());
					// The week value is checked as text, so a JSON null, a missing key (through
					// the catch) or any string containing "null" all show the placeholder in the
					// five fields.
					if (tianqiya.get("week").toString().contains("null")) {
						zuidi.setText("暂无");
						tianqi.setText("暂无");
						fengli.setText("暂无");
						chengshi.setText("暂无");
						zuigao.setText("暂无");
					} else {
						// Key-to-view mapping: week goes to zuidi, tq to tianqi, fl to fengli,
						// location to chengshi and wd to zuigao.
						zuidi.setText(tianqiya.get("week").toString());
						tianqi.setText(tianqiya.get("tq").toString());
						fengli.setText(tianqiya.get("fl").toString());
						chengshi.setText(tianqiya.get("location").toString());
						zuigao.setText(tianqiya.get("wd").toString());
					}
				} catch (Exception e) {
					zuidi.setText("暂无");
					tianqi.setText("暂无");
					fengli.setText("暂无");
					chengshi.setText("暂无");
					zuigao.setText("暂无");
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};

		_gonggao_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// The raw response body is displayed as is, with no parsing.
				_marqueeTextView(textview4, _response);
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};

	}

	private void initializeLogic() {
		// This request sets no parameters before it starts.
		tianqi2.startRequestNetwork("POST", "https://api.vvhan.com/api/visitor.info", "", _tianqi2_request_listener);
		// An anonymous GradientDrawable subclass adds getIns, which returns the drawable itself so
		// that the corner radius of 30 px and the fill colour are set inside a single expression.
		linear2.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int radius, int color) {
				setCornerRadius(radius);
				setColor(color);
				return this;
			}
		}.getIns(30, 0xFFB0BEC5));
		linear13.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int radius, int color) {
				setCornerRadius(radius);
				setColor(color);
				return this;
			}
		}.getIns(30, 0xFFB0BEC5));
		// The list request sends only the id and api parameters; the account is not included.
		map.put("id", "YOUR_APP_ID");
		map.put("api", "A");
		request.setParams(map, RequestNetworkController.REQUEST_PARAM);
		request.startRequestNetwork("POST", "http://api-host.example/api/list_shop.php", "", _request_request_listener);
		gonggaoya.put("id", "YOUR_APP_ID");
		gonggaoya.put("api", "A");
		gonggao.setParams(gonggaoya, RequestNetworkController.REQUEST_PARAM);
		gonggao.startRequestNetwork("POST", "http://api-host.example/api/gg.php", "", _gonggao_request_listener);
		// The scrollbars and the overscroll glow are turned off.
		listview1.setHorizontalScrollBarEnabled(false);
		listview1.setVerticalScrollBarEnabled(false);
		listview1.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}

	/**
	 * The marquee scrolls only when the view is single-line and selected, so all three settings
	 * are needed alongside the text.
	 */
	public void _marqueeTextView(final TextView _tv, final String _text) {
		_tv.setText(_text);
		_tv.setSingleLine(true);
		_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		_tv.setSelected(true);
	}

	/**
	 * Row adapter for listview1; each row shows a name and a logo loaded with Glide.
	 */
	public class Listview1Adapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> _data;

		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}

		@Override
		public int getCount() {
			// The count comes from _data, while getView reads the outer list; the two match
			// because the adapter is always constructed with list.
			return _data.size();
		}

		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}

		@Override
		public long getItemId(int _index) {
			// The row id is just the position, so ids are not stable across reloads.
			return _index;
		}

		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// A recycled row view is reused when one is given; otherwise the row layout is
			// inflated without a parent.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.wenan, null);
			}
			final CardView cardview1 = _view
					.findViewById(R.id.cardview1);
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final ImageView imageview1 = _view
					.findViewById(R.id.imageview1);
			final TextView textview1 = _view.findViewById(R.id.textview1);

			// A row missing "name" or "logo" throws inside this block; the catch shows a toast for
			// that row, and the view is still returned partly filled.
			try {
				cardview1.setCardBackgroundColor(0xFFB0BEC5);
				cardview1.setRadius(30);
				cardview1.setCardElevation(0);
				textview1.setText(list.get(_position).get("name")
						.toString());
				Glide.with(getContext())
						.load(Uri.parse(list.get(_position)
								.get("logo").toString())).into(imageview1);
			} catch (Exception e) {
				SketchwareUtil.CustomToast(getContext(), "连接服务器异常…",
						0xFF000000, 30, 0xFFFFCDD2, 15, SketchwareUtil.CENTER);
			}

			return _view;
		}
	}
}
