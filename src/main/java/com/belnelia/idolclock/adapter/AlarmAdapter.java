/*
 * Feeds a RecyclerView the list of alarm clocks, shown as one row per alarm followed by a footer
 * row, or as a single placeholder row when the list is empty. getItemCount and getItemViewType
 * define that layout. onCreateViewHolder inflates a holder for each view type, and
 * onBindViewHolder fills each holder from the alarm at the same index. Taps go to an
 * OnItemClickListener and slide-button taps go to an OnSlideClickListener, both set after
 * construction; the slide listener also decides which alarm rows use the last-item layout. Tapping
 * an avatar flips the on/off flag on the shared list element itself before the tap is reported.
 */
package com.belnelia.idolclock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.slideswaphelper.Extension;
import com.belnelia.idolclock.util.MyUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * View types are the ordinals of TYPE_ALARM_LAYOUT. Holders are created from the view type, but
 * binding is chosen by the holder's class.
 */
public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the inflater and as the Glide request context for every image load.
     */
    private Context context;
    /**
     * This is the list passed to the constructor, kept by reference. setList clears and refills
     * that same object, so the caller's list changes with it.
     */
    private List<AlarmClock> data;
    private LayoutInflater layoutInflater;

    /**
     * Both listeners are optional and every use checks for null. With no item listener, taps do
     * nothing. With no slide listener, every alarm row uses ALARM_LAYOUT and slide flags are left
     * untouched.
     */
    private OnItemClickListener onItemClickListener;
    private OnSlideClickListener onSlideClickListener;

    public AlarmAdapter(Context context,List<AlarmClock> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater=LayoutInflater.from(context);
    }

    /**
     * Replaces the contents and redraws every row. A null or empty list is ignored, so this method
     * cannot empty the adapter; the current alarms stay shown.
     */
    public void setList(List<AlarmClock> list){
        if(list!=null&&list.size()>0){
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Any view type other than the placeholder, footer or last-item ordinal gets the regular alarm
     * row. That includes ALARM_LAYOUT and any value the slide listener returns outside the enum.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==TYPE_ALARM_LAYOUT.NO_ALARM_LAYOUT.ordinal()){
            View view =layoutInflater.inflate(R.layout.item_no_alarm_layout,parent,false);
            return new NoAlarmViewHodler(view);
        }else if(viewType==TYPE_ALARM_LAYOUT.FOOT_ALARM_LAYOUT.ordinal()){
            View view =layoutInflater.inflate(R.layout.item_foot_alarm_layout,parent,false);
            return new FootAlarmViewHodler(view);
        }else if(viewType==TYPE_ALARM_LAYOUT.LAST_ALARM_LAYOUT.ordinal()){
            View view =layoutInflater.inflate(R.layout.item_last_alarm_layout,parent,false);
            return new LastItemViewholder(view);
        }else {
            View view=layoutInflater.inflate(R.layout.item_alarm_layout,parent,false);
            return new ItemViewholder(view);
        }
    }

    /**
     * Click handlers capture the position at bind time, so they report that index until the holder
     * is bound again. Alarm rows index data directly. The footer sits at data.size(), and the
     * placeholder appears only when data is empty, so neither of them reads the list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof NoAlarmViewHodler){
            final NoAlarmViewHodler noAlarmViewHodler=(NoAlarmViewHodler)holder;
            noAlarmViewHodler.item_constraint_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onAddAlarmClick();
                    }
                }
            });
            // Radius 20 with no margin on all four corners. MultiTransformation applies CenterCrop
            // first, so the image fills the view before its corners are rounded.
            RoundedCornersTransformation roundedCornersTransformation=new RoundedCornersTransformation(20,0, RoundedCornersTransformation.CornerType.ALL);
            GlideApp.with(context).load(R.mipmap.main_no_alarm_bg)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),roundedCornersTransformation)))
                    .into(noAlarmViewHodler.imv_main_no_alarm_bg);
        }else if(holder instanceof FootAlarmViewHodler){
            // the footer has nothing to bind
        }else if(holder instanceof ItemViewholder){
            // Alarm rows only get positions below data.size(), so this lookup stays in range.
            final AlarmClock alarmClock=data.get(position);
            if(alarmClock!=null){
                // Only the first row takes its slide flag from the listener; every other row is
                // forced to true. Without a slide listener the flag is not set, so a recycled
                // holder keeps whatever its last bind set (true when new).
                if(onSlideClickListener!=null){
                    if(position==0){
                        ((ItemViewholder)holder).setSlide(onSlideClickListener.isSlide());
                    }else {
                        ((ItemViewholder)holder).setSlide(true);
                    }
                }

                ((ItemViewholder) holder).tv_item_clock_title.setText(alarmClock.getTag());

                String time= MyUtil.formatTime(alarmClock.getHour(),alarmClock.getMinute());
                ((ItemViewholder) holder).tv_item_clock_time.setText(time);
                ((ItemViewholder) holder).tv_item_clock_repeat.setText(alarmClock.getRepeat());
                //通过开关状态显示不同效果
                if(alarmClock.isOnOff()){
                    ((ItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#878a99"));
                    ((ItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#373d53"));
                    ((ItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#272727"));
                    ((ItemViewholder) holder).constraintLayout.setSelected(true);
                    ((ItemViewholder) holder).tv_item_clock_repeat.setSelected(true);
                    ((ItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.INVISIBLE);
                }else {
                    ((ItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#d2d2d2"));
                    ((ItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#838487"));
                    ((ItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#FFFFFF"));
                    ((ItemViewholder) holder).constraintLayout.setSelected(false);
                    ((ItemViewholder) holder).tv_item_clock_repeat.setSelected(false);
                    ((ItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.VISIBLE);
                }

                ((ItemViewholder) holder).constraintLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });

                ((ItemViewholder)holder).slide.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(onSlideClickListener!=null){
                            onSlideClickListener.onSlideClick(position);
                        }
                    }
                });

                // The avatar is circle-cropped. It shows the alarm's star avatar when that string
                // is non-empty, otherwise the bundled default head image. The same default fills
                // in while loading, on error and for a null model. dontAnimate turns off Glide's
                // transition, so recycled rows do not fade in again.
                RequestOptions options=RequestOptions.circleCropTransform();
                if(!TextUtils.isEmpty(alarmClock.getStarAvatar())){
                    GlideApp.with(context).load(alarmClock.getStarAvatar())
                            .dontAnimate()
                            .apply(options)
                            .placeholder(R.mipmap.headimage_home)
                            .error(R.mipmap.headimage_home)
                            .fallback(R.mipmap.headimage_home)
                            .into(((ItemViewholder) holder).imv_item_clock_ring_avatar);
                }else {
                    GlideApp.with(context).load(R.mipmap.headimage_home)
                            .dontAnimate()
                            .apply(options)
                            .placeholder(R.mipmap.headimage_home)
                            .error(R.mipmap.headimage_home)
                            .fallback(R.mipmap.headimage_home)
                            .into(((ItemViewholder) holder).imv_item_clock_ring_avatar);
                }

                ((ItemViewholder) holder).imv_item_clock_ring_avatar.setOnClickListener(new View.OnClickListener() {
                    // The toggle runs only when an item listener is set. It flips the AlarmClock
                    // held in data and restyles this row directly, using the same colors and
                    // selected states as the bind above, without notifying the adapter.
                    @Override
                    public void onClick(View view) {
                        if(onItemClickListener!=null){
                            if(alarmClock.isOnOff()){
                                alarmClock.setOnOff(false);
                                ((ItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#d2d2d2"));
                                ((ItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#838487"));
                                ((ItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#FFFFFF"));
                                ((ItemViewholder) holder).constraintLayout.setSelected(false);
                                ((ItemViewholder) holder).tv_item_clock_repeat.setSelected(false);
                                ((ItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.VISIBLE);
                            }else {
                                alarmClock.setOnOff(true);
                                ((ItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#878a99"));
                                ((ItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#373d53"));
                                ((ItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#272727"));
                                ((ItemViewholder) holder).constraintLayout.setSelected(true);
                                ((ItemViewholder) holder).tv_item_clock_repeat.setSelected(true);
                                ((ItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.INVISIBLE);
                            }
                            // Reports the state after the flip; for example, tapping an alarm that
                            // was on delivers false.
                            onItemClickListener.onItemAvatarClick(position,alarmClock.isOnOff());
                        }
                    }
                });
            }
        }else if(holder instanceof LastItemViewholder){
            // This branch repeats the regular-row binding line for line on the last-item holder. A
            // change to how rows look or react must be made in both branches.
            final AlarmClock alarmClock=data.get(position);
            if(alarmClock!=null){
                // Same slide rule as the regular row: position 0 asks the listener, and any other
                // position is set to true.
                if(onSlideClickListener!=null){
                    if(position==0){
                        ((LastItemViewholder)holder).setSlide(onSlideClickListener.isSlide());
                    }else {
                        ((LastItemViewholder)holder).setSlide(true);
                    }
                }

                ((LastItemViewholder) holder).tv_item_clock_title.setText(alarmClock.getTag());
                String time= MyUtil.formatTime(alarmClock.getHour(),alarmClock.getMinute());
                ((LastItemViewholder) holder).tv_item_clock_time.setText(time);
                ((LastItemViewholder) holder).tv_item_clock_repeat.setText(alarmClock.getRepeat());
                //通过开关状态显示不同效果
                if(alarmClock.isOnOff()){
                    ((LastItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#878a99"));
                    ((LastItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#373d53"));
                    ((LastItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#272727"));
                    ((LastItemViewholder) holder).constraintLayout.setSelected(true);
                    ((LastItemViewholder) holder).tv_item_clock_repeat.setSelected(true);
                    ((LastItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.INVISIBLE);
                }else {
                    ((LastItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#d2d2d2"));
                    ((LastItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#838487"));
                    ((LastItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#FFFFFF"));
                    ((LastItemViewholder) holder).constraintLayout.setSelected(false);
                    ((LastItemViewholder) holder).tv_item_clock_repeat.setSelected(false);
                    ((LastItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.VISIBLE);
                }

                ((LastItemViewholder) holder).constraintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });

                ((LastItemViewholder)holder).slide.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(onSlideClickListener!=null){
                            onSlideClickListener.onSlideClick(position);
                        }
                    }
                });

                // Same avatar choice as the regular row: the star avatar if it is non-empty, else
                // the default head image, circle-cropped.
                RequestOptions options=RequestOptions.circleCropTransform();
                if(!TextUtils.isEmpty(alarmClock.getStarAvatar())){
                    GlideApp.with(context).load(alarmClock.getStarAvatar())
                            .dontAnimate()
                            .apply(options)
                            .placeholder(R.mipmap.headimage_home)
                            .error(R.mipmap.headimage_home)
                            .fallback(R.mipmap.headimage_home)
                            .into(((LastItemViewholder) holder).imv_item_clock_ring_avatar);
                }else {
                    GlideApp.with(context).load(R.mipmap.headimage_home)
                            .dontAnimate()
                            .apply(options)
                            .placeholder(R.mipmap.headimage_home)
                            .error(R.mipmap.headimage_home)
                            .fallback(R.mipmap.headimage_home)
                            .into(((LastItemViewholder) holder).imv_item_clock_ring_avatar);
                }

                ((LastItemViewholder) holder).imv_item_clock_ring_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onItemClickListener!=null){
                            // Mirrors the regular row's toggle: it mutates the list element,
                            // restyles in place, then reports the new state.
                            if(alarmClock.isOnOff()){
                                alarmClock.setOnOff(false);
                                ((LastItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#d2d2d2"));
                                ((LastItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#838487"));
                                ((LastItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#FFFFFF"));
                                ((LastItemViewholder) holder).constraintLayout.setSelected(false);
                                ((LastItemViewholder) holder).tv_item_clock_repeat.setSelected(false);
                                ((LastItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.VISIBLE);
                            }else {
                                alarmClock.setOnOff(true);
                                ((LastItemViewholder) holder).tv_item_clock_title.setTextColor(Color.parseColor("#878a99"));
                                ((LastItemViewholder) holder).tv_item_clock_time.setTextColor(Color.parseColor("#373d53"));
                                ((LastItemViewholder) holder).tv_item_clock_repeat.setTextColor(Color.parseColor("#272727"));
                                ((LastItemViewholder) holder).constraintLayout.setSelected(true);
                                ((LastItemViewholder) holder).tv_item_clock_repeat.setSelected(true);
                                ((LastItemViewholder) holder).imv_item_clock_ring_avatar_blur.setVisibility(View.INVISIBLE);
                            }
                            onItemClickListener.onItemAvatarClick(position,alarmClock.isOnOff());
                        }
                    }
                });
            }
        }
    }

    /**
     * Always one more than the alarm count: the footer after the alarms, or the placeholder when
     * there are none. For example, 3 alarms give 4 items (positions 0 to 2 are alarms and 3 is the
     * footer), and 0 alarms give 1 item.
     */
    @Override
    public int getItemCount() {
        if(data.size()!=0){
            return data.size()+1;
        }else {
            return 1;
        }
    }

    /**
     * The checks run in this order: empty list, then footer position, then slide listener. So the
     * listener is only asked about alarm positions, from 0 to data.size() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(data.size()==0){
            return TYPE_ALARM_LAYOUT.NO_ALARM_LAYOUT.ordinal();
        }else if(position==data.size()){
            return TYPE_ALARM_LAYOUT.FOOT_ALARM_LAYOUT.ordinal();
        }else if(onSlideClickListener!=null){
            // The listener's int goes straight into onCreateViewHolder. LAST_ALARM_LAYOUT gives
            // the last-item row, and any other value except the placeholder or footer ordinal
            // gives the regular row.
            return onSlideClickListener.getCollapsedItemType(position);
        }else {
            return TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal();
        }
    }

    /**
     * View types travel as ordinal(), so getCollapsedItemType must return these ordinals.
     * Reordering the constants changes every one of those ints.
     */
    public enum TYPE_ALARM_LAYOUT {
        NO_ALARM_LAYOUT,
        ALARM_LAYOUT,
        LAST_ALARM_LAYOUT,
        FOOT_ALARM_LAYOUT;
    }

    /**
     * Placeholder shown when there are no alarms. Its whole container is the tap target for
     * onAddAlarmClick.
     */
    public class NoAlarmViewHodler extends RecyclerView.ViewHolder{

        private ImageView imv_main_no_alarm_bg;
        private ConstraintLayout item_constraint_layout;

        public NoAlarmViewHodler(@NonNull View itemView) {
            super(itemView);
            item_constraint_layout=itemView.findViewById(R.id.item_constraint_layout);
            imv_main_no_alarm_bg=itemView.findViewById(R.id.imv_main_no_alarm_bg);
        }
    }

    /**
     * Regular alarm row. Extension lets other code ask for the width of the slide button through
     * getActionWidth.
     */
    public class ItemViewholder extends RecyclerView.ViewHolder implements Extension {

        private TextView tv_item_clock_title;
        private TextView tv_item_clock_time;
        private TextView tv_item_clock_repeat;
        private ImageView imv_item_clock_ring_avatar;
        private ImageView imv_item_clock_ring_avatar_blur;
        /**
         * Stored here so code outside the adapter can read it through isSlide. onBindViewHolder
         * writes it only when a slide listener is set.
         */
        private boolean isSlide=true;

        /**
         * The container and slide button are public, unlike the text and image fields, which only
         * the enclosing adapter reads.
         */
        public ConstraintLayout constraintLayout;
        public ImageView slide;

        public ItemViewholder(View itemView) {
            super(itemView);
            constraintLayout=itemView.findViewById(R.id.item_constraint_layout);
            slide=itemView.findViewById(R.id.item_slide);

            tv_item_clock_title=itemView.findViewById(R.id.tv_item_clock_title);
            tv_item_clock_time=itemView.findViewById(R.id.tv_item_clock_time);
            tv_item_clock_repeat=itemView.findViewById(R.id.tv_item_clock_repeat);
            imv_item_clock_ring_avatar=itemView.findViewById(R.id.imv_item_clock_ring_avatar);
            imv_item_clock_ring_avatar_blur=itemView.findViewById(R.id.imv_item_clock_ring_avatar_blur);
        }

        /**
         * Measured width of the slide button view, so it is 0 until that view has been laid out.
         */
        @Override
        public float getActionWidth() {
            return slide.getWidth();
        }

        public boolean isSlide() {
            return isSlide;
        }

        public void setSlide(boolean slide) {
            isSlide = slide;
        }
    }

    /**
     * Same fields and behavior as ItemViewholder, but built from item_last_alarm_layout. It is
     * created only when getCollapsedItemType returns LAST_ALARM_LAYOUT.
     */
    public class LastItemViewholder extends RecyclerView.ViewHolder implements Extension {

        private  TextView tv_item_clock_title;
        private  TextView tv_item_clock_time;
        private  TextView tv_item_clock_repeat;
        private  ImageView imv_item_clock_ring_avatar;
        private ImageView imv_item_clock_ring_avatar_blur;
        private boolean isSlide=true;

        public ConstraintLayout constraintLayout;
        public ImageView slide;

        public LastItemViewholder(View itemView) {
            super(itemView);
            constraintLayout=itemView.findViewById(R.id.item_constraint_layout);
            slide=itemView.findViewById(R.id.item_slide);

            tv_item_clock_title=itemView.findViewById(R.id.tv_item_clock_title);
            tv_item_clock_time=itemView.findViewById(R.id.tv_item_clock_time);
            tv_item_clock_repeat=itemView.findViewById(R.id.tv_item_clock_repeat);
            imv_item_clock_ring_avatar=itemView.findViewById(R.id.imv_item_clock_ring_avatar);
            imv_item_clock_ring_avatar_blur=itemView.findViewById(R.id.imv_item_clock_ring_avatar_blur);
        }

        @Override
        public float getActionWidth() {
            return slide.getWidth();
        }

        public boolean isSlide() {
            return isSlide;
        }

        public void setSlide(boolean slide) {
            isSlide = slide;
        }
    }

    /**
     * Footer row. It holds no views, and binding it does nothing.
     */
    public class FootAlarmViewHodler extends RecyclerView.ViewHolder{

        public FootAlarmViewHodler(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * All callbacks fire from click handlers set up in onBindViewHolder, with the position
     * captured at that bind.
     */
    public interface OnItemClickListener{
        /**
         * isOnOff is the value after the adapter has already flipped the alarm in its list.
         */
        void onItemAvatarClick(int position,boolean isOnOff);
        void onItemClick(int position);
        /**
         * Fired only from the placeholder row, that is, when the list is empty.
         */
        void onAddAlarmClick();
    }

    /**
     * isSlide is asked only for position 0, getCollapsedItemType for each alarm position, and
     * onSlideClick when a row's slide button is tapped.
     */
    public interface OnSlideClickListener{
        void onSlideClick(int position);
        boolean isSlide();
        int getCollapsedItemType(int position);
    }

    /**
     * Nothing is refreshed here. Rows already bound keep their old view type and slide flag until
     * they are bound again.
     */
    public void setOnSlideClickListener(OnSlideClickListener onSlideClickListener) {
        this.onSlideClickListener = onSlideClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
