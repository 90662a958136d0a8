/*
 * Shows a bottom sheet that lets the user pick an area in four levels (province, city, county,
 * town) from lists fetched from the server, one level at a time. The field current holds the level
 * being listed. Each row tap stores the picked area, clears the levels below it, reports the
 * partial pick through OnAreaSelectedListener and calls loadAreas for the next level; a town pick
 * dismisses the dialog, and the tabs at the top reopen an earlier level. loadAreas refills the
 * shared mList that AddressAdapter renders. The counter count drives a start-up chain that, when
 * nothing was preselected, takes the first province and city from successive responses before
 * showing counties.
 */
package com.rallefen.hmdoctor.healthcheck.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.healthcheck.bean.DistrictBean;
import com.rallefen.hmdoctor.healthcheck.bean.DistrictBean.Areas;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChoiceAddressDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private TextView tvProvince, tvCity, tvCounty, tvTown, tvTitle;
	private ImageView ivCityCheck, ivCountyCheck, ivTownCheck;
	private View vlineCity, vlineCounty, headerView;
	private LinearLayout layoutCounty, layoutTown, layoutLoading;
	private ListView listView;
	private AddressAdapter adapter;
	/**
	 * Backing list shared by reference with AddressAdapter. loadAreas clears and refills it, so
	 * the adapter sees new rows after notifyDataSetChanged. ListView position p maps to mList
	 * index p - 1 because of the header view.
	 */
	private ArrayList<Areas> mList = new ArrayList<Areas>();
	/**
	 * Successful responses counted by loadAreas. Values 1 to 3 step through the start-up chain.
	 * The constructor sets 4 when an area was passed in, which skips that chain so that every
	 * response refills the list.
	 */
	private int count = 0;
	/**
	 * Level currently listed: 0 province, 1 city, 2 county, 3 town. It is sent as areaLevel and
	 * selects the row-click branch, the tab colors and the list title.
	 */
	private int current = 2;
	private int clicked = 0;

	/**
	 * Current pick for each level; null means not chosen yet. Picking a level sets every level
	 * below it back to null.
	 */
	private Areas province;// 省
	private Areas city;// 市
	private Areas county;// 区
	private Areas town;// 镇

	private OnAreaSelectedListener listener;

	/**
	 * context must be an Activity, because init casts it to read the display. The four areas
	 * restore an earlier pick. Each non-null lower level needs all higher levels non-null, since
	 * init reads their names and codes.
	 */
	public ChoiceAddressDialog(Context context, Areas province, Areas city,
			Areas county, Areas town, OnAreaSelectedListener listener) {
		super(context, R.style.HMDialogStyleBottom);
		this.context = context;
		this.listener = listener;
		this.province = province;
		this.city = city;
		this.county = county;
		this.town = town;
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choiceaddress);
		// The window fills the width and takes 75% of the display height; a 1920 px tall display
		// gives a 1440 px window.
		Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		Point size = new Point();
		mDisplay.getSize(size);
		layoutParams.height = (int) (size.y * 0.75);
		getWindow().setAttributes(layoutParams);
		getWindow().setGravity(Gravity.BOTTOM);// 底部
		setCanceledOnTouchOutside(true);

		// The header row carries the list title set in loadAreas. Added before setAdapter, it
		// takes position 0 and shifts every area row down by one.
		headerView = LayoutInflater.from(context).inflate(R.layout.view_choiceaddress_header_item, null);
		tvTitle = (TextView) headerView.findViewById(R.id.tv_title_choiceaddress);

		findViewById(R.id.iv_close).setOnClickListener(this);
		tvProvince = (TextView) findViewById(R.id.tv_sheng_choiceaddress);
		tvProvince.setOnClickListener(this);
		tvCity = (TextView) findViewById(R.id.tv_shi_choiceaddress);
		tvCity.setOnClickListener(this);
		ivCityCheck = (ImageView) findViewById(R.id.iv_shi_choiceadress);
		vlineCity = findViewById(R.id.vline_shi_choiceadress);

		layoutCounty = (LinearLayout) findViewById(R.id.ll_xian_choiceaddress);
		tvCounty = (TextView) findViewById(R.id.tv_xian_choiceaddress);
		tvCounty.setOnClickListener(this);
		ivCountyCheck = (ImageView) findViewById(R.id.iv_xian_choiceadress);
		vlineCounty = findViewById(R.id.vline_xian_choiceadress);

		layoutTown = (LinearLayout) findViewById(R.id.ll_xiang_choiceaddress);
		tvTown = (TextView) findViewById(R.id.tv_xiang_choiceaddress);
		tvTown.setOnClickListener(this);
		ivTownCheck = (ImageView) findViewById(R.id.iv_xiang_choiceadress);

		listView = (ListView) findViewById(R.id.lv_choiceaddress);
		layoutLoading = (LinearLayout) findViewById(R.id.ll_loading);
		listView.addHeaderView(headerView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 设置单选
		adapter = new AddressAdapter(context, mList, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view, which has no area behind it
				if (position < 1) {
					return;
				}
				clicked = 1;
				// Each branch stores the tapped area for the current level, drops all lower picks
				// and reports the partial result to the listener at once. It then marks the next
				// tab as pending with a hollow circle and loads that level's children by the
				// picked area's code.
				switch (current) {
					case 0:// 省
						province = mList.get(position - 1);
						tvProvince.setText(province.getAreaName());

						city = null;
						county = null;
						town = null;
						listener.onAreaSelected(province, city, county, town);

						tvCity.setText("请选择城市");
						tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
						tvCity.setTextColor(ContextCompat.getColor(context, R.color.m10));
						ivCityCheck.setImageResource(R.drawable.bg_green_hollow_circle_shape);
						vlineCity.setVisibility(View.INVISIBLE);
						layoutCounty.setVisibility(View.GONE);
						layoutTown.setVisibility(View.GONE);
						current = 1;
						// By now count is already above 2, so this response refills the list
						// instead of continuing the start-up chain.
						loadAreas(String.valueOf(current), province.getAreaCode());
						break;
					case 1:// 市
						city = mList.get(position - 1);
						tvCity.setText(city.getAreaName());

						county = null;
						town = null;
						listener.onAreaSelected(province, city, county, town);

						tvCounty.setText("请选择县");
						tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
						tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
						tvCounty.setTextColor(ContextCompat.getColor(context, R.color.m10));
						ivCityCheck.setImageResource(R.drawable.bg_green_circle_shape);
						vlineCity.setVisibility(View.VISIBLE);
						ivCountyCheck.setImageResource(R.drawable.bg_green_hollow_circle_shape);
						vlineCounty.setVisibility(View.INVISIBLE);
						layoutCounty.setVisibility(View.VISIBLE);
						layoutTown.setVisibility(View.GONE);
						current = 2;
						loadAreas(String.valueOf(current), city.getAreaCode());
						break;
					case 2:// 县
						county = mList.get(position - 1);
						tvCounty.setText(county.getAreaName());

						town = null;
						listener.onAreaSelected(province, city, county, town);

						tvTown.setText("请选择街道");
						tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
						tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
						tvCounty.setTextColor(ContextCompat.getColor(context, R.color.t10));
						tvTown.setTextColor(ContextCompat.getColor(context, R.color.m10));
						ivCountyCheck.setImageResource(R.drawable.bg_green_circle_shape);
						vlineCounty.setVisibility(View.VISIBLE);
						ivTownCheck.setImageResource(R.drawable.bg_green_hollow_circle_shape);
						layoutCounty.setVisibility(View.VISIBLE);
						layoutTown.setVisibility(View.VISIBLE);
						current = 3;
						loadAreas(String.valueOf(current), county.getAreaCode());
						break;
					case 3:// 街道
						town = mList.get(position - 1);
						// The placeholder row that loadAreas puts first on the town level has id
						// "-1". Picking it reports null as the town, although the town field keeps
						// the placeholder.
						if(town.getAreaId().equals("-1")) {
							tvTown.setText(town.getAreaName());
							listener.onAreaSelected(province, city, county, null);
							ivTownCheck.setImageResource(R.drawable.bg_green_circle_shape);
							listView.setItemChecked(position, true);
							adapter.notifyDataSetChanged();
						} else {
							tvTown.setText(town.getAreaName());
							listener.onAreaSelected(province, city, county, town);
							ivTownCheck.setImageResource(R.drawable.bg_green_circle_shape);
							listView.setItemChecked(position, true);
							adapter.notifyDataSetChanged();
						}
						// A town pick completes the selection, so the dialog closes after marking
						// the row checked.
						dismiss();
						break;

					default:
						break;
				}
			}
		});

		// Restores an earlier pick from the deepest level given. A town or county opens the town
		// list of that county, a city opens the county list, and a province opens the city list.
		// Setting count to 4 in each branch skips the start-up chain.
		if(town != null) {
			tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCounty.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvTown.setTextColor(ContextCompat.getColor(context, R.color.m10));

			ivCityCheck.setImageResource(R.drawable.bg_green_circle_shape);
			vlineCity.setVisibility(View.VISIBLE);

			ivCountyCheck.setImageResource(R.drawable.bg_green_circle_shape);
			vlineCounty.setVisibility(View.VISIBLE);

			ivTownCheck.setImageResource(R.drawable.bg_green_circle_shape);

			tvTown.setVisibility(View.VISIBLE);

			layoutCounty.setVisibility(View.VISIBLE);
			layoutTown.setVisibility(View.VISIBLE);

			tvProvince.setText(province.getAreaName());
			tvCity.setText(city.getAreaName());
			tvCounty.setText(county.getAreaName());
			tvTown.setText(town.getAreaName());

			current = 3;
			count = 4;
			loadAreas(String.valueOf(current), county.getAreaCode());
		} else if(county != null) {
			tvTown.setText("请选择街道");
			tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCounty.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvTown.setTextColor(ContextCompat.getColor(context, R.color.m10));

			ivCityCheck.setImageResource(R.drawable.bg_green_circle_shape);
			vlineCity.setVisibility(View.VISIBLE);

			ivCountyCheck.setImageResource(R.drawable.bg_green_circle_shape);
			vlineCounty.setVisibility(View.VISIBLE);

			ivTownCheck.setImageResource(R.drawable.bg_green_hollow_circle_shape);
			layoutCounty.setVisibility(View.VISIBLE);
			layoutTown.setVisibility(View.VISIBLE);

			tvProvince.setText(province.getAreaName());
			tvCity.setText(city.getAreaName());
			tvCounty.setText(county.getAreaName());

			current = 3;
			count = 4;
			loadAreas(String.valueOf(current), county.getAreaCode());
		} else if(city != null) {
			tvCounty.setText("请选择县");
			tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCounty.setTextColor(ContextCompat.getColor(context, R.color.m10));

			ivCityCheck.setImageResource(R.drawable.bg_green_circle_shape);
			vlineCity.setVisibility(View.VISIBLE);

			ivCountyCheck.setImageResource(R.drawable.bg_green_hollow_circle_shape);
			vlineCounty.setVisibility(View.INVISIBLE);
			layoutCounty.setVisibility(View.VISIBLE);
			layoutTown.setVisibility(View.GONE);

			tvProvince.setText(province.getAreaName());
			tvCity.setText(city.getAreaName());

			current = 2;
			count = 4;
			loadAreas(String.valueOf(current), city.getAreaCode());
		} else if(province != null) {
			tvCity.setText("请选择城市");
			tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
			tvCity.setTextColor(ContextCompat.getColor(context, R.color.m10));
			ivCityCheck.setImageResource(R.drawable.bg_green_hollow_circle_shape);
			vlineCity.setVisibility(View.INVISIBLE);
			layoutCounty.setVisibility(View.GONE);
			layoutTown.setVisibility(View.GONE);

			tvProvince.setText(province.getAreaName());

			current = 1;
			count = 4;
			loadAreas(String.valueOf(current), province.getAreaCode());
		} else {
			// Nothing preselected: requests top-level areas with parent "0", which starts the
			// chain that count walks through in loadAreas.
			loadAreas(String.valueOf(0), "0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				dismiss();
				break;
			case R.id.tv_sheng_choiceaddress:
				current = 0;
				refreshTabs();
				loadAreas(String.valueOf(current), "0");
				break;
			case R.id.tv_shi_choiceaddress:
				current = 1;
				refreshTabs();
				loadAreas(String.valueOf(current), province.getAreaCode());
				break;
			case R.id.tv_xian_choiceaddress:
				current = 2;
				refreshTabs();
				loadAreas(String.valueOf(current), city.getAreaCode());
				break;
			case R.id.tv_xiang_choiceaddress:
				current = 3;
				refreshTabs();
				loadAreas(String.valueOf(current), county.getAreaCode());
				break;

			default:
				break;
		}
	}

	/**
	 * Gives the tab of the current level color m10 and the other three t10. It only recolors;
	 * circles, lines and tab texts stay as they are.
	 */
	private void refreshTabs() {
		clicked = 0;

		switch (current) {
			case 0:// 省
				tvProvince.setTextColor(ContextCompat.getColor(context, R.color.m10));
				tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvCounty.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvTown.setTextColor(ContextCompat.getColor(context, R.color.t10));

				break;
			case 1:// 市
				tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvCity.setTextColor(ContextCompat.getColor(context, R.color.m10));
				tvCounty.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvTown.setTextColor(ContextCompat.getColor(context, R.color.t10));

				break;
			case 2:// 县

				tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvCounty.setTextColor(ContextCompat.getColor(context, R.color.m10));
				tvTown.setTextColor(ContextCompat.getColor(context, R.color.t10));

				break;
			case 3:// 街道
				tvProvince.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvCity.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvCounty.setTextColor(ContextCompat.getColor(context, R.color.t10));
				tvTown.setTextColor(ContextCompat.getColor(context, R.color.m10));

				break;

			default:
				break;
		}
	}

	/**
	 * Posts areaLevel and parentId, together with the signed-in user's doc id, to the area query
	 * endpoint. Each response either advances the start-up chain or refills the list for the level
	 * held in current.
	 */
	private void loadAreas(String level, String code) {
		LogUtil.i(level + "," + code);

		RallefenParamsBuilder builder = new RallefenParamsBuilder(context);
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryAreasUrl, builder);
		params.addStr("salesmanId", HmApplication.getUserInfo().getDocId());
		params.addStr("areaLevel", level);
		params.addStr("parentId", code);

		RequestUtils.sendPost(context, params, new MRequestListener<DistrictBean>(context) {
			@Override
			public void onStart() {
				LogUtil.i("onStart");
				layoutLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccessed(DistrictBean result) {
				// Counted after the status check, so a failed response does not move the start-up
				// chain on.
				if (result.isStatus()) {
					count++;
					// Start-up chain with count starting at 0. Response 1 gives the province
					// through getArea and requests its cities; response 2 gives the city and
					// requests its counties. Response 3 sets current to 2 and reports province and
					// city, with county and town still null.
					if (count == 1) {
						province = result.getArea();
						tvProvince.setText(province.getAreaName());

						loadAreas(String.valueOf(1), province.getAreaCode());
					} else if (count == 2) {
						city = result.getArea();
						tvCity.setText(city.getAreaName());

						loadAreas(String.valueOf(2), city.getAreaCode());
					} else if (count == 3) {
						current = 2;
						tvCounty.setText("请选择县");
						tvCounty.setTextColor(ContextCompat.getColor(context, R.color.m10));
						layoutCounty.setVisibility(View.VISIBLE);
						listener.onAreaSelected(province, city, county, town);
					}
					// From the third successful response on, the result's areas replace the list.
					// On the town level a placeholder with id and code "-1" goes first, so the
					// user can finish without choosing a town.
					if (count > 2) {
						mList.clear();
						if(current == 3) {
							Areas qingxuanze = new Areas();
							qingxuanze.setAreaName("暂不选择");
							qingxuanze.setAreaId("-1");
							qingxuanze.setAreaCode("-1");
							mList.add(qingxuanze);
						}
						mList.addAll(result.getAreas());
						// Marks the row whose code matches the stored pick for current. Rows are
						// unchecked only while index is still -1, so rows after the match keep
						// whatever checked state they had. The indices used here are mList
						// indices.
						int index = -1;
						for (int i = 0; i < mList.size(); i++) {
							Areas item = mList.get(i);
							switch (current) {
								case 0://省
									if (province != null && province.getAreaCode().equals(item.getAreaCode())) {
										listView.setItemChecked(i, true);
										index = i;
									}
									break;
								case 1://市
									if (city != null && city.getAreaCode().equals(item.getAreaCode())) {
										listView.setItemChecked(i, true);
										index = i;
									}
									break;
									case 2://县
									if (county != null && county.getAreaCode().equals(item.getAreaCode())) {
										listView.setItemChecked(i, true);
										index = i;
									}
									break;
									case 3://镇
									if (town != null && town.getAreaCode().equals(item.getAreaCode())) {
										listView.setItemChecked(i, true);
										index = i;
									}
									break;

								default:
									break;
							}
							if(index == -1) {
								listView.setItemChecked(i, false);
							}
						}
						switch (current) {
							case 0:
								tvTitle.setText("选择省份/地区");
								break;
							case 1:
								tvTitle.setText("选择城市");
								break;
							case 2:
								tvTitle.setText("选择区/县");
								break;
							case 3:
								tvTitle.setText("选择街道/镇");
								break;

							default:
								break;
						}
						adapter.notifyDataSetChanged();
						// With no match the list scrolls to the top, and on the town level
						// position 0 is marked checked. Otherwise the list scrolls to the matched
						// index.
						if (index == -1) {
							if(current == 3) {
								listView.setItemChecked(0, true);
							}
							listView.setSelection(0);
						} else {
							listView.setSelection(index);
						}
					}
				} else {
					// A failed response shows the server's message and leaves count unchanged,
					// which stops the start-up chain at that step.
					ToastUtils.toastLong(context, result.getErrMsg());
					layoutLoading.setVisibility(View.GONE);
				}
			}

			@Override
			public void finished() {
				// During the start-up chain the loading view stays up. It is hidden once a
				// response has filled the list, or when a response fails.
				if (count > 2) {
					layoutLoading.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Renders the mList rows. It reads the checked state from the same ListView to style the
	 * picked row, so setItemChecked calls show only after notifyDataSetChanged.
	 */
	class AddressAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Areas> mList;
		private ListView listView;

		public AddressAdapter(Context context, ArrayList<Areas> mList,
                              ListView listView) {
			mContext = context;
			this.mList = mList;
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_choiceaddress_item, null);
				holder = new ViewHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The getPy value is shown only on the first of consecutive rows that share it:
				// rows with values A, A, B show A, blank, B. INVISIBLE keeps the space, so the
				// names stay aligned.
				holder.tvInitial.setText(mList.get(position).getPy());
				holder.tvInitial.setVisibility(View.VISIBLE);
				if (position > 0) {
					if (mList.get(position).getPy()
							.equals(mList.get(position - 1).getPy())) {
						holder.tvInitial.setVisibility(View.INVISIBLE);
					} else {
						holder.tvInitial.setVisibility(View.VISIBLE);
					}
				}

				// Checked rows get color m10, background b11 and the check icon; other rows get
				// t10, b20 and a hidden icon. Both paths set all three because recycled views keep
				// their earlier styling.
				if (listView.isItemChecked(position)) {
					holder.tvName
							.setTextColor(ContextCompat.getColor(mContext, R.color.m10));
					holder.llBg
							.setBackgroundResource(R.color.b11);
					holder.ivCheck.setVisibility(View.VISIBLE);
				} else {
					holder.tvName
							.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
					holder.llBg
							.setBackgroundResource(R.color.b20);
					holder.ivCheck.setVisibility(View.INVISIBLE);
				}

				holder.tvName.setText(mList.get(position).getAreaName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.ll_bg_choiceaddress)
			LinearLayout llBg;
			@ViewInject(R.id.tv_szm_choiceaddress)
			TextView tvInitial;
			@ViewInject(R.id.tv_title_choiceaddress)
			TextView tvName;
			@ViewInject(R.id.iv_check_choiceaddress)
			ImageView ivCheck;
		}
	}

	/**
	 * Receives province, city, county and town in that order, with levels not yet chosen passed as
	 * null. It is called on every level pick and when the start-up chain ends.
	 */
	public interface OnAreaSelectedListener {
		void onAreaSelected(Areas area1, Areas area2, Areas area3,
                            Areas area4);
	}
}
