/*
 * Turns month-grouped achievement data into one flat list of rows for a pinned-section list.
 * initDatalist stores the sections and, when any section has clients, initListItemData flattens
 * them into header rows (type 1) and client rows (type 0) in listItems. getView draws every row
 * from one layout, showing either a header title or the client fields, and the list pins the
 * header rows. Header titles get a monthly order count taken from the owning activity's
 * getNumberByMonList. The owner calls showEmptyView after data changes to swap the empty page in
 * or out.
 */
package com.belvitra.haowuchinapurchase.ui.my.adapter.achievement;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.extras.PinnedSectionListView;
import com.belvitra.dev.utils.DataFormatUtil;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.achievement.AchievementMode;
import com.belvitra.haowuchinapurchase.bean.response.achievement.NumberByMonMode;
import com.belvitra.haowuchinapurchase.bean.response.achievement.ReqItemAchievement;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.MyAchievementActivity;

import java.util.ArrayList;

public class AchievementAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Optional empty-page switcher. It stays null until setEmptyView is called, and showEmptyView
	 * does nothing while it is null.
	 */
	private ViewSwitcher mViewSwitcher = null;
    /**
     * Flattened rows the list shows, with headers and client rows interleaved. getCount, getItem
     * and getItemViewType all read this list by position.
     */
    private ArrayList<ReqItemAchievement> listItems;

    /** Remember our context so we can use it when constructing views. */
    private MyAchievementActivity myAchievementActivity;
    /**
     * Number of sections in the last list given to initDatalist. initListItemData walks exactly
     * this many entries of contentData.
     */
    private int sectionsNumber = 0;
    /**
     * Running section and row counters stamped onto each built row. They are fields, not locals,
     * and initListItemData only increments them.
     */
    private int sectionPosition = 0, listPosition = 0;

    private ArrayList<AchievementMode.AchievementData> contentData = new ArrayList<AchievementMode.AchievementData>();
    private ArrayList<AchievementMode.AchievementItem> steadyData = new ArrayList<AchievementMode.AchievementItem>();

    public AchievementAdapter(MyAchievementActivity myAchievementActivity) {
        this.myAchievementActivity = myAchievementActivity;
        listItems = new ArrayList<ReqItemAchievement>();
    }

    /**
     * 设置缺省页面
     */
    public void setEmptyView(ViewSwitcher vs) {
        mViewSwitcher = vs;
    }

    /**
     * 在这里控制显示或关闭Empty视图
     */
    public void showEmptyView() {
        // Child 1 is shown when there are no rows and child 0 otherwise, so the switcher's
        // children must be in that order.
        if (mViewSwitcher != null) {
            if (getCount() == 0) {
                mViewSwitcher.setDisplayedChild(1);
            } else {
                mViewSwitcher.setDisplayedChild(0);
            }
        }

    }

    /**
     * Counts header rows as well as client rows, so a month with two clients adds three.
     */
    public int getCount() {
        return listItems.size();
    }

    public ReqItemAchievement getItem(int position) {
        return listItems.get(position);
    }

    /**
     * The position doubles as the id, so an id names a different row after listItems is rebuilt.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    
    /** Appends the month's order count to a section title. */
    private String addNumber(String time){
    	// Turns a title of the form year年month月 into year-month so it can be compared with each
    	// entry's getDateTime(). A title in any other form never matches and is returned
    	// unchanged.
    	String dateTime = time.replace("年", "-").replace("月", "");
    	ArrayList<NumberByMonMode.NumberByMonBean> numberList = myAchievementActivity.getNumberByMonList();
    	if (numberList != null && numberList.size() > 0) {
			for (NumberByMonMode.NumberByMonBean numberByMonBean : numberList) {
				Log.i("achievement_log", "time1="+dateTime+"   time2=" + numberByMonBean.getDateTime());
				 
				// Each matching entry adds its own "(count单)" suffix, so a month listed twice gets
				// two suffixes. A null or empty count list leaves the title as is.
				if (dateTime.equals(numberByMonBean.getDateTime())) {
					time += "("+numberByMonBean.getCount()+"单)";
				}
			}
		}
    	return time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReqItemAchievement reqItemAchievement = getItem(position);
        // Fetched for every row, but only client rows use it.
        AchievementMode.AchievementItem waitClientItem = reqItemAchievement.getWaitClientItem();
        ViewHolder viewHolder = null;
        // Views are recycled through a ViewHolder kept in the tag, so findViewById runs once per
        // inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(myAchievementActivity).inflate(R.layout.item_achievement, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Headers and client rows share one layout. Each branch sets the visibility of both the
        // title and the row container, so a view shows only the parts for its own row type.
        if (reqItemAchievement.getType() == 1) {
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.llLayout.setVisibility(View.GONE);
            // addNumber runs here and again on the next line, so the count lookup happens twice
            // each time a header is drawn.
            Log.i("achievement_log", "time="+addNumber(reqItemAchievement.getText()));
            viewHolder.titleText.setText(addNumber(reqItemAchievement.getText()));
        } else {
            viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.llLayout.setVisibility(View.VISIBLE);
            viewHolder.tv_time.setText(DataFormatUtil.dataFormat("MM-dd", waitClientItem.getTime()));
            viewHolder.tv_client.setText(waitClientItem.getClientName() + "(" + waitClientItem.getClientPhone() + ")");
            // tv_money shows the status text itself. The status "已结" is drawn green, and any other
            // status, including null, is drawn orange.
            if ("已结".equals(waitClientItem.getStatus())) {
            	viewHolder.tv_money.setTextColor(myAchievementActivity.getResources().getColor(R.color.green));
			}else {
				viewHolder.tv_money.setTextColor(myAchievementActivity.getResources().getColor(R.color.orange));
			}
            viewHolder.tv_money.setText(waitClientItem.getStatus());
            viewHolder.tv_project.setText(waitClientItem.getRoomNo());
        }
        return convertView;

    }

    private class ViewHolder {
        private TextView tv_time, tv_client, tv_money, tv_project, titleText;
        private View llLayout;

        public ViewHolder(View baseView) {
            tv_time = (TextView) baseView.findViewById(R.id.tv_time);
            tv_client = (TextView) baseView.findViewById(R.id.tv_client);
            tv_money = (TextView) baseView.findViewById(R.id.tv_money);
            tv_project = (TextView) baseView.findViewById(R.id.tv_project);
            titleText = (TextView) baseView.findViewById(R.id.titleText);
            llLayout = baseView.findViewById(R.id.ll);
        }
    }

    /**
     * Empty hook called once per section in initListItemData, even for sections left out because
     * they have no clients. A subclass may override it.
     */
    protected void onSectionAdded(ReqItemAchievement section, int sectionPosition) {

    }

    /**
     * Empty hook called from initDatalist with the section count, before any rows are built.
     */
    protected void prepareSections(int sectionsNumber) {

    }

    /**
     * list must not be null, because it is iterated directly. This method does not update the
     * empty view, so the caller still has to call showEmptyView afterwards.
     */
    public void initDatalist(ArrayList<AchievementMode.AchievementData> list) {
        contentData = list;
        // steadyData is only used to tell whether any section has clients. The rows are rebuilt
        // only in that case; otherwise the old rows are cleared.
        if (steadyData.size() > 0) {
            steadyData.clear();
        }
        for (AchievementMode.AchievementData achievementContentBean : list) {
            if (achievementContentBean.getClients() != null) {
                steadyData.addAll(achievementContentBean.getClients());
            }
        }
        sectionsNumber = list.size();
        prepareSections(sectionsNumber);
        if (steadyData != null && steadyData.size() > 0) {
            initListItemData();
        } else {
            listItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Example with the counters at zero: section A with 2 clients, B with 0 and C with 3 gives
     * listItems A, a1, a2, C, c1, c2, c3. A gets listPosition 0, a1 and a2 get 1 and 2, B's unused
     * header takes 3, C gets 4 and its clients 5 to 7. sectionPosition runs 0, 1, 2.
     */
    public void initListItemData() {
        if (listItems.size() > 0) {
            listItems.clear();
        }

        for (int i = 0; i < sectionsNumber; i++) {
            AchievementMode.AchievementData cData = contentData.get(i);
            ReqItemAchievement section = new ReqItemAchievement(1, cData.getTime());
            ArrayList<AchievementMode.AchievementItem> arrayList = cData.getClients();
            // A section whose client list is null ends the loop, so neither it nor any later
            // section gets rows.
            if (arrayList == null)
                break;
            int itemsNumber = arrayList.size();
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            onSectionAdded(section, sectionPosition);

            // A section with no clients adds no header, so every header in listItems is followed
            // by at least one client row.
            if (itemsNumber != 0) {
                listItems.add(section);
                for (int j = 0; j < itemsNumber; j++) {
                    ReqItemAchievement item = new ReqItemAchievement(0, arrayList.get(j));
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    listItems.add(item);
                }
            }
            sectionPosition++;
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows, type 1, stay pinned at the top while the list scrolls.
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for client rows and 1 for headers. The type values used in listItems
        // must stay within this range.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

}
