/*
 * Lists promotion activities as image rows fetched ten per page. Pull-to-refresh reloads page one,
 * and load-more fetches the next page number. loadData sends the current page to the activity
 * query; its callbacks rebuild the content layout on page one and append rows otherwise.
 * finishRefresh reads the same page value to stop the matching indicator. Tapping a row opens
 * another page through an Action that carries the activity's article id.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.ActivityInfo;
import co.pelvozo.pay.bean.ActivityList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.MyToolbar;
import co.pelvozo.pay.view.XListView;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

public class PromotionFragment extends BaseFragment implements XListView.XListViewListener {
    private View rootView;
    private XListView listView;
    private ItemListAdapter adapter;
    /**
     * Page number sent to the query. 1 also marks a load that replaces the list; larger values
     * mark a load that appends.
     */
    private int page = 1;

    private void initListView() {
        adapter = new ItemListAdapter(getContext());
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter the list view reports, not from the adapter
                // field, so that adapter resolves the position. Rows that are not an AdapterItem
                // are ignored.
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof AdapterItem) {
                    // The row data is the ActivityInfo wrapped in buildItems, and its article id
                    // becomes arg3 of the Action.
                    ActivityInfo info = (ActivityInfo) ((AdapterItem) obj).getData();
                    Action action = new Action(1006);
                    action.arg3 = info.getArticle_id();
                    openPage(action);
                }
            }
        });
    }

    private void loadData() {
        String pageStr = String.valueOf(page);
        // Asks for a page size of 10, which matches the fewer-than-ten check below.
        AppApi.getInstance(getContext()).queryActivities("activity_page", pageStr, "10", new ResultCallback<ActivityList>() {
            @Override
            public void onSuccess(ActivityList data) {
                // On page one the content is rebuilt: the empty view for no data, otherwise the
                // list with a cleared adapter.
                if (page == 1) {
                    contentLayout.removeAllViews();
                    if (data.getData().isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(rootView);
                        adapter.setItems(new ArrayList<>());
                        // A first page shorter than ten rows hides the load-more footer.
                        if (data.getData().size() < 10)
                            listView.hideFooter();
                    }
                }
                // Runs for every page. After a page-one success the adapter was just cleared, so
                // it holds only this batch.
                adapter.addItems(buildItems(data));
                adapter.notifyDataSetChanged();
                finishRefresh();
            }

            @Override
            public void onFailure(String error, String msg) {
                finishRefresh();
                // A failed load-more keeps the existing rows and only reports the message.
                if (page != 1) {
                    // The next load-more asks for the same page again.
                    page--;
                    DialogHelper.showToast(getContext(), msg);
                    return;
                }
                contentLayout.removeAllViews();
                contentLayout.addView(getFailureView());
            }
        });
    }

    /**
     * The page value decides whether the refresh or the load-more indicator is stopped.
     */
    private void finishRefresh() {
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (page == 1)
            listView.stopRefresh();
        else
            listView.stopLoadMore();
    }

    /**
     * Wraps each ActivityInfo in an AdapterItem that shows a single image, in the order received.
     */
    public List<AdapterItem> buildItems(ActivityList data) {
        List<AdapterItem> list = new ArrayList<>();
        for (int i = 0; i < data.getData().size(); i++) {
            final ActivityInfo info = data.getData().get(i);
            list.add(new AdapterItem(info) {
                @Override
                public View createView(Context context, int position,
                                                        Object item) {
                    View v = LayoutInflater.from(context).inflate(
                            R.layout.list_item_promotion, null, false);
                    ImageView ivPic = v.findViewById(R.id.ivPic);
                    v.setTag(new ItemViewHolder2(ivPic));
                    bindView(getContext(), position, v, item);
                    return v;
                }

                @Override
                public void updateView(Context context, int position,
                                            View v, Object item) {
                    bindView(getContext(), position, v, item);
                }

                public void bindView(Context context, int position,
                                     View v, Object item) {
                    ActivityInfo activity = (ActivityInfo) item;
                    // The tag is the holder set in createView, and its only view is the image.
                    ItemViewHolder2 holder = (ItemViewHolder2) v.getTag();
                    View[] views = holder.getViews();
                    SimpleDraweeView iconView = (SimpleDraweeView) views[0];
                    // page_desc is passed as the image source for the drawee view.
                    DraweeHelper.getInstance(getContext()).loadDefaultImage(activity.getPage_desc(), iconView);
                }
            });
        }
        return list;
    }

    @Override
    public void onRefresh() {
        // Page is reset before loading, so the result replaces the list.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request. onFailure decrements it after a failed load-more, so a
        // retry asks for the same page.
        page++;
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
        // The loading view fills the content layout until the first response replaces it.
        getContentLayout().addView(getLoadingView());
        listView = (XListView) rootView.findViewById(R.id.promotionList);
        initListView();
        loadData();
        // The toolbar inside rootView is shown with the promotion title and passed to
        // adjustTopView for the status bar.
        MyToolbar toolbar = (MyToolbar) rootView.findViewById(R.id.layout_top);
        toolbar.setToolbarVisible(true);
        toolbar.setTitle(R.string.promotion_title);
        StatusBarUtils.adjustTopView(getContext(), toolbar);
        // Returns the content layout; rootView is added to it only after a first page with data.
        return getContentLayout();
    }
}
