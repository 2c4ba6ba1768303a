package co.pelvozo.pay.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppApi;
import co.pelvozo.pay.api.MessageApi;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.MessageList;
import co.pelvozo.pay.bean.ThemeStyle;
import co.pelvozo.pay.bean.UnhandledTask;
import co.pelvozo.pay.bean.VersionInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.ImageCallback;
import co.pelvozo.pay.util.ImageLoader;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;
import co.pelvozo.pay.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

public class MainFragment extends BaseFragment {
	int currentTab= 0;
	LinearLayout[] tabLayouts=new LinearLayout[3];
	int[] normalIcons = new int[3], selectedIcons = new int[3];
	TextView[] badgeViews=new TextView[3];
	BaseFragment[] fragments = new BaseFragment[3];
	Bitmap[] selectedBitmaps = new Bitmap[3], normalBitmaps = new Bitmap[3];

	private void refreshTabState(int index) {
        for (int i = 0; i < tabLayouts.length; i++) {
			ImageView icon = (ImageView) tabLayouts[i].getChildAt(0);
			TextView text = (TextView) tabLayouts[i].getChildAt(1);
			if (index != i) {
				if (normalBitmaps[i] != null) {
					icon.setImageBitmap(normalBitmaps[i]);
				} else {
					icon.setImageResource(normalIcons[i]);
				}

				text.setTextColor(getResources().getColor(R.color.menu_text_normal));
			} else {
				if (selectedBitmaps[i] != null) {
					icon.setImageBitmap(selectedBitmaps[i]);
				} else {
					icon.setImageResource(selectedIcons[i]);
				}

				text.setTextColor(getResources().getColor(R.color.theme_color));
			}
        }
	}
	private void updateBadge(int tabIndex,int count){
		if (count <= 0) {
			badgeViews[tabIndex].setText("");
			badgeViews[tabIndex].setVisibility(View.INVISIBLE);
		} else {
			String textCnt = count >= 100 ? "99+" : String.valueOf(count);
			badgeViews[tabIndex].setText(textCnt);
			badgeViews[tabIndex].setVisibility(View.VISIBLE);
		}
	}
	private void loadSelectedIcon(final int index, String url) {
		if (TextUtils.isEmpty(url)) {
			selectedBitmaps[index] = null;
			refreshTabState(currentTab);
			return;
		}

		ImageLoader.getInstance().loadImage(url, new ImageCallback<Bitmap>() {
			@Override
			public void onSuccess(Uri uri, Bitmap value) {
				selectedBitmaps[index] = value;
				refreshTabState(currentTab);
			}

			@Override
			public void onFailure(Uri uri, Throwable e) {
			}

			@Override
			public void onCancelled(Uri uri) {
			}
		});
	}
	private void loadNormalIcon(final int index, String url) {
		if (TextUtils.isEmpty(url)) {
			normalBitmaps[index] = null;
			refreshTabState(currentTab);
			return;
		}

		ImageLoader.getInstance().loadImage(url, new ImageCallback<Bitmap>() {
			@Override
			public void onSuccess(Uri uri, Bitmap value) {
				normalBitmaps[index] = value;
				refreshTabState(currentTab);
			}

			@Override
			public void onFailure(Uri uri, Throwable e) {
			}

			@Override
			public void onCancelled(Uri uri) {
			}

		});
	}
	private void checkUpdate(final VersionInfo info) {
		if (info == null) {
			return;
		}

		if("0".equals(info.getUpdate_type())){
			return;
		}

		if(!"GooglePlay".equals(Logger.getChannel(getContext()))){
			return;
		}

		final boolean forced="2".equals(info.getUpdate_type());
		final int taskType=forced?4:5;

		Runnable task=new Runnable() {
			@Override
			public void run() {
				final String title = MainFragment.this.getString(R.string.home_version_update);

				DialogHelper.showDialog(getContext(), R.string.home_version_update_new_version, info.getUpdate_content(), title,
						forced,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								openMarket();
							}
						});
			}
		};

		AppApi.getInstance(getContext()).enqueueTask(new UnhandledTask(taskType,task));
	}
	private void bindTabClick(final int index){
        tabLayouts[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				refreshTabState(index);
                switchTab(index);

            }
        });
    }
	private void initViews(View root) {
        LinearLayout layout01 = (LinearLayout) root.findViewById(R.id.mainPageItem01);
        LinearLayout layout02 = (LinearLayout) root.findViewById(R.id.mainPageItem02);
        LinearLayout layout03 = (LinearLayout) root.findViewById(R.id.mainPageItem03);
        

        tabLayouts[0] = layout01;
        tabLayouts[1] = layout02;
        tabLayouts[2] = layout03;


        normalIcons[0]=R.drawable.tabbar_home;
		normalIcons[1]=R.drawable.tabbar_notify;
		normalIcons[2]=R.drawable.tabbar_profile;

		selectedIcons[0]=R.drawable.tabbar_homeselected ;
		selectedIcons[1]=R.drawable.tabbar_notifyselected ;
		selectedIcons[2]=R.drawable.tabbar_profileselected ;
        
        bindTabClick(0);
        bindTabClick(1);
        bindTabClick(2);
		
		// message count badges
		badgeViews[0] = (TextView) root.findViewById(R.id.newMsg01);
		badgeViews[1] = (TextView) root.findViewById(R.id.newMsg02);
		badgeViews[2] = (TextView) root.findViewById(R.id.newMsg03);
	}
	private void switchTab(int currentIndex) {
		final int lastIndex = currentTab;
		BaseFragment current = fragments[lastIndex];
		BaseFragment newFragment = fragments[currentIndex];
		currentTab = currentIndex;

		StatusBarUtils.setLightStatusBar(getActivity(), currentIndex != 0);

		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		if (current.isAdded() && !newFragment.isAdded()) {
			trans.hide(current).add(R.id.content, newFragment);
		} else if (!current.isAdded() && !newFragment.isAdded()) {
			trans.add(R.id.content, newFragment);
		} else {
			trans.hide(current).show(newFragment);
		}

		trans.commitAllowingStateLoss();
	}

	private void requestVersion(){
		final ResultCallback<VersionInfo> versionCallback=new ResultCallback<VersionInfo>() {
			@Override
			public void onSuccess(VersionInfo info) {
				checkUpdate(info);

				AppApi.getInstance(getContext()).tick();
			}

			@Override
			public void onFailure(String resultCode, String resultDesc) {
				AppApi.getInstance(getContext()).tick();
			}
		};

		AppApi.getInstance(getContext()).checkVersion(versionCallback);
	}
	private void requestMessageCount(){
		ResultCallback<MessageList> callback=new ResultCallback<MessageList>() {
			@Override
			public void onSuccess(MessageList messageList) {
				int count=0;
				try{
					count=Integer.valueOf(messageList.getUnReadCounts());
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
				updateBadge(1,count);
			}

			@Override
			public void onFailure(String resultCode, String resultDesc) {
			}
		};

		MessageApi.getInstance(getContext()).queryMessages(1,callback);

	}

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		
		EventBus.getDefault().register(this);

		Action myAction = (Action)getActionArg();
		if(myAction!=null){
			currentTab=myAction.arg0;
		}

        initFragments();

		initViews(v);
		refreshTabState(currentTab);
		switchTab(currentTab);
		
		// reset the finger print time
		String fingerPrintLastTimeKey = "app_finger_print_time_last_time_" + UserManager.getInstance(getContext()).getClientId();
		SecurePrefs.putSecureValue(getContext(), fingerPrintLastTimeKey, String.valueOf(System.currentTimeMillis()));

        loadData();

		return v;
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(Object event) {
		if(!(event instanceof Event)){
			return;
		}
		final Event e=(Event)event;
		if(e.code==1011){
			updateBadge(1,e.extra);
		}
		else if(e.code==1025){
			ThemeStyle themeStyle = AppApi.getInstance(getContext()).getThemeStyle();
			if (themeStyle != null) {
				loadSelectedIcon(0, themeStyle.getTab_home_selected());
				loadSelectedIcon(1, themeStyle.getTab_news_selected());
				loadSelectedIcon(2, themeStyle.getTab_me_selected());

				loadNormalIcon(0, themeStyle.getTab_home());
				loadNormalIcon(1, themeStyle.getTab_news());
				loadNormalIcon(2, themeStyle.getTab_me());
			}else{
				selectedBitmaps[0] = selectedBitmaps[1] = selectedBitmaps[2] = null;
				normalBitmaps[0] = normalBitmaps[1] = normalBitmaps[2] = null;
				refreshTabState(currentTab);
			}
		}
	}

	private void loadData(){
		requestVersion();
		requestMessageCount();
	}

	private void initFragments(){
        fragments[0] = FragmentFactory.createByIndex(2011);
        fragments[1] = FragmentFactory.createByIndex(1003);
        fragments[2] = FragmentFactory.createByIndex(1004);
    }
	private void openMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.example.wallet"));

		startActivity(intent);
	}
}
