/*
 * Lays out a grid of star cards under an optional carousel banner, with label rows and one footer
 * row that shows the paging state. Positions run in this order: the banner (only when carousel
 * data is present), a label, the first lastUsedNum stars, a second label when lastUsedNum is above
 * zero, the remaining stars, then the footer. getItemCount, getItemViewType and the index
 * arithmetic in onBindViewHolder must all agree on this order. A tap on a card or on its ring text
 * highlights that star through setStarID and passes it to OnItemClickListener. setList appends to
 * the constructor's list, and setLoadState drives the footer; both rebind all rows.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.creator.ImageRoundHolderCreator;
import com.belnelia.idolclock.data.CarouselBanner;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.util.PingYinUtil;
import com.to.aboomy.banner.Banner;
import com.to.aboomy.banner.IndicatorView;

import java.util.Comparator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class StarAdapter extends RecyclerView.Adapter {
    /**
     * View types, assigned to positions by getItemViewType. In a grid only the footer spans the
     * full row width.
     */
    private final static int TYPE_NORMAL_VIEW=0;
    private final static int TYPE_FOOTER_VIEW=1;
    private final static int TYPE_LABEL_VIEW=2;
    private final static int TYPE_TOP_VIEW=3;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Id of the highlighted star. A card whose bean id matches draws its side background as
     * selected.
     */
    private int starID;
    public final int LOADING = 1;      //正在加载
    public final int LOADING_COMPLETE = 2;//加载完成
    public final int LOADING_END = 3;  //加载到底
    /**
     * Number of stars at the start of starBeanList that form the recent group. Zero removes the
     * second label and its slot. It is set only by the constructor.
     */
    private int lastUsedNum=0;
    private OnItemClickListener onItemClickListener;
    private int loadState = LOADING_COMPLETE;//加载状态
    /**
     * Taken from the first footer that is bound and reused after that, so start and stop act on
     * that one drawable.
     */
    private AnimationDrawable animationDrawable=null;
    private List<StarList.DataBeanX.StarBean> starBeanList;
    /**
     * Banner pages. Whether this list is non-empty shifts every other position by one.
     */
    private List<CarouselBanner.DataBean> carouselBeanList;

    public StarAdapter(Context context, int starID, int lastUsedNum, List<StarList.DataBeanX.StarBean> starBeanList) {
        this.context = context;
        layoutInflater=LayoutInflater.from(context);
        this.starID=starID;
        this.lastUsedNum=lastUsedNum;
        this.starBeanList=starBeanList;
    }

    /**
     * Appends a page of stars to the constructor's list instead of replacing it, then rebinds
     * everything so the footer moves to the new end.
     */
    public void setList(List<StarList.DataBeanX.StarBean> starBeanList){
        this.starBeanList.addAll(starBeanList);
        notifyDataSetChanged();
    }

    /**
     * Changes the highlight and rebinds every card, so the previous card loses it and the new one
     * gains it.
     */
    public void setStarID(int starID){
        this.starID=starID;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewype) {
        // Each of the four view types is matched to its own layout and holder.
        if (viewype==TYPE_FOOTER_VIEW){
            View foot_view=layoutInflater.inflate(R.layout.item_foot_view,viewGroup,false);
            return new FooterViewHolder(foot_view);
        }else if (viewype==TYPE_LABEL_VIEW){
            View item_label=layoutInflater.inflate(R.layout.item_star_label,viewGroup,false);
            return new LabelViewHolder(item_label);
        }else if (viewype==TYPE_TOP_VIEW){
            View carousel_view=layoutInflater.inflate(R.layout.item_top_carousel,viewGroup,false);
            return new CarouselViewHolder(carousel_view);
        }else if (viewype==TYPE_NORMAL_VIEW){
            View view=layoutInflater.inflate(R.layout.item_star,viewGroup,false);
            return new ViewHodler(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHodler){
            final ViewHodler hodler=(ViewHodler)viewHolder;
            // Skip the banner and label rows to get the index into starBeanList
            int index=-1;
            // Subtracts the rows above the card. With a banner and lastUsedNum 2, position 0 is
            // the banner and 1 is a label. Positions 2 and 3 map to indexes 0 and 1, and 4 is the
            // second label. Position 5 then maps to index 2 by subtracting 3. With lastUsedNum 0
            // only the banner and the first label are skipped.
            if (lastUsedNum>0){
                if (position>(hasBannerData()?lastUsedNum+2:lastUsedNum+1))
                    index=position-(hasBannerData()?3:2);
                else
                    index=position-(hasBannerData()?2:1);
            }else {
                index=position-(hasBannerData()?2:1);
            }
            final StarList.DataBeanX.StarBean bean =starBeanList.get(index);
            if (bean==null){
                return;
            }
            hodler.tv_item_star_name.setText(bean.getName());
            // Set in both directions so a reused card does not keep an old highlight.
            if (starID ==bean.getId()){
                hodler.imv_item_side_bg.setSelected(true);
            }else {
                hodler.imv_item_side_bg.setSelected(false);
            }
            // isset_sole 1 shows the flag and hides the source. Otherwise the source line uses
            // source_name, or default_source_name when source_name is empty.
            if (bean.getIsset_sole()==1){
                hodler.tv_item_star_source_name.setVisibility(View.GONE);
                hodler.tv_item_star_flag.setVisibility(View.VISIBLE);
            }else {
                String source_name= TextUtils.isEmpty(bean.getSource_name())?
                        "来源："+bean.getDefault_source_name():"来源："+bean.getSource_name();
                hodler.tv_item_star_source_name.setText(source_name);
                hodler.tv_item_star_source_name.setVisibility(View.VISIBLE);
                hodler.tv_item_star_flag.setVisibility(View.GONE);
            }

            String url=bean.getBackground()
                    ,default_url=bean.getDefault_background();
            // An empty background URL is replaced by the default background. Glide shows the star
            // mipmap while loading, on failure and for a null model.
            url=TextUtils.isEmpty(url)?default_url:url;
            // Rounds all four corners with radius 20 and no margin, after a center crop. The same
            // transformation goes on both the card image and the blur overlay so their shapes
            // match.
            final RoundedCornersTransformation transformation = new RoundedCornersTransformation(20, 0,
                    RoundedCornersTransformation.CornerType.ALL);
            GlideApp.with(context).load(url)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                            new CenterCrop(),transformation)))
                    .placeholder(R.mipmap.star)
                    .error(R.mipmap.star)
                    .fallback(R.mipmap.star)
                    .into(hodler.imv_item_star_bg);
            // The blur overlay is a fixed local resource, loaded through Glide so it gets the same
            // crop and rounding as the card.
            GlideApp.with(context).load(R.mipmap.select_star_blur_bg)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                            new CenterCrop(),transformation)))
                    .into(hodler.imv_item_blur_bg);

            hodler.tv_item_star_ring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null){
                        // setStarID rebinds every card, so this card is highlighted and the one
                        // highlighted before is not. Without a listener nothing changes.
                        setStarID(bean.getId());
                        onItemClickListener.onItemClick(bean);
                    }
                }
            });

            // A tap anywhere on the card does the same as a tap on the ring text.
            hodler.item_star_constraintlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null){
                        setStarID(bean.getId());
                        onItemClickListener.onItemClick(bean);
                    }
                }
            });
        }else if (viewHolder instanceof LabelViewHolder){
            LabelViewHolder labelViewHolder=(LabelViewHolder)viewHolder;
            // The first label, just below the banner or at the top, gets the recent-use text only
            // when a recent group exists. The label after that group, and the only label when
            // lastUsedNum is zero, get the other text.
            if (position==(hasBannerData()?1:0)&&lastUsedNum>0)
                labelViewHolder.tv_star_label.setText("最近使用");
            else
                labelViewHolder.tv_star_label.setText("全部明星");
        }else if (viewHolder instanceof FooterViewHolder){
            final FooterViewHolder footHolder=(FooterViewHolder)viewHolder;
            // The footer sits at the last position. With a banner, lastUsedNum 0 and four stars
            // there are 7 rows, so the footer is at 6 and stays hidden.
            if (position<=6){
                footHolder.itemView.setVisibility(View.GONE);
            }else {
                footHolder.itemView.setVisibility(View.VISIBLE);
            }
            //如果你需要修改脚布局提示，请在此修改
            if (animationDrawable==null) {
                animationDrawable= (AnimationDrawable) footHolder.imv_foot_view_animation.getDrawable();
            }

            // Same states as in setLoadState: only the animation, nothing, or only the end layout.
            // The animation is stopped whenever it is hidden.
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
                default:
                    break;
            }
        }else if (viewHolder instanceof CarouselViewHolder){
            CarouselViewHolder carouselViewHoler=(CarouselViewHolder)viewHolder;
            // With no pages the banner is hidden. Otherwise setPages receives the pages together
            // with the page the banner currently shows.
            if (carouselBeanList!=null&&carouselBeanList.size()>0){
                carouselViewHoler.banner.setVisibility(View.VISIBLE);
                carouselViewHoler.banner.setPages(carouselBeanList,carouselViewHoler.banner.getCurrentPager());
            }else {
                carouselViewHoler.banner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no stars the only possible row is the banner: one row when carousel data exists and
        // none otherwise, with no labels or footer.
        if (starBeanList==null||starBeanList.size()==0){
            return (hasBannerData()?1:0);
        }

        // The extra rows are the banner when present, one or two labels, and the footer. For
        // example, 10 stars, a banner and lastUsedNum 3 give 14 rows.
        if (lastUsedNum>0)
            return starBeanList.size()+(hasBannerData()?4:3);
        else
            return starBeanList.size()+(hasBannerData()?3:2);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. The position>1 check keeps the banner from being taken
        // for it; with no stars and a banner, the single row at 0 stays the banner.
        if (position+1 ==getItemCount()&&position>1){
            return TYPE_FOOTER_VIEW;
        }

        // Position 0 is the banner when there is one, otherwise the first label. Position 1 is
        // then the first label or the first card.
        if (position==0){
            return hasBannerData()?
                    TYPE_TOP_VIEW:TYPE_LABEL_VIEW;
        }else if (position==1){
            return hasBannerData()?
                    TYPE_LABEL_VIEW:TYPE_NORMAL_VIEW;
        }else {
            // The second label follows the recent group: at lastUsedNum+2 with a banner and at
            // lastUsedNum+1 without.
            if (lastUsedNum>0&&position==(hasBannerData()?lastUsedNum+2:lastUsedNum+1)){
                return TYPE_LABEL_VIEW;
            }else {
                return TYPE_NORMAL_VIEW;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; any other manager keeps its own sizing.
        if (manager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager=(GridLayoutManager)manager;
            // The footer spans the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Every other type, including the banner and the labels, takes one span.
                    return (getItemViewType(i)==TYPE_FOOTER_VIEW)?
                            gridLayoutManager.getSpanCount():1;
                }
            });
        }
    }

    public class ViewHodler extends RecyclerView.ViewHolder{
        private ConstraintLayout item_star_constraintlayout;
        private ImageView imv_item_star_bg;
        private ImageView imv_item_blur_bg;
        private ImageView imv_item_side_bg;
        private TextView tv_item_star_name;
        private TextView tv_item_star_flag;
        private TextView tv_item_star_source_name;
        private TextView tv_item_star_ring;
        public ViewHodler(@NonNull View itemView) {
            super(itemView);
            item_star_constraintlayout=itemView.findViewById(R.id.item_star_constraintlayout);
            imv_item_star_bg=itemView.findViewById(R.id.imv_item_star_bg);
            imv_item_blur_bg=itemView.findViewById(R.id.imv_item_blur_bg);
            imv_item_side_bg=itemView.findViewById(R.id.imv_item_side_bg);
            tv_item_star_name=itemView.findViewById(R.id.tv_item_star_name);
            tv_item_star_flag=itemView.findViewById(R.id.tv_item_star_flag);
            tv_item_star_source_name=itemView.findViewById(R.id.tv_item_star_source_name);
            tv_item_star_ring=itemView.findViewById(R.id.tv_item_star_ring);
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

    public class LabelViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout star_label_constrainlayout;
        private TextView tv_star_label;
        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            star_label_constrainlayout=(ConstraintLayout)itemView.findViewById(R.id.star_label_constrainlayout);
            tv_star_label=(TextView)itemView.findViewById(R.id.tv_star_label);
        }
    }


    public class CarouselViewHolder extends RecyclerView.ViewHolder{
        private Banner banner;

        public CarouselViewHolder(@NonNull View itemView) {
            super(itemView);
            banner=(Banner)itemView.findViewById(R.id.banner);
            // The indicator colors and the holder creator are set once per holder, so each bind
            // only passes in pages.
            banner.setIndicator(new IndicatorView(context)
                    .setIndicatorColor(Color.BLACK)
                    .setIndicatorSelectorColor(Color.WHITE))
                    .setHolderCreator(new ImageRoundHolderCreator());
        }
    }

    /**
     * Decides whether position 0 is the banner. Every position calculation reads it, so it must
     * not change between counting and binding without a rebind.
     */
    private boolean hasBannerData(){
        return carouselBeanList!=null&&carouselBeanList.size()>0;
    }
    //定义item点击事件
    public interface OnItemClickListener {
        /**
         * Receives the tapped star after setStarID has already moved the highlight to it.
         */
        void onItemClick(StarList.DataBeanX.StarBean starBean);
    }
    public void setCarouselData(List<CarouselBanner.DataBean> carouselData){
        // Replaces the page list without notifying. Because banner presence shifts every position,
        // notifyDataSetChanged, setList or setLoadState must follow so the rows are laid out
        // again.
        this.carouselBeanList=carouselData;
    }
    //设置上滑加载状态
    public void setLoadState(int loadState) {
        // Stores the new state and rebinds all rows so the footer shows it; the expected values
        // are LOADING, LOADING_COMPLETE or LOADING_END.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    //设置item点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        // While no listener is set, taps on cards neither change the highlight nor report
        // anything.
        this.onItemClickListener=listener;
    }

    private class PinyinComparator implements Comparator<StarList.DataBeanX.StarBean> {
        @Override
        public int compare(StarList.DataBeanX.StarBean starBean1, StarList.DataBeanX.StarBean starBean2) {
            String s1,s2;
            s1=(starBean1!=null&&!TextUtils.isEmpty(starBean1.getName())?
                    isNumber(PingYinUtil.converterToFirstSpell(starBean1.getName())):"");
            s2=(starBean2!=null&&!TextUtils.isEmpty(starBean2.getName())?
                    isNumber(PingYinUtil.converterToFirstSpell(starBean2.getName())):"");
            return s1.compareTo(s2);
        }

        private String isNumber(String str){
            if (str.matches("\\d")){
                return "#".toUpperCase();
            }
            return str.toUpperCase();
        }
    }
}
