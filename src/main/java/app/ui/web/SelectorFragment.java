/*
 * Shows a titled list of strings, one clickable TextView per item, and each row sends its clicks
 * to a UrlClickListener bound to this fragment. The list comes in through the constructor and is
 * also saved in the arguments bundle. When the system recreates the fragment with the no-argument
 * constructor, onAttach takes the list back from that bundle and uses the attach context.
 * setRetainInstance keeps the fields across configuration changes. While the fragment is shown, it
 * hides the user-agent and refresh menu items.
 */
package app.ui.web;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.yl.fadr.lorbelix.R;

import java.util.ArrayList;

public class SelectorFragment extends Fragment {

    public View rootView;
    public TextView titleView;
    public LinearLayout listLayout;

    /**
     * This context creates the row TextViews. It is either the one passed to the constructor or,
     * after recreation, the one passed to onAttach.
     */
    public Context context;
    public ArrayList<String> items = null;

    /**
     * items must not be null, because onViewCreated iterates over it without a check.
     */
    public SelectorFragment(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        // The list goes into the arguments under "items". This is the key onAttach reads back, so
        // the two must match.
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("items", items);
        setArguments(arguments);
        setRetainInstance(true);
    }

    /**
     * The system uses this constructor to recreate the fragment. context and items stay null until
     * onAttach fills them.
     */
    public SelectorFragment() {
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
        // Recreated by the system after the process was killed: the host is the context, and the
        // links come from the arguments
        if (this.context == null) {
            this.context = context;
            items = getArguments().getStringArrayList("items");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the user-agent and refresh
        // items would stay visible.
        setHasOptionsMenu(true);
    }

    /**
     * 隐藏不需要的菜单项
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_ua).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_selector, container, false);
        return rootView;
    }

    /**
     * 创建选项列表并绑定点击监听
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views
        titleView = view.findViewById(R.id.main_selector_title);
        listLayout = view.findViewById(R.id.main_selector_ll);


        // The title and list are shown even when items is empty, in which case the list area has
        // no rows.
        titleView.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        for (String s : items) {
            TextView textView = new TextView(context);
            textView.setText(s);
            // Rows use 18sp text and a raw pixel padding of 5 horizontal and 10 vertical, with a
            // rounded-corner background.
            textView.setTextColor(getResources().getColor(R.color.colorText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(5, 10, 5, 10);
            textView.setBackground(getResources().getDrawable(R.drawable.textview_rounded_corner));
            textView.setClickable(true);
            textView.setFocusable(true);
            // Each row gets its own listener that holds this fragment.
            textView.setOnClickListener(new UrlClickListener(this));
            // Each row fills the width and wraps its height, so rows stack in the order of items.
            listLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            listLayout.invalidate();
        }
    }
}
