package app.ui.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.yl.fadr.lorbelix.R;
import com.yl.fadr.lorbelix.Views.GifView;

/**
 * 启动页面，播放动画后转到搜索页面
 */
public class SetupFragment extends Fragment {

    public View rootView;
    public GifView gifView;
    public TextView titleView;
    public Activity activity;
    /**
     * Counts delayed openSearch attempts. onViewCreated resets it to 0, so each new view starts with the full
     * two-retry budget.
     */
    public int retryCount = 0;

    public SetupFragment() {
        setRetainInstance(true);
    }

    /**
     * 关联宿主 Activity
     *
     * @param context 宿主
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host has no action bar yet while the system restores this page.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_ua).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * @param inflater           布局加载器
     * @param container          父容器
     * @param savedInstanceState 保存 Bundle
     * @return Fragment 的布局视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup, container, false);
        return rootView;
    }

    /**
     * 播放启动动画，并延时显示标题、转到搜索页面
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        retryCount = 0;
        titleView = view.findViewById(R.id.setUp_title);
        // INVISIBLE keeps the title's layout space until the one-second timer shows it.
        titleView.setVisibility(View.INVISIBLE);
        gifView = view.findViewById(R.id.setUp_gif);
        gifView.setGIF("LorbeLix.gif");
        // Both delays count from this moment. The title appears at 1000 ms and search opens at
        // 1700 ms, 700 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.setVisibility(View.VISIBLE);
            }
        }, 1_000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openSearch(SetupFragment.this); // 1.7 秒后转到搜索页面
            }
        }, 1700);
    }

    /**
     * <p>打开搜索页面</p>
     *
     * <p>
     * 还没有 FragmentManager 时，延时 300 毫秒重试，最多重试两次
     * </p>
     *
     * @param fragment 依赖页面
     */
    public static void openSearch(SetupFragment fragment) {
        // This is static so SetupRetryRunnable can call it. A new SearchFragment is built on every
        // call, including retries.
        SearchFragment searchFragment = new SearchFragment(fragment.getContext());
        if (fragment.isAdded()) {
            fragment.activity.setTitle(R.string.app_name);
        }
        if (fragment.getActivity() != null &&
                ((AppCompatActivity) fragment.getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) fragment.getActivity()).getSupportActionBar().show();
        }
        // Without a FragmentManager, the call is retried after 300 ms. The retry increments retryCount, so the
        // count is checked at 0, 1 and 2. That allows at most three attempts, two of them retries,
        // and after that nothing opens.
        if (fragment.getFragmentManager() == null){
            if (fragment.retryCount < 2) {
                new Handler().postDelayed(new SetupRetryRunnable(fragment), 300);
            }
        }else {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            // The new page goes into R.id.main_frame under the tag "SearchFragment".
            transaction.replace(R.id.main_frame, searchFragment, "SearchFragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
}
