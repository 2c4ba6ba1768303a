package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.MessageApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.MessageInfo;
import co.pelvozo.pay.bean.MessageList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

public class MessageFragment extends BaseFragment  implements XListView.XListViewListener{

	private XListView listView;
	
	private ItemListAdapter adapter;

	private View rootView;
	private int pageIndex=1;

	private void updateUnreadRemind(String unReadMsgCount) {
		System.out.println("updateUnReadMsgRemind+"+unReadMsgCount);
		if(TextUtils.isEmpty(unReadMsgCount)){
			return;
		}
		
		int uCount = Integer.valueOf(unReadMsgCount);
		if (uCount < 0) {
			return;
		}
		EventBus.getDefault().post(new Event(1011,uCount));
	}
	private void initListView(){
		adapter = new ItemListAdapter(getContext());
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object entity = parent.getAdapter().getItem(position);
					if (entity instanceof AdapterItem) {
						AdapterItem item = (AdapterItem) entity;
						MessageInfo msg=(MessageInfo)item.getData();

						Action action = new Action(1021);
						action.what=1;
						action.arg3=msg.getNotice_id();
						action.arg4=msg.getStatus();
						openPage(action);
					}
			}
		});
	}
	private void loadMessages(){
		ResultCallback<MessageList> callback=new ResultCallback<MessageList>() {
			@Override
			public void onSuccess(MessageList messageList) {
				if(pageIndex==1){
					MessageFragment.this.updateUnreadRemind(messageList.getUnReadCounts());

					contentLayout.removeAllViews();

					if(messageList.getData().isEmpty()){
						contentLayout.addView(getEmptyView());
					}
					else{
						contentLayout.addView(rootView);

						MessageFragment.this.adapter.setItems(new ArrayList<AdapterItem>());
						if(messageList.getData().size()<10){
							listView.hideFooter();
						}
					}
				}

				adapter.addItems(buildItems(messageList));
				adapter.notifyDataSetChanged();
				finishRefresh();
			}

			@Override
			public void onFailure(String resultCode, String resultDesc) {
				finishRefresh();
				if(pageIndex!=1){
					// the next load-more asks for the same page again
					pageIndex--;
					DialogHelper.showToast(MessageFragment.this.getContext(),resultDesc);
					return;
				}

				contentLayout.removeAllViews();
				contentLayout.addView(getFailureView());
			}
		};

		MessageApi.getInstance(getContext()).queryMessages(pageIndex,callback);
	}
	private void finishRefresh(){
		listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));

		if (pageIndex == 1) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
	}

	public List<AdapterItem> buildItems(MessageList messageList){
		List<AdapterItem> items = new ArrayList<AdapterItem>();
		for (int i = 0; i < messageList.getData().size(); i++) {
			MessageInfo model = messageList.getData().get(i);
			items.add(new AdapterItem(model) {
				@Override
				public View createView(Context context, int position, Object entity) {
					final View view = LayoutInflater.from(context).inflate(R.layout.list_item_message, null, false);
					ImageView ivIcon = view.findViewById(R.id.ivIcon);
					TextView txtTitle = view.findViewById(R.id.txtTitle);
					TextView txtTime = view.findViewById(R.id.txtTime);
					view.setTag(new ItemViewHolder2(ivIcon, txtTitle, txtTime));

					bindItem(MessageFragment.this.getContext(), position, view, entity);

					return view;
				}

				@Override
				public void updateView(Context context, int position, View view, Object entity) {
					bindItem(MessageFragment.this.getContext(), position, view, entity);
				}

				public void bindItem(Context context, int position, View view, Object entity) {
					MessageInfo model = (MessageInfo) entity;
					ItemViewHolder2 holder = (ItemViewHolder2) view.getTag();
					View[] subViews = holder.getViews();
					ImageView imageView = (ImageView) subViews[0];
					imageView.setImageResource(model.getStatusIcon());
					((TextView) subViews[1]).setText(model.getTitle());
					((TextView) subViews[2]).setText(model.getSend_time());
				}
			});
		}

		return items;
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadMessages();
	}

	@Override
	public void onRefresh() {
		pageIndex=1;
		loadMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message, container, false);

		StatusBarUtils.setLightStatusBar(getActivity(),true);

		// a view created again (the fragment kept) finds this subscriber still registered
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		getContentLayout().addView(getLoadingView());

		listView = (XListView) rootView.findViewById(R.id.messageList);

		initListView();
		loadMessages();

		return getContentLayout();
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
		if(e.code==1009){
			onRefresh();
		}
	}
	
}
