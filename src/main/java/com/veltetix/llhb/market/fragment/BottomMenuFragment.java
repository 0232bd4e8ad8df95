/*
 * Shows the bottom navigation bar as a RadioGroup whose children get top icons sized to 25 dp.
 * onAttach computes the pixel size before onCreateView sets the icons. Checking a button recolors
 * every child and calls the matching ToolbarItemInterface method. setInterface may be called at
 * any time because each callback is null-checked. setHomeNav uses fields set in onCreateView, so
 * it needs the view to exist first.
 */
package com.veltetix.llhb.market.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.interfaces.ToolbarItemInterface;
import com.veltetix.llhb.tools.BusinessTool;

/**
 * 底部主导航
 */
public class BottomMenuFragment extends SherlockFragment implements MainFragActivity.HomeNav{
	/* class TAG */
	public static String TAG = "BottomMenuFragment_Market";
	ToolbarItemInterface toolbarInterfaces;

	RadioButton radioButton = null;
	private RadioGroup main_radiogroup;	
	//每个菜单显示的图标宽度
	int iconWidth;
	//每个菜单显示的图标高度
	int iconHeight;
	public int currentindex = 88;
	Resources resources;
	Drawable myImage = null;

	View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The size is converted from dp while the activity is available; onCreateView runs after
		// onAttach, so the bounds are set by the time the icons are drawn.
		iconWidth  = BusinessTool.dipTopx(activity,25);
		iconHeight  = BusinessTool.dipTopx(activity,25);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.market_bottom_main_toolbar, container, false);

		main_radiogroup = (RadioGroup) view.findViewById(R.id.main_radiogroup);

		// 获取资源文件
		resources = getResources();

		// Child indexes 0 to 4 map to the home, message, activity, discover and user selectors. A
		// later child would keep the previous drawable because myImage is not reset.
		for (int i = 0; i < main_radiogroup.getChildCount(); i++) {

			switch (i) {
			case 0:
				myImage = resources
				.getDrawable(R.drawable.market_selector_tab_home);
				break;
			case 1:
				myImage = resources
				.getDrawable(R.drawable.market_selector_tab_message);
				break;
			case 2:
				myImage = resources
				.getDrawable(R.drawable.market_selector_tab_activity);
				break;
			case 3:
				myImage = resources
				.getDrawable(R.drawable.market_selector_tab_discover);
				break;
			case 4:
				myImage = resources
				.getDrawable(R.drawable.market_selector_tab_user);
				break;
			}

			radioButton = (RadioButton) main_radiogroup.getChildAt(i);

			// setCompoundDrawables uses the drawable's bounds as given, so bounds must be set
			// first or the icon has no size.
			myImage.setBounds(0, 0, iconWidth, iconHeight);
			radioButton.setCompoundDrawables(null, myImage, null, null);

		}

		
		main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				int length = group.getChildCount();
				// Every child is recolored on each change, so the old selection goes back to the
				// normal color without tracking which button was checked before.
				for (int i = 0; i < length; i++) {
					RadioButton rgo = (RadioButton) group.getChildAt(i);
					if (rgo.getId() != checkedId) {
						rgo.setTextColor(getResources().getColor(R.color.tv_checked_nor));
					} else {
						rgo.setTextColor(getResources().getColor(R.color.tv_checked_bg));
					}
				}

				// Buttons are dispatched by id and not by position: tab_rbo_question calls goHome
				// and tab_rbo_answer calls goActivity.
				switch (checkedId) {
				case R.id.tab_rbo_question:
					if (toolbarInterfaces != null) {
						toolbarInterfaces.goHome();
					}

					break;
				case R.id.tab_rbo_message:

					if (toolbarInterfaces != null) {
						toolbarInterfaces.goMessage();
					}
					break;
				case R.id.tab_rbo_answer:

					if (toolbarInterfaces != null) {
						toolbarInterfaces.goActivity();
					}

					break;
				case R.id.tab_rbo_discover:
					if (toolbarInterfaces != null) {
						toolbarInterfaces.goDiscovery();
					}
					break;
				case R.id.tab_rbo_user:

					if (toolbarInterfaces != null) {
						toolbarInterfaces.goMe();
					}
					break;
				}
			}
		});

		return view;
	}

	public void setInterface(ToolbarItemInterface toolbarInterface) {

		this.toolbarInterfaces = toolbarInterface;

	}

	@Override
	public void setHomeNav() {
		myImage = resources
				.getDrawable(R.drawable.toolbar_home_m_do);		
		radioButton = (RadioButton) main_radiogroup.getChildAt(0);
		// If the first button was not already checked, checking it fires the listener above, which
		// recolors the buttons and dispatches that button's callback.
		radioButton.setChecked(true);
		
	}




}
