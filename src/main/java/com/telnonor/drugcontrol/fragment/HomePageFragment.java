/*
 * The home tab. Its view shows a title bar without a back arrow, plus a tab strip over a pager.
 * Once the activity exists, it creates one WebViewFragment per tab title, each given a server URL
 * that carries the current user's login name when one is logged in. It then binds those pages to
 * the pager and keeps the tab strip in sync with it.
 */
package com.telnonor.drugcontrol.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.adapter.TabFragmentAdapter;
import com.telnonor.drugcontrol.view.CustomViewPager;
import com.telnonor.drugcontrol.vo.User;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomePageFragment extends Fragment {

	private TabLayout tabLayout;
	private CustomViewPager customViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String[] tabStr;
	private String[] tabUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only view lookup happens here; page creation waits for onActivityCreated because it
		// needs getActivity().
		View view = inflater.inflate(R.layout.fragment_home_page, container, false);

		// 标题
		ImageView titleBarBack = (ImageView) view.findViewById(R.id.titleBarBack);
		titleBarBack.setVisibility(View.INVISIBLE);
		TextView titleBarText = (TextView) view.findViewById(R.id.titleBarText);
		titleBarText.setText("首页");

		// 初始化控件
		tabLayout = (TabLayout) view.findViewById(R.id.homePageViewTabTwo);
		customViewPager = (CustomViewPager) view.findViewById(R.id.customViewPager);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
	}

	private void initData() {
		// 标签标题与对应地址
		tabStr = new String[] { "推荐", "公告通知", "排行榜", "知识内参", "经验交流", "客户建议" };
		tabUrl = new String[] { "f", "f/wapMoreNotice", "f/wapRank1", "f/wapMoreKnowledge", "f/wapCommunicationInfo",
				"f/wapGoSaveCmsOpinions" };
		// Six titles are defined, so the strip always scrolls here; fewer than four titles would
		// give fixed, evenly spread tabs.
		if (tabStr.length < 4) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
		// The limit equals the tab count, so every page stays alive while swiping instead of being
		// torn down and reloaded.
		customViewPager.setOffscreenPageLimit(tabStr.length);

		// The user may be null when nobody is logged in, which changes the query string below.
		User user = ProjectApplication.context().getUser_2();

		// tabStr and tabUrl are paired by index, so both arrays must keep the same length and
		// order.
		for (int i = 0; i < tabStr.length; i++) {
			WebViewFragment webViewFragment = new WebViewFragment();
			Bundle bundle = new Bundle();
			if (user != null) {
				// For example, login name "abc" on the second tab gives THE_SERVER_URL +
				// "f/wapMoreNotice?loginname=abc".
				bundle.putString("url", Constant.THE_SERVER_URL + tabUrl[i] + "?loginname=" + user.getLoginName());
			} else {
				// Without a user, the URL ends in a bare "?" with no parameters.
				bundle.putString("url", Constant.THE_SERVER_URL + tabUrl[i] + "?");
			}
			bundle.putBoolean("isHidden", true);
			webViewFragment.setArguments(bundle);
			fragments.add(webViewFragment);
		}

		// The adapter receives the activity's FragmentManager, the page list and tabStr as titles,
		// so each page pairs with the title at the same index.
		TabFragmentAdapter homeFragmentAdapter = new TabFragmentAdapter(getActivity().getSupportFragmentManager(),
				fragments, tabStr);
		customViewPager.setAdapter(homeFragmentAdapter);
		customViewPager.addOnPageChangeListener(new PageChangeListener(tabLayout));
		// setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
		// setAdapter.
		tabLayout.setupWithViewPager(customViewPager);
	}

	// ViewPager.OnPageChangeListener监听类
	class PageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
		public PageChangeListener(TabLayout tabLayout) {
			super(tabLayout);
		}

		@Override
		public void onPageSelected(int position) {
			// Only forwards to the base class, which moves the tab indicator to the selected page.
			super.onPageSelected(position);
		}
	}

}
