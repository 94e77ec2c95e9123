/*
 * ItemTouchHelper only detects the horizontal gesture here; the row's tagged child is moved by
 * onTouch, from events that WItemTouchHelperPlus forwards. onSelectedChanged records where a swipe
 * starts and, on release, snaps the child open or closed, with mOpened letting a new swipe close
 * the row opened before it.
 */
package com.belnelia.idolclock.slideswaphelper;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.belnelia.idolclock.adapter.AlarmAdapter;

/**
 * 侧滑：ItemTouchHelper 识别出横向滑动后，行内 tag 为 mTag 的子 View 跟着手指左移，最多 getActionWidth()；
 * 松手时过半则停在打开处露出删除按钮，否则合上。行本身从不被划走。
 */
public class PlusItemSlideCallback extends ItemTouchHelper.Callback {

    /**
     * Every slidable row must contain a view with this tag; only close() checks for its absence.
     */
    private String mTag;
    private float mDownX;
    private float mStartX;                      // 开始滑动时子 View 的位置
    private RecyclerView.ViewHolder mSwiping;   // 正在滑的行
    private RecyclerView.ViewHolder mOpened;    // 当前打开的行
    /**
     * Set by the WItemTouchHelperPlus constructor and used on release, so this callback must be
     * passed to that helper.
     */
    ItemTouchHelper mHelper;

    public PlusItemSlideCallback(String tag) {
        mTag = tag;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof Extension && isSlide(viewHolder)) {
            // Swipe flags only, no drag; rows that are not an Extension or fail isSlide cannot be
            // swiped.
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }
        return 0;
    }

    /**
     * 收起时首行的 isSlide() 为 false，不可侧滑
     */
    private boolean isSlide(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof AlarmAdapter.ItemViewholder) {
            return ((AlarmAdapter.ItemViewholder) viewHolder).isSlide();
        }
        if (viewHolder instanceof AlarmAdapter.LastItemViewholder) {
            return ((AlarmAdapter.LastItemViewholder) viewHolder).isSlide();
        }
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Never reached, because the thresholds below can never be met.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // 永远达不到划走的距离和速度
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (mOpened != null && mOpened != viewHolder) {
                close(mOpened);
            }
            mSwiping = viewHolder;
            // Starting from an open row keeps its offset: with width 200, an open row sits at
            // -200, and moving the finger 80 to the right gives -120.
            mStartX = getSlideView(viewHolder).getTranslationX();
        } else if (viewHolder == null && mSwiping != null) {
            // 松手
            float width = ((Extension) mSwiping).getActionWidth();
            // Snaps at the halfway mark: with width 200, an offset of -130 is below -100, so the
            // row opens at -200; an offset of -60 closes it to 0.
            boolean open = getSlideView(mSwiping).getTranslationX() < -width / 2;
            getSlideView(mSwiping).setTranslationX(open ? -width : 0);
            mOpened = open ? mSwiping : null;
            // 行本身没动过：立即结束 ItemTouchHelper 的归位动画，否则它会截走下一次点删除按钮
            mHelper.onChildViewDetachedFromWindow(mSwiping.itemView);
            mSwiping = null;
        }
    }

    /**
     * 位置由 onTouch 跟随手指设置，这里不再移动整行
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    /**
     * RecyclerView 上的触摸（WItemTouchHelperPlus 转来）
     */
    void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down only records the finger position; movement is applied only while a swipe is
            // selected.
            mDownX = event.getX();
        } else if (mSwiping != null) {
            float width = ((Extension) mSwiping).getActionWidth();
            float x = mStartX + event.getX() - mDownX;
            // The offset is clamped to the range -width to 0: with width 200, start 0, a down at
            // 500 and the finger at 100, the raw value is -400 and -200 is shown; moving right of
            // the start gives 0.
            getSlideView(mSwiping).setTranslationX(Math.max(-width, Math.min(0, x)));
        }
    }

    /**
     * 合上某行（行被回收重用时也要合上）
     */
    void close(RecyclerView.ViewHolder viewHolder) {
        View view = getSlideView(viewHolder);
        if (view != null) {
            view.setTranslationX(0);
        }
        // mOpened is cleared only when it is this row, so closing another row keeps the record of
        // the open one.
        if (viewHolder == mOpened) {
            mOpened = null;
        }
    }

    private View getSlideView(RecyclerView.ViewHolder viewHolder) {
        // Searches the row's views, itemView included, for mTag; returns null if none has it.
        return viewHolder.itemView.findViewWithTag(mTag);
    }
}
