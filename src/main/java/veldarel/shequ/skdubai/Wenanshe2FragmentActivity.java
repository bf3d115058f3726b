/*
 * Shows community posts for the category stored in preferences, fetched from a server, in a
 * pull-to-refresh list, and lets the user open, favorite, edit or delete a post. A list request is
 * sent when the view is created and again on each swipe. Its listener parses the response into lst
 * and installs a fresh ListviewAdapter, whose getView binds each row from lst by position. Row and
 * button clicks either pass post fields to another activity through the shared preferences in
 * rest, or send a delete or favorite request. A successful delete sends the list request again.
 * The request parameter maps, lst and the single Intent are shared, reused fields.
 */
package veldarel.shequ.skdubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Wenanshe2FragmentActivity extends Fragment {
	
	private LinearLayout linear1;
	private SwipeRefreshLayout swiperefreshlayout1;
	private ListView listview;
	
	/**
	 * Three separate clients, each paired with its own listener below: one loads the list, one
	 * deletes a post, one saves a favorite.
	 */
	private RequestNetwork huoqu;
	/**
	 * Preferences read here for the signed-in account, password and selected category, and written
	 * to pass post fields to the activities this fragment starts.
	 */
	private SharedPreferences rest;
	private RequestNetwork shanchu;
	private RequestNetwork shoucang;
	
	/**
	 * Each map is reused for every request of its kind; the same keys are overwritten before each
	 * setParams call.
	 */
	private HashMap<String, Object> huoquya = new HashMap<>();
	private HashMap<String, Object> shanchuya = new HashMap<>();
	private HashMap<String, Object> shoucangya = new HashMap<>();
	
	/**
	 * Current posts, each one JSON object parsed into a map; replaced as a whole on each
	 * successful fetch and read by position in both the item click listener and getView.
	 */
	private ArrayList<HashMap<String, Object>> lst = new ArrayList<>();
	
	/**
	 * One Intent reused for every launch; setClass retargets it before each startActivity.
	 */
	private Intent tiaoz = new Intent();
	private Calendar key2 = Calendar.getInstance();
	
	private RequestNetwork.RequestListener _huoqu_request_listener;
	private RequestNetwork.RequestListener _shanchu_request_listener;
	private RequestNetwork.RequestListener _shoucang_request_listener;
	
	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater _inflater, @Nullable ViewGroup _container, @Nullable Bundle _savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view itself.
		View _view = _inflater.inflate(R.layout.wenanshe2_fragment, _container, false);
		// initialize must run first: initializeLogic uses listview, rest and huoqu, which are
		// assigned there.
		initialize(_savedInstanceState, _view);
		initializeLogic();
		return _view;
	}
	
	private void initialize(Bundle _savedInstanceState, View v) {
		linear1 = v.findViewById(R.id.linear1);
		swiperefreshlayout1 = v.findViewById(R.id.swiperefreshlayout1);
		listview = v.findViewById(R.id.listview);
		// RequestNetwork takes an Activity, so this cast requires the fragment to be hosted by an
		// Activity.
		huoqu = new RequestNetwork((Activity)getContext());
		rest = getContext().getSharedPreferences("文案库", Activity.MODE_PRIVATE);
		shanchu = new RequestNetwork((Activity)getContext());
		shoucang = new RequestNetwork((Activity)getContext());
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, final int _position, long _id) {
				// Locked posts cannot be opened; toString requires every post to carry an
				// "is_lock" key.
				if (lst.get(_position).get("is_lock").toString().equals("true")) {
					SketchwareUtil.CustomToast(getContext(), "内容违规无法查看", 0xff000000, 16, 0xffef9a9a, 15, SketchwareUtil.CENTER);
				} else {
					// The post is handed to the viewer through preferences, not Intent extras;
					// commit writes synchronously, so all four values are stored before
					// startActivity runs.
					rest.edit().putString("社区昵称", lst.get(_position).get("nickname").toString()).commit();
					rest.edit().putString("社区账号", lst.get(_position).get("user").toString()).commit();
					rest.edit().putString("社区内容", lst.get(_position).get("content").toString()).commit();
					rest.edit().putString("社区QQ", lst.get(_position).get("QQ").toString()).commit();
					tiaoz.setClass(getContext(), ChakanshequwenanActivity.class);
					startActivity(tiaoz);
				}
			}
		});
		
		_huoqu_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// The spinner is stopped first so it ends whatever the response holds.
					swiperefreshlayout1.setRefreshing(false);
					// This exact server text means the category has no posts; lst and the adapter
					// are left as they were.
					if (_response.equals("暂无帖子")) {
						Snackbar.make(linear1, "暂无文案内容！", 
						Snackbar.LENGTH_SHORT
						).setAction("确定", new View.OnClickListener(){@Override
						public void onClick(View v){
									
								}}).show();
					} else {
						// Posts arrive separated by <fgf-post></fgf-post>; join them into a JSON array
						lst = new Gson().fromJson("[ ".concat(_response.replace("<fgf-post></fgf-post>", ",").concat(" ]")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						listview.setAdapter(new ListviewAdapter(lst));
						((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any exception here, including JSON that fails to parse, shows the same
					// timeout message as a network error.
					SketchwareUtil.showMessage(getContext(), "连接服务器超时…");
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				swiperefreshlayout1.setRefreshing(false);
				SketchwareUtil.showMessage(getContext(), "连接服务器超时…");
			}
		};
		
		_shanchu_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Only these three exact responses give feedback; any other text is ignored.
				if (_response.equals("删除失败:该帖子已锁定")) {
					SketchwareUtil.CustomToast(getContext(), "删除失败，该内容违规", 0xff000000, 16, 0xffef9a9a, 30, SketchwareUtil.CENTER);
				}
				if (_response.equals("删除失败:该帖子不存在")) {
					SketchwareUtil.CustomToast(getContext(), "该内容已删除", 0xff000000, 16, 0xffef9a9a, 30, SketchwareUtil.CENTER);
				}
				if (_response.equals("删除成功")) {
					SketchwareUtil.CustomToast(getContext(), _response, 0xff000000, 16, 0xffef9a9a, 30, SketchwareUtil.CENTER);
					// After a delete, the same list request as the initial load is sent so the
					// removed post drops out of the list.
					huoquya.put("id", "YOUR_APP_ID");
					huoquya.put("api", "A");
					huoquya.put("category", rest.getString("社区标题", ""));
					huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
					huoqu.startRequestNetwork("POST", "http://wenan-community.example/api/list_post.php", "", _huoqu_request_listener);
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				
			}
		};
		
		_shoucang_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Matched with contains, so extra text around the marker still counts as success;
				// any other response is shown to the user verbatim.
				if (_response.contains("创建成功")) {
					SketchwareUtil.CustomToast(getContext(), "收藏成功", 0xfff44336, 16, 0xffffffff, 15, SketchwareUtil.TOP);
				} else {
					SketchwareUtil.CustomToast(getContext(), _response, 0xfff44336, 16, 0xffffffff, 15, SketchwareUtil.TOP);
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				
			}
		};
	}
	
	private void initializeLogic() {
		listview.setHorizontalScrollBarEnabled(false);
		listview.setVerticalScrollBarEnabled(false);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The category is read from preferences on every refresh, so a change made elsewhere
		// applies on the next swipe.
		swiperefreshlayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					huoquya.put("id", "YOUR_APP_ID");
					huoquya.put("api", "A");
					huoquya.put("category", rest.getString("社区标题", ""));
					huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
					huoqu.startRequestNetwork("POST", "http://wenan-community.example/api/list_post.php", "", _huoqu_request_listener);
				}
		});
		// Initial load, sent once per view creation.
		huoquya.put("id", "YOUR_APP_ID");
		huoquya.put("api", "A");
		huoquya.put("category", rest.getString("社区标题", ""));
		huoqu.setParams(huoquya, RequestNetworkController.REQUEST_PARAM);
		huoqu.startRequestNetwork("POST", "http://wenan-community.example/api/list_post.php", "", _huoqu_request_listener);
	}
	
	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	/**
	 * getCount uses _data while getView reads the outer lst; they hold the same list because each
	 * adapter is built from lst right after lst is assigned.
	 */
	public class ListviewAdapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		public ListviewAdapter(ArrayList<HashMap<String, Object>> _arr) {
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
			// Row positions double as ids.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _v2 = _v;
			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in, so every visibility and listener below is set again for each position.
			if (_v2 == null) {
				_v2 = _inflater.inflate(R.layout.wenanshequ, null);
			}
			
			final CardView cardview1 = (CardView) _v2.findViewById(R.id.cardview1);
			final LinearLayout linear1 = (LinearLayout) _v2.findViewById(R.id.linear1);
			final LinearLayout linear2 = (LinearLayout) _v2.findViewById(R.id.linear2);
			final TextView wenan = (TextView) _v2.findViewById(R.id.wenan);
			final LinearLayout linear4 = (LinearLayout) _v2.findViewById(R.id.linear4);
			final LinearLayout linear3 = (LinearLayout) _v2.findViewById(R.id.linear3);
			final LinearLayout linear7 = (LinearLayout) _v2.findViewById(R.id.linear7);
			final CardView cardview2 = (CardView) _v2.findViewById(R.id.cardview2);
			final TextView nicheng = (TextView) _v2.findViewById(R.id.nicheng);
			final ImageView imageview6 = (ImageView) _v2.findViewById(R.id.imageview6);
			final LinearLayout linear9 = (LinearLayout) _v2.findViewById(R.id.linear9);
			final LinearLayout linear6 = (LinearLayout) _v2.findViewById(R.id.linear6);
			final LinearLayout linear8 = (LinearLayout) _v2.findViewById(R.id.linear8);
			final ImageView imageview7 = (ImageView) _v2.findViewById(R.id.imageview7);
			final TextView textview3 = (TextView) _v2.findViewById(R.id.textview3);
			final ImageView imageview5 = (ImageView) _v2.findViewById(R.id.imageview5);
			final TextView textview2 = (TextView) _v2.findViewById(R.id.textview2);
			final ImageView imageview4 = (ImageView) _v2.findViewById(R.id.imageview4);
			final TextView textview1 = (TextView) _v2.findViewById(R.id.textview1);
			final LinearLayout linear5 = (LinearLayout) _v2.findViewById(R.id.linear5);
			final TextView shijian = (TextView) _v2.findViewById(R.id.shijian);
			final LinearLayout zhiding = (LinearLayout) _v2.findViewById(R.id.zhiding);
			final LinearLayout weigui = (LinearLayout) _v2.findViewById(R.id.weigui);
			final LinearLayout jingxuan = (LinearLayout) _v2.findViewById(R.id.jingxuan);
			final ImageView imageview1 = (ImageView) _v2.findViewById(R.id.imageview1);
			final TextView zd = (TextView) _v2.findViewById(R.id.zd);
			final ImageView imageview2 = (ImageView) _v2.findViewById(R.id.imageview2);
			final TextView wg = (TextView) _v2.findViewById(R.id.wg);
			final ImageView imageview3 = (ImageView) _v2.findViewById(R.id.imageview3);
			final TextView jx = (TextView) _v2.findViewById(R.id.jx);
			
			try {
				// Reset to hidden first, because a recycled row may still show badges or owner
				// buttons from the post it displayed before.
				linear6.setVisibility(View.GONE);
				linear8.setVisibility(View.GONE);
				zhiding.setVisibility(View.GONE);
				weigui.setVisibility(View.GONE);
				jingxuan.setVisibility(View.GONE);
				cardview1.setCardBackgroundColor(0xffb0bec5);
				cardview1.setRadius(30);
				cardview1.setCardElevation(0);
				cardview2.setCardBackgroundColor(0xFFFFFFFF);
				cardview2.setRadius(30);
				cardview2.setCardElevation(0);
				// Flags are compared as text, so a JSON boolean true works through toString; a
				// missing key throws, and the catch below then leaves the row partly bound.
				if (lst.get(_position).get("is_top").toString().equals("true")) {
					zhiding.setVisibility(View.VISIBLE);
				}
				if (lst.get(_position).get("is_lock").toString().equals("true")) {
					weigui.setVisibility(View.VISIBLE);
				}
				if (lst.get(_position).get("is_ess").toString().equals("true")) {
					jingxuan.setVisibility(View.VISIBLE);
				}
				shijian.setText(lst.get(_position).get("time").toString());
				wenan.setText(lst.get(_position).get("content").toString());
				nicheng.setText(lst.get(_position).get("nickname").toString());
				Glide.with(getContext()).load(Uri.parse("http://q1.qlogo.cn/g?b=qq&nk=".concat(lst.get(_position).get("QQ").toString().concat("&s=640")))).into(imageview6);
				// An anonymous GradientDrawable subclass whose getIns sets the corner radius and
				// color and returns itself, so the background is built in one expression.
				linear6.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns(50, 0xFFFF80AB));
				linear8.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns(50, 0xffef9a9a));
				// The first tap only shows a Snackbar; the delete request is sent only if its
				// action is tapped.
				linear6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						Snackbar.make(linear6, "是都要删除此内容？", 
						Snackbar.LENGTH_SHORT
						).setAction("删除", new View.OnClickListener(){@Override
						public void onClick(View v){
									shanchuya.put("id", "YOUR_APP_ID");
									shanchuya.put("api", "A");
									// The server checks the stored account and password against
									// the post id sent as pid.
									shanchuya.put("user", rest.getString("账号", ""));
									shanchuya.put("password", rest.getString("密码", ""));
									shanchuya.put("pid", lst.get(_position).get("id").toString());
									shanchu.setParams(shanchuya, RequestNetworkController.REQUEST_PARAM);
									shanchu.startRequestNetwork("POST", "https://wenan-community.example/api/del_post.php", "", _shanchu_request_listener);
								}}).show();
					}
				});
				linear8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// Editing is refused for locked posts; otherwise the post id and text are
						// passed to the editor through preferences, committed before the launch.
						if (lst.get(_position).get("is_lock").toString().equals("true")) {
							SketchwareUtil.CustomToast(getContext(), "内容违规", 0xff000000, 16, 0xffef9a9a, 15, SketchwareUtil.CENTER);
						} else {
							rest.edit().putString("帖子id", lst.get(_position).get("id").toString()).commit();
							rest.edit().putString("修改内容", lst.get(_position).get("content").toString()).commit();
							tiaoz.setClass(getContext(), BianjineirongActivity.class);
							startActivity(tiaoz);
						}
					}
				});
				// Edit and delete stay visible only when the post's author equals the stored
				// account.
				if (lst.get(_position).get("user").toString().equals(rest.getString("账号", ""))) {
					linear8.setVisibility(View.VISIBLE);
					linear6.setVisibility(View.VISIBLE);
				}
				linear9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// A fresh timestamp is taken on each click so the file name and key
						// reflect the moment of that click.
						key2 = Calendar.getInstance();
						shoucangya.put("id", "YOUR_APP_ID");
						shoucangya.put("api", "A");
						// Target folder for the signed-in account, e.g. account abc gives
						// 用户/abc/收藏文案.
						shoucangya.put("dir", "用户".concat("/".concat(rest.getString("账号", "").concat("/收藏文案"))));
						// File name is the author plus HHmmss, e.g. author abc at 14:03:07 gives
						// abc140307.txt.
						shoucangya.put("name", lst.get(_position).get("user").toString().concat(new SimpleDateFormat("HHmmss").format(key2.getTime())).concat(".txt"));
						// The JSON is assembled by hand; Gson toJson quotes and escapes each
						// string, so text containing say "hi" is stored as "say \"hi\"" and the
						// object stays valid.
						shoucangya.put("content", "{\"内容\":".concat(new Gson().toJson(lst.get(_position).get("content").toString())).concat(",\"昵称\":").concat(new Gson().toJson(lst.get(_position).get("nickname").toString())).concat(",\"QQ\":").concat(new Gson().toJson(lst.get(_position).get("QQ").toString())).concat("}"));
						shoucangya.put("m", "file");
						// The key is the same instant as a 14-digit yyyyMMddHHmmss string.
						shoucangya.put("key", new SimpleDateFormat("yyyyMMddHHmmss").format(key2.getTime()));
						shoucang.setParams(shoucangya, RequestNetworkController.REQUEST_PARAM);
						shoucang.startRequestNetwork("POST", "http://wenan-community.example/api/create.php", "", _shoucang_request_listener);
					}
				});
				// The favorite label shows a locked notice instead of the normal text; the click
				// listener above is still attached either way.
				if (lst.get(_position).get("is_lock").toString().equals("true")) {
					textview3.setText("内容违规…");
				} else {
					textview3.setText("收藏");
				}
			} catch (Exception e) {
				
			}
			
			// The row is returned even if binding threw, so the list still gets a view for this
			// position.
			return _v2;
		}
	}
	
}
