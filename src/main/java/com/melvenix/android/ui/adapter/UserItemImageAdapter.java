/*
 * Binds a list of task executors to portrait cells, each showing a resized profile image, the
 * screen name and a finish marker. A null entry, an entry without a user, or a user with an empty
 * id is drawn as an add placeholder, with the name and marker hidden. Each cell is inflated once,
 * tagged with a holder and reused, so every branch of getView resets the visibility it relies on.
 * The public itemPadding is applied as horizontal padding to each newly inflated cell.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Task;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class UserItemImageAdapter extends BaseAdapter
{

    private Context ctx;
    /**
     * Held by reference, not copied; setDataSet swaps it without calling notifyDataSetChanged, and
     * a null list reports zero items.
     */
    private List<Task.Executor> mDatas;
    public String type = "";
    /**
     * Left and right padding in pixels for each cell's root. It is read only when a cell is
     * inflated, so changing it later affects only cells created afterwards.
     */
    public int itemPadding;
    
    /**
     * 
     * @param mContext 上下文
     * @param selectedList 已经选择的列表
     */
    public UserItemImageAdapter(Context mContext, List<Task.Executor> selectedList)
    {
        this.ctx = mContext;
        this.mDatas = selectedList;
    }

    @Override
    public int getCount()
    {
        if (mDatas == null)
        {
            return 0;
        }
        else
        {
            return mDatas.size();
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Unlike getCount this does not check for a null list, so it relies on a list having been
        // set and on position being in range.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Private_Detail_UserViewHolder holder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_image_header_item, null);
            
            holder = new Private_Detail_UserViewHolder();
            
            holder.root=convertView.findViewById(R.id.root);
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.is_finish_icon = (ImageView) convertView.findViewById(R.id.is_finish_icon);
            holder.screen_name = (TextView) convertView.findViewById(R.id.screen_name);
            holder.portraitLayout = (LinearLayout)convertView.findViewById(R.id.portraitLayout);
            getGridViewSpacing();
            holder.root.setPadding(itemPadding, 0, itemPadding, 0);
            
            convertView.setTag(holder);
        }
        else
        {
            // Reused cell: the holder stored in the tag is picked up and every view is rebound
            // below.
            holder = (Private_Detail_UserViewHolder) convertView.getTag();
        }
        
        if (position < getCount())
        {
        	// A null entry or missing user shows the add icon alone.
        	if(mDatas.get(position) == null || mDatas.get(position).user == null){//选择完转
        		holder.screen_name.setVisibility(View.GONE);
                holder.portrait.setImageResource(R.drawable.message_tip_add);
            	holder.is_finish_icon.setVisibility(View.GONE);
        	}else{//选择中
        		
        		// Both branches set the marker's visibility because a reused cell may still show
        		// the state of another executor.
        		if(mDatas.get(position).isFinish){
        			holder.is_finish_icon.setVisibility(View.VISIBLE);
        		}else{
        			holder.is_finish_icon.setVisibility(View.GONE);
        		}
        		
        		holder.screen_name.setVisibility(View.VISIBLE);
                holder.screen_name.setText(mDatas.get(position).user.screenName);
                if (!Utils.isEmptyString(mDatas.get(position).user.getId())) {
                    holder.id = mDatas.get(position).user.getId();
                    // The profile image URL is requested resized to 180 and loaded into the
                    // portrait, with common_img_people passed as the default drawable.
                    String photoUrl = ImageLoaderUtils.getResizeUrl(mDatas.get(position).user.profileImageUrl, 180);
                    ImageLoaderUtils.displayImage(photoUrl, 
                            holder.portrait, R.drawable.common_img_people, false, 12);
                } else {
                	// 没有用户id时显示为加号
            		holder.screen_name.setVisibility(View.GONE);
                    holder.portrait.setImageResource(R.drawable.message_tip_add);
                	holder.is_finish_icon.setVisibility(View.GONE);
                }
        	}
        }
        
        return convertView;
    }
    
    public void setDataSet(List<Task.Executor> mList) {
        this.mDatas = mList;
    }
    
    public class Private_Detail_UserViewHolder
    {
    	public View root;
        public ImageView portrait;
        public TextView screen_name;
        public String id;
        public ImageView is_finish_icon;
        public LinearLayout portraitLayout;
    }
    
    /**
     * 根据屏幕初始像素,计算出适合头像大小的像素数目
     */
    private int getGridViewSpacing() {

        // Falls back to a width of 480 when the display query returns null or an empty array;
        // otherwise the first element is taken as the width.
        int sWidth = 480;
        int[] value = AndroidUtils.Screen.getDisplay();
        if (value != null && value.length > 0) {
            sWidth = value[0];

        }
        int col = 5;
        int temp = 0;// 新的间距
        int goal = 30;// 现在计划的间距
        int imageSize = 55;// 大小
        // Worked example: take a width of 1080, and suppose dp2pix(30) gives 90 and dp2pix(55)
        // gives 165. Then (1080 - 90) / 5 = 198 per column, 198 - 165 = 33, and 33 / 2 = 16 after
        // integer division. A narrow screen can make the result negative.
        int newWidth = sWidth - AndroidUtils.Screen.dp2pix(30.0F);
        temp = newWidth / col;
        goal = temp - AndroidUtils.Screen.dp2pix(imageSize);
        goal = goal / 2;
        return goal;
    }

	public int getItemPadding() {
		return itemPadding;
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}
    
}
