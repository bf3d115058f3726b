/*
 * Shows a list of posts for moderation and lets the user delete a post, mark it as a violation, or
 * clear that mark, each through a POST to a server API. onCreate binds the views and request
 * objects, then initializeLogic fetches the posts, and the list listener parses the reply into
 * list and sets a new Listview1Adapter over it. Each row button first copies that post's author,
 * time and content into the preferences file, then sends its request with the account and password
 * read from the same file. When a delete or violation reply contains 成功, the list is reloaded and
 * a notice file is written into the author's folder from those stored values, so the copy must
 * happen before the request.
 */
package veldarel.shequ.skdubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * Keeps one RequestNetwork and one parameter map per server call; the maps are fields, so each
 * click refills the same map and overwrites the keys it sets.
 */
public class GuanliyuanxitongActivity extends AppCompatActivity {
	
	/**
	 * Parameters for the list fetch, refilled with the same three keys before every reload.
	 */
	private HashMap<String, Object> huoquya = new HashMap<>();
	/**
	 * Posts from the last list reply, one map per post with keys such as content, nickname, time,
	 * QQ, user, id and is_lock. Each reload replaces this object rather than clearing it, and the
	 * row code reads this field by position.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
	
	private LinearLayout linear1;
	private TextView textview1;
	private ListView listview1;
	
	private RequestNetwork huoqu;
	private HashMap<String, Object> shanchuya = new HashMap<>();
	/**
	 * Preferences file holding the login account, password and nickname, plus the author, time and
	 * content of the post most recently acted on.
	 */
	private SharedPreferences rest;
	private RequestNetwork shanchu;
	private HashMap<String, Object> weiguiya = new HashMap<>();
	private RequestNetwork weigui;
	private HashMap<String, Object> quxiaoweigui = new HashMap<>();
	private RequestNetwork quxiao;
	private HashMap<String, Object> chuangshu = new HashMap<>();
	private RequestNetwork chuanshu;
	private HashMap<String, Object> fankuiya = new HashMap<>();
	private RequestNetwork fankui;
	/**
	 * Moment used for a notice file; it is reset just before each notice so the file name and key
	 * describe the same second.
	 */
	private Calendar key2 = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.guanliyuanxitong);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		textview1 = (TextView) findViewById(R.id.textview1);
		listview1 = (ListView) findViewById(R.id.listview1);
		huoqu = new RequestNetwork(this);
		shanchu = new RequestNetwork(this);
		rest = getSharedPreferences("文案库", Activity.MODE_PRIVATE);
		weigui = new RequestNetwork(this);
		quxiao = new RequestNetwork(this);
		chuanshu = new RequestNetwork(this);
		fankui = new RequestNetwork(this);
	}
	
	/**
	 * Hides scrollbars and the overscroll glow, then requests the posts with an empty category;
	 * the reply goes to _huoqu_request_listener.
	 */
	private void initializeLogic() {
		listview1.setHorizontalScrollBarEnabled(false);
		listview1.setVerticalScrollBarEnabled(false);
		listview1.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		huoquya.put("id", "YOUR_APP_ID");
		huoquya.put("api", "A");
		huoquya.put("category", "");
		huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
		huoqu.startRequestNetwork(RequestNetworkController.POST, "http://server.example/api/list_post.php", "", _huoqu_request_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the whole screen.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels using the screen density, e.g. 10 at a density of 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Row count comes from the list passed to the constructor, while getView reads the outer list
	 * field; both match because a new adapter is built over each new list.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			// A recycled row is reused when given; otherwise the shenhe layout is inflated without
			// a parent.
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.shenhe, null);
			}
			
			final CardView cardview1 = (CardView) _view.findViewById(R.id.cardview1);
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final LinearLayout linear8 = (LinearLayout) _view.findViewById(R.id.linear8);
			final TextView textview3 = (TextView) _view.findViewById(R.id.textview3);
			final TextView textview2 = (TextView) _view.findViewById(R.id.textview2);
			final LinearLayout linear3 = (LinearLayout) _view.findViewById(R.id.linear3);
			final LinearLayout linear2 = (LinearLayout) _view.findViewById(R.id.linear2);
			final LinearLayout linear9 = (LinearLayout) _view.findViewById(R.id.linear9);
			final CardView cardview2 = (CardView) _view.findViewById(R.id.cardview2);
			final TextView textview1 = (TextView) _view.findViewById(R.id.textview1);
			final ImageView imageview1 = (ImageView) _view.findViewById(R.id.imageview1);
			final ImageView imageview7 = (ImageView) _view.findViewById(R.id.imageview7);
			final LinearLayout linear5 = (LinearLayout) _view.findViewById(R.id.linear5);
			final LinearLayout linear6 = (LinearLayout) _view.findViewById(R.id.linear6);
			final LinearLayout linear7 = (LinearLayout) _view.findViewById(R.id.linear7);
			final ImageView imageview3 = (ImageView) _view.findViewById(R.id.imageview3);
			final TextView textview5 = (TextView) _view.findViewById(R.id.textview5);
			final ImageView imageview4 = (ImageView) _view.findViewById(R.id.imageview4);
			final TextView textview6 = (TextView) _view.findViewById(R.id.textview6);
			final ImageView imageview5 = (ImageView) _view.findViewById(R.id.imageview5);
			final TextView textview7 = (TextView) _view.findViewById(R.id.textview7);
			
			// Any exception while filling the row, such as a missing key making toString fail, is
			// caught and reported with a short message, and the row is still returned, possibly
			// partly filled.
			try {
				// Hidden first because a recycled row may still show it from an earlier locked
				// post; it is shown again below only when is_lock is true.
				imageview7.setVisibility(View.GONE);
				cardview1.setCardBackgroundColor(0xFFB0BEC5);
				cardview1.setRadius(30);
				cardview1.setCardElevation(0);
				cardview2.setCardBackgroundColor(0xFFFFFFFF);
				cardview2.setRadius(20);
				cardview2.setCardElevation(0);
				// Each anonymous GradientDrawable adds getIns so the corner radius and colour can
				// be set inside one expression.
				linear5.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns(25, 0xFFEF9A9A));
				linear6.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns(25, 0xFF9FA8DA));
				linear7.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns(25, 0xFFF48FB1));
				textview3.setText(list.get(_position).get("content").toString());
				textview1.setText(list.get(_position).get("nickname").toString());
				textview2.setText(list.get(_position).get("time").toString());
				// The avatar is loaded from a URL built from the post's QQ value, asking for size
				// 640.
				Glide.with(getApplicationContext()).load(Uri.parse("http://q1.qlogo.cn/g?b=qq&nk="+list.get(_position).get("QQ").toString()+"&s=640")).into(imageview1);
				// Delete needs confirmation: only the Snackbar action stores the post's details
				// and sends the request.
				linear5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						Snackbar.make(linear5, "是否要删除此内容？",
						Snackbar.LENGTH_SHORT)
						.setAction("删除", new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// The delete and violation listeners read these three values to
								// build the author's notice, so they are written before the
								// request goes out; commit writes them synchronously.
								rest.edit().putString("管理用户", list.get(_position).get("user").toString()).commit();
								rest.edit().putString("管理时间", list.get(_position).get("time").toString()).commit();
								rest.edit().putString("管理内容", list.get(_position).get("content").toString()).commit();
								shanchuya.put("id", "YOUR_APP_ID");
								shanchuya.put("api", "A");
								shanchuya.put("user", rest.getString("账号", ""));
								shanchuya.put("password", rest.getString("密码", ""));
								// pid is the server id of the post, taken from this row's map.
								shanchuya.put("pid", list.get(_position).get("id").toString());
								shanchu.setParams(shanchuya, RequestNetworkController.REQUEST_PARAM);
								shanchu.startRequestNetwork(RequestNetworkController.POST, "https://server.example/api/del_post.php", "", _shanchu_request_listener);
							}
						}).show();
					}
				});
				
				// Marking as a violation follows the same confirm, store, send order as delete,
				// but calls the lock endpoint.
				linear6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						Snackbar.make(linear6, "是否要设为违规内容？",
						Snackbar.LENGTH_SHORT)
						.setAction("是", new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								rest.edit().putString("管理用户", list.get(_position).get("user").toString()).commit();
								rest.edit().putString("管理时间", list.get(_position).get("time").toString()).commit();
								rest.edit().putString("管理内容", list.get(_position).get("content").toString()).commit();
								weiguiya.put("id", "YOUR_APP_ID");
								weiguiya.put("api", "A");
								weiguiya.put("user", rest.getString("账号", ""));
								weiguiya.put("password", rest.getString("密码", ""));
								weiguiya.put("pid", list.get(_position).get("id").toString());
								weigui.setParams(weiguiya, RequestNetworkController.REQUEST_PARAM);
								weigui.startRequestNetwork(RequestNetworkController.POST, "https://server.example/api/lock.php", "", _weigui_request_listener);
							}
						}).show();
					}
				});
				
				// Clearing a violation sends at once, with no confirmation step.
				linear7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						rest.edit().putString("管理用户", list.get(_position).get("user").toString()).commit();
						rest.edit().putString("管理时间", list.get(_position).get("time").toString()).commit();
						rest.edit().putString("管理内容", list.get(_position).get("content").toString()).commit();
						quxiaoweigui.put("id", "YOUR_APP_ID");
						quxiaoweigui.put("api", "A");
						quxiaoweigui.put("user", rest.getString("账号", ""));
						quxiaoweigui.put("password", rest.getString("密码", ""));
						quxiaoweigui.put("pid", list.get(_position).get("id").toString());
						quxiao.setParams(quxiaoweigui, RequestNetworkController.REQUEST_PARAM);
						quxiao.startRequestNetwork(RequestNetworkController.POST, "https://server.example/api/cel_lock.php", "", _quxiao_request_listener);
					}
				});
				
				// Locked posts show the marker icon and have their text replaced with 违规内容.
				if (list.get(_position).get("is_lock").toString().equals("true")) {
					imageview7.setVisibility(View.VISIBLE);
					textview3.setText("违规内容");
				}
			} catch(Exception e) {
				
				SketchwareUtil.showMessage(getApplicationContext(), "解析文案失败");
			}
			return _view;
		}
	}
	
	/**
	 * Handles the list reply; a reply equal to 暂无帖子 only shows a Snackbar and leaves the current
	 * list and adapter in place.
	 */
	private RequestNetwork.RequestListener _huoqu_request_listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			try {
				if (_response.equals("暂无帖子"))  {
					Snackbar.make(linear1, "暂无表白内容！",
					Snackbar.LENGTH_SHORT)
					.setAction("确定", new View.OnClickListener() {
						@Override

						public void onClick(View _view) {

						}
					}).show();
				}
				else {
					// Posts arrive separated by <fgf-post></fgf-post>; turn them into one JSON array
					list = new Gson().fromJson("[ ".concat(_response.replace("<fgf-post></fgf-post>", ",").concat(" ]")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					
					// For a reply {a}<fgf-post></fgf-post>{b} the parsed text is [ {a},{b} ],
					// giving two maps; a reply that is still not a valid JSON array throws and
					// shows the catch message instead. A new adapter is set because list now
					// refers to a new object.
					listview1.setAdapter(new Listview1Adapter(list));
					((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
				}
			} catch(Exception e) {
				
				SketchwareUtil.showMessage(getApplicationContext(), "连接服务器超时…");
			}
		}
		
		// Network errors are ignored, so the list stays as it was.
		@Override
		public void onErrorResponse(String _tag, String _message) {
			
		}
	};
	
	/**
	 * Any reply containing 成功 counts as success; all other replies are ignored without a message.
	 */
	private RequestNetwork.RequestListener _shanchu_request_listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			if (_response.contains("成功")) {
				SketchwareUtil.CustomToast(getApplicationContext(), "删除成功", 0xFF000000, 16, 0xFF00BCD4, 20, SketchwareUtil.CENTER);
				// Taken once so the file name and key below describe the same second; two actions
				// within one second produce the same name and key.
				key2 = Calendar.getInstance();
				huoquya.put("id", "YOUR_APP_ID");
				huoquya.put("api", "A");
				huoquya.put("category", "");
				huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
				// The reload and the notice request are started one after the other without
				// waiting, so neither depends on the other's reply.
				huoqu.startRequestNetwork(RequestNetworkController.POST, "http://server.example/api/list_post.php", "", _huoqu_request_listener);
				// Leave a system message file in the post author's folder
				fankuiya.put("id", "YOUR_APP_ID");
				fankuiya.put("api", "A");
				// The folder is 用户/<author>/系统消息, with the author read from 管理用户, e.g. author bob
				// gives 用户/bob/系统消息.
				fankuiya.put("dir", "用户".concat("/".concat(rest.getString("管理用户", "")).concat("/系统消息")));
				// The file name is the local time of key2 with Chinese unit characters, followed
				// by the deleted suffix and .txt.
				fankuiya.put("name", new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒").format(key2.getTime()).concat("内容被删除").concat(".txt"));
				// The message joins the stored post time and content with the moderator's nickname
				// from 昵称.
				fankuiya.put("content", "您于:".concat(rest.getString("管理时间", "")).concat("发布的内容:".concat(rest.getString("管理内容", "").concat("已被管理员:".concat(rest.getString("昵称", "").concat("删除"))))));
				fankuiya.put("m", "file");
				// The key is the same moment as fourteen digits, year through second.
				fankuiya.put("key", new SimpleDateFormat("yyyyMMddHHmmss").format(key2.getTime()));
				fankui.setParams(fankuiya, RequestNetworkController.REQUEST_PARAM);
				fankui.startRequestNetwork(RequestNetworkController.POST, "http://server.example/api/create.php", "", _fankui_request_listener);
			}
		}
		
		@Override
		public void onErrorResponse(String _tag, String _message) {
			
		}
	};
	
	/**
	 * Same flow as delete, with a violation file suffix and message text.
	 */
	private RequestNetwork.RequestListener _weigui_request_listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			// Every reply is first shown raw in a short message, before the success check.
			SketchwareUtil.showMessage(getApplicationContext(), _response);
			if (_response.contains("成功")) {
				SketchwareUtil.CustomToast(getApplicationContext(), "已设为违规内容！", 0xFF000000, 16, 0xFFEF9A9A, 20, SketchwareUtil.CENTER);
				key2 = Calendar.getInstance();
				huoquya.put("id", "YOUR_APP_ID");
				huoquya.put("api", "A");
				huoquya.put("category", "");
				huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
				huoqu.startRequestNetwork(RequestNetworkController.POST, "http://server.example/api/list_post.php", "", _huoqu_request_listener);
				// Leave a system message file in the post author's folder
				fankuiya.put("id", "YOUR_APP_ID");
				fankuiya.put("api", "A");
				fankuiya.put("dir", "用户".concat("/".concat(rest.getString("管理用户", "")).concat("/系统消息")));
				fankuiya.put("name", new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒").format(key2.getTime()).concat("内容违规").concat(".txt"));
				fankuiya.put("content", "您于:".concat(rest.getString("管理时间", "")).concat("发布的内容:".concat(rest.getString("管理内容", "").concat("违规已被管理员:".concat(rest.getString("昵称", "").concat("处理"))))));
				fankuiya.put("m", "file");
				fankuiya.put("key", new SimpleDateFormat("yyyyMMddHHmmss").format(key2.getTime()));
				fankui.setParams(fankuiya, RequestNetworkController.REQUEST_PARAM);
				fankui.startRequestNetwork(RequestNetworkController.POST, "http://server.example/api/create.php", "", _fankui_request_listener);
			}
		}
		
		@Override
		public void onErrorResponse(String _tag, String _message) {
			
		}
	};
	
	private RequestNetwork.RequestListener _quxiao_request_listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			// On success only the list is reloaded; no notice file is written and key2 is left
			// unchanged.
			if (_response.contains("成功")) {
				SketchwareUtil.CustomToast(getApplicationContext(), "已取消违规！", 0xFF000000, 16, 0xFFB0BEC5, 20, SketchwareUtil.CENTER);
				huoquya.put("id", "YOUR_APP_ID");
				huoquya.put("api", "A");
				huoquya.put("category", "");
				huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
				huoqu.startRequestNetwork(RequestNetworkController.POST, "http://server.example/api/list_post.php", "", _huoqu_request_listener);
			}
		}
		
		@Override
		public void onErrorResponse(String _tag, String _message) {
			
		}
	};
	
	/**
	 * Both handlers are empty, so any response or error passed here is discarded.
	 */
	private RequestNetwork.RequestListener _chuanshu_request_listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			
		}
		
		@Override
		public void onErrorResponse(String _tag, String _message) {
			
		}
	};
	
	/**
	 * Replies and errors from notice-file creation are discarded, so a failed notice produces no
	 * message.
	 */
	private RequestNetwork.RequestListener _fankui_request_listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
			
		}
		
		@Override
		public void onErrorResponse(String _tag, String _message) {
			
		}
	};
	
}
