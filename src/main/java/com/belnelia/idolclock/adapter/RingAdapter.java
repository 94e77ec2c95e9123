/*
 * Binds a list of ring entries to RecyclerView rows and adds one footer row after them that shows
 * the paging state. Each row shows the entry's name without its extension, either a source line or
 * a flag, and a selected state that follows ringID. Tapping a row moves the selection and passes
 * the entry to OnItemClickListener. Tapping the action icon hands the entry's path to RingHelper
 * for playing or downloading. setList appends to the list given to the constructor, and
 * setLoadState changes what the footer shows; both rebind every row.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.util.PingYinUtil;
import com.belnelia.idolclock.util.RingHelper;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.CircleProgressBar;

import java.util.Comparator;
import java.util.List;

public class RingAdapter extends RecyclerView.Adapter {
    /**
     * View types from getItemViewType: every position but the last is a ring row, and the last is
     * the footer.
     */
    private final static int TYPE_NORMAL_VIEW=0;
    private final static int TYPE_FOOTER_VIEW=1;

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Values for loadState, read by the footer's switch. Any other value leaves the footer's two
     * inner views as they were.
     */
    public final int LOADING = 1;      //正在加载
    public final int LOADING_COMPLETE = 2;//加载完成
    public final int LOADING_END = 3;  //加载到底
    /**
     * Id of the selected entry, first taken from the constructor and then updated by row taps. The
     * row whose bean id equals it is drawn selected.
     */
    private int ringID;
    private OnItemClickListener onItemClickListener;
    private int loadState = LOADING_COMPLETE;//加载状态
    private RingHelper helper;
    /**
     * Taken from the first footer that is bound and reused after that, so start and stop always
     * act on that one drawable.
     */
    private AnimationDrawable animationDrawable=null;

    private List<RingList.DataBeanX.RingBean> ringBeanList;

    /**
     * Keeps a reference to the given list, so the appends in setList also grow the caller's list.
     */
    public RingAdapter(Context context, RingHelper helper,int ringID, List<RingList.DataBeanX.RingBean> ringBeanList) {
        this.context = context;
        this.helper=helper;
        this.ringID=ringID;
        layoutInflater=LayoutInflater.from(context);
        this.ringBeanList = ringBeanList;
    }

    /**
     * Appends a page of entries instead of replacing the list, then rebinds all rows, which also
     * moves the footer to the new last position.
     */
    public void setList(List<RingList.DataBeanX.RingBean> ringBeanList){
        this.ringBeanList.addAll(ringBeanList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int viewype) {
        // The footer type gets the shared foot layout; every other type is inflated as a ring row.
        if (viewype==TYPE_FOOTER_VIEW){
            View foot_view=layoutInflater.inflate(R.layout.item_foot_view,viewGroup,false);
            return new FooterViewHolder(foot_view);
        }
        View view=layoutInflater.inflate(R.layout.item_ring,viewGroup,false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHodler){
            final ViewHodler hodler=(ViewHodler)viewHolder;
            // position indexes ringBeanList directly, because the footer is the only extra row and
            // it comes last. A null entry returns early and leaves the row's views as the previous
            // bind set them.
            final RingList.DataBeanX.RingBean bean=ringBeanList.get(position);
            if (bean==null){
                return;
            }
            // The first row gets a 22dp top margin and later rows get 13dp, each with 20dp on both
            // sides. Both branches set the margins because holders are reused across positions.
            if (position==0){
                RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams)hodler.item_ring_constraint_layout.getLayoutParams();
                layoutParams.setMargins(Utils.dip2px(context,20),
                        Utils.dip2px(context,22),
                        Utils.dip2px(context,20),
                        0);
                hodler.item_ring_constraint_layout.setLayoutParams(layoutParams);
            }else {
                RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams)hodler.item_ring_constraint_layout.getLayoutParams();
                layoutParams.setMargins(Utils.dip2px(context,20),
                        Utils.dip2px(context,13),
                        Utils.dip2px(context,20),
                        0);
                hodler.item_ring_constraint_layout.setLayoutParams(layoutParams);
            }

            // Drops the extension, e.g. "rain.mp3" becomes "rain". A name with no dot makes
            // substring(0, -1) throw, and so does a null name. Both are caught, and the view shows
            // the name as it is.
            try {
                String name=bean.getRingtonename();
                name=name.substring(0,name.lastIndexOf("."));
                hodler.tv_item_ring_name.setText(name);
            }catch (Exception e){
                e.printStackTrace();
                hodler.tv_item_ring_name.setText(bean.getRingtonename());
            }
            // A new listener is made on each bind with this row's path and progress bar, so a
            // reused holder does not act on the entry it showed before.
            hodler.imv_item_ring_action.setOnClickListener(new ClickListener(hodler.itemView,
                    bean.getRingtonePath(),hodler.cpb_item_ring_progress));
            // Set in both directions so a reused row does not keep the highlight of its earlier
            // entry.
            if (ringID==bean.getId()){
                hodler.item_ring_constraint_layout.setSelected(true);
            }else {
                hodler.item_ring_constraint_layout.setSelected(false);
            }

            // isset_sole 0 shows the source line built from the nickname and hides the flag; any
            // other value shows the flag and hides the source.
            if (bean.getIsset_sole()==0){
                hodler.tv_item_ring_source.setText("来源："+bean.getNickname());
                hodler.tv_item_ring_source.setVisibility(View.VISIBLE);
                hodler.tv_item_ring_flag.setVisibility(View.GONE);
            }else {
                hodler.tv_item_ring_source.setVisibility(View.GONE);
                hodler.tv_item_ring_flag.setVisibility(View.VISIBLE);
            }

            hodler.item_ring_constraint_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the tap does nothing, not even a selection change. ringID
                    // is updated before the rebind, which marks this row as selected and clears
                    // the row selected before.
                    if (onItemClickListener!=null){
                        ringID =bean.getId();
                        notifyDataSetChanged();
                        // position is the one captured at bind time; the full rebind just above
                        // binds every row again, so later taps capture current positions.
                        onItemClickListener.onItemClick(position,bean);
                    }
                }
            });
        }else if (viewHolder instanceof RingAdapter.FooterViewHolder){
            final RingAdapter.FooterViewHolder footHolder=(RingAdapter.FooterViewHolder)viewHolder;
            // The footer sits at position size, so it stays hidden while the list holds six
            // entries or fewer. For example, six entries put it at 6 and hide it, and seven put it
            // at 7 and show it.
            if (position<=6){
                footHolder.itemView.setVisibility(View.GONE);
            }else {
                footHolder.itemView.setVisibility(View.VISIBLE);
            }
            //如果你需要修改脚布局提示，请在此修改
            if (animationDrawable==null) {
                animationDrawable= (AnimationDrawable) footHolder.imv_foot_view_animation.getDrawable();
            }

            // LOADING shows only the running animation, LOADING_COMPLETE hides both parts, and
            // LOADING_END shows only the end layout. The animation is stopped whenever it is
            // hidden.
            switch (loadState) {
                case LOADING:
                    footHolder.imv_foot_view_animation.setVisibility(View.VISIBLE);
                    footHolder.foot_view_layout.setVisibility(View.GONE);
                    animationDrawable.start();
                    break;
                case LOADING_COMPLETE:
                    footHolder.imv_foot_view_animation.setVisibility(View.GONE);
                    footHolder.foot_view_layout.setVisibility(View.GONE);
                    animationDrawable.stop();
                    break;
                case LOADING_END:
                    footHolder.imv_foot_view_animation.setVisibility(View.GONE);
                    footHolder.foot_view_layout.setVisibility(View.VISIBLE);
                    animationDrawable.stop();
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, not even the footer. Otherwise one extra
        // slot holds the footer, so 10 entries give 11 rows.
        if (ringBeanList==null||ringBeanList.size()==0){
            return 0;
        }
        return ringBeanList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
       // Only the last position is the footer. The count is zero for an empty list, so this is
       // then never asked.
       if (position+1 ==getItemCount()){
           return TYPE_FOOTER_VIEW;
       }else {
           return TYPE_NORMAL_VIEW;
       }
    }

    /**
     * Holds the views of one ring row, looked up once when the holder is created.
     */
    public class ViewHodler extends RecyclerView.ViewHolder{
        private ConstraintLayout item_ring_constraint_layout;
        private ImageView imv_item_ring_action;
        private TextView tv_item_ring_name;
        private TextView tv_item_ring_flag;
        private TextView tv_item_ring_source;
        private CircleProgressBar cpb_item_ring_progress;
        public ViewHodler(@NonNull View itemView) {
            super(itemView);
            item_ring_constraint_layout=itemView.findViewById(R.id.item_ring_constraint_layout);
            imv_item_ring_action=itemView.findViewById(R.id.imv_item_ring_action);
            tv_item_ring_name=itemView.findViewById(R.id.tv_item_ring_name);
            tv_item_ring_flag=itemView.findViewById(R.id.tv_item_ring_flag);
            tv_item_ring_source=itemView.findViewById(R.id.tv_item_ring_source);
            cpb_item_ring_progress=itemView.findViewById(R.id.cpb_item_ring_progress);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout foot_view_layout;
        private ImageView imv_foot_view_animation;
        public FooterViewHolder(View itemView) {
            super(itemView);
            foot_view_layout=(ConstraintLayout)itemView.findViewById(R.id.foot_view_layout);
            imv_foot_view_animation=(ImageView)itemView.findViewById(R.id.imv_foot_view_animation);
        }
    }

    /**
     * Handles taps on one row's action icon for the path it was built with.
     */
    private class ClickListener implements View.OnClickListener{
        private View itemView;
        private String url;
        private CircleProgressBar circleProgressBar;
        public ClickListener(View itemView,String url,CircleProgressBar circleProgressBar){
            this.url=url;
            this.itemView=itemView;
            this.circleProgressBar=circleProgressBar;
        }
        @Override
        public void onClick(View view) {
            // Taps that Utils.isFastDoubleClick flags are ignored. Other taps pass the path, the
            // tapped icon, the row and its progress bar to RingHelper.playOrDownload.
            if (!Utils.isFastDoubleClick())
                helper.playOrDownload(url,view,itemView, circleProgressBar);
        }
    }

    private class PinyinComparator implements Comparator<RingList.DataBeanX.RingBean> {
        @Override
        public int compare(RingList.DataBeanX.RingBean ringBean1, RingList.DataBeanX.RingBean ringBean2) {
            String s1,s2;
            s1=(ringBean1!=null&&!TextUtils.isEmpty(ringBean1.getRingtonename()))?
                    isNumber(PingYinUtil.converterToFirstSpell(ringBean1.getRingtonename())):"";
            s2=(ringBean2!=null&&!TextUtils.isEmpty(ringBean2.getRingtonename()))?
                    isNumber(PingYinUtil.converterToFirstSpell(ringBean2.getRingtonename())):"";
            return s1.compareTo(s2);
        }

        private String isNumber(String str){
            if (str.matches("\\d")){
                return "#".toUpperCase();
            }
            return str.toUpperCase();
        }
    }

    //设置上滑加载状态
    public void setLoadState(int loadState) {
        // Stores the new state and rebinds all rows so the footer shows it; the expected values
        // are LOADING, LOADING_COMPLETE or LOADING_END.
        this.loadState = loadState;
        notifyDataSetChanged();
    }
    //定义item点击事件
    public interface OnItemClickListener {
        /**
         * Receives the tapped position and entry after the adapter has already moved the selection
         * to that entry.
         */
        void onItemClick(int position,RingList.DataBeanX.RingBean ringBean);
    }
    //设置item点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        // While no listener is set, row taps neither change the selection nor report anything.
        this.onItemClickListener=listener;
    }
}
