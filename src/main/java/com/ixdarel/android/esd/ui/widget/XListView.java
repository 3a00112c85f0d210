/*
 * Grows and shrinks a header by setting its content view's layout height from the finger's
 * vertical travel. On release it either holds the header at full height and calls onRefresh, or
 * collapses it to zero. The flags mPullRefreshing and mPullLoading block a second refresh or load
 * until stopRefresh or stopLoadMore clears them, so the listener must call those once its work
 * ends. For auto-load the class registers itself as its own scroll listener.
 */
package com.ixdarel.android.esd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.android.esd.R;

/**
 * ListView with a pull-to-refresh header (list position 0, so item clicks use position - 1) and a
 * load-more footer. Pulling the header down past its full height and letting go calls onRefresh;
 * tapping the footer, or scrolling to it with auto-load on, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger travel per pixel of header shown. */
    private static final float PULL_RATIO = 1.8f;

    /** The header's content; its height is what the header shows (0 at rest). */
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The full header height, read from the layout's fixed height. It is both the release
     * threshold and the height held while refreshing.
     */
    private int mHeaderHeight;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    /**
     * -1 marks that there is no previous finger position.
     */
    private float mLastY = -1;

    private IXListViewListener mListener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        setHeaderHeight(0);
        // Added inside the constructor, so the header and footer exist before any adapter is set;
        // false keeps both unselectable.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        mFooterHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);

        // Since the class listens to itself, a caller's setOnScrollListener replaces this
        // listener, and auto-load then stops.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also clears any load in progress and resets the footer text, so a later stopLoadMore
        // does nothing.
        mPullLoading = false;
        mFooterHint.setText("查看更多");
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /** Hides the header again once the refresh is done. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen y is used because the list moves as the header grows, and that would
                // shift coordinates measured inside the view.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                int shown = mHeaderContent.getLayoutParams().height;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (shown > 0 || deltaY > 0)) {
                    // Example: 9 pixels of travel give a step of 5, while 1 pixel gives 0.55,
                    // truncated to 0.
                    int step = (int) (deltaY / PULL_RATIO);
                    // Moves too small for a whole pixel add up until they make one.
                    if (step != 0) {
                        mLastY = ev.getRawY();
                        setHeaderHeight(shown + step);
                        // With a full height of 60, any height over 60 switches the header to the
                        // release hint.
                        mHeaderHint.setText(shown + step > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    }
                    // Keeps the list pinned at the top while the header changes size.
                    setSelection(0);
                } else {
                    // Outside a pull the baseline follows the finger, so a later pull counts only
                    // the travel after it starts.
                    mLastY = ev.getRawY();
                }
                break;
            default:
                // Every action other than DOWN and MOVE lands here, second-finger events included,
                // and ends the pull. Only UP past the full height starts a refresh; CANCEL or a
                // short pull collapses the header.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        // The header stays at full height until stopRefresh, and while refreshing
                        // the MOVE branch ignores pulls.
                        setHeaderHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Events always reach ListView too, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights are clamped to 0, and an unchanged height skips a needless relayout.
        if (lp.height != Math.max(height, 0)) {
            lp.height = Math.max(height, 0);
            mHeaderContent.setLayoutParams(lp);
        }
    }

    private void startLoadMore() {
        // The flag stops repeated footer taps or scroll stops from calling onLoadMore twice before
        // stopLoadMore.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer: with 10 items it is 12, so a last visible
        // position of 11 means the footer is on screen.
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && !mPullRefreshing
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
